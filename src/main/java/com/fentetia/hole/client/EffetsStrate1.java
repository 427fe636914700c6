package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.strate.PaquetDecalage;
import com.fentetia.hole.strate.Strates;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Les effets de dimension de la Strate 1 : pas de ciel vanilla sous le plafond, nuages décalés
 * au-dessus, et un plancher de lumière qui monte quand on descend.
 */
public final class EffetsStrate1 extends DimensionSpecialEffects {

    /** L'altitude sous laquelle ni ciel ni nuages vanilla ne sont dessinés. */
    static final double SANS_CIEL = 268;

    /** Le plancher de lumière, en composantes. */
    static final float PLANCHER_R = 0.10f, PLANCHER_V = 0.15f, PLANCHER_B = 0.16f;

    // Le décalage horizontal des nuages, reçu du serveur.
    private static int dx, dz;
    /**
     * Until the first packet, the clouds above the ceiling are left to vanilla, unshifted.
     */
    private static boolean decalageConnu;
    /** Garde contre le rendu récursif des nuages. */
    private static boolean dansNuages;

    public EffetsStrate1() {
        // Clouds at height 192, with ground and a normal sky type, for when vanilla does draw
        // them.
        super(192.0f, true, SkyType.NORMAL, false, false);
    }

    /** Branche la réception du paquet de décalage. */
    static void installer() {
        // Every packet overwrites the shift, and the last one wins. Nothing here resets it.
        PaquetDecalage.annonceClient = paquet -> {
            dx = paquet.dx();
            dz = paquet.dz();
            decalageConnu = true;
        };
    }

    /** L'altitude de la caméra. */
    static double yCamera() {
        return Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().y;
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        return false;
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 couleur, float lumiere) {
        // Le brouillard ne descend jamais au noir complet.
        return couleur.multiply(lumiere * 0.94f + 0.06f, lumiere * 0.94f + 0.06f, lumiere * 0.91f + 0.09f);
    }

    /** Sous le plafond, le ciel vanilla n'est pas dessiné. */
    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelView,
            Camera camera, Matrix4f projection, boolean isFoggy, Runnable setupFog) {
        // Returning true skips the vanilla sky, so it is only drawn from Y 268 up.
        return camera.getPosition().y < SANS_CIEL;
    }

    /** Sous le plafond, aucun nuage ; au-dessus, les nuages vanilla sont redessinés décalés une fois
     * le décalage connu, sinon le rendu vanilla s'en charge. */
    @Override
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
            double camX, double camY, double camZ, Matrix4f modelView, Matrix4f projection) {
        if (camY < SANS_CIEL && !dansNuages) {
            return true;
        }
        // dansNuages is set while the shifted clouds are drawn below. The nested call lands here
        // and returns false, so vanilla draws them with the shifted coordinates.
        if (!decalageConnu || dansNuages) {
            return false;
        }
        dansNuages = true;
        try {
            // The camera is moved by the shift and 356 blocks down. For example, at Y 300 clouds
            // of height 192 are drawn as if seen from Y -56, so 248 above.
            Minecraft.getInstance().levelRenderer
                    .renderClouds(poseStack, modelView, projection, partialTick,
                            camX + dx, camY - Strates.DECALAGE_Y,
                            camZ + dz);
        } finally {
            dansNuages = false;
        }
        return true;
    }

    /** Plancher de lumière nul au-dessus de Y 285, plein à partir de Y 262. */
    @Override
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyLight,
            float blockLight, float pulse, int uLightmap, int vLightmap, Vector3f rgb) {
        // For example, at Y 273.5 obscur is 11.5 / 23 = 0.5, which gives a floor of (0.05, 0.075,
        // 0.08).
        float obscur = (float) Mth.clamp((285.0 - yCamera()) / 23.0, 0.0, 1.0);
        if (obscur <= 0f) {
            return;
        }
        // Each channel is only raised to the floor, never darkened.
        rgb.set(Math.max(rgb.x, PLANCHER_R * obscur), Math.max(rgb.y, PLANCHER_V * obscur),
                Math.max(rgb.z, PLANCHER_B * obscur));
    }
}
