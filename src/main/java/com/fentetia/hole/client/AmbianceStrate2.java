/*
 * Replaces the fog in Strate 2 with values driven by camera height. poidsProfond turns the
 * camera's y into a smoothstep weight, couleur blends the fog colour from a dark teal near the top
 * toward PROFOND_*, and distances blends the fog range from a short view toward 4096 blocks.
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

/** Ambiance de la Strate 2 : près du haut, la distance de brouillard est réduite ; en descendant de HAUT à BAS,
 * la couleur vire au bleu profond et le brouillard s'éloigne presque à l'infini. Remplace le brouillard vanilla. */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate2 {
    private AmbianceStrate2() {
    }

    static final float PROFOND_R = 0.15f;
    static final float PROFOND_V = 0.14f;
    static final float PROFOND_B = 0.185f;
    static final float LOIN = 4096f;
    static final float PRES = 4_000f;
    private static final double HAUT = 292.0;
    private static final double BAS = 236.0;

    private static boolean enStrate2() {
        var mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == Strates.STRATE_2;
    }

    /**
     * Smoothstep of the descent: 0 at or above HAUT, 1 at or below BAS. For y = 264, t = 28 / 56 =
     * 0.5 and the result is 0.5 · 0.5 · 2 = 0.5.
     */
    static float poidsProfond(double y) {
        float t = (float) Mth.clamp((HAUT - y) / (HAUT - BAS), 0, 1);
        return t * t * (3f - 2f * t);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void couleur(ViewportEvent.ComputeFogColor e) {
        if (!enStrate2() || e.getCamera().getFluidInCamera() != FogType.NONE) return;
        float w = poidsProfond(e.getCamera().getPosition().y);
        e.setRed(Mth.lerp(w, 0.05f, PROFOND_R));
        e.setGreen(Mth.lerp(w, 0.084f, PROFOND_V));
        e.setBlue(Mth.lerp(w, 0.094f, PROFOND_B));
    }

    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog e) {
        if (!enStrate2() || e.getType() != FogType.NONE) return;
        float w = poidsProfond(e.getCamera().getPosition().y);
        // At weight 0 the far plane is capped at 142 and near at 22, without raising vanilla's
        // values. Near is then kept at least one block below far. Low priority with
        // receiveCanceled lets these values be written after other listeners, and cancelling is
        // what makes NeoForge apply them.
        float loin = Mth.lerp(w, Math.min(e.getFarPlaneDistance(), 142f), LOIN);
        float pres = Mth.lerp(w, Math.min(e.getNearPlaneDistance(), 22f), PRES);
        e.setFarPlaneDistance(loin);
        e.setNearPlaneDistance(Math.min(pres, loin - 1f));
        e.setCanceled(true);
    }
}
