/*
 * Supplies the S8 rendering hooks: no vanilla sky or clouds, fog that dims with light but leans
 * blue, and a lightmap floor. The floor blends from the S7 amber tint to this nacre tint as the
 * height from EffetsStrate1.yCamera() falls, weighted by poids.
 */
package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.DimensionSpecialEffects;

/**
 * Perle (S8). Ni ciel ni nuages d'origine ; la teinte lumineuse glisse de celle de S7 vers un
 * noir-nacre à mesure que la caméra descend.
 */
public final class EffetsStrate8 extends DimensionSpecialEffects {

    static final float NUIT_R = 0.05F, NUIT_V = 0.08F, NUIT_B = 0.14F; // noir-nacre, nacré et froid
    static final double HAUT = 300, BAS = 250;

    public EffetsStrate8() {
        super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    /**
     * Smoothstep from y = 300 (weight 0) down to y = 250 (weight 1), clamped outside; y = 275
     * gives t = 0.5 and weight 0.5.
     */
    static float poids(double y) {
        float t = (float) net.minecraft.util.Mth.clamp((HAUT - y) / 50.0, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /** Le brouillard s'assombrit avec la lumière, en gardant un reste de bleu. */
    @Override
    public net.minecraft.world.phys.Vec3 getBrightnessDependentFogColor(net.minecraft.world.phys.Vec3 couleur,
            float lumiere) {
        // At zero light the factors are 0.04, 0.07 and 0.12, and at full light 0.89, 0.97 and
        // 1.06, so blue is slightly boosted above the input.
        return couleur.multiply(lumiere * 0.85F + 0.04F, lumiere * 0.90F + 0.07F, lumiere * 0.94F + 0.12F);
    }

    @Override
    public boolean isFoggyAt(int x, int z) { return false; }

    @Override
    public boolean renderSky(net.minecraft.client.multiplayer.ClientLevel niveau, int tics, float pt,
            org.joml.Matrix4f vue, net.minecraft.client.Camera camera, org.joml.Matrix4f projection,
            boolean brumeux, Runnable brouillardCiel) {
        // True skips the vanilla sky, as renderClouds does for clouds.
        return true;
    }

    @Override
    public boolean renderClouds(net.minecraft.client.multiplayer.ClientLevel niveau, int tics, float pt,
            PoseStack pile, double x, double y, double z, org.joml.Matrix4f vue, org.joml.Matrix4f projection) {
        return true;
    }

    @Override
    public void adjustLightmapColors(net.minecraft.client.multiplayer.ClientLevel niveau, float pt,
            float assombrissement, float vacillement, float lumiereCiel, int px, int py,
            org.joml.Vector3f couleurs) {
        float w = poids(EffetsStrate1.yCamera());
        float r = net.minecraft.util.Mth.lerp(w, EffetsStrate7.NUIT_R, NUIT_R);
        float v = net.minecraft.util.Mth.lerp(w, EffetsStrate7.NUIT_V, NUIT_V);
        float b = net.minecraft.util.Mth.lerp(w, EffetsStrate7.NUIT_B, NUIT_B);
        // Each channel is only raised to the blended floor; at w = 1 the floor is 0.05, 0.08,
        // 0.14, so a lightmap already brighter stays unchanged.
        couleurs.set(Math.max(couleurs.x, r), Math.max(couleurs.y, v), Math.max(couleurs.z, b));
    }
}
