package com.fentetia.client;

import com.fentetia.SentinelleDesGels;
import com.fentetia.navire.NavireEntity;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

/**
 * Signale chaque image rendue à la sentinelle et lui fournit, une fois, de quoi décrire
 * le contexte de rendu.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class SentinelleImageClient {

    /**
     * Set on the first frame and never reset, so the supplier is handed over once per run.
     */
    private static boolean decrit;

    private SentinelleImageClient() {
    }

    @SubscribeEvent
    public static void apresImage(RenderFrameEvent.Post event) {
        // Le fournisseur de contexte n'est enregistré qu'une fois, à la première image rendue.
        if (!decrit) {
            decrit = true;
            SentinelleDesGels.decrireLesImages(SentinelleImageClient::contexte);
        }
        // Runs for every rendered frame, including the first.
        SentinelleDesGels.imageRendue();
    }

    /** Résumé lisible du contexte de rendu courant. */
    private static String contexte() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer joueur = minecraft.player;
        String bord = joueur == null ? "hors partie"
                : joueur.getVehicle() instanceof NavireEntity ? "à bord d'un navire" : "à pied";
        // Locale.ROOT keeps numbers and lowercasing independent of the user's locale.
        return String.format(Locale.ROOT, "%s · vue %s · %s · %d images/s · portée %d chunks",
                bord,
                minecraft.options.getCameraType().name().toLowerCase(Locale.ROOT),
                CameraBarreClient.description(),
                minecraft.getFps(),
                minecraft.options.getEffectiveRenderDistance());
    }
}
