package com.fentetia.mixin;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.FenceGateBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Expose les sons d’ouverture et de fermeture d’un portillon. */
@Mixin(FenceGateBlock.class)
public interface FenceGateBlockAccessor {

    /**
     * Read-only views of the gate's private sound fields; nothing here sets them.
     */
    @Accessor("openSound")
    SoundEvent fentetia$sonOuverture();

    @Accessor("closeSound")
    SoundEvent fentetia$sonFermeture();
}
