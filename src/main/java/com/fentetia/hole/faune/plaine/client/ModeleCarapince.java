/*
 * Builds and animates the Carapince model: seven back tentacles of an anchor plus five segments
 * and a dart, eight legs, two pincers and two mandibles. Parts are built and looked up from the
 * parallel tables of GeometrieCarapince, the same way as the other models, on a 128 by 128
 * texture. setupAnim also writes animation state back onto the entity: animAge and animDeploie
 * smooth the deploy/retract blend over render time. The whip progress is computed from game time
 * against ticFouet and mixed into tentacles, darts and pincers.
 */
package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.plaine.Carapince;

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

public class ModeleCarapince extends HierarchicalModel<Carapince> {

    public static final ModelLayerLocation COUCHE =
        new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_carapince"), "main");

    // Ancrage (x, z) des 7 tentacules sur le dos
    private static final float[][] TENT = {{0.0f, -2.5f}, {3.8f, -1.5f}, {-3.8f, -1.5f}, {5.2f, 2.5f}, {-5.2f, 2.5f},
        {2.0f, 4.8f}, {-2.0f, 4.8f}};

    // Direction d'étalement de chaque tentacule autour du corps
    private static final float[] LACET = new float[7];

    private static final String[] PATTES = {"d0", "d1", "d2", "d3", "g0", "g1", "g2", "g3"};

    private final ModelPart racine;
    private final ModelPart corps, face;
    // [i][0] = ancre au dos ; [i][1..5] = segments jusqu'à la pointe
    private final ModelPart[][] tent = new ModelPart[7][6];
    private final ModelPart[] dards = new ModelPart[7];
    private final ModelPart[] cuisses = new ModelPart[8];
    private final ModelPart[] tibias = new ModelPart[8];
    private final ModelPart[] doigts = new ModelPart[2];
    private final ModelPart[] doigtsHaut = new ModelPart[2];
    private final ModelPart[] bras = new ModelPart[2];
    private final ModelPart[] mandibules = new ModelPart[2];

    static {
        // LACET[i] is the angle of the vector from anchor i toward the point (0, -1.5). For
        // example, anchor (0, -2.5) gives 0, and anchor (3.8, -1.5) gives -pi/2.
        for (int i = 0; i < 7; i++) {
            float x = TENT[i][0];
            float z = TENT[i][1] + 1.5f;
            LACET[i] = (float) Math.atan2(-x, -z);
        }
    }

