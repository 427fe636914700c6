package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.DimensionSpecialEffects;

/**
 * Lacis (S5). Ni ciel ni nuages d'origine ; la teinte lumineuse glisse de celle de S4 vers un
 * bleu-noir plus froid à mesure que la caméra descend.
 */
public final class EffetsStrate5 extends DimensionSpecialEffects {

    /**
     * EffetsStrate6 starts its blend from these values.
     */
    static final float NOIR_R = 0.10F, NOIR_V = 0.11F, NOIR_B = 0.15F; // bleu-noir, tirant au froid
    static final double HAUT = 300, BAS = 250;

    public EffetsStrate5() {
        // A NaN cloud height and SkyType.NONE take the vanilla sky and clouds out of this
        // dimension.
        super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    /** 1 fully dans le lacis, 0 au-dessus. */
    static float poidsLacis(double y) {
        // The weight is 0 at y 300 and above and 1 at 250 and below. At 275 it is 0.5.
        float t = (float) net.minecraft.util.Mth.clamp((HAUT - y) / 50.0, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /** Le brouillard s'assombrit avec la lumière, sans tomber tout à fait au noir. */
    @Override
    public net.minecraft.world.phys.Vec3 getBrightnessDependentFogColor(net.minecraft.world.phys.Vec3 couleur,
            float lumiere) {
        // At zero light the factors are 0.05, 0.06 and 0.08. At full light they are 0.95, 0.96 and
        // 0.96, so the fog is always dimmed.
        return couleur.multiply(lumiere * 0.90F + 0.05F, lumiere * 0.90F + 0.06F, lumiere * 0.88F + 0.08F);
    }

    @Override
    public boolean isFoggyAt(int x, int z) { return false; }

    @Override
    public boolean renderSky(net.minecraft.client.multiplayer.ClientLevel niveau, int tics, float pt,
            org.joml.Matrix4f vue, net.minecraft.client.Camera camera, org.joml.Matrix4f projection,
            boolean brumeux, Runnable brouillardCiel) {
        // True means the sky counts as drawn, so the vanilla sky is skipped at every height.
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
        float w = poidsLacis(EffetsStrate1.yCamera());
        float r = net.minecraft.util.Mth.lerp(w, EffetsStrate4.NUIT_R, NOIR_R);
        float v = net.minecraft.util.Mth.lerp(w, EffetsStrate4.NUIT_V, NOIR_V);
        float b = net.minecraft.util.Mth.lerp(w, EffetsStrate4.NUIT_B, NOIR_B);
        // At weight 0.5 the red floor is 0.135, halfway between the S4 stone and this blue-black.
        couleurs.set(Math.max(couleurs.x, r), Math.max(couleurs.y, v), Math.max(couleurs.z, b));
    }
}
