/*
 * Animates a blue whale model each render frame by adding offsets to its rest pose. The
 * constructor resolves a fixed hierarchy: the front torso carries the head (with jaw and throat
 * pouch), the ventral pleats, the three-part pectoral fins, and the mid torso. The mid torso leads
 * through three tail-stock segments to the flukes. setupAnim first restores the pose. It then
 * reads swim phase, strength and turn from the entity's AnimationNage, plus mouth opening and
 * swelling, all at the partial tick. Finally it layers sine waves whose delay grows toward the
 * tail.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.AnimationNage;
import com.fentetia.faune.betes.BaleineBleue;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Rendu de la baleine bleue. Sa forme, sa pose et ses noms de parts viennent de
 * GeometrieBaleineBleue. Le code n'ajoute que le mouvement au tick de rendu : ondulation
 * du gros corps, pédoncule et caudale, pectorales en rames, mâchoire et poche ventrale
 * gonflée pendant l'engloutissement.
 */
public class ModeleBaleineBleue extends HierarchicalModel<BaleineBleue> {
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("baleine_bleue"), "main");
    public static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/baleine_bleue.png");
    public static final ResourceLocation TEXTURE_VEAU = FauneMod.id("textures/entity/baleine_bleue_veau.png");

    private final ModelPart racine;
    private final ModelPart torse;
    private final ModelPart tete;
    private final ModelPart machoire;
    /**
     * The pouch is a child of the jaw, so it follows the jaw's rotation while being scaled on its
     * own.
     */
    private final ModelPart sac;
    private final ModelPart plis;
    private final ModelPart milieu;
    private final ModelPart pedoncule1;
    private final ModelPart pedoncule2;
    private final ModelPart pedoncule3;
    private final ModelPart caudale;
    private final ModelPart lobeG;
    private final ModelPart lobeD;
    private final ModelPart pectoG;
    private final ModelPart pectoGMilieu;
    private final ModelPart pectoGPointe;
    private final ModelPart pectoD;
    private final ModelPart pectoDMilieu;
    private final ModelPart pectoDPointe;

    /**
     * Each lookup depends on its parent, so renaming a part breaks every lookup below it.
     */
    public ModeleBaleineBleue(ModelPart racine) {
        this.racine = racine;
        this.torse = racine.getChild("torso_front");
        this.tete = torse.getChild("head");
        this.machoire = tete.getChild("lower_jaw");
        this.sac = machoire.getChild("throat_pouch");
        this.plis = torse.getChild("ventral_pleats");
        this.milieu = torse.getChild("torso_mid");
        this.pedoncule1 = milieu.getChild("tail_stock_1");
        this.pedoncule2 = pedoncule1.getChild("tail_stock_2");
        this.pedoncule3 = pedoncule2.getChild("tail_stock_3");
        this.caudale = pedoncule3.getChild("flukes");
        this.lobeG = caudale.getChild("fluke_left");
        this.lobeD = caudale.getChild("fluke_right");
        this.pectoG = torse.getChild("left_pectoral_fin");
        this.pectoGMilieu = pectoG.getChild("left_pectoral_fin_mid");
        this.pectoGPointe = pectoGMilieu.getChild("left_pectoral_fin_tip");
        this.pectoD = torse.getChild("right_pectoral_fin");
        this.pectoDMilieu = pectoD.getChild("right_pectoral_fin_mid");
        this.pectoDPointe = pectoDMilieu.getChild("right_pectoral_fin_tip");
    }

    /** Délègue à GeometrieBaleineBleue. */
    public static LayerDefinition creer() {
        return GeometrieBaleineBleue.creer();
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(BaleineBleue baleine, float pas, float amplitude, float age, float lacet, float tangage) {
        // All offsets below use +=, so without this reset they would build up from one frame to
        // the next.
        racine.getAllParts().forEach(ModelPart::resetPose);
        sac.xScale = 1.0f;
        sac.yScale = 1.0f;
        plis.xScale = 1.0f;
        plis.yScale = 1.0f;

        // Gives the fraction of a tick since the last tick, for example 120.4 - 120 = 0.4.
        float partiel = age - baleine.tickCount;
        AnimationNage nage = baleine.animation();
        float phase = nage.phase(partiel);
        // The cap keeps the wave bounded; at most, the flukes pitch 0.46 × 1.7 ≈ 0.78 radians.
        float force = Math.min(nage.force(partiel), 1.7f);
        float virage = nage.virage(partiel);
        float bouche = baleine.bouche(partiel);
        float gonfle = baleine.gonfle(partiel);

        // The torso bobs up and down by up to 2.4 units at strength 1; swelling pitches it by an
        // extra -0.12 radians.
        float heave = Mth.sin(phase) * 2.4f * force;
        torse.y += heave;
        torse.xRot += nage.tangage(partiel) + Mth.sin(phase) * 0.055f * force - gonfle * 0.12f;
        torse.zRot += -virage * 0.04f + Mth.sin(phase + 0.5f) * 0.014f * force;

        tete.xRot += -Mth.sin(phase + 0.85f) * 0.045f * force - bouche * 0.12f;
        tete.yRot += virage * 0.012f;

        // Each tail segment lags 0.7 radians more and swings wider (0.11, 0.18, 0.26, 0.34, 0.46).
        // Because the parts are nested, these rotations add up toward the flukes.
        milieu.xRot += Mth.sin(phase - 0.7f) * 0.11f * force;
        milieu.y += Mth.sin(phase - 0.7f) * 1.4f * force;
        milieu.yRot += virage * 0.020f;
        pedoncule1.xRot += Mth.sin(phase - 1.4f) * 0.18f * force;
        pedoncule1.yRot += virage * 0.026f;
        pedoncule2.xRot += Mth.sin(phase - 2.1f) * 0.26f * force;
        pedoncule2.yRot += virage * 0.032f;
        pedoncule3.xRot += Mth.sin(phase - 2.8f) * 0.34f * force;
        pedoncule3.yRot += virage * 0.036f;
        caudale.xRot += Mth.sin(phase - 3.5f) * 0.46f * force;
        caudale.yRot += virage * 0.024f;
        caudale.zRot += virage * 0.014f;

        // Opposite signs on the two lobes make them curl symmetrically.
        float cup = Mth.sin(phase - 3.7f) * 0.14f * force;
        lobeG.zRot += cup;
        lobeD.zRot -= cup;
        lobeG.xRot += Mth.sin(phase - 3.5f) * 0.08f * force;
        lobeD.xRot += Mth.sin(phase - 3.5f) * 0.08f * force;

        // The fins stroke in mirror image. An open mouth spreads them apart: at bouche = 1, each
        // fin moves 0.35 radians outward. The turn term has the same sign on both fins, so they
        // bank together.
        float aviron = Mth.sin(phase + 0.25f);
        float ecart = bouche * 0.35f;
        pectoG.zRot += aviron * 0.14f * force - ecart - virage * 0.014f;
        pectoD.zRot += -aviron * 0.14f * force + ecart - virage * 0.014f;
        pectoG.xRot += Mth.cos(phase + 0.25f) * 0.10f * force;
        pectoD.xRot += Mth.cos(phase + 0.25f) * 0.10f * force;
        // The middle and tip segments rotate in the same direction as the fin base, so the bend
        // increases toward the tip.
        pectoGMilieu.zRot += aviron * 0.08f * force;
        pectoGPointe.zRot += aviron * 0.11f * force;
        pectoDMilieu.zRot -= aviron * 0.08f * force;
        pectoDPointe.zRot -= aviron * 0.11f * force;

        // At bouche = 1 the jaw drops 1.38 radians, about 79 degrees.
        machoire.xRot += bouche * 1.38f;
        // The pouch and pleats swell mostly downward; at gonfle = 1 they scale to 1.30 × 2.25 and
        // 1.20 × 2.55.
        sac.xScale = 1.0f + gonfle * 0.30f;
        sac.yScale = 1.0f + gonfle * 1.25f;
        plis.xScale = 1.0f + gonfle * 0.20f;
        plis.yScale = 1.0f + gonfle * 1.55f;

        // A calf's head is enlarged by multiplying its current scale, while its fins are set to a
        // fixed 1.18.
        if (baleine.isBaby()) {
            tete.xScale *= 1.14f;
            tete.yScale *= 1.14f;
            tete.zScale *= 1.08f;
            pectoG.xScale = pectoG.yScale = pectoG.zScale = 1.18f;
            pectoD.xScale = pectoD.yScale = pectoD.zScale = 1.18f;
        }
    }
}
