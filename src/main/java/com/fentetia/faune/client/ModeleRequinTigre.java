/*
 * Poses the tiger shark model each frame. A swim wave runs from the mid torso down three tail
 * segments to the caudal fin, scaled by a clamped strength. A shake state read from the entity
 * adds a fast side-to-side jerk of torso and head, a roll, and a jaw movement.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.AnimationNage;
import com.fentetia.faune.betes.RequinTigre;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ModeleRequinTigre extends HierarchicalModel<RequinTigre> {
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("requin_tigre"), "main");
    public static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/requin_tigre.png");

    private final ModelPart racine;
    private final ModelPart torse;
    private final ModelPart tete;
    private final ModelPart machoireHaute;
    private final ModelPart machoireBasse;
    private final ModelPart milieu;
    private final ModelPart queue1;
    private final ModelPart queue2;
    private final ModelPart queue3;
    private final ModelPart caudale;
    private final ModelPart pectoG;
    private final ModelPart pectoD;

    /**
     * The names must match the hierarchy from GeometrieRequinTigre, and each child is fetched
     * through its parent.
     */
    public ModeleRequinTigre(ModelPart racine) {
        this.racine = racine;
        this.torse = racine.getChild("torso_front");
        this.tete = torse.getChild("head_base");
        this.machoireHaute = tete.getChild("jaw_upper");
        this.machoireBasse = tete.getChild("jaw_lower");
        this.milieu = torse.getChild("torso_mid");
        this.queue1 = milieu.getChild("tail_1");
        this.queue2 = queue1.getChild("tail_2");
        this.queue3 = queue2.getChild("tail_3");
        this.caudale = queue3.getChild("caudal_fin");
        this.pectoG = torse.getChild("left_pectoral_fin");
        this.pectoD = torse.getChild("right_pectoral_fin");
    }

    public static LayerDefinition creer() { return GeometrieRequinTigre.creer(); }

    @Override public ModelPart root() { return racine; }

    @Override
    public void setupAnim(RequinTigre requin, float pas, float amplitude, float age, float lacet, float tangage) {
        // The reset is needed because the jaw and fin offsets below use +=.
        racine.getAllParts().forEach(ModelPart::resetPose);
        float partiel = age - requin.tickCount;
        AnimationNage nage = requin.animation();
        float onde = nage.phase(partiel);
        // The floor here is 0.4, so at rest the tail still swings at 40% of its base amplitude.
        float force = Mth.clamp(nage.force(partiel), 0.4F, 1.5F);
        float scie = requin.secousse(partiel);

        // Secousse : le corps et la tête se balancent vite de côté et les mâchoires bougent.
        float coup = Mth.sin(age * 1.4F) * 0.35F * scie;
        torse.xRot = nage.tangage(partiel);
        torse.yRot = Mth.sin(onde) * 0.045F * force + coup * 0.65F;
        torse.zRot = Mth.sin(age * 1.4F + 0.4F) * 0.08F * scie;
        // The swim term is opposite in sign to the torso's and under half its size, so the head
        // sways less than the body.
        tete.yRot = -Mth.sin(onde) * 0.02F * force + coup;
        // Both jaws pitch with the shake, the lower one nearly three times as far (0.22 against
        // 0.08 rad).
        machoireHaute.xRot += -0.08F * scie;
        machoireBasse.xRot += -0.22F * scie;

        // Each segment lags the one before by 0.6 rad and swings wider, from 0.09 up to 0.36 rad
        // times force.
        milieu.yRot = Mth.sin(onde - 0.55F) * 0.09F * force;
        queue1.yRot = Mth.sin(onde - 1.15F) * 0.15F * force;
        queue2.yRot = Mth.sin(onde - 1.75F) * 0.22F * force;
        queue3.yRot = Mth.sin(onde - 2.35F) * 0.28F * force;
        caudale.yRot = Mth.sin(onde - 2.95F) * 0.36F * force;

        // Opposite signs make the two fins roll as a mirrored pair.
        float aviron = Mth.sin(onde + 0.3F) * 0.09F * force;
        pectoG.zRot += aviron;
        pectoD.zRot -= aviron;
    }
}
