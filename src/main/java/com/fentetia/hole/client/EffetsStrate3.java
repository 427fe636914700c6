package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.DimensionSpecialEffects;

/**
 * Carrière de calcaire. Au-dessus du plafond, le ciel et les nuages d'origine ne sont pas dessinés ;
 * sous le plafond, ils le sont. La teinte lumineuse glisse de la lumière du jour vers un gris pâle
 * à mesure que la caméra monte.
 */
public final class EffetsStrate3 extends DimensionSpecialEffects {

    /**
     * EffetsStrate4 starts its blend from these values, so changing them also moves the top of the
     * cavern.
     */
    static final float JOUR_R = 1F, JOUR_V = 0.985F, JOUR_B = 0.93F; // 255, 251, 237

    public EffetsStrate3() {
        super(200F, true, DimensionSpecialEffects.SkyType.NORMAL, false, false);
    }

    /** 0 sous y = 230, 1 au-dessus de y = 262, lissé entre les deux. */
    static float poidsPlafond(double y) {
        float t = (float) net.minecraft.util.Mth.clamp((y - 230.0) / 32.0, 0, 1);
        // Smoothstep is flat at both ends, so the tint does not jump at y 230 or 262. At y 246, t
        // is 0.5 and the weight is 0.5.
        return t * t * (3 - 2 * t);
    }

    /**
     * The switch at 240 falls inside the 230–262 blend, where the weight is already about 0.23.
     */
    static boolean sousLePlafond() { return EffetsStrate1.yCamera() < 240; }

    /** Le brouillard s'assombrit avec la lumière, sans tomber tout à fait au noir. */
    @Override
    public net.minecraft.world.phys.Vec3 getBrightnessDependentFogColor(net.minecraft.world.phys.Vec3 couleur,
            float lumiere) {
        return couleur.multiply(lumiere * 0.94F + 0.06F, lumiere * 0.94F + 0.06F, lumiere * 0.91F + 0.09F);
    }

    @Override
    public boolean isFoggyAt(int x, int z) { return false; }

    @Override
    public boolean renderSky(net.minecraft.client.multiplayer.ClientLevel niveau, int tics, float pt,
            org.joml.Matrix4f vue, net.minecraft.client.Camera camera, org.joml.Matrix4f projection,
            boolean brumeux, Runnable brouillardCiel) {
        // Returning true tells the game the sky is handled, so the vanilla sky is skipped above
        // 240.
        return !sousLePlafond();
    }

    @Override
    public boolean renderClouds(net.minecraft.client.multiplayer.ClientLevel niveau, int tics, float pt,
            PoseStack pile, double x, double y, double z, org.joml.Matrix4f vue, org.joml.Matrix4f projection) {
        return !sousLePlafond();
    }

    @Override
    public void adjustLightmapColors(net.minecraft.client.multiplayer.ClientLevel niveau, float pt,
            float assombrissement, float vacillement, float lumiereCiel, int px, int py,
            org.joml.Vector3f couleurs) {
        float w = poidsPlafond(EffetsStrate1.yCamera());
        float r = net.minecraft.util.Mth.lerp(w, JOUR_R, 0.56F);
        float v = net.minecraft.util.Mth.lerp(w, JOUR_V, 0.57F);
        float b = net.minecraft.util.Mth.lerp(w, JOUR_B, 0.60F);
        // Max keeps the vanilla lighting where it is brighter, so the tint only sets a floor. At
        // weight 0.5 the red floor is 0.78.
        couleurs.set(Math.max(couleurs.x, r), Math.max(couleurs.y, v), Math.max(couleurs.z, b));
    }
}
