/*
 * Builds and animates the six-legged Arpenteur model. creer() turns the parallel tables of
 * GeometrieArpenteur (names, parent names, boxes, poses) into a layer definition, and the
 * constructor walks the same tables to find each baked part by name, so both need every parent
 * listed before its children. The renderer calls prepareMobModel before setupAnim, so the partial
 * tick stored in pt is current when setupAnim uses it. Each frame, setupAnim resets all poses,
 * then adds offsets driven by walk phase, walk amplitude, age in ticks, head yaw and a call
 * envelope.
 */
package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.plaine.Arpenteur;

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

public class ModeleArpenteur extends HierarchicalModel<Arpenteur> {

    public static final ModelLayerLocation COUCHE =
        new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_arpenteur"), "main");

    // Pattes : avant, milieu, arrière ; droite puis gauche. Chaque patte a son déphasage de pas.
    private static final String[] PATTES = {"av_d", "av_g", "mi_d", "mi_g", "ar_d", "ar_g"};
    /**
     * Indexed like PATTES: the two legs of a pair are pi apart, and on each side the middle leg is
     * opposite the front and rear ones. Each pair further back lags by another 0.35 rad.
     */
    private static final float[] PHASE = {0.0f, (float) Math.PI, (float) Math.PI + 0.35f, 0.35f, 0.7f,
        (float) Math.PI + 0.7f};

    private static final int COU = 6;
    /**
     * Spine groups take consecutive piquant indices in this order: crinière 0 to 11, crête 12 to
     * 18, échine 19 to 26, éventail 27 to 33, filaments 34 to 42.
     */
    private static final int CRINIERE = 12;
    private static final int CRETE = 7;
    private static final int ECHINE = 8;
    private static final int EVENTAIL = 7;
    private static final int FILAMENTS = 9;

    private final ModelPart racine;
    private final ModelPart corps, tete, machoire, queue0, queue1, disque;
    private final ModelPart[] cuisses = new ModelPart[6];
    private final ModelPart[] tibias = new ModelPart[6];
    private final ModelPart[] sabots = new ModelPart[6];
    private final ModelPart[] cou = new ModelPart[6];
    private final ModelPart[] piquants = new ModelPart[CRINIERE + CRETE + ECHINE + EVENTAIL + FILAMENTS];

    /**
     * Partial tick saved by prepareMobModel so setupAnim can interpolate the call timer.
     */
    private float pt;

    public ModeleArpenteur(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;

        Map<String, ModelPart> p = new HashMap<>();
        p.put("", racine);
        for (int i = 0; i < GeometrieArpenteur.NOMS.length; i++) {
            // The parent is looked up among parts already stored, so a parent listed after its
            // child returns null and getChild fails.
            p.put(GeometrieArpenteur.NOMS[i], p.get(GeometrieArpenteur.PARENTS[i]).getChild(GeometrieArpenteur.NOMS[i]));
        }
        corps = p.get("corps");
        tete = p.get("tete");
        machoire = p.get("machoire");
        queue0 = p.get("queue_0");
        queue1 = p.get("queue_1");
        disque = p.get("disque");
        for (int i = 0; i < 6; i++) {
            cuisses[i] = p.get("cuisse_" + PATTES[i]);
            tibias[i] = p.get("tibia_" + PATTES[i]);
            sabots[i] = p.get("sabot_" + PATTES[i]);
        }
        for (int k = 0; k < 6; k++) cou[k] = p.get("cou_" + k);
        for (int k = 0; k < piquants.length; k++) piquants[k] = p.get("piquant_" + k);
    }

