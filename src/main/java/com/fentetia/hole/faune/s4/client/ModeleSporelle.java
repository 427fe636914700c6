/*
 * Builds and animates the Sporelle model. The constructor looks up named parts through p, and
 * creer hands the GeometrieSporelle tables to the base layer builder. Each frame, setupAnim starts
 * with reinit and then only adds offsets, so every offset is relative to the pose that reinit
 * restores. Frame-to-frame smoothing lives on the entity in animAge and animDerive. The burst
 * phases are computed from the game clock against tickPouf.
 */
package com.fentetia.hole.faune.s4.client;

import com.fentetia.hole.faune.s4.Sporelle;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Modèle animé de la Sporelle : sac porteur, calotte, 4 lobes, 4 voiles et 4 fils ;
 * gonflage au surgissement, inclinaison en dérive, flottement.
 */
public class ModeleSporelle extends ModeleS4<Sporelle> {
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_sporelle"), "main");

    private final ModelPart sac, calotte, lobeD, lobeG, lobeAv, lobeAr;
    private final ModelPart[] voile = new ModelPart[4];
    private final ModelPart[] fil = new ModelPart[4];

    public ModeleSporelle(ModelPart racine) {
        super(racine, GeometrieSporelle.NOMS, GeometrieSporelle.PARENTS, null, RenderType::entityCutoutNoCull);
        sac = p("sac");
        calotte = p("calotte");
        lobeD = p("lobe_d");
        lobeG = p("lobe_g");
        lobeAv = p("lobe_av");
        lobeAr = p("lobe_ar");
        // The order of these names sets each veil's index k, which the switch in setupAnim uses to
        // choose its axis and sign.
        String[] v = {"voile_av", "voile_ar", "voile_d", "voile_g"};
        for (int k = 0; k < 4; k++) {
            voile[k] = p(v[k]);
            fil[k] = p("fil" + k);
        }
    }

    public static LayerDefinition creer() {
        return creer(GeometrieSporelle.NOMS, GeometrieSporelle.PARENTS, GeometrieSporelle.POSES,
                GeometrieSporelle.BOITES, GeometrieSporelle.TEX_L, GeometrieSporelle.TEX_H);
    }

    @Override
    public void setupAnim(Sporelle e, float pas, float vitesse, float age, float lacetTete, float tangage) {
        reinit();
        // A NaN animAge means no earlier frame, so dt is 100 and smoothing reaches its target at
        // once. Otherwise dt is the tick gap since the last frame, clamped to 0..5; for example,
        // age 40.3 after 40.0 gives 0.3.
        float dt = Float.isNaN(e.animAge) ? 100F : Mth.clamp(age - e.animAge, 0F, 5F);
        e.animAge = age;
        double vx = e.getX() - e.xo, vz = e.getZ() - e.zo;
        // Horizontal distance moved since the previous tick, scaled by 10 and capped at 1. For
        // example, 0.05 blocks per tick gives 0.5.
        float vit = Mth.clamp((float) Math.sqrt(vx * vx + vz * vz) * 10F, 0F, 1F);
        // The result is stored on the entity, so the forward tilt and thread sway ease in and out
        // instead of jumping with speed.
        e.animDerive = lisser(e.animDerive, vit, dt, 0.9F);
        float dr = e.animDerive;

        // Phases du surgissement (nulles hors fenêtre).
        float depuis = (int) e.level().getGameTime() - e.tickPouf() + (age - (int) age);
        // A single sine bump over the 8 ticks after tickPouf. At depuis 4 it gives sin(π/2) = 1,
        // and outside the window it is 0.
        float po = (depuis >= 0F && depuis < 8F) ? Mth.sin(depuis / 8F * Mth.PI) : 0F;
        // Ramps from 0 to 1 over ticks 4 to 8, then decays linearly to 0 at tick 200. At depuis
        // 102 it gives 1 × (1 − 98/196) = 0.5.
        float de = (depuis >= 4F && depuis < 200F) ? Math.min(1F, (depuis - 4F) / 4F) * (1F - (depuis - 4F) / 196F) : 0F;

        float t = age;
        // Sac porteur : flottement vertical, respiration, roulis ; inclinaison avant en dérive.
        sac.y += 0.8f * Mth.sin(t * 0.08f);
        sac.xRot += 0.08f * Mth.sin(t * 0.05f) + 0.20f * dr;
        sac.zRot += 0.06f * Mth.sin(t * 0.04f + 1f);

        // Lobes : gonflage radial au surgissement, respiration.
        float gonfle = 1.0f * po - 1.6f * de + 0.25f * Mth.sin(t * 0.12f);
        // Opposite signs move each pair of lobes apart along its axis when gonfle is positive and
        // draw them in while de dominates. At depuis 4, po = 1 and de = 0, so gonfle is about 1
        // plus breathing.
        lobeD.x += gonfle; lobeG.x -= gonfle; lobeAv.z -= gonfle; lobeAr.z += gonfle;
        calotte.y += -0.8f * po + 1.8f * de;

        for (int k = 0; k < 4; k++) {
            float a = 0.18f * Mth.sin(t * 0.1f + k * 1.3f) + 0.7f * po - 0.25f * de;
            // Front and back veils rotate about x in opposite directions, and the side veils about
            // z, so a positive a opens all four outward together.
            switch (k) {
                case 0 -> voile[k].xRot -= a;
                case 1 -> voile[k].xRot += a;
                case 2 -> voile[k].zRot -= a;
                default -> voile[k].zRot += a;
            }
            // Each thread has its own phase (k × 1.7), and drift adds up to 0.35 rad of trailing
            // tilt.
            fil[k].xRot += 0.15f * Mth.sin(t * 0.07f + k * 1.7f) + 0.35f * dr;
            fil[k].zRot += 0.15f * Mth.sin(t * 0.06f + k * 2.3f);
        }
    }
}
