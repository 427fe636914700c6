/*
 * Builds a six-legged, four-winged flying model from the GeometrieFrondelame tables, where each
 * row names a part, its parent (empty for the root), its boxes and its pose. The constructor
 * resolves the same rows by name, so each parent row must precede its children. prepareMobModel
 * saves the partial tick that setupAnim passes to the entity's vol and morsure values. Each frame
 * setupAnim resets all poses, then blends a ground posture weighted by pe = 1 − vo with a flight
 * posture weighted by vo, and adds the bite opening.
 */
package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.plaine.Frondelame;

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

/**
 * Modèle de la Frondelame : en vol les quatre ailes s'ouvrent et battent ; ses mandibules
 * s'entrouvrent en vol et claquent à la morsure.
 */
public class ModeleFrondelame extends HierarchicalModel<Frondelame> {
    /**
     * Layer key paired with the definition from creer.
     */
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_frondelame"), "main");
    /**
     * Side suffixes: index 0 gets sign +1 and index 1 gets −1 in setupAnim, which mirrors every
     * side-dependent rotation.
     */
    private static final String[] COTES = {"d", "g"};

    private final ModelPart racine;
    private final ModelPart corps;
    private final ModelPart abdomen;
    private final ModelPart petiole;
    private final ModelPart tete;
    private final ModelPart[] mandibules = new ModelPart[2];
    private final ModelPart[] antennes = new ModelPart[2];
    private final ModelPart[] ailesA = new ModelPart[2];
    private final ModelPart[] ailesP = new ModelPart[2];
    /**
     * Legs are stored as side × 3 + k, so 0–2 are the first side and 3–5 the second.
     */
    private final ModelPart[] pattes = new ModelPart[6];
    /**
     * Partial tick set by prepareMobModel and read in setupAnim, so prepareMobModel must run
     * first.
     */
    private float pt;

    public ModeleFrondelame(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;
        Map<String, ModelPart> parties = new HashMap<>();
        parties.put("", racine);
        for (int i = 0; i < GeometrieFrondelame.NOMS.length; i++) {
            parties.put(GeometrieFrondelame.NOMS[i],
                    parties.get(GeometrieFrondelame.PARENTS[i]).getChild(GeometrieFrondelame.NOMS[i]));
        }
        this.corps = parties.get("corps");
        this.abdomen = parties.get("abdomen");
        this.petiole = parties.get("petiole");
        this.tete = parties.get("tete");
        for (int i = 0; i < 2; i++) {
            String cote = COTES[i];
            mandibules[i] = parties.get("mandibule_" + cote);
            antennes[i] = parties.get("antenne_" + cote);
            ailesA[i] = parties.get("aile_a" + cote);
            ailesP[i] = parties.get("aile_p" + cote);
            for (int k = 0; k < 3; k++) pattes[i * 3 + k] = parties.get("patte_" + cote + k);
        }
    }

    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < GeometrieFrondelame.NOMS.length; i++) {
            CubeListBuilder boites = CubeListBuilder.create();
            BoitesPlates.ajouterTout(boites, GeometrieFrondelame.BOITES[i]);
            float[] pose = GeometrieFrondelame.POSES[i];
            defs.put(GeometrieFrondelame.NOMS[i], defs.get(GeometrieFrondelame.PARENTS[i])
                    .addOrReplaceChild(GeometrieFrondelame.NOMS[i], boites,
                            PartPose.offsetAndRotation(pose[0], pose[1], pose[2],
                                    pose[3], pose[4], pose[5])));
        }
        // Texture size is 64x64.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void prepareMobModel(Frondelame e, float pas, float ampl, float partialTick) {
        this.pt = partialTick;
    }

    @Override
    public void setupAnim(Frondelame e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
        // Rest poses are restored first because every change below is added on top.
        root().getAllParts().forEach(ModelPart::resetPose);
        float vo = e.vol(pt);
        // Ground weight is the complement of the flight weight, so the two postures cross-fade.
        float pe = 1f - vo;
        float mo = e.morsure(pt);
        // Per-entity phase offset stepping by 0.7, so individuals flutter out of step.
        float tic = (e.getId() % 11) * 0.7f;

        // corps : posture et balancement doux au repos, oscillation en vol
        corps.xRot += -0.6f * pe + 0.04f * Mth.sin(t * 0.09f + tic) * pe + 0.15f * vo
                + 0.06f * Mth.sin(t * 0.5f + tic) * vo;
        // Idle side sway only on the ground.
        corps.zRot += 0.07f * Mth.sin(t * 0.12f + tic) * pe;
        // Hover bob only in flight.
        corps.y += 0.4f * Mth.sin(t * 0.45f + tic) * vo;

        abdomen.xRot += 0.12f * Mth.sin(t * 0.3f + tic) * vo + 0.08f * pe;
        // In flight the waist tilts by −0.5 and oscillates; on the ground it gets a fixed 0.1.
        petiole.xRot += -0.5f * vo + 0.2f * Mth.sin(t * 0.4f + tic) * vo + 0.1f * pe;
        // Bite and ground posture both tip the head forward.
        tete.xRot += 0.15f * mo + 0.1f * pe;

        // mandibules : entrouvertes en vol, claquements à la morsure
        float ouv = vo * (0.25f + 0.3f * (0.5f + 0.5f * Mth.sin(t * 0.8f + tic)))
                + 0.65f * mo * (0.5f + 0.5f * Mth.sin(t * 1.9f));

        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1f : -1f;
            // Mandibles open in mirror image; for example in flight without biting ouv sways
            // between 0.25 and 0.55 rad, and a full bite adds up to 0.65 more.
            mandibules[i].yRot -= s * ouv;
            // Antennas lift by 0.3 at rest and tilt back by 0.25 in flight, with a slow wobble
            // offset by the side sign.
            antennes[i].xRot += 0.3f * pe + 0.1f * Mth.sin(t * 0.2f + tic + s) - 0.25f * vo;
            // Antennas spread outward in flight and inward at rest, mirrored by side.
            antennes[i].yRot += -s * 0.15f * pe + s * 0.25f * vo;

            // ailes : pose de repos au sol, ouvertes et battantes en vol
            ModelPart[] ailes = {ailesA[i], ailesP[i]};
            for (int j = 0; j < 2; j++) {
                // The rear wing beats 1.6 rad behind the front wing.
                float bat = Mth.sin(t * 2.6f + (j == 0 ? 0f : 1.6f) + tic);
                float rang = j == 0 ? 1.25f : 1.05f;          // l'antérieure s'ouvre un peu plus loin
                // Wings swing open by yaw, mirrored per side and fully only in flight.
                ailes[j].yRot += s * rang * vo;
                // The flap factor 0.2 + 0.85·bat ranges from −0.65 to 1.05, so the stroke is
                // biased upward.
                ailes[j].zRot += s * vo * (0.2f + 0.85f * bat);
                // Wings tilt back slightly in flight.
                ailes[j].xRot += -0.15f * vo;
            }

            // pattes : posture différente au repos et en vol
            for (int k = 0; k < 3; k++) {
                ModelPart p = pattes[i * 3 + k];
                // In flight the legs fold back more toward the rear: 0.7 for k = 0 up to 1.0 for k
                // = 2, with a small tremble.
                p.xRot += vo * (0.7f + 0.15f * k) + 0.05f * Mth.sin(t * 0.6f + k) * vo;
                // Legs splay by −0.35 on the ground and tuck by +0.45 in flight, mirrored by side.
                p.zRot += s * (0.45f * vo - 0.35f * pe);
            }
        }
    }
}
