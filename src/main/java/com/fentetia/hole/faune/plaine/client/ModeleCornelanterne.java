/*
 * Builds and animates the four-legged Cornelanterne model, with neck, head, ears, antlers, tail
 * and thigh-plus-hock legs, from the GeometrieCornelanterne tables on a 64 by 64 texture.
 * prepareMobModel stores the partial tick. setupAnim passes it to the entity's galop, alerte and
 * broute blends. Walk terms are scaled by 1 - galop so the two gaits cross-fade, and alert and
 * grazing weights bend neck, head, ears and tail.
 */
package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.plaine.Cornelanterne;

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

public class ModeleCornelanterne extends HierarchicalModel<Cornelanterne> {

    public static final ModelLayerLocation COUCHE =
        new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_cornelanterne"), "main");

    /**
     * Side suffixes; leg arrays hold front then rear for each side: index 0 cuisse_ad, 1
     * cuisse_pd, 2 cuisse_ag, 3 cuisse_pg.
     */
    private static final String[] COTES = {"d", "g"};

    private final ModelPart racine;
    private final ModelPart corps, cou, tete, queue;
    private final ModelPart[] oreilles = new ModelPart[2];
    private final ModelPart[] bois = new ModelPart[2];
    private final ModelPart[] cuisses = new ModelPart[4];
    private final ModelPart[] jarrets = new ModelPart[4];
    private float pt;

    public ModeleCornelanterne(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;

        Map<String, ModelPart> p = new HashMap<>();
        p.put("", racine);
        for (int i = 0; i < GeometrieCornelanterne.NOMS.length; i++) {
            p.put(GeometrieCornelanterne.NOMS[i], p.get(GeometrieCornelanterne.PARENTS[i])
                .getChild(GeometrieCornelanterne.NOMS[i]));
        }
        corps = p.get("corps");
        cou = p.get("cou");
        tete = p.get("tete");
        queue = p.get("queue");
        for (int i = 0; i < 2; i++) {
            String c = COTES[i];
            oreilles[i] = p.get("oreille_" + c);
            bois[i] = p.get("bois_" + c);
            cuisses[i * 2] = p.get("cuisse_a" + c);
            cuisses[i * 2 + 1] = p.get("cuisse_p" + c);
            jarrets[i * 2] = p.get("jarret_a" + c);
            jarrets[i * 2 + 1] = p.get("jarret_p" + c);
        }
    }

    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < GeometrieCornelanterne.NOMS.length; i++) {
            CubeListBuilder b = CubeListBuilder.create();
            BoitesPlates.ajouterTout(b, GeometrieCornelanterne.BOITES[i]);
            float[] o = GeometrieCornelanterne.POSES[i];
            defs.put(GeometrieCornelanterne.NOMS[i], defs.get(GeometrieCornelanterne.PARENTS[i])
                .addOrReplaceChild(GeometrieCornelanterne.NOMS[i], b,
                    PartPose.offsetAndRotation(o[0], o[1], o[2], o[3], o[4], o[5])));
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void prepareMobModel(Cornelanterne e, float pas, float ampl, float partialTick) {
        this.pt = partialTick;
    }

    @Override
    public void setupAnim(Cornelanterne e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
        root().getAllParts().forEach(ModelPart::resetPose);
        // Pas de bois chez les petits
        for (ModelPart b : bois) b.visible = !this.young;

        float ga = e.galop(pt);
        float pa = 1f - ga;
        // ampl about 0.72 or more saturates at 1.
        float ma = Mth.clamp(ampl * 1.4f, 0f, 1f);            // amplitude de marche, saturée
        // The stride-rate factor is 0.9 at a walk and 0.55 at full gallop, so each stride lasts
        // longer at a gallop.
        float ph = pas * (0.9f - 0.35f * ga);                 // allongement du pas au galop
        float al = e.alerte(pt);
        float br = e.broute(pt);
        // Per-entity phase from the id modulo 17, from 0 to 8 rad.
        float tic = (e.getId() % 17) * 0.5f;                  // décalage propre à chaque individu

        // ---- Corps : rebond du galop + respiration au repos ----
        float bond = Mth.sin(ph) * ga;
        // The absolute sine lowers the body twice per gallop stride and never raises it.
        corps.y += -1.5f * Math.abs(Mth.sin(ph)) * ga + 0.15f * Mth.sin(t * 0.1f + tic) * (1 - ma);
        corps.xRot += -0.12f * bond;

        // ---- Cou : baissé au broutage, relevé à l'alerte, suit le bond du galop ----
        cou.xRot += 1.0f * br * (1f - al) - 0.25f * al + 0.10f * bond;

        // ---- Tête : suit le regard, se penche au broutage ----
        tete.xRot += 0.5f * br * (1f - al) + 0.15f * al - 0.1f * bond
            + tangageTete * Mth.DEG_TO_RAD * 0.4f * (1f - br);
        // The whole yaw is scaled by 1 - br, so a fully grazing head faces forward. The idle sway
        // also vanishes under alert or gallop.
        tete.yRot += (0.3f * Mth.sin(t * 0.04f + tic) * (1 - br) * (1 - al) * pa
            + lacetTete * Mth.DEG_TO_RAD * 0.5f) * (1f - br);

        // ---- Oreilles : écartées et tournées à l'alerte, frémissement bref au repos ----
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1f : -1f;
            float f = Mth.sin(t * 0.3f + tic + s);
            // f to the eighth is near zero except close to f = ±1, so the twitch is brief: f 0.9
            // gives about 0.43, and f 0.5 about 0.004.
            oreilles[i].zRot += s * (0.35f * al + 0.10f * f * f * f * f * f * f * f * f);
            oreilles[i].yRot += -s * 0.4f * al;

            // ---- Pattes : diagonales opposées au pas, foulée groupée au galop ----
            for (int k = 0; k < 2; k++) {
                // At a walk, the right front leg has phase 0 and the left rear 2pi, so they move
                // together, opposite the other diagonal at pi.
                float dm = (float) Math.PI * (k + (s > 0 ? 0 : 1));   // les deux diagonales opposées
                float dg = (float) Math.PI * k * 0.9f + (s > 0 ? 0.25f : 0f);
                float am = Mth.sin(ph + dm) * ma * pa;
                float ag = Mth.sin(ph + dg) * ga;
                // At a gallop the front legs share a phase and the rears trail by 0.9pi, with the
                // right side 0.25 rad ahead. The hocks flex only during the negative half of the
                // cosine.
                cuisses[i * 2 + k].xRot += 0.55f * am + 0.95f * ag;
                // Les jarrets antérieurs et postérieurs fléchissent en sens opposés
                jarrets[i * 2 + k].xRot += -(0.4f * Math.max(0, -Mth.cos(ph + dm)) * ma * pa
                    + 0.7f * Math.max(0, -Mth.cos(ph + dg)) * ga) * (k == 0 ? 1f : -1f);
            }
        }

        // ---- Queue : relevée à l'alerte et au galop, battement lent au repos ----
        queue.xRot += -0.9f * al - 0.6f * ga + 0.15f * Mth.sin(t * 0.25f + tic) * (1 - al);
    }
}
