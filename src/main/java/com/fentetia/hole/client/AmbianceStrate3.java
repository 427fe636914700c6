/*
 * Tints and stretches Strate 3's fog by the ceiling weight from EffetsStrate3.poidsPlafond. It
 * blends from whatever colour and distances the event already carries toward a fixed blue and a
 * near-infinite range.
 */
package com.fentetia.hole.client;

import com.fentetia.hole.strate.Strates;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Ambiance de la Strate 3 : selon le poids du plafond, la couleur du brouillard vire au bleu et sa distance
 * s'éloigne presque à l'infini. */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate3 {
    private AmbianceStrate3() {
    }

    private static boolean enStrate3() {
        var mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == Strates.STRATE_3;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void couleur(ViewportEvent.ComputeFogColor e) {
        if (!enStrate3() || e.getCamera().getFluidInCamera() != FogType.NONE) return;
        float w = EffetsStrate3.poidsPlafond(e.getCamera().getPosition().y);
        // Blends from the event's current colour, so at weight 0 the colour set earlier is kept
        // unchanged.
        e.setRed(Mth.lerp(w, e.getRed(), 0.15f));
        e.setGreen(Mth.lerp(w, e.getGreen(), 0.14f));
        e.setBlue(Mth.lerp(w, e.getBlue(), 0.185f));
    }

    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog e) {
        if (!enStrate3() || e.getType() != FogType.NONE) return;
        float w = EffetsStrate3.poidsPlafond(e.getCamera().getPosition().y);
        // With no ceiling weight the handler leaves the fog untouched and the event uncancelled.
        // For w = 0.5 and a far plane of 192, far becomes 192 + 0.5 · 3904 = 2144.
        if (w <= 0f) return;
        float loin = Mth.lerp(w, e.getFarPlaneDistance(), 4096f);
        float pres = Mth.lerp(w, e.getNearPlaneDistance(), 4000f);
        e.setFarPlaneDistance(loin);
        e.setNearPlaneDistance(Math.min(pres, loin - 1f));
        e.setCanceled(true);
    }
}
