/*
 * Mixin accessor interface on FireworkRocketEntity. Callers cast a rocket to it to read the entity
 * it is attached to and to read or overwrite its life counter and its lifetime.
 */
package com.fentetia.hole.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accès aux champs privés d'une fusée : entité accrochée, âge et durée de vie.
 */
@Mixin(FireworkRocketEntity.class)
public interface HoleFuseeAccesseur {

    @Accessor("attachedToEntity")
    LivingEntity fentetia_hole$accrochee();

    @Accessor("life")
    int fentetia_hole$vie();

    @Accessor("life")
    void fentetia_hole$vie(int valeur);

    @Accessor("lifetime")
    int fentetia_hole$duree();

    @Accessor("lifetime")
    void fentetia_hole$duree(int valeur);
}
