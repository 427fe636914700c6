package com.fentetia.hole.mixin.client;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accesseur sur le moteur sonore du gestionnaire de sons. */
@Mixin(SoundManager.class)
public interface HoleSonsAccesseur {
    /**
     * Used with HoleMoteurSonAccesseur to reach active channels from the SoundManager.
     */
    @Accessor("soundEngine")
    SoundEngine fentetia_hole$moteur();
}
