package com.fentetia.hole.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Lecture du drapeau de saut d'une entité vivante.
 */
@Mixin(LivingEntity.class)
public interface HoleSautAccesseur {

    /**
     * Read-only: no setter is declared for jumping.
     */
    @Accessor("jumping")
    boolean fentetia_hole$saute();
}