    /**
     * Mirrors the constructor's walk: addOrReplaceChild returns the child's definition, which is
     * stored so later entries can hang off it; the texture is 256 by 256.
     */
    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < GeometrieArpenteur.NOMS.length; i++) {
            CubeListBuilder b = CubeListBuilder.create();
            BoitesPlates.ajouterTout(b, GeometrieArpenteur.BOITES[i]);
            float[] o = GeometrieArpenteur.POSES[i];
            defs.put(GeometrieArpenteur.NOMS[i], defs.get(GeometrieArpenteur.PARENTS[i])
                .addOrReplaceChild(GeometrieArpenteur.NOMS[i], b,
                    PartPose.offsetAndRotation(o[0], o[1], o[2], o[3], o[4], o[5])));
        }
        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void prepareMobModel(Arpenteur e, float pas, float ampl, float partialTick) {
        this.pt = partialTick;
    }

    @Override
    public void setupAnim(Arpenteur e, float pasMc, float ampl, float t, float lacetTete, float tangageTete) {
        // Each part goes back to its initial pose first, so every += below starts from the rest
        // pose instead of adding onto the previous frame.
        root().getAllParts().forEach(ModelPart::resetPose);

        float pas = pasMc * 0.14f;                      // cadence de marche
        // ampl 0.2 gives 0.5, and anything from 0.4 up stays at 1.
        float ma = Math.min(1.0f, ampl * 2.5f);         // amplitude de marche, saturée

        // Réponse à l'appel : montée sur 12 tics, retombée vers 80 tics
        float ap = e.appel() - pt;
        // lv rises linearly over the first 12 ticks, holds at 1 from 12 to 68, then falls to 0 at
        // 80. ap 6 or 74 gives 0.5, and ap at or below 0 gives 0.
        float lv = ap <= 0 ? 0 : Mth.clamp(ap / 12f, 0, 1) * Mth.clamp((80f - ap) / 12f, 0, 1);

        // Clamped to ±30 degrees, then split evenly over the six neck segments below.
        float la = Mth.clamp(lacetTete, -30f, 30f) * Mth.DEG_TO_RAD;
        // Per-entity phase from the id modulo 7, from 0 to 5.4 rad, so idle motions of neighbours
        // are out of step.
        float tic = (e.getId() % 7) * 0.9f;

        // ---- Corps : rebond de marche, roulis, respiration au repos
        corps.y += 0.8f * Mth.sin(2 * pas) * ma + 0.3f * Mth.sin(t * 0.05f + tic) * (1 - ma);
        corps.zRot += 0.025f * Mth.sin(pas) * ma;
        corps.xRot += -0.03f * lv;

        // ---- Six pattes : balancement de cuisse, levée du tibia et du sabot
        for (int i = 0; i < 6; i++) {
            float ph = pas + PHASE[i];
            boolean av = i < 2;
            cuisses[i].xRot += (0.32f * Mth.sin(ph) * ma);
            // Only the positive half of the cosine counts, so tibia and hoof bend during a
            // quarter-cycle-shifted half of each swing and stay at rest otherwise.
            float lev = Math.max(0, Mth.cos(ph)) * ma;
            // Front legs (indices 0 and 1) bend further than the rest.
            tibias[i].xRot += (av ? 0.45f : 0.35f) * lev;
            sabots[i].xRot += -0.3f * lev;
        }

        // ---- Cou : ondulation et respiration, suit le lacet de la tête
        for (int k = 0; k < 6; k++) {
            // The wave advances 0.6 rad per segment along the neck. During the call, the first
            // three segments each add -0.12 * lv and the last three +0.02 * lv.
            cou[k].xRot += 0.03f * Mth.sin(pas * 2 + k * 0.6f) * ma
                + 0.045f * Mth.sin(t * 0.04f + k)
                - lv * (k < 3 ? 0.12f : -0.02f);
            cou[k].yRot += la / 6f + 0.03f * Mth.sin(t * 0.03f + k * 0.5f);
        }
        // Appel : tête relevée, mâchoire qui s'ouvre par à-coups
        tete.xRot += -0.05f * Mth.sin(pas * 2) * ma - 0.5f * lv;
        // The opening scales between 0.2 and 1.0 of 0.35 * lv with a fast sine, which gives the
        // jerky motion.
        machoire.xRot += 0.35f * lv * (0.6f + 0.4f * Mth.sin(t * 0.7f));

        // ---- Queue : deux segments (queue_0, queue_1) ----
        queue0.xRot += 0.06f * Mth.sin(pas * 2 + 1) * ma + 0.05f * Mth.sin(t * 0.05f);
        queue0.yRot += 0.14f * Mth.sin(pas) * ma + 0.08f * Mth.sin(t * 0.03f + tic);
        // The second tail segment lags the first by 0.6 rad in both the walk and the idle terms,
        // so the swing travels down the tail.
        queue1.xRot += 0.06f * Mth.sin(pas * 2 + 1.6f) * ma + 0.04f * Mth.sin(t * 0.05f + 0.8f);
        queue1.yRot += 0.12f * Mth.sin(pas - 0.7f) * ma + 0.06f * Mth.sin(t * 0.03f + tic - 0.6f);

        // ---- Disque : rotation avec la marche et le temps ----
        disque.xRot += 0.15f * pas + 0.01f * t;

        // ---- Piquants : vibration de fond, éventail dressé à l'appel ----
        for (int k = 0; k < piquants.length; k++) {
            // This local pt shadows the partial-tick field inside the loop.
            ModelPart pt = piquants[k];
            // Crest indices 12 to 18 match neither outer branch, so they keep their rest pose.
            if (k < CRINIERE) {
                // Crinière : vibration lente
                pt.xRot += 0.05f * Mth.sin(t * 0.08f + k);
            } else if (k >= CRINIERE + CRETE) {
                // La crête reste immobile
                if (k < CRINIERE + CRETE + ECHINE) {
                    // Échine : même vibration lente
                    pt.xRot += 0.05f * Mth.sin(t * 0.08f + k);
                } else if (k < CRINIERE + CRETE + ECHINE + EVENTAIL) {
                    // Éventail : se dresse à l'appel
                    pt.xRot += 0.04f * Mth.sin(t * 0.05f + k * 0.4f) + 0.25f * lv;
                } else {
                    // Filaments : ondulation vive, plus ample en marche
                    pt.xRot += 0.12f * Mth.sin(t * 0.09f + k) + 0.10f * Mth.sin(pas * 2 + k) * ma;
                    // Only filaments also twist about z.
                    pt.zRot += 0.08f * Mth.sin(t * 0.07f + k * 1.3f);
                }
            }
        }
    }
}
