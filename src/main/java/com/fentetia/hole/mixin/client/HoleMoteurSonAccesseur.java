package com.fentetia.hole.mixin.client;

import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accesseur sur les canaux actifs du moteur sonore (instance de son -> canal). */
@Mixin(SoundEngine.class)
public interface HoleMoteurSonAccesseur {
    /**
     * The name must match the SoundEngine field exactly, or this accessor fails to apply.
     */
    @Accessor("instanceToChannel")
    Map<SoundInstance, ChannelAccess.ChannelHandle> fentetia_hole$canaux();
}
