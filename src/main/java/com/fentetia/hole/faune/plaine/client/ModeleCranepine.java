/*
 * Builds and animates a spiny four-legged model from the parallel GeometrieCranepine tables NOMS,
 * PARENTS, BOITES and POSES. creer turns each row into a part attached under its named parent,
 * with the empty name standing for the root, and the constructor walks the same rows to fetch the
 * baked parts by name. Parents are looked up by name while the rows are read, so each parent row
 * must come before its children. prepareMobModel stores the partial tick, and setupAnim then uses
 * it to interpolate the entity's animation values, resets every part to its rest pose and adds
 * offsets on top.
 */
package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.plaine.Cranepine;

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

/*
 * Modèle de la Cranepine, couvert de piquants.
 *
 * Chaque piquant garde sa pose de repos (position + angles) issue de la géométrie ; quand
 * l'animal se hérisse, on ajoute une rotation X et on amplifie sa rotation Z de repos.
 * Les piquants sont rangés par groupes : dos, flanc, fraise puis éventail.
 */
public class ModeleCranepine extends HierarchicalModel<Cranepine> {
    /**
     * Layer key that pairs this model with the definition returned by creer.
     */
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_cranepine"), "main");
    /**
     * Leg name suffixes; in setupAnim indices 0 and 1 count as front legs, and indices 0 and 3
     * share a stride phase while 1 and 2 run half a cycle behind.
     */
    private static final String[] PATTES = {"ad", "ag", "pd", "pg"};
    /**
     * Spine group sizes, laid out consecutively: piquant_0..55 back, 56..87 flank, 88..97 ruff,
     * 98..118 fan, 119 spines in all.
     */
    private static final int DOS = 56;
    private static final int FLANC = 32;
    private static final int FRAISE = 10;
    private static final int EVENTAIL = 21;
    /**
     * Number of parts named meche_0 to meche_9.
     */
    private static final int MECHES = 10;

    private final ModelPart racine;
    private final ModelPart corps;
    private final ModelPart collerette;
    private final ModelPart tete;
    private final ModelPart machoire;
    private final ModelPart queue;
    private final ModelPart[] cuisses = new ModelPart[4];
    private final ModelPart[] jambes = new ModelPart[4];
    private final ModelPart[] sabots = new ModelPart[4];
    private final ModelPart[] meches = new ModelPart[MECHES];
    private final ModelPart[] piquants = new ModelPart[DOS + FLANC + FRAISE + EVENTAIL];
    /**
     * Partial tick written by prepareMobModel; setupAnim reads it, so prepareMobModel has to run
     * first in each frame.
     */
    private float pt;

    public ModeleCranepine(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;
        Map<String, ModelPart> parties = new HashMap<>();
        // The empty key stands for the root, matching an empty PARENTS entry.
        parties.put("", racine);
        for (int i = 0; i < GeometrieCranepine.NOMS.length; i++) {
            parties.put(GeometrieCranepine.NOMS[i],
                    parties.get(GeometrieCranepine.PARENTS[i]).getChild(GeometrieCranepine.NOMS[i]));
        }
        this.corps = parties.get("corps");
        this.collerette = parties.get("collerette");
        this.tete = parties.get("tete");
        this.machoire = parties.get("machoire");
        this.queue = parties.get("queue");
        for (int i = 0; i < 4; i++) {
            cuisses[i] = parties.get("cuisse_" + PATTES[i]);
            jambes[i] = parties.get("jambe_" + PATTES[i]);
            sabots[i] = parties.get("sabot_" + PATTES[i]);
        }
        for (int i = 0; i < MECHES; i++) meches[i] = parties.get("meche_" + i);
        for (int i = 0; i < piquants.length; i++) piquants[i] = parties.get("piquant_" + i);
    }

