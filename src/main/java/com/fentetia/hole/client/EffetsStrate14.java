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
 * Le ciel de la strate 14 : ni ciel, ni nuages, ni pluie, et un plancher de lumière qui passe du
 * gris d'orage de la strate 13 à une teinte d'estran.
 */
public final class EffetsStrate14 extends DimensionSpecialEffects {

    /** La teinte d'estran du bas de la strate. */
    static final float ESTRAN_R = 0.13f, ESTRAN_V = 0.17f, ESTRAN_B = 0.18f;

    public EffetsStrate14() {
        // No cloud height, no ground, and no sky type.
        super(Float.NaN, false, SkyType.NONE, false, false);
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        return false;
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 couleur, float lumiere) {
        // Tiré vers le vert-bleu, jamais au noir complet.
        return couleur.multiply(lumiere * 0.85f + 0.07f, lumiere * 0.85f + 0.10f, lumiere * 0.85f + 0.11f);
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

    /** Ni pluie ni neige dessinées, et aucune particule de pluie. */
    @Override
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture,
            double camX, double camY, double camZ) {
        // Returning true without drawing anything leaves no precipitation on screen.
        return true;
    }

    @Override
    public boolean tickRain(ClientLevel level, int ticks, Camera camera) {
        // Returning true skips the vanilla rain tick.
        return true;
    }

    /** Le fondu suit les bornes de la strate 13. */
    @Override
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyLight,
            float blockLight, float pulse, int uLightmap, int vLightmap, Vector3f rgb) {
        // The storm grey holds down to Y 300, and the tidal-flat tint is full from Y 270 down.
        float w = EffetsStrate13.poids(EffetsStrate1.yCamera());
        float r = Mth.lerp(w, EffetsStrate13.ORAGE_R, ESTRAN_R);
        float v = Mth.lerp(w, EffetsStrate13.ORAGE_V, ESTRAN_V);
        float b = Mth.lerp(w, EffetsStrate13.ORAGE_B, ESTRAN_B);
        // Each channel is only raised to the floor, never darkened.
        rgb.set(Math.max(rgb.x, r), Math.max(rgb.y, v), Math.max(rgb.z, b));
    }
}
