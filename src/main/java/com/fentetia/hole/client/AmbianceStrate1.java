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

/**
 * L'atmosphère de la Strate 1 : la brume s'assombrit en descendant, puis prend la teinte et les
 * distances de la caverne.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate1 {

    /**
     * Holds only static event handlers.
     */
    private AmbianceStrate1() {}

    /* ==================== Les réglages ==================== */

    /** Teinte de la brume en caverne. */
    static final float CAVERNE_R = 0.050f, CAVERNE_V = 0.084f, CAVERNE_B = 0.094f;

    /** Distances de la brume en caverne. */
    static final float LOIN = 142f, PRES = 22f;

    private static boolean enStrate1() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == Strates.STRATE_1;
    }

    /** 1 sous y = 262, 0 au-dessus de y = 292. */
    static float poidsCaverne(double y) {
        // Smoothstep over y 262..292: at y = 277 the weight is 0.5, and at y = 270 it is about
        // 0.82.
        float t = (float) Mth.clamp((y - 262.0) / 30.0, 0.0, 1.0);
        return 1f - t * t * (3f - 2f * t); // courbe en S : le passage se remarque sans brusquerie
    }

    /**
     * High priority runs ahead of default-priority listeners of this event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void couleur(ViewportEvent.ComputeFogColor evenement) {
        if (!enStrate1()) return;
        double y = evenement.getCamera().getPosition().y;
        FogType brume = evenement.getCamera().getFluidInCamera();
        float r = evenement.getRed(), v = evenement.getGreen(), b = evenement.getBlue();

        // Hors lave et neige poudreuse, la brume noircit entre y = 324 et y = 292.
        if (brume != FogType.LAVA && brume != FogType.POWDER_SNOW) {
            float obscur = (float) Mth.clamp((y - 292.0) / 32.0, 0.0, 1.0);
            // Squared so the fall is gentle at first: at y = 308 the colour is scaled by 0.25.
            obscur *= obscur;
            r *= obscur;
            v *= obscur;
            b *= obscur;
        }

        // Hors fluide, la teinte de caverne prend le relais en descendant.
        if (brume == FogType.NONE) {
            float t = poidsCaverne(y);
            r = Mth.lerp(t, r, CAVERNE_R);
            v = Mth.lerp(t, v, CAVERNE_V);
            b = Mth.lerp(t, b, CAVERNE_B);
        }

        evenement.setRed(r);
        evenement.setGreen(v);
        evenement.setBlue(b);
    }

    /** En caverne, les plans de brume se resserrent ; au-dessus, rien n'est touché. */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog evenement) {
        if (!enStrate1() || evenement.getType() != FogType.NONE) return;
        float t = poidsCaverne(evenement.getCamera().getPosition().y);
        // Above y = 292 the event is neither changed nor cancelled.
        if (t <= 0f) return;
        float loin = evenement.getFarPlaneDistance();
        float pres = evenement.getNearPlaneDistance();
        // The min means the fog is only ever pulled closer, never pushed past the incoming
        // distances.
        loin = Math.min(loin, Mth.lerp(t, loin, LOIN));
        pres = Math.min(pres, Mth.lerp(t, pres, PRES));
        evenement.setFarPlaneDistance(loin);
        // Keeps near at least 1 below far.
        evenement.setNearPlaneDistance(Math.min(pres, loin - 1f));
        evenement.setCanceled(true); // l'annulation fait appliquer les distances modifiées
    }
}
