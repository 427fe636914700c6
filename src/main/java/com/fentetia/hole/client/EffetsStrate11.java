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
 * Le ciel de la strate 11 : ni ciel ni nuages vanilla, et un plancher de lumière qui passe du noir
 * de la strate 10 en haut à un or sombre en bas.
 */
public final class EffetsStrate11 extends DimensionSpecialEffects {

    /** L'or sombre du bas de la strate. */
    static final float OR_R = 0.30f, OR_V = 0.18f, OR_B = 0.06f;

    /** Les bornes du fondu selon l'altitude de la caméra. */
    static final double HAUT = 300.0, BAS = 240.0;

    /** 0 à HAUT et au-dessus, 1 à BAS et en dessous, en smoothstep. */
    static float poids(double y) {
        // For example, at Y 270 t is 0.5 and the weight 0.5.
        float t = (float) Mth.clamp((HAUT - y) / (HAUT - BAS), 0.0, 1.0);
        return t * t * (3.0f - 2.0f * t);
    }

    public EffetsStrate11() {
        // No cloud height, no ground, and no sky type.
        super(Float.NaN, false, SkyType.NONE, false, false);
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        return false;
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 couleur, float lumiere) {
        // Tiré vers l'ambre, jamais au noir complet.
        return couleur.multiply(lumiere * 0.85f + 0.15f, lumiere * 0.85f + 0.12f, lumiere * 0.85f + 0.08f);
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelView,
            Camera camera, Matrix4f projection, boolean isFoggy, Runnable setupFog) {
        // Aucun ciel dessiné.
        return true;
    }

    @Override
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
            double camX, double camY, double camZ, Matrix4f modelView, Matrix4f projection) {
        // Aucun nuage dessiné.
        return true;
    }

    @Override
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyLight,
            float blockLight, float pulse, int uLightmap, int vLightmap, Vector3f rgb) {
        float w = poids(EffetsStrate1.yCamera());
        // This starts from the strate 10 floor at Y 300 and reaches dark gold from Y 240 down.
        float r = Mth.lerp(w, EffetsStrate10.NOIR_R, OR_R);
        float v = Mth.lerp(w, EffetsStrate10.NOIR_V, OR_V);
        float b = Mth.lerp(w, EffetsStrate10.NOIR_B, OR_B);
        // Each channel is only raised to the floor, never darkened.
        rgb.set(Math.max(rgb.x, r), Math.max(rgb.y, v), Math.max(rgb.z, b));
    }
}
