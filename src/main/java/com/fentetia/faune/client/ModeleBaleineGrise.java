/*
 * Poses the gray whale model each frame from its swim animation state and the entity's couche and
 * fouet values. setupAnim resets all parts, then drives a travelling wave from the body through
 * three tail segments to the flukes, using one phase with growing lag and gain. As couche rises,
 * the swim motion fades while the body rolls onto its side. A clock-driven sideways lash of the
 * tail, scaled by fouet, is then layered on top of the turn yaw. Head scaling for calves comes
 * last.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.AnimationNage;
import com.fentetia.faune.betes.BaleineGrise;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Baleine grise (ondulation corps → queue). Le <b>coup-de-queue</b> fait
 * osciller latéralement les segments de la queue et la caudale, et la passe
 * <b>couche</b> roule le corps (gîte latérale) avec la mâchoire entrouverte.
 */
public class ModeleBaleineGrise extends HierarchicalModel<BaleineGrise> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("baleine_grise"), "main");
    public static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/baleine_grise.png");
    public static final ResourceLocation TEXTURE_VEAU = FauneMod.id("textures/entity/baleine_grise_veau.png");

    private final ModelPart racine;
    private final ModelPart corps;
    private final ModelPart tete;
    private final ModelPart machoire;
    private final ModelPart arriere;
    private final ModelPart queue1;
    private final ModelPart queue2;
    private final ModelPart queue3;
    private final ModelPart caudale;
    private final ModelPart lobeG;
    private final ModelPart lobeD;
    private final ModelPart pectoG;
    private final ModelPart pectoD;

    /**
     * Resolves parts by name down the hierarchy, so names must match GeometrieBaleineGrise;
     * getChild throws on a missing name.
     */
    public ModeleBaleineGrise(ModelPart racine) {
        this.racine = racine;
        this.corps = racine.getChild("body_core");
        this.tete = corps.getChild("head_rostrum");
        this.machoire = tete.getChild("lower_jaw");
        this.arriere = corps.getChild("torso_rear");
        this.queue1 = arriere.getChild("tail_1");
        this.queue2 = queue1.getChild("tail_2");
        this.queue3 = queue2.getChild("tail_3");
        this.caudale = queue3.getChild("flukes");
        this.lobeG = caudale.getChild("fluke_left");
        this.lobeD = caudale.getChild("fluke_right");
        this.pectoG = corps.getChild("left_pectoral_fin");
        this.pectoD = corps.getChild("right_pectoral_fin");
    }

    /** Couche du modèle, fournie par {@link GeometrieBaleineGrise}. */
    public static LayerDefinition creer() {
        return GeometrieBaleineGrise.creer();
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(BaleineGrise baleine, float posMembre, float vitesseMembre,
                          float ageAnim, float rotY, float rotX) {
        // All later steps add or multiply, so this reset keeps earlier frames' offsets from
        // stacking.
        racine.getAllParts().forEach(ModelPart::resetPose);

        // ageAnim is normally tickCount plus the partial tick, so t is the sub-tick fraction used
        // to sample the animation state.
        float t = ageAnim - baleine.tickCount;
        AnimationNage n = baleine.animation();

        float phase = n.phase(t);
        // Clamps thrust at 1.6; at that cap the body bob below reaches 1.6 × 1.6 = 2.56 when
        // couche is 0.
        float pousse = Math.min(n.force(t), 1.6F);
        float virage = n.virage(t);
        float couche = baleine.couche(t);
        float fouet = baleine.fouet(t);

        /* ── Colonne : ondulation corps → queue (modulée) + roulis de gîte ── */
        corps.y += Mth.sin(phase) * 1.6F * pousse * (1F - couche);
        // Tangage is faded by (1 − couche) but the fouet pitch is not, so a lash still tips the
        // body while it lies on its side.
        corps.xRot += n.tangage(t) * (1F - couche) + Mth.sin(phase) * 0.05F * pousse
                + fouet * 0.25F;                                  // le coup-de-queue incline le corps
        // At couche = 1 the body rolls −1.35 rad and both the turn roll and the sway vanish; at
        // couche = 0 only those two terms act.
        corps.zRot += (-1.35F * couche) - (virage * 0.035F) * (1F - couche)
                + (Mth.sin(phase + 0.4F) * 0.012F * pousse) * (1F - couche);

        // Lag steps by 0.7 rad per segment (0.7, 1.4, 2.1, 2.8, 3.5 down to the flukes) and gain
        // grows from 0.12 to 0.46, so the wave travels and swells toward the tail.
        arriere.xRot += Mth.sin(phase - 0.7F) * 0.12F * pousse;
        arriere.yRot += virage * 0.022F;

        queue1.xRot += Mth.sin(phase - 1.4F) * 0.18F * pousse;
        queue1.yRot += virage * 0.028F;

        queue2.xRot += Mth.sin(phase - 2.1F) * 0.26F * pousse;
        queue2.yRot += virage * 0.032F;

        queue3.xRot += Mth.sin(phase - 2.8F) * 0.34F * pousse;
        queue3.yRot += virage * 0.036F;

        caudale.xRot += Mth.sin(phase - 3.5F) * 0.46F * pousse;
        caudale.zRot += virage * 0.014F;

        float ouv = Mth.sin(phase - 3.7F) * 0.13F * pousse;
        lobeG.zRot += ouv;
        lobeD.zRot -= ouv;
        lobeG.xRot += Mth.sin(phase - 3.5F) * 0.08F * pousse;
        lobeD.xRot += Mth.sin(phase - 3.5F) * 0.08F * pousse;

        /* ── Coup-de-queue : torsion latérale de la queue ── */
        float torsion = Mth.sin(ageAnim * 0.6F) * fouet;
        // This is added on top of the turn yaw set above. The share of torsion grows toward the tail,
        // from 0.35 to 0.70.
        queue1.yRot += torsion * 0.35F;
        queue2.yRot += torsion * 0.45F;
        queue3.yRot += torsion * 0.55F;
        caudale.yRot += torsion * 0.70F;

        /* ── Nageoires pectorales : aviron ── */
        float avant = Mth.sin(phase + 0.3F);
        // Stroke is mirrored between the fins but the turn term has the same sign on both, so they
        // bank together in a turn.
        pectoG.zRot += avant * 0.14F * pousse - virage * 0.014F;
        pectoD.zRot += -avant * 0.14F * pousse - virage * 0.014F;
        pectoG.xRot += Mth.cos(phase + 0.3F) * 0.09F * pousse;
        pectoD.xRot += Mth.cos(phase + 0.3F) * 0.09F * pousse;

        // Pendant la couche, la mâchoire s'entrouvre.
        machoire.xRot += 0.5F * couche;

        // Enlarges only the calf's head, 16% wider and higher and 8% longer.
        if (baleine.isBaby()) {
            tete.xScale *= 1.16F;
            tete.yScale *= 1.16F;
            tete.zScale *= 1.08F;
        }
    }
}
