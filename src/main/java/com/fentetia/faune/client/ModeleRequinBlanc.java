package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.AnimationNage;
import com.fentetia.faune.betes.RequinBlanc;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Modèle procédural du grand requin blanc. Chaîne vertébrale propagée (torse → mi-corps →
 * 3 segments de queue → caudale), mâchoire protractile pilotée par {@link RequinBlanc#morsure}
 * (s'avance et s'ouvre à l'attaque) et nageoires pectorales qui suivent le tangage.
 */
public class ModeleRequinBlanc extends HierarchicalModel<RequinBlanc> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("requin_blanc"), "main");
    public static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/requin_blanc.png");

    private final ModelPart racine;
    private final ModelPart torse;
    private final ModelPart tete;
    private final ModelPart museau;
    private final ModelPart machoireHaute;
    private final ModelPart machoireBasse;
    private final ModelPart milieu;
    private final ModelPart queue1;
    private final ModelPart queue2;
    private final ModelPart queue3;
    private final ModelPart caudale;
    private final ModelPart pectoG;
    private final ModelPart pectoD;

    public ModeleRequinBlanc(ModelPart racine) {
        this.racine = racine;
        this.torse = racine.getChild("torso_front");
        this.tete = torse.getChild("head_base");
        this.museau = tete.getChild("snout_rostrum");
        this.machoireHaute = tete.getChild("upper_jaw_protractile");
        this.machoireBasse = tete.getChild("lower_jaw");
        this.milieu = torse.getChild("torso_mid");
        this.queue1 = milieu.getChild("tail_1");
        this.queue2 = queue1.getChild("tail_2");
        this.queue3 = queue2.getChild("tail_3");
        this.caudale = queue3.getChild("caudal_fin");
        this.pectoG = torse.getChild("left_pectoral_fin");
        this.pectoD = torse.getChild("right_pectoral_fin");
    }

    public static LayerDefinition creer() {
        return GeometrieRequinBlanc.creer();
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(RequinBlanc requin, float positionMembre, float vitesseMembre, float age,
                          float rotationYTete, float rotationXTete) {
        // Restart from the rest pose each frame. Otherwise the jaw's z offset and the += rotations
        // would drift further every frame.
        racine.getAllParts().forEach(ModelPart::resetPose);

        float partielle = age - requin.tickCount;
        AnimationNage nage = requin.animation();
        float phase = nage.phase(partielle);
        // The lower bound of 0.4 keeps the body undulating even at zero swim force, unlike the
        // orca's bound of 0.
        float force = Mth.clamp(nage.force(partielle), 0.4f, 1.6f);
        float morsure = requin.morsure(partielle);

        // Tangage (plongée/montée) — propagé à toute la chaîne vertébrale via les enfants.
        torse.xRot = nage.tangage(partielle);
        // Balancement S de la nage porté par la vague de flexion.
        torse.yRot = Mth.sin(phase) * 0.05f * force;
        torse.zRot = Mth.sin(phase + 0.4f) * 0.035f * force;

        // Tête : légère ondulation + secouée pendant la morsure.
        tete.yRot = -Mth.sin(phase) * 0.03f * force + Mth.sin(age * 1.8f) * 0.22f * morsure;
        // Mâchoire protractile à l'attaque : la mâchoire haute s'avance et la mâchoire basse s'ouvre.
        museau.xRot = -0.25f * morsure;
        machoireHaute.xRot += 0.20f * morsure;
        // At morsure 1 the upper jaw moves 1 unit along -z, while the lower jaw opens 1.15 rad,
        // about 66°.
        machoireHaute.z += -1f * morsure;
        machoireBasse.xRot += 1.15f * morsure;

        // Ondulation latérale de plus en plus ample vers la caudale.
        milieu.yRot = Mth.sin(phase - 0.6f) * 0.10f * force;
        milieu.zRot = -Mth.sin(phase - 0.6f) * 0.03f * force;
        queue1.yRot = Mth.sin(phase - 1.2f) * 0.16f * force;
        queue2.yRot = Mth.sin(phase - 1.8f) * 0.22f * force;
        queue3.yRot = Mth.sin(phase - 2.4f) * 0.28f * force;
        caudale.yRot = Mth.sin(phase - 3.0f) * 0.35f * force;

        // Nageoires pectorales : battement subtil qui suit la vague.
        float aviron = Mth.sin(phase + 0.35f) * 0.10f * force;
        // Opposite signs mirror the stroke on the two fins.
        pectoG.zRot += aviron;
        pectoD.zRot -= aviron;
        // Penche les pectorales selon le tangage pour aider plongée/montée.
        pectoG.xRot += -nage.tangage(partielle) * 0.25f;
        pectoD.xRot += -nage.tangage(partielle) * 0.25f;

    }
}
