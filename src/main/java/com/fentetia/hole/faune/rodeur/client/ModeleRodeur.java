package com.fentetia.hole.faune.rodeur.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.rodeur.Rodeur;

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
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Le modèle assemblé depuis {@link GeometrieRodeur}, et son animation. */
public class ModeleRodeur extends HierarchicalModel<Rodeur> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_rodeur"), "main");

    private final ModelPart racine;
    private final ModelPart corps;
    private final ModelPart cou;
    private final ModelPart tete;
    private final ModelPart machoire;
    private final ModelPart queue1;
    private final ModelPart queue2;
    private final ModelPart queue3;
    private final ModelPart[] epines = new ModelPart[5];
    /** Avant, arrière, avant bas, arrière bas, bras et lame : côté droit puis gauche. */
    private final ModelPart[] avant = new ModelPart[2];
    private final ModelPart[] arriere = new ModelPart[2];
    private final ModelPart[] avantBas = new ModelPart[2];
    private final ModelPart[] arriereBas = new ModelPart[2];
    private final ModelPart[] bras = new ModelPart[2];
    private final ModelPart[] lames = new ModelPart[2];

    public ModeleRodeur(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;

        // The empty name stands for the root, so parts whose parent in PARENTS is "" attach
        // directly to it.
        Map<String, ModelPart> parties = new HashMap<>();
        parties.put("", racine);
        // Each PARENTS[i] must already be in the map, so a parent has to come before its children
        // in NOMS, or get returns null and getChild fails.
        for (int i = 0; i < GeometrieRodeur.NOMS.length; i++) {
            parties.put(GeometrieRodeur.NOMS[i], parties.get(GeometrieRodeur.PARENTS[i]).getChild(GeometrieRodeur.NOMS[i]));
        }

        corps = parties.get("corps");
        cou = parties.get("cou");
        tete = parties.get("tete");
        machoire = parties.get("machoire");
        queue1 = parties.get("queue1");
        queue2 = parties.get("queue2");
        queue3 = parties.get("queue3");
        // The five crest spines are named epine_1 to epine_5, stored at index 0 to 4.
        for (int k = 0; k < 5; k++) {
            epines[k] = parties.get("epine_" + (k + 1));
        }
        // Index 0 is the right side (d) and 1 the left (g), matching the order of every side
        // array.
        String[] cotes = {"d", "g"};
        for (int c = 0; c < 2; c++) {
            avant[c] = parties.get("avant_" + cotes[c]);
            arriere[c] = parties.get("arriere_" + cotes[c]);
            avantBas[c] = parties.get("avant_bas_" + cotes[c]);
            arriereBas[c] = parties.get("arriere_bas_" + cotes[c]);
            bras[c] = parties.get("bras_" + cotes[c]);
            lames[c] = parties.get("lame_" + cotes[c]);
        }
    }

    /** Construit la définition de couche à partir de la géométrie commune. */
    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        // This uses the same parent-before-child order as the constructor, so the baked parts can
        // be found again by name.
        for (int i = 0; i < GeometrieRodeur.NOMS.length; i++) {
            CubeListBuilder boite = CubeListBuilder.create();
            BoitesPlates.ajouterTout(boite, GeometrieRodeur.BOITES[i]);
            float[] p = GeometrieRodeur.POSES[i];
            defs.put(GeometrieRodeur.NOMS[i], defs.get(GeometrieRodeur.PARENTS[i])
                    .addOrReplaceChild(GeometrieRodeur.NOMS[i], boite, PartPose.offsetAndRotation(p[0], p[1], p[2], p[3], p[4], p[5])));
        }
        // The UV layout in GeometrieRodeur assumes a 128 by 128 texture.
        return LayerDefinition.create(mesh, GeometrieRodeur.TEX_L, GeometrieRodeur.TEX_H);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    /** Rapproche {@code x} de {@code cible} d'une fraction {@code k}. */
    private static float vers(float x, float cible, float k) {
        return x + (cible - x) * k;
    }

    @Override
    public void setupAnim(Rodeur e, float pas, float ampl, float age, float lacetTete, float tangageTete) {
        // Every step below adds to the part angles with +=. Without this reset, the offsets would
        // pile up from one frame to the next.
        racine.getAllParts().forEach(ModelPart::resetPose);

        // ── lissage temporel des états, à partir de la pose neutre ──
        float dt = e.animAge < 0 ? 100 : Mth.clamp(age - e.animAge, 0, 10);
        e.animAge = age;
        // The easing does not depend on frame rate. With dt = 1, k = 0.28; with dt = 2, k = 1 −
        // 0.72² ≈ 0.48, the same as two steps of 0.28.
        float k = 1 - (float) Math.pow(0.72, dt);
        // This faster rate is for short actions: with dt = 1, kv = 0.55.
        float kv = 1 - (float) Math.pow(0.45, dt);
        byte etat = e.etat();
        // The hunt state eases at half of k, for example 0.14 per tick, so the crest rises slowly.
        e.animChasse = vers(e.animChasse, e.drapeau(1) ? 1 : 0, k * 0.5F);
        // chaque état tend vers 1 quand il est actif, vers 0 sinon :
        e.animPrepare = vers(e.animPrepare, etat == 1 ? 1 : 0, kv);
        e.animBond = vers(e.animBond, etat == 2 ? 1 : 0, kv);
        e.animAttaque = vers(e.animAttaque, e.drapeau(2) ? 1 : 0, kv);
        e.animChute = vers(e.animChute, etat == 3 ? 1 : 0, k);
        float ch = e.animChasse, pr = e.animPrepare, bo = e.animBond, at = e.animAttaque, cu = e.animChute;

        // au plafond, le modèle est retourné : lacet et tangage de la tête s'inversent
        boolean pendu = e.appui() == Direction.UP && etat != 2 && etat != 3;
        float la = Mth.clamp(lacetTete, -100F, 100F) * Mth.DEG_TO_RAD * (pendu ? -1F : 1F);
        float ta = Mth.clamp(tangageTete, -60F, 60F) * Mth.DEG_TO_RAD * (pendu ? -1F : 1F);

        // ── repos : respiration lente, éteinte pendant le bond et la chute ──
        float t = age;
        // Each entity gets its own phase (0 to 16 × 0.37 ≈ 5.9 rad), so several rodeurs do not
        // breathe or sway in step.
        float tic = (e.getId() % 17) * 0.37F;
        float souffle = Mth.sin(t * 0.08F + tic);
        // calme is 0 once the leap or the fall is fully active, which stops the idle motion.
        float calme = 1F - Math.max(bo, cu);
        corps.y += 0.25F * souffle * calme + 2F * pr;
        corps.xRot += 0.12F * pr - 0.10F * bo;

        // ── tête : le regard se répartit entre cou et tête ; la mâchoire s'ouvre ──
        cou.yRot += 0.30F * la;
        // Head and neck shares add up to 1, so the whole look angle is applied.
        tete.yRot += 0.70F * la;
        cou.xRot += 0.30F * ta + 0.25F * pr;
        tete.xRot += 0.70F * ta - 0.15F * pr;
        machoire.xRot += 0.60F * pr + 0.85F * at + 0.06F * Math.max(0F, souffle) * calme;

        // ── crête, chaque épine décalée en phase ──
        for (int i = 0; i < 5; i++) {
            int n = i + 1;
            epines[i].xRot += 0.75F * ch
                    + 0.08F * Mth.sin(t * 0.10F + n * 0.9F) * ch
                    + 0.12F * pr * Mth.sin(t * 2.1F + n);
        }

        // ── pattes et bras ──
        for (int c = 0; c < 2; c++) {
            // s mirrors the side rotations: +1 on the right, −1 on the left.
            float s = c == 0 ? 1 : -1;
            avant[c].zRot += s * -0.30F * pr; // le plié : la cuisse écartée
            arriere[c].zRot += s * -0.30F * pr;
            avant[c].xRot += -1.15F * bo + 0.55F * cu * Mth.sin(t * 0.9F + s); // couchées ; s'agitent en chute
            arriere[c].xRot += 1.00F * bo + 0.55F * cu * Mth.sin(t * 0.9F + 2F + s);
            avantBas[c].zRot += s * -0.50F * bo; // les tibias ramenés pendant le bond
            arriereBas[c].zRot += s * -0.50F * bo;
            bras[c].xRot += -0.85F * at - 0.30F * pr; // le coup de griffe...
            lames[c].xRot += -2.10F * at - 0.60F * pr; // ...et la lame qui se déploie
        }

        // ── queue : balancement au repos, relevée à la préparation ──
        float bal = Mth.sin(t * 0.06F + tic) * calme;
        queue1.yRot += 0.25F * bal;
        queue2.yRot += 0.30F * bal;
        queue3.yRot += 0.35F * bal;
        queue1.xRot += 0.40F * pr - 0.25F * bo;
        queue2.xRot += 0.20F * bo + 0.15F * pr;
        queue3.xRot += 0.25F * bo + 0.25F * pr * Mth.sin(t * 0.5F);
    }
}
