/*
 * Poses the Orque model each frame from the entity's swim animation state. setupAnim resets every
 * part and derives the partial tick from age. It then reads phase, force and pitch from
 * AnimationNage, and the claque amount from the orca. A travelling wave runs down the spine, each
 * segment lagging and swinging wider than the one before; claque both damps that wave and drives a
 * faster wave of its own. The jaw, the mirrored pectorals, the fins and head size chosen by sex
 * and age follow, and the espion amount is subtracted from the already assigned torso pitch last.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.AnimationNage;
import com.fentetia.faune.betes.Orque;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Modèle procédural de l'orque : chaîne vertébrale propagée (torse, milieu, trois segments de queue,
 * caudale), avirons, nageoire dorsale, et modulation de {@link Orque#claque} (claque à
 * la queue) et de {@link Orque#espion} (tête hors de l'eau).
 */
public class ModeleOrque extends HierarchicalModel<Orque> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("orque"), "main");
    /** Texture principale (adulte). */
    public static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/orque.png");
    public static final ResourceLocation TEXTURE_VEAU = FauneMod.id("textures/entity/orque_veau.png");

    private final ModelPart racine;
    private final ModelPart torse;
    private final ModelPart machoire;
    private final ModelPart milieu;
    private final ModelPart queue1;
    private final ModelPart queue2;
    private final ModelPart queue3;
    private final ModelPart caudale;
    private final ModelPart pectoG;
    private final ModelPart pectoD;
    private final ModelPart dorsaleMale;
    private final ModelPart dorsaleFemelle;
    private final ModelPart tete;

    public ModeleOrque(ModelPart racine) {
        this.racine = racine;
        this.torse = racine.getChild("torso_front");
        // head_base is looked up again for tete below, so both paths reach the same part.
        this.machoire = this.torse.getChild("head_base").getChild("lower_jaw");
        this.milieu = this.torse.getChild("torso_mid");
        this.queue1 = this.milieu.getChild("tail_1");
        this.queue2 = this.queue1.getChild("tail_2");
        this.queue3 = this.queue2.getChild("tail_3");
        this.caudale = this.queue3.getChild("horizontal_flukes");
        this.pectoG = this.torse.getChild("left_pectoral_paddle");
        this.pectoD = this.torse.getChild("right_pectoral_paddle");
        this.dorsaleMale = this.torse.getChild("tall_dorsal_fin");
        this.dorsaleFemelle = this.torse.getChild("female_dorsal_fin");
        this.tete = this.torse.getChild("head_base");
    }

    public static LayerDefinition creer() {
        return GeometrieOrque.creer();
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(Orque orque, float positionMembre, float vitesseMembre, float age,
            float rotationYTete, float rotationXTete) {
        // The reset must come first because the jaw and pectoral rotations below are added with +=
        // to the pose and would otherwise pile up frame after frame.
        racine.getAllParts().forEach(ModelPart::resetPose);
        // age is tickCount plus the frame's partial tick, so age 100.4 at tickCount 100 gives 0.4.
        float partielle = age - orque.tickCount;
        AnimationNage nage = orque.animation();
        float phase = nage.phase(partielle);
        // Force is held to 0..1.35 before it scales every swim amplitude below.
        float force = Mth.clamp(nage.force(partielle), 0f, 1.35f);
        float claque = orque.claque(partielle);

        // claque at 1 cancels the swim wave entirely; with force 1 and claque 0.5 the wave runs at
        // half amplitude.
        float onde = force * (1f - claque);

        // Plongée / montée (tangage) portée par toute la chaîne vertébrale, comme le requin.
        torse.xRot = nage.tangage(partielle) + Mth.sin(phase) * 0.04f * onde;

        // Each segment lags 0.6 rad behind the one before and swings wider, from 0.04 at the torso
        // up to 0.36 at the flukes, so the bend travels backward.
        milieu.xRot = Mth.sin(phase - 0.6f) * 0.09f * onde;

        // The second term acts only while claque is above zero: a fast age-driven wave, lagged 0.4
        // per segment and growing from 0.35 to 1.05.
        queue1.xRot = Mth.sin(phase - 1.2f) * 0.15f * onde + Mth.sin(age * 2.4f) * claque * 0.35f;
        queue2.xRot = Mth.sin(phase - 1.8f) * 0.22f * onde + Mth.sin(age * 2.4f - 0.4f) * claque * 0.6f;
        queue3.xRot = Mth.sin(phase - 2.4f) * 0.28f * onde + Mth.sin(age * 2.4f - 0.8f) * claque * 0.85f;
        caudale.xRot = Mth.sin(phase - 3.0f) * 0.36f * onde + Mth.sin(age * 2.4f - 1.2f) * claque * 1.05f;

        // Morsure : ouvre la mâchoire.
        machoire.xRot += orque.morsure(partielle) * 0.85f;

        // Avirons pectoraux : légère rotation latérale en nage.
        float aviron = Mth.sin(phase + 0.3f) * 0.06f * onde;
        pectoG.zRot += aviron;
        pectoD.zRot -= aviron;

        // Nageoire dorsale : mâle adulte = haute ; femelle & veau = nageoire de femelle, pectorales réduites.
        boolean male = orque.isMale() && !orque.isBaby();
        // Calves never count as male here, so they always take the smaller fin and the reduced
        // pectorals.
        dorsaleMale.visible = male;
        dorsaleFemelle.visible = !male;
        if (!male) {
            pectoG.zScale = pectoG.yScale = pectoG.xScale = 0.80f;
            pectoD.zScale = pectoD.yScale = pectoD.xScale = 0.80f;
        }
        if (orque.isBaby()) {
            tete.zScale = 1.05f;
            tete.xScale = tete.yScale = 1.12f; // grosse tête
        }

        // Espionnage : le torse se redresse pour sortir la tête de l'eau.
        torse.xRot -= orque.espion(partielle) * 1.05f;
    }
}
