/*
 * Poses the Luisargot model each frame. setupAnim resets the parts and eases animRetrait and
 * animMange, kept on the entity, toward e.retractee() and e.mange(). It then moves the avant,
 * arriere and queue segments in a phased wave scaled by speed, and pulls the parts in as the
 * retract weight rises.
 */
package com.fentetia.hole.faune.s4.client;

import com.fentetia.hole.faune.s4.Luisargot;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ModeleLuisargot extends ModeleS4<Luisargot> {

    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_luisargot"), "main");

    private final ModelPart corps, avant, arriere, queue, tete;
    private final ModelPart[] oeil = new ModelPart[2];
    private final ModelPart[] palpe = new ModelPart[2];

    public ModeleLuisargot(ModelPart racine) {
        super(racine, GeometrieLuisargot.NOMS, GeometrieLuisargot.PARENTS, null, RenderType::entityCutoutNoCull);
        this.corps = p("corps");
        this.avant = p("avant");
        this.arriere = p("arriere");
        this.queue = p("queue");
        this.tete = p("tete");
        String[] c = {"d", "g"};
        for (int i = 0; i < 2; i++) {
            oeil[i] = p("oeil_" + c[i]);
            palpe[i] = p("palpe_" + c[i]);
        }
    }

    public static LayerDefinition creer() {
        return creer(GeometrieLuisargot.NOMS, GeometrieLuisargot.PARENTS, GeometrieLuisargot.POSES,
                GeometrieLuisargot.BOITES, GeometrieLuisargot.TEX_L, GeometrieLuisargot.TEX_H);
    }

    @Override
    public void setupAnim(Luisargot e, float pas, float vitesse, float age, float lacetTete, float tangage) {
        reinit();
        float dt = Float.isNaN(e.animAge) ? 100f : Mth.clamp(age - e.animAge, 0f, 5f);
        e.animAge = age;
        // Retracting uses rate 0.60 and extending uses 0.90, so at dt 1 the weight closes 40% of
        // the gap going in but only 10% coming out.
        e.animRetrait = lisser(e.animRetrait, e.retractee() ? 1f : 0f, dt, e.retractee() ? 0.60f : 0.90f);
        e.animMange = lisser(e.animMange, e.mange() ? 1f : 0f, dt, 0.80f);
        float t = age;
        // A speed of 0.25 or more gives the full wave. v = 1 - re then silences all wave and idle
        // motion once the model is fully retracted.
        float ma = Mth.clamp(vitesse * 4f, 0f, 1f);
        float re = e.animRetrait, me = e.animMange, v = 1f - re;
        float ph = t * 0.35f;
        // Phase offsets of 0, 1.2 and 2.2 make the three segments move in turn. The fixed re terms
        // shift avant by +1.2 and shift arriere and queue by -1.2 and -1.5.
        avant.z += -0.6f * Mth.sin(ph) * ma * v + 1.2f * re;
        arriere.z += 0.6f * Mth.sin(ph + 1.2f) * ma * v - 1.2f * re;
        queue.z += 0.5f * Mth.sin(ph + 2.2f) * ma * v - 1.5f * re;
        avant.yRot += 0.12f * Mth.sin(t * 0.07f) * v + lacetTete * Mth.DEG_TO_RAD * 0.3f * v;
        queue.yRot += -0.15f * Mth.sin(t * 0.07f + 0.8f) * v;
        corps.y += -0.6f * re;
        tete.z += 2.0f * re;
        tete.xRot += 0.45f * me * (0.8f + 0.2f * Mth.sin(t * 0.5f)) + 0.3f * re;
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1f : -1f;
            // The eyes are mirrored by s. At full retract the -1.45 term outweighs the sway, while
            // eating adds 0.45.
            oeil[i].xRot += 0.15f * Mth.sin(t * 0.11f + s) * v - 1.45f * re + 0.45f * me;
            oeil[i].zRot += s * 0.12f * Mth.sin(t * 0.09f + 2f * s) * v;
            palpe[i].xRot += 0.2f * Mth.sin(t * 0.4f + s) * (0.4f + me) * v + 0.6f * re;
            palpe[i].yRot += -s * 0.25f * me;
        }
    }
}
