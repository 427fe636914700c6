/*
 * Supplies the S7 rendering hooks: no vanilla sky or clouds, fog that dims with light, and a
 * lightmap floor. The floor blends from the S6 tint to this amber tint as the height from
 * EffetsStrate1.yCamera() falls, using the weight from poids.
 */
package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.DimensionSpecialEffects;

/**
 * Barre (S7). Ni ciel ni nuages d'origine ; la teinte lumineuse glisse de celle de S6 vers un
 * noir-ambre à mesure que la caméra descend.
 */
public final class EffetsStrate7 extends DimensionSpecialEffects {

    static final float NUIT_R = 0.16F, NUIT_V = 0.075F, NUIT_B = 0.05F; // noir-ambre, plus chaud que S4-S6
    static final double HAUT = 290, BAS = 230;

    public EffetsStrate7() {
        super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    /**
     * Smoothstep from y = 290 (weight 0) down to y = 230 (weight 1), clamped outside that range; y
     * = 260 gives t = 0.5 and weight 0.5.
     */
    static float poids(double y) {
        float t = (float) net.minecraft.util.Mth.clamp((HAUT - y) / 60.0, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /** Le brouillard s'assombrit avec la lumière, en gardant un reste de chaleur. */
    @Override
    public net.minecraft.world.phys.Vec3 getBrightnessDependentFogColor(net.minecraft.world.phys.Vec3 couleur,
            float lumiere) {
        // At zero light the factors are 0.10, 0.05 and 0.03, and at full light 1.00, 0.93 and
        // 0.88, so red survives darkness best.
        return couleur.multiply(lumiere * 0.90F + 0.10F, lumiere * 0.88F + 0.05F, lumiere * 0.85F + 0.03F);
    }

    @Override
    public boolean isFoggyAt(int x, int z) { return false; }

    @Override
    public boolean renderSky(net.minecraft.client.multiplayer.ClientLevel niveau, int tics, float pt,
            org.joml.Matrix4f vue, net.minecraft.client.Camera camera, org.joml.Matrix4f projection,
            boolean brumeux, Runnable brouillardCiel) {
        // Returning true marks the sky as handled here, so the vanilla sky is skipped;
        // renderClouds does the same for clouds.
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
        float r = net.minecraft.util.Mth.lerp(w, EffetsStrate6.NUIT_R, NUIT_R);
        float v = net.minecraft.util.Mth.lerp(w, EffetsStrate6.NUIT_V, NUIT_V);
        float b = net.minecraft.util.Mth.lerp(w, EffetsStrate6.NUIT_B, NUIT_B);
        // Math.max only raises channels, so the blend acts as a floor under the lightmap and never
        // as a cap; at w = 0.5 the red floor is 0.085 + 0.5 × 0.075 = 0.1225.
        couleurs.set(Math.max(couleurs.x, r), Math.max(couleurs.y, v), Math.max(couleurs.z, b));
    }
}
