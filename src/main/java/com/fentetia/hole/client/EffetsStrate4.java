package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.DimensionSpecialEffects;

/**
 * Caverne d'albâtre. Dans la caverne, le ciel et les nuages d'origine ne sont pas dessinés, et la
 * teinte lumineuse glisse de la lumière du jour vers une pierre froide à mesure que la caméra descend.
 */
public final class EffetsStrate4 extends DimensionSpecialEffects {

    /**
     * EffetsStrate5 starts its blend from these values.
     */
    static final float NUIT_R = 0.17F, NUIT_V = 0.19F, NUIT_B = 0.25F; // pierre froide, pas d'or
    static final double HAUT = 285, BAS = 245;

    public EffetsStrate4() {
        super(200F, true, DimensionSpecialEffects.SkyType.NORMAL, false, false);
    }

    /** 0 au-dessus de la plage de la caverne, 1 fully dans la caverne. */
    static float poidsCaverne(double y) {
        // The weight rises as y falls: 0 at y 285 and above, 1 at 245 and below, 0.5 at 265.
        float t = (float) net.minecraft.util.Mth.clamp((HAUT - y) / 40.0, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * The sky is cut at 262, partway into the 285–245 blend.
     */
    static boolean dansLaCaverne() { return EffetsStrate1.yCamera() < 262; }

    /** Le brouillard s'assombrit avec la lumière, sans tomber tout à fait au noir. */
    @Override
    public net.minecraft.world.phys.Vec3 getBrightnessDependentFogColor(net.minecraft.world.phys.Vec3 couleur,
            float lumiere) {
        // With no light the factors are 0.06, 0.06 and 0.09, so the fog keeps a faint blue. At
        // full light the colour is unchanged.
        return couleur.multiply(lumiere * 0.94F + 0.06F, lumiere * 0.94F + 0.06F, lumiere * 0.91F + 0.09F);
    }

    @Override
    public boolean isFoggyAt(int x, int z) { return false; }

    @Override
    public boolean renderSky(net.minecraft.client.multiplayer.ClientLevel niveau, int tics, float pt,
            org.joml.Matrix4f vue, net.minecraft.client.Camera camera, org.joml.Matrix4f projection,
            boolean brumeux, Runnable brouillardCiel) {
        return dansLaCaverne();
    }

    @Override
    public boolean renderClouds(net.minecraft.client.multiplayer.ClientLevel niveau, int tics, float pt,
            PoseStack pile, double x, double y, double z, org.joml.Matrix4f vue, org.joml.Matrix4f projection) {
        return dansLaCaverne();
    }

    @Override
    public void adjustLightmapColors(net.minecraft.client.multiplayer.ClientLevel niveau, float pt,
            float assombrissement, float vacillement, float lumiereCiel, int px, int py,
            org.joml.Vector3f couleurs) {
        float w = poidsCaverne(EffetsStrate1.yCamera());
        float r = net.minecraft.util.Mth.lerp(w, EffetsStrate3.JOUR_R, NUIT_R);
        float v = net.minecraft.util.Mth.lerp(w, EffetsStrate3.JOUR_V, NUIT_V);
        float b = net.minecraft.util.Mth.lerp(w, EffetsStrate3.JOUR_B, NUIT_B);
        // Max keeps brighter vanilla light. At weight 0.5 the red floor is about 0.585, halfway
        // from day to stone.
        couleurs.set(Math.max(couleurs.x, r), Math.max(couleurs.y, v), Math.max(couleurs.z, b));
    }
}
