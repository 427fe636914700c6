package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.plaine.OiseauS3;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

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
 * Modèle unique pour les 5 oiseaux S3, paramétré par leur géométrie.
 * Animations : vol (ailes), battement (phase {@code batt}), picorage ({@code picore}),
 * plané ({@code plane}), frisson périodique des ailes au repos.
 */
public class ModeleOiseauS3 extends HierarchicalModel<OiseauS3> {

    /**
     * Parallel arrays indexed by part. Each parent must be "" for the root or a name listed
     * earlier. Each pose holds offset x, y, z then rotation x, y, z. l and h give the texture
     * size.
     */
    public record Geo(String nom, String[] noms, String[] parents, float[][] poses, float[][][] boites,
        int l, int h) {
        /** Couche de modèle propre à l'espèce, d'après son nom. */
        public ModelLayerLocation couche() {
            // The layer id is "hole_" plus nom, so two geometries with the same nom would share
            // one layer.
            return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_" + nom), "main");
        }
    }

    public static final Geo CARILLONNET = new Geo("carillonnet", GeometrieCarillonnet.NOMS, GeometrieCarillonnet.PARENTS, GeometrieCarillonnet.POSES, GeometrieCarillonnet.BOITES, 64, 32);
    public static final Geo ECHASSINE = new Geo("echassine", GeometrieEchassine.NOMS, GeometrieEchassine.PARENTS, GeometrieEchassine.POSES, GeometrieEchassine.BOITES, 64, 32);
    public static final Geo PLANELLE = new Geo("planelle", GeometriePlanelle.NOMS, GeometriePlanelle.PARENTS, GeometriePlanelle.POSES, GeometriePlanelle.BOITES, 64, 32);
    public static final Geo PIE_MOUSSE = new Geo("pie_mousse", GeometriePieMousse.NOMS, GeometriePieMousse.PARENTS, GeometriePieMousse.POSES, GeometriePieMousse.BOITES, 64, 32);
    public static final Geo BAIECRETE = new Geo("baiecrete", GeometrieBaiecrete.NOMS, GeometrieBaiecrete.PARENTS, GeometrieBaiecrete.POSES, GeometrieBaiecrete.BOITES, 64, 32);

    /** La géométrie de chaque espèce. */
    public static Geo geo(OiseauS3.Espece e) {
        // This switch expression has no default, so a new species will not compile until it gets a
        // case here.
        return switch (e) {
            case CARILLONNET -> CARILLONNET;
            case ECHASSINE -> ECHASSINE;
            case PLANELLE -> PLANELLE;
            case PIE_MOUSSE -> PIE_MOUSSE;
            case BAIECRETE -> BAIECRETE;
        };
    }

    private final ModelPart racine;
    private final ModelPart corps, tete, queue, ailD, ailG, patD, patG;
    /**
     * These may be null when a geometry has no part of that name. Every other part is dereferenced
     * unchecked in setupAnim.
     */
    @Nullable private final ModelPart cou, crete, battant;
    private final boolean carillonnet;
    private float pt;

