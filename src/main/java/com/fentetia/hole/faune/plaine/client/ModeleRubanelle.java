/*
 * Builds and animates the Rubanelle model: creer turns the GeometrieRubanelle tables into a layer,
 * and the constructor fetches parts by name into side, tail and ribbon arrays. setupAnim keeps
 * smoothed envelopes on the entity itself (animVol, animPerche, animSerre, animPique,
 * animBattement, with animAge as the last frame time). Each call eases them toward targets chosen
 * from etat(), ground contact and speed. These envelopes, a cry pulse timed from criTic and the
 * walk weight then scale additive offsets on a pose reset every frame. prepareMobModel must run
 * first to store the partial tick used for the view pitch.
 */
package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.plaine.Rubanelle;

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

public class ModeleRubanelle extends HierarchicalModel<Rubanelle> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_rubanelle"), "main");

    private static final float PERCHE_DY = 4.0F; // descente du corps quand il est perché
    /**
     * Segments per ribbon; the geometry must name parts ruban_<prefix><side>_0 up to _5, or the
     * matching array slots stay null.
     */
    private static final int NSEG = 6;
    private static final String[] COTES = {"d", "g"}; // d = droite
    /**
     * Ribbon prefixes; index 0 gets phase 0 and index 1 a 1.7 rad offset in setupAnim.
     */
    private static final String[] RUBANS = {"a", "p"};

    private final ModelPart racine;
    private final ModelPart corps, cou, tete, machoire;
    private final ModelPart[] oreilles = new ModelPart[2];
    private final ModelPart[] meches = new ModelPart[2];
    private final ModelPart[] bras = new ModelPart[2];
    private final ModelPart[] avbras = new ModelPart[2];
    private final ModelPart[] cuisses = new ModelPart[2];
    private final ModelPart[] jambes = new ModelPart[2];
    private final ModelPart[] pieds = new ModelPart[2];
    private final ModelPart[] queue = new ModelPart[3];
    private final ModelPart[][][] rubans = new ModelPart[2][2][NSEG]; // [ruban][côté][segment, 0 = racine]
    private float pt;

    public ModeleRubanelle(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;
        Map<String, ModelPart> p = new HashMap<>();
        p.put("", racine);
        for (int i = 0; i < GeometrieRubanelle.NOMS.length; i++) {
            // Parents are looked up while the map fills, so NOMS must list every parent before its
            // children.
            p.put(GeometrieRubanelle.NOMS[i], p.get(GeometrieRubanelle.PARENTS[i]).getChild(GeometrieRubanelle.NOMS[i]));
        }
        corps = p.get("corps");
        cou = p.get("cou");
        tete = p.get("tete");
        machoire = p.get("machoire");
        for (int i = 0; i < 2; i++) {
            String c = COTES[i];
            oreilles[i] = p.get("oreille_" + c);
            meches[i] = p.get("meche_" + c);
            bras[i] = p.get("bras_" + c);
            avbras[i] = p.get("avbras_" + c);
            cuisses[i] = p.get("cuisse_" + c);
            jambes[i] = p.get("jambe_" + c);
            pieds[i] = p.get("pied_" + c);
        }
        for (int i = 0; i < 3; i++) queue[i] = p.get("queue_" + i);
        for (int a = 0; a < 2; a++)
            for (int c = 0; c < 2; c++)
                for (int s = 0; s < NSEG; s++) {
                    // Names are built in [ribbon][side][segment] order, e.g. a = 0, c = 0, s = 0
                    // gives ruban_ad_0.
                    rubans[a][c][s] = p.get("ruban_" + RUBANS[a] + COTES[c] + "_" + s);
                }
    }

    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < GeometrieRubanelle.NOMS.length; i++) {
            CubeListBuilder b = CubeListBuilder.create();
            BoitesPlates.ajouterTout(b, GeometrieRubanelle.BOITES[i]);
            float[] o = GeometrieRubanelle.POSES[i];
            defs.put(GeometrieRubanelle.NOMS[i], defs.get(GeometrieRubanelle.PARENTS[i]).addOrReplaceChild(
                GeometrieRubanelle.NOMS[i], b, PartPose.offsetAndRotation(o[0], o[1], o[2], o[3], o[4], o[5])));
        }
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override public ModelPart root() { return racine; }

    /**
     * Linear step from a toward b: k = 0 keeps a, and k = 1 lands on b.
     */
    private static float vers(float a, float b, float k) { return a + (b - a) * k; }

    @Override
    public void prepareMobModel(Rubanelle e, float pas, float ampl, float partialTick) {
        this.pt = partialTick;
    }

    @Override
    public void setupAnim(Rubanelle e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
        root().getAllParts().forEach(ModelPart::resetPose);
        final float deg = 0.017453292F;

        // Enveloppes d'animation lissées selon le temps écoulé depuis la dernière image.
        float dt = Float.isNaN(e.animAge) ? 100F : Mth.clamp(t - e.animAge, 0F, 10F);
        // Storing t makes the next frame's dt the gap between frames. dt is clamped to 0..10, and
        // a NaN animAge yields 100, so the first frame nearly snaps to its targets.
        e.animAge = t;
        // Each tick closes 12 % of the gap: dt = 1 gives k = 0.12, and dt = 2 gives 1 − 0.7744 ≈
        // 0.226.
        float k = 1F - (float) Math.pow(0.88, dt); // lissage indépendant de la cadence d'images
        int etat = e.etat();
        double v = e.getDeltaMovement().length();
        // Only etat 0 counts as grounded. Any other state drives animVol toward 1, and states 2
        // and 3 also feed the dive and grip envelopes.
        boolean auSol = etat == 0;
        e.animVol = vers(e.animVol, auSol ? 0F : 1F, k);
        e.animPerche = vers(e.animPerche, (auSol && e.onGround()) ? 1F : 0F, k); // debout-posé
        e.animSerre = vers(e.animSerre, etat == 3 ? 1F : 0F, k);
        e.animPique = vers(e.animPique, etat == 2 ? 1F : 0F, k);
        // Wing-rate target grows with speed: v = 0.3 gives 0.667 × 0.85 ≈ 0.57, or 0.82 in state 3
        // with its +0.15. It eases at half the usual rate.
        e.animBattement = vers(e.animBattement,
            (float) Mth.clamp(v / 0.45, 0.2, 1.0) * (etat == 3 ? 1F : 0.85F) + (etat == 3 ? 0.15F : 0F), k * 0.5F);

        float vol = e.animVol, bt = e.animBattement, se = e.animSerre, pq = e.animPique;
        float ma = auSol ? Math.min(1F, ampl * 1.6F) : 0F; // marche au sol
        float dc = t - e.criTic; // impulsion de cri
        // Cry envelope ramps from 0 to 1 over the 4 ticks after criTic, then falls back to 0 by 22
        // ticks. dc = 2 gives 0.5, and dc = 13 gives 1 − 9/18 = 0.5.
        float cr = dc < 0F ? 0F : dc < 4F ? dc / 4F : dc < 22F ? 1F - (dc - 4F) / 18F : 0F;
        float la = lacetTete * deg;
        // Entity pitch in radians, interpolated with the stored partial tick, so the body and head
        // follow the flight direction.
        float ta = e.getViewXRot(pt) * deg;
        float tic = (e.getId() % 9) * 0.8F;

        // --- corps : redressé quand il est perché, suit le tangage en vol, incliné en piquage ---
        // se balance en vol + léger dandinement en marche au sol
        float sol = 1F - vol;
        // Walking lowers the perch weight: ampl 0.5 gives ma 0.8, so animPerche 1 leaves pe = 0.2.
        float pe = e.animPerche * sol * (1F - ma); // posé, immobile
        corps.xRot += -1.05F * pe + (ta + 0.5F * pq) * vol;
        corps.y += PERCHE_DY * pe + 0.6F * Mth.sin(t * 0.18F + tic) * vol
            + 0.3F * Mth.sin(pas * 1.3324F) * ma;

        // --- tête / cou : hochement, suit le regard ; bouche ouverte au cri ---
        cou.xRot += 0.55F * pe - 0.35F * cr + 0.3F * vol + 0.2F * pq;
        tete.xRot += 0.45F * pe - 0.3F * vol - 0.3F * cr
            + 0.04F * Mth.sin(t * 0.07F + tic) - ta * 0.5F * vol;
        tete.yRot += la * 0.8F;
        tete.zRot += 0.12F * Mth.sin(t * 0.045F + tic) * pe; // inclinaison lente au repos
        machoire.xRot += 0.75F * cr + 0.25F * pq; // mâchoire ouverte pendant le cri

        // --- oreilles : couchées en vol, bougent doucement au repos ; mèches flottantes ---
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1F : -1F;
            oreilles[i].xRot += -0.5F * vol + 0.06F * Mth.sin(t * 0.11F + s);
            oreilles[i].zRot += s * 0.05F * Mth.sin(t * 0.09F + tic + s);
            meches[i].yRot += s * (0.15F * Mth.sin(t * 0.3F + s) * vol + 0.06F * Mth.sin(t * 0.07F));
            meches[i].xRot += 0.25F * vol; // sous le vent
        }

        // --- bras et jambes : marche au sol, repliés en vol, serrés (état 3), pliés perché ---
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1F : -1F;
            // The side with i = 1 runs half a cycle behind, so the arms alternate. Each thigh uses
            // ph + PI and swings opposite the arm on its side.
            float ph = pas * 0.6662F + (i == 0 ? 0F : Mth.PI);
            // Stretched flight pose only while not gripping; as se rises, the arms pull in
            // instead.
            float libre = vol * (1F - se);
            bras[i].xRot += 1.3F * libre - 0.35F * se * vol + Mth.cos(ph) * 0.7F * ma * sol + 0.08F * Mth.sin(t * 0.4F + s) * se;
            avbras[i].xRot += 0.25F * libre - 0.5F * se * vol;
            bras[i].zRot += (-s) * 0.12F * se * vol;
            cuisses[i].xRot += 1.35F * vol + Mth.cos(ph + Mth.PI) * 0.6F * ma * sol;
            jambes[i].xRot += 0.15F * vol;
            pieds[i].xRot += 0.6F * vol;
            cuisses[i].xRot += 0.15F * pe; // pliées : accroupi sur la perche
            jambes[i].xRot += 1.5F * pe;
            pieds[i].xRot += -0.6F * pe;
            bras[i].xRot += 0.85F * pe;
            avbras[i].xRot += 0.15F * pe;
        }

        // --- queue : ondule au sol et en vol, amplitude croissante vers le bout ---
        for (int i = 0; i < 3; i++) {
            // The factor 0.6 + 0.4·i gives 0.6, 1.0 and 1.4 along the three pieces. The −i phase
            // terms delay each piece behind the one before.
            queue[i].yRot += (0.25F * Mth.sin(t * 0.07F + tic - i * 0.6F) * sol + 0.2F * Mth.sin(t * 0.2F - i * 0.8F) * vol) * (0.6F + 0.4F * i);
            queue[i].xRot += (i == 0 ? 0.3F * vol + 0.95F * pe : 0.1F * vol + 0.12F * pe)
                + 0.06F * Mth.sin(t * 0.25F - i) * vol;
        }

        // --- rubans : battent en vol, ondulent lentement au sol ; 4 rubans déphasés ---
        float w = 0.06F + 0.22F * bt * vol; // pulsation
        // Together with w, amplitude ranges from 0.16 and 0.06 at rest to 0.38 and 0.28 in full
        // flight with bt = 1.
        float amp = 0.16F + 0.22F * vol * (0.5F + 0.5F * bt);
        for (int a = 0; a < 2; a++) {
            float ph0 = a == 0 ? 0F : 1.7F;
            for (int c = 0; c < 2; c++) {
                float s = c == 0 ? 1F : -1F;
                for (int g = 0; g < NSEG; g++) {
                    ModelPart r = rubans[a][c][g];
                    // Each segment lags the previous one by 0.85 rad, so the wave runs from root
                    // to tip. The second ribbon is shifted by 1.7, the s = -1 side by 0.6, and
                    // each entity by tic.
                    float ph = t * w * 6F - g * 0.85F + ph0 + (s > 0 ? 0F : 0.6F) + tic;
                    // Pitch grows along the ribbon, from 0.5 × amp at segment 0 to 1.1 × amp at
                    // segment 5.
                    r.xRot += amp * Mth.sin(ph) * (0.5F + 0.12F * g); // onde progressive le long du ruban
                    // Sway is scaled by g, so the root segment gets none and the tips sway most.
                    r.zRot += s * 0.05F * Mth.sin(ph * 0.7F + 1F) * g; // ondulation latérale
                    if (g == 0) {
                        // segment racine : orientation d'ensemble du ruban selon vol, perche et piquage
                        r.xRot += -0.5F * vol + 1.45F * pe + 0.1F * pq;
                        r.yRot += s * (-0.2F * vol + 0.1F * pe);
                        r.zRot += s * 0.25F * vol;
                    } else {
                        r.xRot += -0.2F * pe + 0.02F * vol; // segments suivants
                    }
                }
            }
        }
    }
}