    public ModeleCarapince(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;

        Map<String, ModelPart> p = new HashMap<>();
        p.put("", racine);
        for (int i = 0; i < GeometrieCarapince.NOMS.length; i++) {
            p.put(GeometrieCarapince.NOMS[i], p.get(GeometrieCarapince.PARENTS[i])
                .getChild(GeometrieCarapince.NOMS[i]));
        }
        corps = p.get("corps");
        face = p.get("face");
        for (int i = 0; i < 7; i++) {
            // Segment parts are named tent_<tentacle>_<segment>, with segment 0 as the anchor.
            for (int s = 0; s < 6; s++) tent[i][s] = p.get("tent_" + i + "_" + s);
            dards[i] = p.get("dard_" + i);
        }
        for (int i = 0; i < 8; i++) {
            cuisses[i] = p.get("cuisse_" + PATTES[i]);
            tibias[i] = p.get("tibia_" + PATTES[i]);
        }
        String[] c = {"d", "g"};
        for (int i = 0; i < 2; i++) {
            doigts[i] = p.get("doigt_" + c[i]);
            doigtsHaut[i] = p.get("doigt_haut_" + c[i]);
            bras[i] = p.get("bras_" + c[i]);
            mandibules[i] = p.get("mandibule_" + c[i]);
        }
    }

    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < GeometrieCarapince.NOMS.length; i++) {
            CubeListBuilder b = CubeListBuilder.create();
            BoitesPlates.ajouterTout(b, GeometrieCarapince.BOITES[i]);
            float[] o = GeometrieCarapince.POSES[i];
            defs.put(GeometrieCarapince.NOMS[i], defs.get(GeometrieCarapince.PARENTS[i])
                .addOrReplaceChild(GeometrieCarapince.NOMS[i], b,
                    PartPose.offsetAndRotation(o[0], o[1], o[2], o[3], o[4], o[5])));
        }
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(Carapince e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
        root().getAllParts().forEach(ModelPart::resetPose);

        // Déploiement lissé selon le temps écoulé depuis la dernière image
        float dt = Float.isNaN(e.animAge) ? 100f : Mth.clamp(t - e.animAge, 0f, 10f);
        e.animAge = t;
        // Frame-rate independent easing: dt 1 gives k 0.15, dt 10 about 0.80, dt 100 nearly 1, and
        // dt 0 leaves the blend unchanged.
        float k = 1f - (float) Math.pow(0.85, dt);
        e.animDeploie += (((e.deployee() ? 1f : 0f) - e.animDeploie) * k);
        float de = e.animDeploie;
        float re = 1f - de;                              // part de repli
        float ma = Math.min(1.0f, ampl * 2.0f);          // amplitude de marche, saturée
        float df = ((int) e.level().getGameTime() - e.ticFouet() + (t - (int) t)) / Carapince.FOUET; // avancement du fouet sur 14 tics
        // Outside 0..1 the whip contributes nothing, including before the first whip and once it
        // has finished.
        float fo = (df < 0 || df > 1) ? 0f : df;
        float tic = (e.getId() % 7) * 0.9f;              // décalage propre à chaque individu
        // Repli : corps abaissé, face décalée
        corps.y += 3.5f * re;
        face.y += -1.0f * re;

        // Fouet : armement jusqu'à 35 % de sa durée, puis frappe ; les tentacules convergent
        float arme = fo < 0.35f ? Math.min(fo / 0.35f, 1f)
            : Math.max(0f, 1f - (fo - 0.35f) / 0.25f);
        // A half sine arch from fo 0.35 to 0.75, peaking at 1 at fo 0.55, and 0 before 0.35.
        float frappe = fo < 0.35f ? 0f : Mth.sin(Math.min((fo - 0.35f) / 0.4f, 1f) * (float) Math.PI);
        // conv peaks at mid-whip (fo 0.5) and is 0 at both ends.
        float conv = Mth.sin(fo * (float) Math.PI);

        for (int i = 0; i < 7; i++) {
            float ph = i * 1.7f + tic;

            // Ancre : rabattue au repli, ondulante une fois déployée
            ModelPart r = tent[i][0];
            // Terms weighted by re fade out as deployment grows, and terms weighted by de fade in,
            // so a half-deployed body shows both.
            r.xRot += 0.95f * re
                + 0.08f * Mth.sin(t * 0.07f + ph) * de
                - 0.55f * arme * de                                // armement
                + 0.9f * frappe * de;                              // le fouet s'abat
            r.yRot += -LACET[i] * 0.75f * conv * de;               // convergence au fouet

            // Segments jusqu'à la pointe : onde qui descend le long de la tentacule
            for (int s = 1; s < 6; s++) {
                ModelPart c = tent[i][s];
                // The phase drops 0.7 rad per segment, so a given crest reaches later segments
                // later and the wave runs toward the tip.
                c.xRot += -0.18f * re
                    + (0.10f * Mth.sin(t * 0.11f - s * 0.7f + ph)
                        + 0.06f * ma * Mth.sin(t * 0.4f - s)) * de;
                c.xRot += (0.12f * arme - 0.05f * frappe) * de;
                c.zRot += 0.05f * Mth.sin(t * 0.09f + s + ph) * de;
            }
            // Dard : rabattu au repli, se redresse à la frappe
            dards[i].xRot += -0.4f * re + 0.15f * Mth.sin(t * 0.13f + ph) * de + 0.3f * frappe;
        }
        // Pattes : marche alternée, repliées contre le corps au repli
        for (int i = 0; i < 8; i++) {
            float s = i < 4 ? 1f : -1f;
            int k2 = i % 4;
            // Neighbouring legs on a side are pi apart, and the left side is shifted a further pi.
            // So d0 and g1 share a phase, and d1 and g0 share the opposite one.
            float ph = pas * 0.9f + (k2 % 2) * (float) Math.PI + (s < 0 ? (float) Math.PI : 0f);
            cuisses[i].yRot += 0.35f * Mth.cos(ph) * ma;
            // s mirrors the sideways motion; the lift uses only the positive half of the sine, and
            // -0.35 * re folds the legs in whether walking or not.
            cuisses[i].zRot += s * (-0.35f * Math.max(0, Mth.sin(ph)) * ma - 0.35f * re);
            tibias[i].zRot += s * (0.15f * Math.max(0, Mth.sin(ph)) * ma + 0.5f * re);
        }
        // Pinces : doigts qui s'ouvrent et se ferment, grand ouverts à l'armement
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1f : -1f;
            // The opening is 0.15 at base, plus or minus 0.12 of oscillation, plus up to 0.5 at
            // full arming. The two fingers get opposite signs so they spread apart.
            float ouverture = 0.15f
                + 0.12f * Mth.sin(t * 0.25f + (s > 0 ? 0f : 1.5f) + tic)
                + 0.5f * arme;
            doigts[i].xRot += ouverture;
            doigtsHaut[i].xRot += -ouverture;
            bras[i].xRot += -0.25f * arme + 0.35f * frappe - 0.5f * re;
            // Mandibules : mouvement en miroir de chaque côté
            mandibules[i].yRot += s * (0.25f * Mth.sin(t * 0.5f + tic)) * de;
        }
    }
}
