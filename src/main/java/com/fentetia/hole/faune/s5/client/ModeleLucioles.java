/*
 * Model for a swarm creature, built from GeometrieLucioles through ModeleS4 on a literal 64x32
 * texture. Each frame it resets the pose, bobs the body and flaps both wings. It also circles five
 * spore parts around the body at a radius of 6 that grows toward 10 when the entity moves fast.
 */
package com.fentetia.hole.faune.s5.client;

import com.fentetia.hole.faune.s4.client.ModeleS4;
import com.fentetia.hole.faune.s5.LuciolesSpores;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Modèle GÉNÉRÉ (aucun cube à la main). Volant en nuée : corps flotte, ailes battent
 * toujours, et les spores s'écartent quand la nuée fuit.
 */
public class ModeleLucioles extends ModeleS4<LuciolesSpores> {
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_lucioles_spores"), "main");

    public ModeleLucioles(ModelPart racine) {
        super(racine, GeometrieLucioles.NOMS, GeometrieLucioles.PARENTS, null, RenderType::entityCutoutNoCull);
    }

    public static LayerDefinition creer() {
        return creer(GeometrieLucioles.NOMS, GeometrieLucioles.PARENTS, GeometrieLucioles.POSES,
                GeometrieLucioles.BOITES, 64, 32);
    }

    @Override
    public void setupAnim(LuciolesSpores e, float pas, float vitesse, float age, float lacetTete, float tangage) {
        reinit();
        float dt = e.dt(age); float t = age;
        net.minecraft.util.Mth.clamp(vitesse*4f, 0f, 1f); float PI=3.1415927f;
        // Speed is judged from squared velocity: above 0.012, about 0.11 per tick, the target is
        // 1. The eased value is stored on the entity.
        e.animFuite = lisser(e.animFuite, e.getDeltaMovement().lengthSqr() > 0.012 ? 1f : 0f, dt, 0.85f);
        float fu = e.animFuite;
        p("corps").y += net.minecraft.util.Mth.sin(t*0.15f);
        // ailes battent toujours
        p("aile_d").zRot += -(0.5f + 0.5f*net.minecraft.util.Mth.sin(t*2.6f));
        p("aile_g").zRot +=  (0.5f + 0.5f*net.minecraft.util.Mth.sin(t*2.6f));
        // spores : orbitent, s'écartent en fuite
        float r = 6.0f + 4.0f*fu;
        for (int k=0;k<5;k++){
            var q = p("sat_"+k);
            // Starting angles are spaced 2π/5 apart, and each spore turns at its own rate, from
            // 0.09 for k=0 to 0.17 for k=4, so the ring slowly spreads unevenly. The yRot of -a
            // keeps each spore turned along its orbit.
            float a = t*(0.09f+0.02f*k) + k*2*PI/5f;
            q.x += r*net.minecraft.util.Mth.cos(a); q.z += r*net.minecraft.util.Mth.sin(a);
            q.y += 3.0f*net.minecraft.util.Mth.sin(t*0.2f + k*1.3f);
            q.yRot += -a;
        }
    }
}
