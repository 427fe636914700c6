/*
 * Blurs the whole screen while the player carries the strate 1 MAL_REMONTEE effect, just before
 * the GUI is drawn. Each frame measures real elapsed time to ease an intensity toward the effect's
 * target. The blur radius comes from that intensity, the amplifier and a slow pulsation. preparer
 * builds the blur chain once and resizes it to the main target. After one failure to build it, the
 * blur stays off for good.
 */
package com.fentetia.hole.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.strate1.Strate1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Vision trouble du mal de remontee (strate 1) : flou plein ecran, plus fort selon
 * l'amplificateur, via le post-shader de flou vanilla de Minecraft.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class VueTrouble {
    /** Post-shader vanilla plein ecran (a un parametre Radius). */
    private static final ResourceLocation FLOU = ResourceLocation.withDefaultNamespace("shaders/post/blur.json");

    /**
     * Built lazily by preparer and kept for reuse.
     */
    private static PostChain chaine;
    /**
     * Set once when building fails, and never cleared.
     */
    private static boolean echec;
    /**
     * −1 forces a resize on the first preparer call.
     */
    private static int largeur = -1;
    private static int hauteur = -1;

    /** Force du flou, lissee de 0 (rien) a 1 (vision trouble franche). */
    private static float intensite;
    /**
     * 0 means no frame has been seen yet, so the first dt is 0.
     */
    private static long dernierNano;

    private VueTrouble() {
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void flou(RenderGuiEvent.Pre evenement) {
        var mc = Minecraft.getInstance();
        long maintenant = System.nanoTime();
        // dt is in seconds and capped at 0.25, so a long stall cannot jump the intensity.
        float dt = dernierNano == 0 ? 0.0F : Math.min(0.25F, (maintenant - dernierNano) / 1e9F);
        dernierNano = maintenant;

        var effet = mc.player == null ? null : mc.player.getEffect(Strate1.MAL_REMONTEE);
        float cible = 0.0F;
        int force = 0;
        if (effet != null) {
            force = effet.getAmplifier();
            cible = effet.isInfiniteDuration()
                    ? 1.0F
                    : Mth.clamp(effet.getDuration() / 40.0F, 0.0F, 1.0F);
        }
        float vitesse = cible > intensite ? 1.4F : 1.0F; // se trouble plus vite qu'il ne s'eclaircit
        // Rates are per second: the blur reaches full in about 0.71 s and clears in 1 s.
        intensite += Mth.clamp(cible - intensite, -vitesse * dt, vitesse * dt);
        // Intensity keeps updating even after a failure, and only the drawing is skipped.
        if (intensite < 0.02F || echec) {
            return;
        }

        // Pulsation du flou : produit de deux ondes dephasees.
        float temps = (mc.level == null ? 0 : mc.level.getGameTime() % 24000L)
                + evenement.getPartialTick().getGameTimeDeltaPartialTick(false);
        // The product of the two sines lies in [−1, 1], so pulsation stays within [0.5, 1].
        float pulsation = 0.75F + 0.25F * Mth.sin(temps * 0.11F) * Mth.sin(temps * 0.037F + 1.3F);

        // The amplifier counts up to 2, giving bases 1.5, 2.5 and 3.5. For example, intensity 1,
        // amplifier 0 and pulsation 0.75 give a radius of 1.125.
        float rayon = intensite * (1.5F + 1.0F * Math.min(force, 2)) * pulsation;
        if (rayon < 0.6F) {
            return;
        }

        var principal = mc.getMainRenderTarget();
        if (!preparer(mc, principal)) {
            return;
        }

        // Set every frame because the radius changes with the pulsation.
        chaine.setUniform("Radius", rayon);
        chaine.process(evenement.getPartialTick().getGameTimeDeltaTicks());

        // Relie la cible principale en ecriture avant de dessiner le reste.
        principal.bindWrite(false);
    }

    private static boolean preparer(Minecraft mc, RenderTarget principal) {
        if (chaine == null) {
            try {
                chaine = new PostChain(mc.getTextureManager(), mc.getResourceManager(), principal, FLOU);
            } catch (Exception e) {
                echec = true; // on n'insiste pas
                HoleMod.LOGGER.warn("Fentetia Hole : flou du mal de remontee indisponible", e);
                return false;
            }
            // A fresh chain always gets resized, even if the window size has not changed.
            largeur = -1;
        }
        if (principal.width != largeur || principal.height != hauteur) {
            largeur = principal.width;
            hauteur = principal.height;
            chaine.resize(largeur, hauteur);
        }
        return true;
    }
}
