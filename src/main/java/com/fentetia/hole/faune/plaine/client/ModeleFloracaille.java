/*
 * Builds a grazing quadruped model decorated with flowers and grass from the GeometrieFloracaille
 * tables, where each row names a part, its parent (empty for the root), its boxes and its pose.
 * The constructor resolves the same rows by name into fields, so each parent row must precede its
 * children. prepareMobModel saves the partial tick that setupAnim passes to the entity's cache and
 * broute values. Each frame setupAnim resets all poses, then blends walking, grazing and hiding:
 * hiding both moves parts and, through sc = 1 − ca, fades out most other motion.
 */
package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.plaine.Floracaille;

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
 * Modèle de la Floracaille : ses fleurs et herbes tanguent, son cou plonge quand elle
 * broute, et le corps, les pattes et la queue se rentrent quand elle se cache.
 */
public class ModeleFloracaille extends HierarchicalModel<Floracaille> {
    /**
     * Layer key paired with the definition from creer.
     */
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_floracaille"), "main");
    /**
     * Part names looked up into fleurs by index.
     */
    private static final String[] FLEURS = {"fleur_a", "fleur_b", "fleur_c", "fleur_d", "fleur_e"};
    private static final String[] HERBES = {"herbe_a", "herbe_b", "herbe_c"};

    private final ModelPart racine;
    private final ModelPart corps;
    private final ModelPart cou;
    private final ModelPart tete;
    private final ModelPart queue;
    private final ModelPart[] fleurs = new ModelPart[5];
    private final ModelPart[] herbes = new ModelPart[3];
    private final ModelPart[] pattes = new ModelPart[4];
    /**
     * Partial tick set by prepareMobModel and read in setupAnim, so prepareMobModel must run
     * first.
     */
    private float pt;

    public ModeleFloracaille(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;
        Map<String, ModelPart> parties = new HashMap<>();
        parties.put("", racine);
        for (int i = 0; i < GeometrieFloracaille.NOMS.length; i++) {
            parties.put(GeometrieFloracaille.NOMS[i],
                    parties.get(GeometrieFloracaille.PARENTS[i]).getChild(GeometrieFloracaille.NOMS[i]));
        }
        this.corps = parties.get("corps");
        this.cou = parties.get("cou");
        this.tete = parties.get("tete");
        this.queue = parties.get("queue");
        for (int i = 0; i < 5; i++) fleurs[i] = parties.get(FLEURS[i]);
        for (int i = 0; i < 3; i++) herbes[i] = parties.get(HERBES[i]);
        // Order matters for setupAnim: indices 0 and 1 get side sign +1 and 2 and 3 get −1, while
        // i % 2 separates the first and second leg of each side.
        pattes[0] = parties.get("patte_ad");
        pattes[1] = parties.get("patte_pd");
        pattes[2] = parties.get("patte_ag");
        pattes[3] = parties.get("patte_pg");
    }

    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < GeometrieFloracaille.NOMS.length; i++) {
            CubeListBuilder boites = CubeListBuilder.create();
            BoitesPlates.ajouterTout(boites, GeometrieFloracaille.BOITES[i]);
            float[] pose = GeometrieFloracaille.POSES[i];
            defs.put(GeometrieFloracaille.NOMS[i], defs.get(GeometrieFloracaille.PARENTS[i])
                    .addOrReplaceChild(GeometrieFloracaille.NOMS[i], boites,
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
    public void prepareMobModel(Floracaille e, float pas, float ampl, float partialTick) {
        this.pt = partialTick;
    }

    @Override
    public void setupAnim(Floracaille e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
        // Rest poses are restored first because every change below is added on top.
        root().getAllParts().forEach(ModelPart::resetPose);
        float ca = e.cache(pt);
        float br = e.broute(pt);
        // Walk weight reaches 1 at ampl 0.5; ampl 0.25 gives 0.5.
        float ma = Mth.clamp(ampl * 2f, 0f, 1f);
        float ph = pas * 1.2f;
        // Per-entity phase offset stepping by 0.5, so individuals sway out of step.
        float tic = (e.getId() % 13) * 0.5f;
        // At ca = 1 the scale is 0 and the walk, neck, head and tail sway vanish, leaving only the
        // hiding offsets.
        float sc = 1f - ca;

        // corps : s'abaisse quand elle se cache + bobine ; le cou plonge quand elle broute
        corps.y += 2f * ca + 0.3f * Math.abs(Mth.sin(ph)) * ma * sc;
        // Side roll at stride frequency, only while walking and not hidden.
        corps.zRot += 0.04f * Mth.sin(ph) * ma * sc;
        // Hiding shifts the neck by 3.5 units along z and 0.5 along y, drawing it toward the body.
        cou.z += 3.5f * ca;
        cou.y += 0.5f * ca;
        cou.xRot += (0.35f * br + 0.05f * Mth.sin(t * 0.07f + tic)) * sc;
        // Grazing pitches the head down with a nodding wobble, and the look pitch counts at half
        // weight only as far as it is not grazing.
        tete.xRot += (0.25f * br - 0.10f * Mth.sin(t * 0.5f) * br) * sc
                + tangageTete * ((float) Math.PI / 180f) * 0.5f * sc * (1f - br);
        // Look yaw at 60%, plus a slow idle turn that stops while grazing.
        tete.yRot += (0.25f * Mth.sin(t * 0.03f + tic) * (1f - br)
                + lacetTete * ((float) Math.PI / 180f) * 0.6f) * sc;

        // marche
        for (int i = 0; i < 4; i++) {
            // Side sign: +1 for indices 0 and 1, −1 for 2 and 3.
            float s = i < 2 ? 1f : -1f;
            float cote = (i % 2);
            // Resulting phase offsets: index 0 → 0, 1 → π, 2 → π, 3 → 2π, so 0 and 3 swing
            // together against 1 and 2.
            float dec = (float) Math.PI * cote + (s > 0 ? 0f : (float) Math.PI);
            ModelPart p = pattes[i];
            p.xRot += 0.5f * Mth.sin(ph + dec) * ma * sc;
            // Legs splay outward, mirrored by side, only during the half of the cycle where the
            // cosine is positive.
            p.zRot += s * 0.25f * ma * sc * Math.max(0f, Mth.cos(ph + dec));
            // Hiding shifts each leg 2.5 units on y and draws it sideways by 0.8, mirrored by
            // side.
            p.y += -2.5f * ca;
            p.x += -s * 0.8f * ca;
        }
        // queue : ondule un peu
        queue.z += -1.8f * ca;
        // Tail sway fades out as it hides.
        queue.yRot += 0.3f * Mth.sin(t * 0.2f + tic) * sc;

        // les fleurs et les herbes tanguent
        for (int i = 0; i < 5; i++) {
            // Slow idle sway, plus a sway at twice the stride frequency that appears only while
            // walking.
            fleurs[i].zRot += 0.12f * Mth.sin(t * 0.06f + i * 1.7f) + 0.18f * Mth.sin(ph * 2f + i) * ma;
            fleurs[i].xRot += 0.08f * Mth.sin(t * 0.05f + i * 2.3f);
        }
        // Grass blades only roll, each with its own phase offset of 2.1 rad.
        for (int i = 0; i < 3; i++) herbes[i].zRot += 0.15f * Mth.sin(t * 0.07f + i * 2.1f);
    }
}
