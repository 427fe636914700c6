/*
 * Animates the ice swallow over ModeleS6. The body follows the entity's own pitch, and a 60-tick
 * cycle that is offset per entity switches between fast flapping and a fixed glide, with the tail
 * halves swaying against each other.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s8.HirondelleGlace;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class ModeleHirondelleGlace extends ModeleS6<HirondelleGlace> {
    private final ModelPart corps = p("corps"), ad = p("aile_d"), ag = p("aile_g"),
        adb = p("aile_d_b"), agb = p("aile_g_b"), qd = p("queue_d"), qg = p("queue_g");

    public ModeleHirondelleGlace(ModelPart racine) {
        super(racine, GeometrieHirondelleGlace.NOMS, GeometrieHirondelleGlace.PARENTS, ClientS8.A_HIRONDELLE);
    }

    @Override
    public void setupAnim(HirondelleGlace e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // le corps suit le tangage de l'entité
        corps.xRot += e.getXRot() * Mth.DEG_TO_RAD;
        // battement rapide puis « glisse ailes étendues »
        float cycle = (age + e.getId() * 13) % 60f;
        // Ticks 0 to 39 of the cycle flap at ±0.9 rad, and ticks 40 to 59 hold a fixed -0.1. The
        // id × 13 offset keeps birds out of step.
        float battement = cycle < 40f ? 0.9f * Mth.sin(age * 1.9f) : -0.1f;
        ad.zRot -= battement; ag.zRot += battement;
        // Second wing segments take half the angle, for example 0.45 rad at a full 0.9 flap.
        adb.zRot -= battement * 0.5f; agb.zRot += battement * 0.5f;
        // The two tail halves swing by ±0.1 rad in opposite directions.
        qd.yRot += 0.1f * Mth.sin(age * 0.3f); qg.yRot -= 0.1f * Mth.sin(age * 0.3f);
    }
}
