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
 * Le ciel de la strate 10 : ni ciel ni nuages vanilla, et un plancher de lumière qui passe d'un ton
 * chaud en haut à un noir chaud en bas.
 */
public final class EffetsStrate10 extends DimensionSpecialEffects {

    /** Le plancher de lumière du bas de la strate. */
    static final float NOIR_R = 0.10f, NOIR_V = 0.085f, NOIR_B = 0.075f;

    /** Les bornes du fondu selon l'altitude de la caméra. */
    static final double HAUT = 330.0, BAS = 250.0;

    /** 0 à HAUT et au-dessus, 1 à BAS et en dessous, en smoothstep. */
    static float poids(double y) {
        // For example, at Y 290 t is 0.5 and the weight 0.5; at Y 310 t is 0.25 and the weight
        // 0.15625.
        float t = (float) Mth.clamp((HAUT - y) / (HAUT - BAS), 0.0, 1.0);
        return t * t * (3.0f - 2.0f * t);
    }

    public EffetsStrate10() {
        // No cloud height, no ground, and no sky type.
        super(Float.NaN, false, SkyType.NONE, false, false);
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        return false;
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 couleur, float lumiere) {
        // Tiré vers le chaud, jamais au noir complet.
        return couleur.multiply(lumiere * 0.90f + 0.10f, lumiere * 0.90f + 0.09f, lumiere * 0.90f + 0.08f);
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
        // Weighted by the main camera's height: 0.42, 0.34, 0.20 at Y 330, and the black floor
        // from Y 250 down.
        float w = poids(EffetsStrate1.yCamera());
        float r = Mth.lerp(w, 0.42f, NOIR_R);
        float v = Mth.lerp(w, 0.34f, NOIR_V);
        float b = Mth.lerp(w, 0.20f, NOIR_B);
        // Each channel is only raised to the floor, never darkened.
        rgb.set(Math.max(rgb.x, r), Math.max(rgb.y, v), Math.max(rgb.z, b));
    }
}
