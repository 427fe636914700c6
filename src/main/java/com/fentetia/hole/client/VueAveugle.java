/*
 * Draws a dark, close fog on the client while the player carries the strate 2 MAL_REMONTEE effect.
 * Each client tick turns the effect into a target strength and eases the shared intensity toward
 * it. The fog and fog-colour handlers then read that intensity on every render, so they depend
 * only on the most recent tick. Creative and spectator players are excluded.
 */
package com.fentetia.hole.client;

import com.fentetia.hole.strate2.Strate2;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Vue aveugle du mal de remontee (strate 2) : un brouillard tres proche et tres
 * sombre resserre la vision autour du joueur.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class VueAveugle {
    /** Distance du brouillard a plein effet. */
    private static final float LOIN = 2.5F;
    /** Debut du brouillard a plein effet. */
    private static final float PRES = -0.4F;

    /**
     * Smoothed strength from 0 to 1, written only by tic and read by both render handlers.
     */
    private static float intensite;

    private VueAveugle() {
    }

    @SubscribeEvent
    public static void tic(ClientTickEvent.Post evenement) {
        var j = Minecraft.getInstance().player;
        float cible = 0.0F;
        // With no player, or in creative or spectator mode, the target stays 0 and the fog fades
        // out.
        if (j != null && !j.isCreative() && !j.isSpectator()) {
            var e = j.getEffect(Strate2.MAL_REMONTEE);
            if (e != null) {
                cible = e.isInfiniteDuration()
                        ? 1.0F
                        : Mth.clamp(e.getDuration() / 40.0F, 0.0F, 1.0F);
            }
        }
        // Asymmetric step limits: going from 0 to 1 takes 13 ticks, and going from 1 back to 0
        // takes 20 ticks.
        intensite += Mth.clamp(cible - intensite, -0.05F, 0.08F);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void brouillard(ViewportEvent.RenderFog evenement) {
        // Below 0.01 the vanilla fog is left untouched, and lava fog is never changed.
        if (intensite < 0.01F || evenement.getType() == FogType.LAVA) {
            return;
        }
        // Smoothstep easing 3i²−2i³. For example, i=0.25 gives 0.15625 and i=0.5 gives 0.5.
        var k = intensite * intensite * (3.0F - 2.0F * intensite);
        // The min keeps the fog from ever being farther than the distance already computed.
        float loin = Math.min(evenement.getFarPlaneDistance(), Mth.lerp(k, evenement.getFarPlaneDistance(), LOIN));
        float pres = Math.min(evenement.getNearPlaneDistance(), Mth.lerp(k, evenement.getNearPlaneDistance(), PRES));
        evenement.setFarPlaneDistance(loin);
        // Near stays at least one block inside far, so at full effect near is at most 1.5.
        evenement.setNearPlaneDistance(Math.min(pres, loin - 1.0F));
        // Annule pour que les distances modifiees soient appliquees.
        evenement.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void couleur(ViewportEvent.ComputeFogColor evenement) {
        if (intensite < 0.01F) {
            return;
        }
        // Tend vers une teinte presque noire.
        var k = intensite;
        // The colour blends with the raw, linear intensity, not the eased value.
        evenement.setRed(Mth.lerp(k, evenement.getRed(), 0.012F));
        evenement.setGreen(Mth.lerp(k, evenement.getGreen(), 0.010F));
        evenement.setBlue(Mth.lerp(k, evenement.getBlue(), 0.016F));
    }
}
