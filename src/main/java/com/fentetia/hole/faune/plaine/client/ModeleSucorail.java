/*
 * Builds and animates the sucorail's jointed model. creer turns the GeometrieSucorail tables of
 * names, parents, boxes and poses into a 128×64 layer, and the constructor walks the same tables
 * to find each baked part by name. Each frame, setupAnim resets every pose and eases two blend
 * values stored on the entity toward targets set by its state and limb swing. It then derives a
 * short suction pulse from game time and adds offsets to the head, rings, sucker, barbels and
 * branches.
 */
package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.plaine.Sucorail;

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
 * Le sucorail : tête, ventouse et 5 anneaux, chacun avec un barbillon et
 * deux rameaux.
 * Animations : nage (battement des anneaux), accroche (anneaux refermés),
 * succion (barbillons déployés).
 */
public class ModeleSucorail extends HierarchicalModel<Sucorail> {
    /**
     * Layer key under which the mesh from creer is registered and later baked for the constructor.
     */
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_sucorail"), "main");

    /** Positions (x, y) des 5 barbillons ; fixent le sens de leurs rotations. */
    private static final float[][] BARB = {{0,-1.5f},{1.8f,.2f},{-1.8f,.2f},{1f,1.8f},{-1f,1.8f}};

    /**
     * Root of the baked tree; root() returns it, so resetPose reaches every part through it.
     */
    private final ModelPart racine;
    private final ModelPart tete;
    private final ModelPart ventouse;
    private final ModelPart[] anneaux = new ModelPart[5];
    private final ModelPart[] barbillons = new ModelPart[5];
    /**
     * Hold the parts named rameau_<n>a and rameau_<n>b, driven in opposite directions at the end
     * of setupAnim.
     */
    private final ModelPart[] ra = new ModelPart[5];
    private final ModelPart[] rb = new ModelPart[5];

    /**
     * Each entry looks up its parent in the map, so every PARENTS[i] must be "" or a name that
     * appears earlier in NOMS, or p.get yields null and the lookup fails.
     */
    public ModeleSucorail(ModelPart racine) {
        // Cutout without face culling, so faces stay visible from behind.
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;
        Map<String, ModelPart> p = new HashMap<>();
        // The empty name stands for the root, matching the parent value used for top-level parts
        // in the geometry tables.
        p.put("", racine);
        for (int i = 0; i < GeometrieSucorail.NOMS.length; i++)
            p.put(GeometrieSucorail.NOMS[i], p.get(GeometrieSucorail.PARENTS[i]).getChild(GeometrieSucorail.NOMS[i]));
        tete = p.get("tete"); ventouse = p.get("ventouse");
        // Part names are built from the index, so the tables must hold anneau_0..4, barbillon_0..4
        // and both rameau variants, or these fields stay null and setupAnim fails.
        for (int n = 0; n < 5; n++) {
            anneaux[n] = p.get("anneau_" + n);
            barbillons[n] = p.get("barbillon_" + n);
            ra[n] = p.get("rameau_" + n + "a"); rb[n] = p.get("rameau_" + n + "b");
        }
    }

