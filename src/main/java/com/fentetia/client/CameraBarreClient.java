package com.fentetia.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.fentetia.navire.NavireEntity;

import net.minecraft.Util;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Caméra de barre du navire : quand le joueur est aux commandes et active le mode par sa touche,
 * la vue passe en troisième personne et la caméra détachée s'éloigne jusqu'à la distance voulue,
 * réglée à la molette et rejointe en douceur à chaque image.
 *
 * <p>Le mode s'éteint dès que le joueur quitte la barre, et ne rend que la vue qu'il a changée.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class CameraBarreClient {
    public static final String TOUCHE = "key.fentetia.camera_barre";

    private static final float DISTANCE_MIN = 3.0F;
    private static final float DISTANCE_MAX = 64.0F;
    /** Distance de départ de la vue à l'activation. */
    private static final float DISTANCE_VANILLA = 4.0F;
    private static final float DISTANCE_DEFAUT = 12.0F;
    /**
     * Each scroll notch multiplies the wanted distance by this factor. Scrolling up brings the
     * camera closer: 12 × 0.85 = 10.2. Scrolling down divides instead: 12 / 0.85 ≈ 14.1.
     */
    private static final double PAS_MOLETTE = 0.85;
    /**
     * This is the smoothing rate per second. Each frame closes the share 1 − e^(−8·dt) of the gap:
     * at 60 fps that is about 12.5%, and at the 0.25 s cap about 86%.
     */
    private static final double SUIVI = 8.0;

    private static KeyMapping touche;
    private static boolean active;
    private static CameraType vueAvant = CameraType.FIRST_PERSON;
    private static float distanceVoulue = DISTANCE_DEFAUT;
    private static float distanceVue = DISTANCE_VANILLA;
    /**
     * Zero means no frame has been timed since activation, so the first frame leaves the distance
     * unchanged.
     */
    private static long derniereImage;

    private CameraBarreClient() {
    }

    public static void enregistrerTouche(RegisterKeyMappingsEvent event) {
        touche = new KeyMapping(TOUCHE, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, "key.categories.misc");
        event.register(touche);
    }

    @SubscribeEvent
    public static void apresTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean pilote = aLaBarre(minecraft.player);
        if (touche != null) {
            // Every click is consumed, even with a screen open or away from the helm, so none
            // builds up and fires later. Each click toggles, so two clicks in one tick cancel out.
            while (touche.consumeClick()) {
                if (minecraft.screen == null && pilote) {
                    basculer(minecraft);
                }
            }
        }
        if (!active) {
            return;
        }
        if (!pilote) {
            // Plus aux commandes : la vue normale revient seule.
            quitter(minecraft, true);
        } else if (minecraft.options.getCameraType().isFirstPerson()) {
            // Le joueur a repris la main sur sa vue ailleurs (F5) : le mode s'éteint, sans forcer.
            quitter(minecraft, false);
        }
    }

    @SubscribeEvent
    public static void distance(CalculateDetachedCameraDistanceEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Only the player's own camera is stretched. Any other camera entity keeps the vanilla
        // distance.
        if (!active
                || event.getCamera().getEntity() != minecraft.player
                || !aLaBarre(minecraft.player)) {
            return;
        }
        long maintenant = Util.getNanos();
        // The elapsed time is capped at 0.25 s, so after a stall the camera eases instead of
        // jumping to the target.
        double ecoule = derniereImage == 0L ? 0.0 : Math.min(0.25, (maintenant - derniereImage) / 1.0E9);
        derniereImage = maintenant;
        distanceVue += (float) ((distanceVoulue - distanceVue) * (1.0 - Math.exp(-ecoule * SUIVI)));
        event.setDistance(distanceVue);
    }

    /** La molette règle la distance de la vue quand le mode est actif, sans changer d'emplacement de la hotbar. */
    @SubscribeEvent
    public static void molette(InputEvent.MouseScrollingEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!active
                || minecraft.screen != null
                || !aLaBarre(minecraft.player)
                || event.getScrollDeltaY() == 0.0) {
            return;
        }
        // A positive delta shrinks the distance. The result is always kept within 3 to 64 blocks.
        distanceVoulue = (float) Mth.clamp(
                distanceVoulue * Math.pow(PAS_MOLETTE, event.getScrollDeltaY()), DISTANCE_MIN, (double) DISTANCE_MAX);
        event.setCanceled(true);
        minecraft.player.displayClientMessage(
                Component.translatable("navire.fentetia.camera.distance", Math.round(distanceVoulue)), true);
    }

    public static String description() {
        return active
                ? "caméra de barre à " + Math.round(distanceVue) + " blocs (voulue " + Math.round(distanceVoulue) + ")"
                : "caméra de barre éteinte";
    }

    private static boolean aLaBarre(LocalPlayer joueur) {
        return joueur != null
                && joueur.getVehicle() instanceof NavireEntity navire
                && navire.getControllingPassenger() == joueur;
    }

    private static void basculer(Minecraft minecraft) {
        if (active) {
            quitter(minecraft, true);
            return;
        }
        active = true;
        // The previous view is saved so quitter can restore it. A third-person view, front or
        // back, is kept as it is.
        vueAvant = minecraft.options.getCameraType();
        if (vueAvant.isFirstPerson()) {
            changerDeVue(minecraft, CameraType.THIRD_PERSON_BACK);
        }
        // Each activation starts from 4 blocks and eases out to distanceVoulue, which keeps its
        // value between activations.
        distanceVue = DISTANCE_VANILLA;
        derniereImage = 0L;
        minecraft.player.displayClientMessage(
                Component.translatable("navire.fentetia.camera.active", touche.getTranslatedKeyMessage()), true);
    }

    private static void quitter(Minecraft minecraft, boolean rendreLaVue) {
        active = false;
        // With false, the player chose first person themselves, so the view is left as they set
        // it.
        if (rendreLaVue && minecraft.options.getCameraType() != vueAvant) {
            changerDeVue(minecraft, vueAvant);
        }
        if (minecraft.player != null && rendreLaVue) {
            minecraft.player.displayClientMessage(Component.translatable("navire.fentetia.camera.normale"), true);
        }
    }

    /**
     * Change la vue comme le fait la touche F5 : met à jour l'effet de post-traitement
     * de l'entité caméra et demande un nouveau rendu du monde.
     */
    private static void changerDeVue(Minecraft minecraft, CameraType vue) {
        boolean premiereAvant = minecraft.options.getCameraType().isFirstPerson();
        minecraft.options.setCameraType(vue);
        if (minecraft.level == null) {
            return;
        }
        if (premiereAvant != vue.isFirstPerson()) {
            // Returning to first person reapplies the camera entity's post effect, and third
            // person clears it, as F5 does.
            minecraft.gameRenderer.checkEntityPostEffect(vue.isFirstPerson() ? minecraft.getCameraEntity() : null);
        }
        minecraft.levelRenderer.needsUpdate();
    }
}
