package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Le ciel de la strate 13 : ni ciel ni nuages vanilla, une pluie propre, et un plancher de lumière
 * gris d'orage que les éclairs éclaircissent.
 */
public final class EffetsStrate13 extends DimensionSpecialEffects {

    public EffetsStrate13() {
        // No cloud height, no ground, and no sky type.
        super(Float.NaN, false, SkyType.NONE, false, false);
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        return false;
    }

    /** Le gris d'orage du bas de la strate. */
    static final float ORAGE_R = 0.10f, ORAGE_V = 0.09f, ORAGE_B = 0.15f;

    /** Les bornes du fondu selon l'altitude de la caméra. */
    static final double HAUT = 300.0, BAS = 270.0;

    /** 0 à HAUT et au-dessus, 1 à BAS et en dessous, en smoothstep. */
    static float poids(double y) {
        // For example, at Y 285 t is 0.5 and the weight 0.5.
        float t = (float) Mth.clamp((HAUT - y) / (HAUT - BAS), 0.0, 1.0);
        return t * t * (3.0f - 2.0f * t);
    }

    public Vec3 getBrightnessDependentFogColor(Vec3 couleur, float lumiere) {
        // Tiré vers le bleu-gris, jamais au noir complet.
        return couleur.multiply(lumiere * 0.85f + 0.09f, lumiere * 0.85f + 0.08f, lumiere * 0.85f + 0.13f);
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

    /** La pluie est dessinée par {@link PluieStrate13} à la place de celle de vanilla. */
    @Override
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture,
            double camX, double camY, double camZ) {
        // Returning true keeps the vanilla rain and snow from being drawn as well.
        PluieStrate13.rendre(level, ticks, partialTick, lightTexture, camX, camY, camZ);
        return true;
    }

    @Override
    public boolean tickRain(ClientLevel level, int ticks, Camera camera) {
        // The rain tick also goes to PluieStrate13, and returning true skips the vanilla one.
        PluieStrate13.tic(level, ticks, camera);
        return true;
    }

    @Override
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyLight,
            float blockLight, float pulse, int uLightmap, int vLightmap, Vector3f rgb) {
        float w = poids(EffetsStrate1.yCamera());
        // L'éclat des éclairs s'ajoute au plancher, d'autant plus qu'on est bas.
        float e = AmbianceStrate13.eclat(partialTicks) * w;
        // A full flash adds (0.50, 0.46, 0.62) on top of the floor.
        float r = Mth.lerp(w, EffetsStrate12.SARCELLE_R, ORAGE_R) + 0.50f * e;
        float v = Mth.lerp(w, EffetsStrate12.SARCELLE_V, ORAGE_V) + 0.46f * e;
        float b = Mth.lerp(w, EffetsStrate12.SARCELLE_B, ORAGE_B) + 0.62f * e;
        // Each channel is only raised to the floor, never darkened.
        rgb.set(Math.max(rgb.x, r), Math.max(rgb.y, v), Math.max(rgb.z, b));
    }
}
