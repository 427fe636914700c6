/*
 * Builds and animates the Pelotin model from the GeometriePelotin tables. creer turns the parallel
 * NOMS, PARENTS, POSES and BOITES arrays into a layer definition, and the constructor walks the
 * same names to fetch each baked part from its parent. prepareMobModel stores the partial tick,
 * and setupAnim uses it to sample the entity's curl (boule), grazing (broute) and roll values.
 * setupAnim then adds offsets to a freshly reset pose, with b blending the unfolded motions toward
 * the curled-up pose.
 */
package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.plaine.Pelotin;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ModelePelotin extends HierarchicalModel<Pelotin> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_pelotin"), "main");

    private static final String[] COTES = {"d", "g"};

    private final ModelPart racine;
    private final ModelPart corps, tete, queue;
    private final ModelPart[] oreilles = new ModelPart[2];
    private final ModelPart[] pattes = new ModelPart[4]; // [avD, arD, avG, arG]
    /**
     * Partial tick saved by prepareMobModel and read by setupAnim, so the two must run in that
     * order for the same frame.
     */
    private float pt;

    public ModelePelotin(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;
        Map<String, ModelPart> p = new HashMap<>();
        // The empty name stands for the root, so entries whose parent is "" attach directly to it.
        p.put("", racine);
        // Parents are looked up while the map fills, so NOMS must list every parent before its
        // children.
        for (int i = 0; i < GeometriePelotin.NOMS.length; i++) {
            p.put(GeometriePelotin.NOMS[i], p.get(GeometriePelotin.PARENTS[i]).getChild(GeometriePelotin.NOMS[i]));
        }
        corps = p.get("corps");
        tete = p.get("tete");
        queue = p.get("queue");
        for (int i = 0; i < 2; i++) {
            oreilles[i] = p.get("oreille_" + COTES[i]);
            // The patte_a part goes to the even slot and patte_p to the odd one, matching the
            // layout noted on the pattes field.
            pattes[i * 2] = p.get("patte_a" + COTES[i]);
            pattes[i * 2 + 1] = p.get("patte_p" + COTES[i]);
        }
    }

    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < GeometriePelotin.NOMS.length; i++) {
            CubeListBuilder b = CubeListBuilder.create();
            BoitesPlates.ajouterTout(b, GeometriePelotin.BOITES[i]);
            float[] o = GeometriePelotin.POSES[i];
            defs.put(GeometriePelotin.NOMS[i], defs.get(GeometriePelotin.PARENTS[i]).addOrReplaceChild(
                GeometriePelotin.NOMS[i], b, PartPose.offsetAndRotation(o[0], o[1], o[2], o[3], o[4], o[5])));
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override public ModelPart root() { return racine; }

    @Override
    public void prepareMobModel(Pelotin e, float pas, float ampl, float partialTick) {
        this.pt = partialTick;
    }

    @Override
    public void setupAnim(Pelotin e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
        // Each frame starts from the rest pose, so every += below is an offset from it and nothing
        // builds up across frames.
        root().getAllParts().forEach(ModelPart::resetPose);
        if (this.young) { this.tete.xScale = this.tete.yScale = this.tete.zScale = 1.3F; } // tête plus grosse chez le petit
        final float deg = 0.017453292F;
        float b = e.boule(pt), nb = 1F - b; // 1 = en boule, 0 = déplié
        // Walk weight from limb swing amplitude: ampl 0.5 gives 0.8, and anything above 0.625
        // saturates at 1.
        float ma = Mth.clamp(ampl * 1.6F, 0F, 1F);
        float ph = pas * 2.2F;
        float br = e.broute(pt);
        // Per-entity phase keeps neighbours out of step: id 27 gives 27 % 13 = 1, so tic is 0.6.
        float tic = (e.getId() % 13) * 0.6F;

        // --- corps : bonds en marche, respiration ; roule en boule ---
        float saut = Math.abs(Mth.sin(ph * 0.5F)) * ma * nb;
        // The hop term is negative because model Y grows downward. At full stride with b = 0, the
        // body lifts by up to 1.2.
        corps.y += -1.2F * saut + 0.2F * Mth.sin(t * 0.15F + tic) * nb;
        corps.xRot += e.roule(pt) * b + 0.08F * Mth.sin(ph) * ma * nb;

        // --- tête : renifle, broute, suit le regard ; rentre en boule ---
        float renifle = 0.04F * Mth.sin(t * 1.7F + tic) * (0.5F + 0.5F * Mth.sin(t * 0.13F + tic)) * nb;
        tete.xRot += (0.55F * br + renifle) * nb
            + 0.6F * b + tangageTete * deg * 0.5F * nb * (1F - br);
        tete.yRot += (0.2F * Mth.sin(t * 0.05F + tic) * (1F - br) + lacetTete * deg * 0.6F) * nb;
        // At b = 1 the head moves 3.4 back and 1.4 down into the ball, on top of the 0.6 pitch
        // added above.
        tete.z += 3.4F * b; // rentre dans la boule
        tete.y += 1.4F * b;

        // --- oreilles : vibrent au sol, couchées en boule ---
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1F : -1F;
            // s is +1 for index 0 and -1 for index 1, so both ears tilt outward symmetrically. At
            // b = 1 only the 1.3 fold-back and the 0.2 tilt remain.
            oreilles[i].xRot += 0.35F * saut + 0.05F * Mth.sin(t * 0.2F + tic + s) * nb + 1.3F * b;
            oreilles[i].zRot += -s * (0.25F * saut + 0.06F * (0.5F + 0.5F * Mth.sin(t * 0.11F + s * 2F + tic))) * nb
                + s * 0.2F * b;
        }

        // --- pattes : pas rapides au sol ; se rétractent en boule ---
        for (int i = 0; i < 2; i++) {
            for (int k = 0; k < 2; k++) {
                ModelPart p = pattes[i * 2 + k];
                // Front (k = 0) and back (k = 1) legs are half a cycle apart, while both sides
                // share the same phase, so each pair moves together in a bound.
                p.xRot += 0.9F * Mth.sin(ph * 0.5F + k * Mth.PI) * ma * nb;
                p.y -= 2.1F * b;
            }
        }

        // --- queue : remue, sort légèrement de la boule ---
        queue.xRot += 0.2F * Mth.sin(t * 0.3F + tic) * nb;
        queue.z -= 1.5F * b;
    }
}
