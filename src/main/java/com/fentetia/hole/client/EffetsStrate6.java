package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.DimensionSpecialEffects;

/**
 * Fin du lacis (S6). Ni ciel ni nuages d'origine ; la teinte lumineuse glisse de celle de S5 vers
 * un noir-violine à mesure que la caméra descend.
 */
public final class EffetsStrate6 extends DimensionSpecialEffects {

    /**
     * EffetsStrate7 starts its blend from these values.
     */
    static final float NUIT_R = 0.085F, NUIT_V = 0.075F, NUIT_B = 0.11F; // noir-violine, plus sombre que S5
    static final double HAUT = 300, BAS = 240;

    public EffetsStrate6() {
        super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    /**
     * The weight goes from 0 at y 300 to 1 at y 240, smoothed. At 270 it is 0.5.
     */
    static float poids(double y) {
        float t = (float) net.minecraft.util.Mth.clamp((HAUT - y) / 60.0, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /** Le brouillard s'assombrit avec la lumière, sans tomber tout à fait au noir. */
    @Override
    public net.minecraft.world.phys.Vec3 getBrightnessDependentFogColor(net.minecraft.world.phys.Vec3 couleur,
            float lumiere) {
        // Green gets the lower base here (0.05) and red gets 0.06, the reverse of S5, which pulls
        // dark fog toward violet. At full light the factors are 0.96, 0.95 and 0.96.
        return couleur.multiply(lumiere * 0.90F + 0.06F, lumiere * 0.90F + 0.05F, lumiere * 0.88F + 0.08F);
    }

    @Override
    public boolean isFoggyAt(int x, int z) { return false; }

    @Override
    public boolean renderSky(net.minecraft.client.multiplayer.ClientLevel niveau, int tics, float pt,
            org.joml.Matrix4f vue, net.minecraft.client.Camera camera, org.joml.Matrix4f projection,
            boolean brumeux, Runnable brouillardCiel) {
        // True skips the vanilla sky at every height.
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
        float r = net.minecraft.util.Mth.lerp(w, EffetsStrate5.NOIR_R, NUIT_R);
        float v = net.minecraft.util.Mth.lerp(w, EffetsStrate5.NOIR_V, NUIT_V);
        float b = net.minecraft.util.Mth.lerp(w, EffetsStrate5.NOIR_B, NUIT_B);
        // Max leaves brighter vanilla light alone. At weight 0.5 the red floor is 0.0925.
        couleurs.set(Math.max(couleurs.x, r), Math.max(couleurs.y, v), Math.max(couleurs.z, b));
    }
}
