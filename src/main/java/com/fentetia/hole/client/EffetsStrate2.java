package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Le ciel de la strate 2 : ni ciel ni nuages vanilla, et un plancher de lumière qui passe de celui
 * de la strate 1 à un gris clair dans les profondeurs.
 */
public final class EffetsStrate2 extends DimensionSpecialEffects {

    public EffetsStrate2() {
        // Same arguments as the strate 1, but renderSky and renderClouds return true, so no sky or
        // clouds are drawn.
        super(192.0f, true, SkyType.NORMAL, false, false);
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        return false;
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 couleur, float lumiere) {
        // Comme la strate 1 : jamais au noir complet.
        return couleur.multiply(lumiere * 0.94f + 0.06f, lumiere * 0.94f + 0.06f, lumiere * 0.91f + 0.09f);
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelView,
            Camera camera, Matrix4f projection, boolean isFoggy, Runnable setupFog) {
        // Returning true skips the vanilla sky.
        return true;
    }

    @Override
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
            double camX, double camY, double camZ, Matrix4f modelView, Matrix4f projection) {
        // Returning true skips the vanilla clouds.
        return true;
    }

    // Le plancher de lumière s'éclaircit avec le poids de profondeur de la strate 2.
    @Override
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyLight,
            float blockLight, float pulse, int uLightmap, int vLightmap, Vector3f rgb) {
        float w = AmbianceStrate2.poidsProfond(EffetsStrate1.yCamera());
        // A weight of 0 gives the strate 1 floor (0.10, 0.15, 0.16), and 1 gives light grey (0.56,
        // 0.57, 0.60).
        float r = Mth.lerp(w, EffetsStrate1.PLANCHER_R, 0.56f);
        float v = Mth.lerp(w, EffetsStrate1.PLANCHER_V, 0.57f);
        float b = Mth.lerp(w, EffetsStrate1.PLANCHER_B, 0.60f);
        // Each channel is only raised to the floor, never darkened.
        rgb.set(Math.max(rgb.x, r), Math.max(rgb.y, v), Math.max(rgb.z, b));
    }
}