    /**
     * Texture size is 256x128, so the UVs in BOITES must fit that sheet.
     */
    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < GeometrieCranepine.NOMS.length; i++) {
            CubeListBuilder boites = CubeListBuilder.create();
            BoitesPlates.ajouterTout(boites, GeometrieCranepine.BOITES[i]);
            float[] pose = GeometrieCranepine.POSES[i];
            defs.put(GeometrieCranepine.NOMS[i], defs.get(GeometrieCranepine.PARENTS[i])
                    .addOrReplaceChild(GeometrieCranepine.NOMS[i], boites,
                            PartPose.offsetAndRotation(pose[0], pose[1], pose[2],
                                    pose[3], pose[4], pose[5])));
        }
        return LayerDefinition.create(mesh, 256, 128);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void prepareMobModel(Cranepine e, float pas, float ampl, float partialTick) {
        this.pt = partialTick;
    }

    @Override
    public void setupAnim(Cranepine e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
        // Restoring rest poses first keeps the += and *= below from piling up frame after frame;
        // without it the spine zRot scaling would compound.
        root().getAllParts().forEach(ModelPart::resetPose);
        // Walk weight saturates at 1 once ampl reaches about 0.56; for example ampl 0.3 gives
        // 0.54.
        float ma = Math.min(1f, ampl * 1.8f);
        float he = Mth.lerp(pt, e.animHerisseO, e.animHerisse);
        // Listening is damped by up to 70% while walking: at ma = 1 only 30% of animEcoute
        // remains.
        float ec = Mth.lerp(pt, e.animEcouteO, e.animEcoute) * (1f - ma * 0.7f);
        float dt = e.tickCount + pt - e.tirTic;
        // Pulse that falls linearly from 1 to 0 over the 10 ticks after tirTic and is 0 outside
        // that window; dt = 2.5 gives 0.75.
        float ti = (dt < 0 || dt > 10) ? 0f : 1f - dt / 10f;
        // Per-entity phase offset from the id, stepping by 0.9, so neighbouring animals do not
        // sway in sync.
        float tic = (e.getId() % 7) * 0.9f;
        // Only in state 0 and when standing still: clamp(3·sin − 1) is positive only while the
        // sine is above 1/3, so this weight comes in bursts about 209 ticks apart.
        float fl = e.etat() == 0 ? (1f - ma) * Mth.clamp(Mth.sin(t * 0.03f + tic) * 3f - 1f, 0f, 1f) : 0f;
        // Only in state 2, where it follows the walk weight.
        float ch = e.etat() == 2 ? ma : 0f;
        // Head yaw arrives in degrees and is converted to radians.
        float la = lacetTete * ((float) Math.PI / 180f);
        float em = Mth.sin(t * 2.2f) * ti;

        // Sums a trot bob at twice the leg frequency, a slow idle bob that fades with walking, and
        // a 0.8 shift of y scaled by the bristle value.
        corps.y += 0.35f * Mth.sin(pas * 1.3324f) * ma + 0.25f * Mth.sin(t * 0.08f + tic) * (1f - ma) - 0.8f * he;
        corps.zRot += 0.06f * em;
        corps.xRot += 0.10f * ch - 0.05f * he;
        collerette.xRot += 0.15f * fl + 0.12f * ch;
        tete.xRot += 0.35f * fl + 0.2f * ch - 0.15f * ec + 0.05f * Mth.sin(t * 0.06f + tic) * (1f - ec);
        tete.yRot += la * 0.6f * (1f - fl) + 0.18f * Mth.sin(t * 0.21f + tic) * fl;
        tete.zRot += 0.28f * ec * Mth.sin(tic + 1f) + 0.04f * Mth.sin(t * 0.05f);
        machoire.xRot += 0.45f * ch + 0.2f * ec + 0.08f * fl * (0.5f + 0.5f * Mth.sin(t * 0.9f));

        for (int i = 0; i < 4; i++) {
            boolean av = i < 2;
            // Indices 0 and 3 keep phase 0 and indices 1 and 2 get π, so the legs move in diagonal
            // pairs.
            float ph = pas * 0.6662f + ((i == 0 || i == 3) ? 0 : (float) Math.PI);
            cuisses[i].xRot += Mth.cos(ph) * 0.8f * ma;
            // Knees bend only during the positive half of the swing.
            float flex = Math.max(0f, Mth.sin(ph)) * ma;
            // Front shins bend one way and hind shins the other, and the hooves counter-rotate
            // against their shin.
            jambes[i].xRot += (av ? 0.5f : -0.5f) * flex;
            sabots[i].xRot += (av ? -0.3f : 0.3f) * flex;
        }
        queue.xRot += 0.3f * he - 0.15f * ti * (0.5f + 0.5f * Mth.sin(t * 2.2f));
        queue.yRot += 0.12f * Mth.sin(t * 0.07f + tic) * (1f - he);
        for (int i = 0; i < MECHES; i++) {
            meches[i].xRot += 0.12f * Mth.sin(pas * 0.6662f + i) * ma + 0.05f * Mth.sin(t * 0.1f + i);
        }
        for (int i = 0; i < piquants.length; i++) {
            ModelPart p = piquants[i];
            // Small per-spine shimmer whose amplitude triples at full bristle (1 + 2·he), plus a
            // faster shake that follows the tirTic pulse.
            float fr = 0.03f * Mth.sin(t * 0.3f + i * 1.7f) * (1f + 2f * he) + 0.09f * Mth.sin(t * 2.2f + i) * ti;
            // The index ranges follow the DOS, FLANC, FRAISE, EVENTAIL layout.
            if (i < DOS) {
                p.xRot += 1.10f * he + fr;
                // Multiplies the rest zRot, so spines that rest at zero roll gain nothing here; at
                // he = 1 back spines roll 12% further.
                p.zRot *= 1f + 0.12f * he;
            } else if (i < DOS + FLANC) {
                p.xRot += 1.05f * he + fr;
                p.zRot *= 1f + 0.08f * he;
            } else if (i < DOS + FLANC + FRAISE) {
                // Ruff spines only pitch; their roll is left at rest.
                p.xRot += 0.6f * he + fr;
            } else {
                p.xRot += 0.2f * he + fr;
                // Fan spines mostly spread sideways: at he = 1 their rest roll grows by 70%.
                p.zRot *= 1f + 0.7f * he;
            }
        }
    }
}
