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
 * Le ciel de la strate 12 : ni ciel ni nuages vanilla, et un plancher de lumière qui passe de l'or
 * de la strate 11 en haut à une teinte sarcelle en bas.
 */
public final class EffetsStrate12 extends DimensionSpecialEffects {

    /** La teinte sarcelle du bas de la strate. */
    static final float SARCELLE_R = 0.07f, SARCELLE_V = 0.22f, SARCELLE_B = 0.19f;

    /** Les bornes du fondu selon l'altitude de la caméra. */
    static final double HAUT = 296.0, BAS = 250.0;

    /** 0 à HAUT et au-dessus, 1 à BAS et en dessous, en smoothstep. */
    static float poids(double y) {
        // For example, at Y 273 t is 0.5 and the weight 0.5.
        float t = (float) Mth.clamp((HAUT - y) / (HAUT - BAS), 0.0, 1.0);
        return t * t * (3.0f - 2.0f * t);
    }

    public EffetsStrate12() {
        // No cloud height, no ground, and no sky type.
        super(Float.NaN, false, SkyType.NONE, false, false);
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        return false;
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 couleur, float lumiere) {
        // Tiré vers le bleu-vert froid, jamais au noir complet.
        return couleur.multiply(lumiere * 0.85f + 0.08f, lumiere * 0.85f + 0.15f, lumiere * 0.85f + 0.14f);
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
        // This starts from the strate 11 gold at Y 296 and reaches teal from Y 250 down.
        float r = Mth.lerp(w, EffetsStrate11.OR_R, SARCELLE_R);
        float v = Mth.lerp(w, EffetsStrate11.OR_V, SARCELLE_V);
        float b = Mth.lerp(w, EffetsStrate11.OR_B, SARCELLE_B);
        // Each channel is only raised to the floor, never darkened.
        rgb.set(Math.max(rgb.x, r), Math.max(rgb.y, v), Math.max(rgb.z, b));
    }
}
