package com.fentetia.hole.faune.s14.client;

import com.fentetia.hole.faune.s14.FauneS14;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Eau claire de l'effet {@link FauneS14#VISION_CLAIRE} : sous l'eau, le brouillard
 *  est repoussé à la distance de rendu (l'événement est annulé pour que la valeur
 *  soit appliquée) et sa couleur est tirée vers un bleu clair. */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class VisionClaireClient {

    private VisionClaireClient() {}

    /** Part du mélange de la couleur du brouillard vers la teinte claire. */
    public static final float ECLAIRCI = 0.45f;
    /** Début du brouillard, en fraction de la distance lointaine. */
    public static final float DEBUT = 0.85f;

    /** Vrai si le joueur local porte l'effet. */
    static boolean actif() {
        LocalPlayer j = Minecraft.getInstance().player;
        return j != null && j.hasEffect(FauneS14.VISION_CLAIRE);
    }

    /** Distance de rendu en blocs, au moins 96. */
    public static float loin(int distanceRendu) {
        // A chunk is 16 blocks, so 12 chunks give 192. Four chunks would give 64, which is raised
        // to 96.
        return Math.max(96f, distanceRendu * 16f);
    }

    /** Dernières valeurs posées, ou -1 tant que rien n'a été posé. */
    public static float derniereLoin = -1;
    public static float derniereVanilla = -1;

    /**
     * LOWEST priority with receiveCanceled runs this last, even after another handler has
     * cancelled, so these distances are the ones kept.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog e) {
        if (e.getType() != FogType.WATER || !actif()) return;
        // garder la valeur vanilla avant de l'écraser
        derniereVanilla = e.getFarPlaneDistance();
        float loin = loin(Minecraft.getInstance().options.getEffectiveRenderDistance());
        e.setFarPlaneDistance(loin);
        // Fog starts at 85% of the far distance, for example 163.2 when the far distance is 192.
        e.setNearPlaneDistance(loin * DEBUT);
        e.setCanceled(true);
        derniereLoin = loin;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void couleur(ViewportEvent.ComputeFogColor e) {
        // This event tests the fluid at the camera rather than a fog type.
        if (e.getCamera().getFluidInCamera() != FogType.WATER || !actif()) return;
        // Each channel moves 45% toward the target. A red of 0.1 becomes 0.1 + 0.45 * 0.32 =
        // 0.244.
        e.setRed(Mth.lerp(ECLAIRCI, e.getRed(), 0.42f));
        e.setGreen(Mth.lerp(ECLAIRCI, e.getGreen(), 0.72f));
        e.setBlue(Mth.lerp(ECLAIRCI, e.getBlue(), 0.86f));
    }
}