    /**
     * Uses the same table order as the constructor; each part gets its boxes from BOITES[i] and a
     * pose from POSES[i], read as offset x, y, z then rotation x, y, z.
     */
    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < GeometrieSucorail.NOMS.length; i++) {
            CubeListBuilder b = CubeListBuilder.create();
            BoitesPlates.ajouterTout(b, GeometrieSucorail.BOITES[i]);
            float[] o = GeometrieSucorail.POSES[i];
            defs.put(GeometrieSucorail.NOMS[i], defs.get(GeometrieSucorail.PARENTS[i])
                    .addOrReplaceChild(GeometrieSucorail.NOMS[i], b, PartPose.offsetAndRotation(
                            o[0], o[1], o[2], o[3], o[4], o[5])));
        }
        // Texture size 128×64; box UVs in BOITES must fit inside it.
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override public ModelPart root() { return racine; }

    /** Rapproche x de cible à raison k (ease-out). */
    private static float vers(float x, float cible, float k) { return x + (cible - x) * k; }

    @Override
    public void setupAnim(Sucorail e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
        // Every offset below is added with +=, so poses must return to rest first or they would
        // pile up from frame to frame.
        root().getAllParts().forEach(ModelPart::resetPose);

        // Lissage des états selon le temps écoulé depuis la dernière image
        // (borné à 10 tics ; saut direct à la première image).
        float dt = Float.isNaN(e.animAge) ? 100f : Mth.clamp(t - e.animAge, 0f, 10f);
        // Stores this frame's time so the next call measures its own delta; NaN marks an entity
        // not yet animated, which gives dt = 100.
        e.animAge = t;
        final float FACT = 0.8f;
        // Frame-rate independent easing: dt = 1 gives k = 0.2, dt = 2 gives 0.36, the cap of 10
        // gives about 0.89, and the first frame's 100 gives almost exactly 1.
        float k = 1f - (float) Math.pow(FACT, dt);
        byte etat = e.etat();
        // State 1, or a limb swing above 0.15, pushes the swim blend toward 1; state 2 alone
        // pushes the cling blend toward 1.
        e.animNage = vers(e.animNage, etat == 1 || ampl > 0.15f ? 1f : 0f, k);
        e.animAccroche = vers(e.animAccroche, etat == 2 ? 1f : 0f, k);

        float na = e.animNage, ac = e.animAccroche;
        // Ticks since the last suction; the envelope below rises linearly over 3 ticks, falls over
        // the next 7, and is 0 before or after, e.g. d = 5 gives 1 − 2/7 ≈ 0.71.
        float d = (int) e.level().getGameTime() - e.ticSuccion();
        float at = d < 0 ? 0f : d < 3 ? d/3f : d < 10 ? 1f - (d-3f)/7f : 0f;
        // Walk amplitude scaled and capped at 1, e.g. ampl 0.4 gives 0.6.
        float am = Math.min(1f, ampl * 1.5f);
        final float rad = (float) (Math.PI / 180d);
        float la = lacetTete * rad; float ta = tangageTete * rad;
        // Per-entity phase from the id, so neighbours don't move in step.
        float tic = (e.getId() % 7) * .9f;
        // 1 only when neither swimming nor clinging; scales the idle motions.
        float repos = 1f - Math.max(na, ac);

        // --- Tête : suit le regard, figée à l'accroche ---
        tete.yRot += (.4f * la) * (1f - ac);
        // The suction pulse adds up to 0.25 rad of pitch even while clinging.
        tete.xRot += (.4f * ta) * (1f - ac) + .25f * at;

        // --- Anneaux : battement propagé le long du corps ---
        float vit = .25f + .35f * na;
        // Each ring lags the previous by 0.9 rad, so the wave travels down the body; the sucker's
        // phase of 5.4 equals kk = 6 and continues it past the last ring.
        for (int n = 0; n < 5; n++) {
            int kk = n + 1;
            // Amplitude goes from 0.12 rad at rest to 0.4 swimming, times a factor of 0.4 to 1
            // from the larger of swim blend and walk amplitude.
            anneaux[n].yRot += (.12f + .28f * na) * Mth.sin(t * vit - kk * .9f + tic)
                    * (.4f + .6f * Math.max(na, am));
            // basculement secondaire au repos
            anneaux[n].xRot += .04f * Mth.sin(t * .12f + kk + tic) * repos;
            // accroche : anneaux refermés
            anneaux[n].xRot += -.12f * ac + .05f * ac * Mth.sin(t * .4f + kk);
        }
        // ventouse entraînée par le battement
        ventouse.yRot += .3f * Mth.sin(t * vit - 5.3999996f + tic) * (.3f + na);

        // --- Barbillons : vibrent au repos, se déploient à la succion ---
        for (int n = 0; n < 5; n++) {
            // Only the signs of these coordinates matter: x picks the side, y picks upper or
            // lower.
            float x = BARB[n][0], y = BARB[n][1];
            // The barbel at x = 0 counts as the positive side.
            float s = x >= 0f ? 1f : -1f;
            float fr = .15f * Mth.sin(t * .3f + n * 1.3f + tic) * repos;
            // Swimming pitches upper barbels (y ≤ 0) by +0.1 rad and lower ones by −0.1; clinging
            // lays them 0.35 rad the other way.
            barbillons[n].xRot += fr + .25f * na * (y <= 0 ? 1f : -1f) * .4f
                    - (y > 0 ? .35f : -.35f) * ac; // accroche : barbillons couchés
            // Swimming folds each barbel 0.3 rad inward by side; suction and clinging spread it
            // outward, e.g. at = 1 and ac = 0 gives 0.45 rad on the positive side.
            barbillons[n].yRot += .1f * Mth.sin(t * .21f + n) * repos
                    - .3f * na * s + .45f * (at + ac * .6f) * s; // déployés
            // The two branches of a ring mirror each other, so clinging spreads them 0.4 rad apart
            // each.
            ra[n].yRot += .25f * Mth.sin(t * .5f + n) * repos + .4f * ac; // accroche : rameaux écartés
            rb[n].yRot += -.25f * Mth.sin(t * .45f + n) * repos - .4f * ac;
        }
    }
}
