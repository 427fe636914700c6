/*
 * Poses the hammerhead shark model each frame from its swim animation. The constructor caches the
 * bone chain from the front torso through three tail segments to the caudal fin, plus the neck and
 * both pectoral fins. setupAnim resets them, then sends a sine wave down that chain, scaled by a
 * clamped swim strength, while the head dips with the seabed sweep and with strikes.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.AnimationNage;
import com.fentetia.faune.betes.RequinMarteau;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ModeleRequinMarteau extends HierarchicalModel<RequinMarteau> {
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("requin_marteau"), "main");
    public static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/requin_marteau.png");

    private final ModelPart racine;
    private final ModelPart torse;
    private final ModelPart cou;
    private final ModelPart milieu;
    private final ModelPart queue1;
    private final ModelPart queue2;
    private final ModelPart queue3;
    private final ModelPart caudale;
    private final ModelPart pectoG;
    private final ModelPart pectoD;

    /**
     * Each part is fetched from its parent, so these names must match the hierarchy built by
     * GeometrieRequinMarteau, and a missing name makes getChild throw.
     */
    public ModeleRequinMarteau(ModelPart racine) {
        this.racine = racine;
        this.torse = racine.getChild("torso_front");
        this.cou = torse.getChild("neck_joint");
        this.milieu = torse.getChild("torso_mid");
        this.queue1 = milieu.getChild("tail_1");
        this.queue2 = queue1.getChild("tail_2");
        this.queue3 = queue2.getChild("tail_3");
        this.caudale = queue3.getChild("caudal_fin");
        this.pectoG = torse.getChild("left_pectoral_fin");
        this.pectoD = torse.getChild("right_pectoral_fin");
    }

    public static LayerDefinition creer() { return GeometrieRequinMarteau.creer(); }

    @Override public ModelPart root() { return racine; }

    @Override
    public void setupAnim(RequinMarteau requin, float pas, float amplitude, float age, float lacet, float tangage) {
        // The pose is reset first because the fins below use +=, so their angles would otherwise
        // build up from frame to frame.
        racine.getAllParts().forEach(ModelPart::resetPose);
        // age carries the partial tick, so this leaves the fraction between ticks that is handed
        // to the animation getters.
        float partiel = age - requin.tickCount;
        AnimationNage nage = requin.animation();
        float onde = nage.phase(partiel);
        // A strength of 2 is cut to 1.5 and one of 0.1 is raised to 0.35, so the body keeps a
        // faint wave even when still.
        float force = Mth.clamp(nage.force(partiel), 0.35F, 1.5F);
        float fond = requin.balayage();

        // A slow roll of the whole model, at most 0.16 rad, with one cycle about every 314 ticks
        // (2π / 0.02).
        racine.zRot = Mth.sin(age * 0.02F) * 0.16F;
        torse.xRot = nage.tangage(partiel);
        torse.yRot = Mth.sin(onde) * 0.045F * force;
        torse.zRot = Mth.sin(onde + 0.4F) * 0.03F * force;

        // Le marteau plonge selon le balayage du fond et s'abaisse lors d'un coup,
        // tout en se balançant de gauche à droite.
        cou.xRot = 0.12F * fond + 1.15F * requin.coup(partiel);
        cou.yRot = Mth.sin(age * 0.16F) * (0.04F + 0.18F * fond);

        // Each segment lags the one before it by 0.6 rad and swings wider, from 0.09 up to 0.34
        // rad times force, so the wave travels toward the tail.
        milieu.yRot = Mth.sin(onde - 0.55F) * 0.09F * force;
        milieu.zRot = -Mth.sin(onde - 0.55F) * 0.025F * force;
        queue1.yRot = Mth.sin(onde - 1.15F) * 0.15F * force;
        queue2.yRot = Mth.sin(onde - 1.75F) * 0.21F * force;
        queue3.yRot = Mth.sin(onde - 2.35F) * 0.27F * force;
        caudale.yRot = Mth.sin(onde - 2.95F) * 0.34F * force;

        // Opposite signs on the two fins make them flap as a mirrored pair.
        float aviron = Mth.sin(onde + 0.35F) * 0.09F * force;
        pectoG.zRot += aviron;
        pectoD.zRot -= aviron;
        // Both fins take back a quarter of the torso pitch.
        pectoG.xRot += -nage.tangage(partiel) * 0.25F;
        pectoD.xRot += -nage.tangage(partiel) * 0.25F;
    }
}
