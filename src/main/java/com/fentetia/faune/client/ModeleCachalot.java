/*
 * Poses the cachalot model each frame from its swim animation state. After a reset of all parts,
 * one swim phase drives a travelling wave from the body through three tail segments to the flukes,
 * the pectoral fins row, and the turn value bends each segment sideways. On top, the head takes a
 * fast two-frequency tremor scaled by vibration and a pitch from coup, and the jaw takes
 * machoire's value directly. No entity state fades the swim motion here, so the wave always runs
 * at the full clamped thrust.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.AnimationNage;
import com.fentetia.faune.betes.Cachalot;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Cachalot, animé procéduralement selon {@code AnimationNage} : la queue
 * porte l'ondulation du corps et les nageoires rament. Accent propre au
 * cachalot : la tête (<b>melon</b>) vibre selon la vibration, bascule sur un
 * coup de tête, et la mâchoire claque.
 */
public class ModeleCachalot extends HierarchicalModel<Cachalot> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("cachalot"), "main");
    public static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/cachalot.png");
    public static final ResourceLocation TEXTURE_VEAU = FauneMod.id("textures/entity/cachalot_veau.png");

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
     * Resolves parts by name down the hierarchy, so names must match GeometrieCachalot; getChild
     * throws on a missing name.
     */
    public ModeleCachalot(ModelPart racine) {
        this.racine = racine;
        this.corps = racine.getChild("body_main");
        this.tete = corps.getChild("head_melon");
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

    /** Couche du modèle, fournie par {@link GeometrieCachalot}. */
    public static LayerDefinition creer() {
        return GeometrieCachalot.creer();
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(Cachalot cachalot, float posMembre, float vitesseMembre,
                          float ageAnim, float rotY, float rotX) {
        // Every later step adds or multiplies, so this reset keeps earlier frames' offsets from
        // stacking.
        racine.getAllParts().forEach(ModelPart::resetPose);

        // ageAnim is normally tickCount plus the partial tick, so t is the sub-tick fraction used
        // to sample the animation state.
        float t = ageAnim - cachalot.tickCount;
        AnimationNage n = cachalot.animation();

        float phase = n.phase(t);
        // Thrust is capped at 1.6, which bounds every swim amplitude below.
        float pousse = Math.min(n.force(t), 1.6F);
        float virage = n.virage(t);

        /* ── Colonne : ondulation corps → queue (modulée) ── */
        corps.y += Mth.sin(phase) * 1.8F * pousse;
        corps.xRot += n.tangage(t) + Mth.sin(phase) * 0.05F * pousse;
        corps.zRot += (-virage * 0.04F) + (Mth.sin(phase + 0.4F) * 0.012F * pousse);

        // Lag steps by 0.7 rad per segment down to 3.5 at the flukes while gain grows from 0.12 to
        // 0.44, so each part bends later and harder toward the tail.
        arriere.xRot += Mth.sin(phase - 0.7F) * 0.12F * pousse;
        arriere.yRot += virage * 0.02F;

        queue1.xRot += Mth.sin(phase - 1.4F) * 0.18F * pousse;
        queue1.yRot += virage * 0.026F;

        queue2.xRot += Mth.sin(phase - 2.1F) * 0.26F * pousse;
        queue2.yRot += virage * 0.032F;

        queue3.xRot += Mth.sin(phase - 2.8F) * 0.34F * pousse;
        queue3.yRot += virage * 0.036F;

        caudale.xRot += Mth.sin(phase - 3.5F) * 0.44F * pousse;
        caudale.zRot += virage * 0.014F;

        // Opposite signs spread and close the lobes symmetrically, 0.2 rad behind the flukes'
        // beat.
        float ouv = Mth.sin(phase - 3.7F) * 0.12F * pousse;
        lobeG.zRot += ouv;
        lobeD.zRot -= ouv;
        lobeG.xRot += Mth.sin(phase - 3.5F) * 0.07F * pousse;
        lobeD.xRot += Mth.sin(phase - 3.5F) * 0.07F * pousse;

        // The head leans into the turn and nods against the body wave through the negated
        // sin(phase + 0.8) with a small 0.03 gain.
        tete.yRot += virage * 0.012F;
        tete.xRot += -Mth.sin(phase + 0.8F) * 0.03F * pousse;

        /* ── Nageoires pectorales : aviron ── */
        float ramee = Mth.sin(phase + 0.3F);
        // Stroke is mirrored between the fins while the turn term has the same sign on both, so
        // they bank together.
        pectoG.zRot += ramee * 0.13F * pousse - virage * 0.014F;
        pectoD.zRot += -ramee * 0.13F * pousse - virage * 0.014F;
        pectoG.xRot += Mth.cos(phase + 0.3F) * 0.09F * pousse;
        pectoD.xRot += Mth.cos(phase + 0.3F) * 0.09F * pousse;

        /* ── Melon + claquage ── */
        float vib = cachalot.vibration(t);
        // Uses ageAnim at 3.2 and 3.8 rad per tick, not the swim phase, so the yaw and pitch
        // tremors drift out of step, with periods of about 2.0 and 1.65 ticks; both are zero when
        // vib is 0.
        tete.yRot += Mth.sin(ageAnim * 3.2F) * 0.028F * vib;
        tete.xRot += Mth.sin(ageAnim * 3.8F + 1.0F) * 0.022F * vib;
        tete.xRot += cachalot.coup(t) * 0.40F;             // coup de tête
        machoire.xRot += cachalot.machoire(t);             // gueule qui claque

        // The calf's head is made 10% wider and higher but 8% shorter.
        if (cachalot.isBaby()) {
            tete.xScale *= 1.10F;
            tete.yScale *= 1.10F;
            tete.zScale *= 0.92F;
        }
    }
}
