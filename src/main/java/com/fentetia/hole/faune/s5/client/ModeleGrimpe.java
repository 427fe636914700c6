/*
 * Model for the climbing creature, with parts from GeometrieGrimpe through ModeleS4. setupAnim
 * resets the pose and eases the climb and strike flags into values stored on the entity. It then
 * layers a walking gait, a climbing splay and a strike onto the arms, body, tail and head.
 */
package com.fentetia.hole.faune.s5.client;

import com.fentetia.hole.faune.s4.client.ModeleS4;
import com.fentetia.hole.faune.s5.GrimpeNoeud;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Modèle GÉNÉRÉ (aucun cube à la main). Patte AVANT = saisisseur (grimpe + riposte aux coups).
 */
public class ModeleGrimpe extends ModeleS4<GrimpeNoeud> {
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_grimpe_noeud"), "main");

    public ModeleGrimpe(ModelPart racine) {
        super(racine, GeometrieGrimpe.NOMS, GeometrieGrimpe.PARENTS, null, RenderType::entityCutoutNoCull);
    }

    public static LayerDefinition creer() {
        return creer(GeometrieGrimpe.NOMS, GeometrieGrimpe.PARENTS, GeometrieGrimpe.POSES,
                GeometrieGrimpe.BOITES, GeometrieGrimpe.TEX_L, GeometrieGrimpe.TEX_H);
    }

    @Override
    public void setupAnim(GrimpeNoeud e, float pas, float vitesse, float age, float lacetTete, float tangage) {
        reinit();
        float dt = e.dt(age); float t = age;
        // Limb swing is scaled by speed times 4 and capped at 1, so any speed of 0.25 or more
        // gives the full gait and a still creature gets none.
        float ma = net.minecraft.util.Mth.clamp(vitesse*4f, 0f, 1f); float PI=3.1415927f;
        e.animGrimpe = lisser(e.animGrimpe, e.grimpe() ? 1f : 0f, dt, 0.7f);
        e.animCoup   = lisser(e.animCoup,   e.coup() ? 1f : 0f, dt, 0.5f);
        float gr = e.animGrimpe, at = e.animCoup; float ph = t*0.9f;
        for (int j=0;j<2;j++){
            float s = (j==0)?1f:-1f; String n = (j==0)?"d":"g";
            for (int i=0;i<2;i++){                                   // bras en alternance à la marche
                // The phase is 0 for right arm 0 and left arm 1, and π for the other two, so
                // diagonal arms swing together, opposite to the other diagonal.
                float q = net.minecraft.util.Mth.sin(ph + (((i==0)==(s>0))?0f:PI));
                // The zRot term is multiplied by -s so the two sides tilt as mirror images.
                // Climbing adds a fixed 0.4 of outward tilt that does not depend on speed, so it
                // holds even when standing still.
                var b = p("bras_"+i+"_"+n); b.yRot += 0.6f*q*ma; b.zRot += -s*0.25f*Math.abs(q)*ma - s*0.4f*gr;
            }
            p("bras_0_"+n).xRot += -1.1f*at;                         // avant en COUP
        }
        p("corps").yRot += 0.15f*net.minecraft.util.Mth.sin(ph)*ma;
        p("queue").yRot += -0.3f*net.minecraft.util.Mth.sin(ph)*ma + 0.15f*net.minecraft.util.Mth.sin(t*0.3f);
        p("queue_bout").yRot += -0.4f*net.minecraft.util.Mth.sin(ph-0.6f)*ma + 0.2f*net.minecraft.util.Mth.sin(t*0.3f-0.5f);
        // tête : se relève lors d'un coup, suit le regard
        p("tete").xRot += -0.4f*at + tangage*0.017453292f*0.4f; p("tete").yRot += 0.2f*net.minecraft.util.Mth.sin(t*0.13f) + lacetTete*0.017453292f*0.4f;
    }
}
