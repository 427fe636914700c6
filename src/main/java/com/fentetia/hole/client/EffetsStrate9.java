/*
 * Supplies the S9 rendering hooks: no vanilla sky or clouds, warm-tinted fog, and a lightmap
 * floor. Unlike S4 to S8, the floor brightens with depth, blending from the dark S8 tint to a
 * peach tint as the height from EffetsStrate1.yCamera() falls.
 */
package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.DimensionSpecialEffects;

/**
 * Ciel mat (S9). Ni ciel ni nuages d'origine ; la teinte lumineuse glisse de celle de S8 vers un
 * pêche lumineux à mesure que la caméra descend, à l'inverse des strates d'obscurité (S4-S8).
 */
public final class EffetsStrate9 extends DimensionSpecialEffects {

    static final float JOUR_R = 0.42F, JOUR_V = 0.34F, JOUR_B = 0.20F; // pêche lumineux
    static final double HAUT = 300, BAS = 240;

    public EffetsStrate9() {
        super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    /**
     * Smoothstep from y = 300 (weight 0) down to y = 240 (weight 1), clamped outside; y = 270
     * gives t = 0.5 and weight 0.5.
     */
    static float poids(double y) {
        float t = (float) net.minecraft.util.Mth.clamp((HAUT - y) / 60.0, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /** Le brouillard est teinté lumineux-chaud, pas neutre. */
    @Override
    public net.minecraft.world.phys.Vec3 getBrightnessDependentFogColor(net.minecraft.world.phys.Vec3 couleur,
            float lumiere) {
        // At zero light the factors are 0.10, 0.08 and 0.05, and at full light 1.00, 0.98 and
        // 0.90, keeping a warm bias.
        return couleur.multiply(lumiere * 0.90F + 0.10F, lumiere * 0.90F + 0.08F, lumiere * 0.85F + 0.05F);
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
        // The blend starts from the S8 tint, so at y = 270 the red floor is 0.05 + 0.5 × 0.37 =
        // 0.235.
        float r = net.minecraft.util.Mth.lerp(w, EffetsStrate8.NUIT_R, JOUR_R);
        float v = net.minecraft.util.Mth.lerp(w, EffetsStrate8.NUIT_V, JOUR_V);
        float b = net.minecraft.util.Mth.lerp(w, EffetsStrate8.NUIT_B, JOUR_B);
        // Math.max keeps any brighter computed channel and only lifts darker ones to the floor.
        couleurs.set(Math.max(couleurs.x, r), Math.max(couleurs.y, v), Math.max(couleurs.z, b));
    }
}