    public ModeleOiseauS3(ModelPart racine, Geo g) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;
        Map<String, ModelPart> p = new HashMap<>();
        p.put("", racine);
        for (int i = 0; i < g.noms.length; i++) {
            // Parts are resolved in array order, so a parent listed after its child throws a
            // NullPointerException here.
            p.put(g.noms[i], p.get(g.parents[i]).getChild(g.noms[i]));
        }
        corps = p.get("corps");
        tete = p.get("tete");
        queue = p.get("queue");
        ailD = p.get("aile_d");
        ailG = p.get("aile_g");
        patD = p.get("patte_d");
        patG = p.get("patte_g");
        cou = p.get("cou");
        crete = p.get("crete");
        battant = p.get("battant");
        carillonnet = g.nom.equals("carillonnet");
    }

    public static LayerDefinition creer(Geo g) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < g.noms.length; i++) {
            CubeListBuilder b = CubeListBuilder.create();
            BoitesPlates.ajouterTout(b, g.boites[i]);
            float[] o = g.poses[i];
            defs.put(g.noms[i], defs.get(g.parents[i]).addOrReplaceChild(g.noms[i], b,
                PartPose.offsetAndRotation(o[0], o[1], o[2], o[3], o[4], o[5])));
        }
        return LayerDefinition.create(mesh, g.l, g.h);
    }

    @Override public ModelPart root() { return racine; }

    @Override
    public void prepareMobModel(OiseauS3 e, float pas, float ampl, float partialTick) {
        // setupAnim receives no partial tick, so it is kept here for the interpolated getters
        // called there.
        this.pt = partialTick;
    }

    @Override
    public void setupAnim(OiseauS3 e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
        // Everything below is added with +=, so the pose must be reset first or it would
        // accumulate frame after frame.
        root().getAllParts().forEach(ModelPart::resetPose);
        final float deg = 0.017453292F;
        float vo = e.vol(pt), sol = 1F - vo;
        // The walk weight saturates early and is zero in flight: ampl 0.2 gives 0.5, and ampl 0.4
        // or more gives 1.
        float ma = Mth.clamp(ampl * 2.5F, 0F, 1F) * sol;
        float ph = pas * 1.6F;
        float ba = e.batt(pt), pl = e.plane(pt), pi = e.picore(pt);
        // Per-entity phase offset of 0 to 6.4 rad, so nearby birds do not idle in step.
        float tic = (e.getId() % 17) * 0.4F;

        // --- corps : rebond en marche au sol, oscillation d'altitude en vol ---
        corps.y += (-1.0F * Math.abs(Mth.sin(ph)) * ma * sol)
            + 0.4F * Mth.sin(ba) * vo * (1F - pl);
        corps.xRot += -0.2F * sol + 0.1F * pi * sol - 0.95F * pl;

        // --- tête : coups de bec en picorant, hochement de repos ---
        tete.xRot += 0.9F * pi * (0.6F + 0.4F * Math.abs(Mth.sin(t * 0.6F))) * sol // coups de bec vers le sol
            + 0.15F * vo + 0.9F * pl
            + tangageTete * deg * 0.5F * (1F - pi) * sol;         // suit le regard hors picorage
        tete.yRot += (0.35F * Mth.sin(t * 0.09F + tic) * (1F - pi) * 0.5F + lacetTete * deg * 0.7F) * sol;
        if (cou != null) {
            cou.xRot += 0.6F * pi * sol + 0.9F * vo * (1F - pl); // le cou se penche en picorant et en vol battu
            tete.xRot += -0.9F * vo * (1F - pl); // la tête compense la flexion du cou en vol
        }

        // --- ailes : battement en vol, frisson au repos + pliées au sol ---
        float amp = 0.9F + 0.3F * pl; // plané : battement plus ample
        // A clipped sine to the 8th power stays near zero for most of the cycle: sin 0.5 gives
        // about 0.004, sin 0.9 about 0.43.
        float clin = (float) Math.pow(Math.max(0F, Mth.sin(t * 0.13F + tic)), 8.0); // impulsion brève et périodique
        for (int k = 0; k < 2; k++) {
            float s = k == 0 ? 1F : -1F;
            ModelPart a = k == 0 ? ailD : ailG;
            // 1.2707963 is π/2 minus 0.3, so a fully gliding bird opens its wings to exactly π/2.
            a.yRot += s * (1.2707963F + 0.3F * pl) * vo; // ouverture plus large quand ils planent
            a.zRot += (-s * vo * amp * Mth.sin(ba)) + s * 0.15F * sol - s * 0.25F * clin * sol;
            ModelPart pa = k == 0 ? patD : patG;
            pa.xRot += 1.3F * vo + 0.15F * Mth.sin(ph) * ma * s;
        }

        // --- queue : balancement au sol, recentrage en vol, soulevée en picorant ---
        queue.xRot += 0.25F * (float) Math.pow(Mth.sin(t * 0.21F + tic), 3.0) * sol
            - queue.getInitialPose().xRot * 0.6F * vo
            + 0.5F * pl + 0.3F * pi * sol; // queue tendue en vol plané

        // --- éléments propres à certaines espèces ---
        if (battant != null) battant.zRot += 0.5F * Mth.sin(t * 0.5F) * (0.2F + vo + ma);
        // Only the carillonnet sways its crest, even if another geometry has a part named crete.
        if (crete != null && carillonnet) crete.zRot += 0.12F * Mth.sin(t * 0.3F + tic) * (0.3F + ma + vo);
    }
}
