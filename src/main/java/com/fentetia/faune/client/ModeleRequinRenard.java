/*
 * Poses the thresher shark model each frame from its swim animation and from three states read off
 * the entity: braking, tail slap and spin. The swim wave runs from the rear torso through two
 * peduncle segments and the caudal base into five whip segments, and voie damps it while a slap or
 * a spin is under way. Braking and slapping add pitch along the tail and spread the pectoral fins,
 * and spin rolls the torso.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.AnimationNage;
import com.fentetia.faune.betes.RequinRenard;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ModeleRequinRenard extends HierarchicalModel<RequinRenard> {
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("requin_renard"), "main");
    public static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/requin_renard.png");

    private final ModelPart racine;
    private final ModelPart torse;
    private final ModelPart tete;
    private final ModelPart arriere;
    private final ModelPart ped1;
    private final ModelPart ped2;
    private final ModelPart base;
    private final ModelPart fouet1;
    private final ModelPart fouet2;
    private final ModelPart fouet3;
    private final ModelPart fouet4;
    private final ModelPart pointe;
    private final ModelPart pectoG;
    private final ModelPart pectoD;

    /**
     * Each part is fetched from its parent, so the names must match GeometrieRequinRenard's
     * hierarchy, and a missing name makes getChild throw.
     */
    public ModeleRequinRenard(ModelPart racine) {
        this.racine = racine;
        this.torse = racine.getChild("torso_front");
        this.tete = torse.getChild("head_base");
        this.arriere = torse.getChild("torso_rear");
        this.ped1 = arriere.getChild("tail_peduncle_1");
        this.ped2 = ped1.getChild("tail_peduncle_2");
        this.base = ped2.getChild("caudal_base");
        this.fouet1 = base.getChild("whip_1");
        this.fouet2 = fouet1.getChild("whip_2");
        this.fouet3 = fouet2.getChild("whip_3");
        this.fouet4 = fouet3.getChild("whip_4");
        this.pointe = fouet4.getChild("whip_tip");
        this.pectoG = torse.getChild("left_pectoral_fin");
        this.pectoD = torse.getChild("right_pectoral_fin");
    }

    public static LayerDefinition creer() { return GeometrieRequinRenard.creer(); }

    @Override public ModelPart root() { return racine; }

    @Override
    public void setupAnim(RequinRenard requin, float pas, float amplitude, float age, float lacet, float tangage) {
        // The reset keeps the += offsets below from piling up across frames.
        racine.getAllParts().forEach(ModelPart::resetPose);
        float partiel = age - requin.tickCount;
        AnimationNage nage = requin.animation();
        float onde = nage.phase(partiel);
        // Strength is held between 0.35 and 1.4, so the wave never fully stops from a low strength
        // alone.
        float force = Mth.clamp(nage.force(partiel), 0.35F, 1.4F);
        float frein = requin.frein(partiel);
        float claque = requin.claque(partiel);
        float vrille = requin.vrille(partiel);
        // La queue n'ondule plus en nageant quand elle est occupée à frapper ou à se vriller.
        float voie = (1F - claque) * (1F - vrille);

        // At full value, a slap adds 0.5 rad of pitch, braking takes away 0.22 and spin takes away
        // 0.55.
        torse.xRot = nage.tangage(partiel) + 0.5F * claque - 0.22F * frein - 0.55F * vrille;
        torse.yRot = Mth.sin(onde) * 0.04F * force * voie;
        // This cycles within one turn, so at full vrille the body keeps turning 0.35 rad per
        // tick. It returns to 0 once vrille is 0.
        torse.zRot = ((age * 0.35F) % ((float) Math.PI * 2F)) * vrille; // vrille : le corps tourne autour de sa colonne
        // The head turns against 40% of the torso yaw, so it swings less than the body.
        tete.yRot = -torse.yRot * 0.4F;

        // The lag grows by 0.4 to 0.45 rad per segment and the amplitude climbs from 0.07 to 0.5
        // rad, so the widest swing is at the whip tip.
        arriere.yRot = Mth.sin(onde - 0.45F) * 0.07F * force * voie;
        ped1.yRot = Mth.sin(onde - 0.9F) * 0.11F * force * voie;
        ped2.yRot = Mth.sin(onde - 1.3F) * 0.15F * force * voie;
        base.yRot = Mth.sin(onde - 1.7F) * 0.2F * force * voie;
        fouet1.yRot = Mth.sin(onde - 2.15F) * 0.26F * force * voie;
        fouet2.yRot = Mth.sin(onde - 2.6F) * 0.32F * force * voie;
        fouet3.yRot = Mth.sin(onde - 3.05F) * 0.38F * force * voie;
        fouet4.yRot = Mth.sin(onde - 3.5F) * 0.44F * force * voie;
        pointe.yRot = Mth.sin(onde - 3.95F) * 0.5F * force * voie;

        // Freinage : la base de la queue se redresse.
        base.xRot += -0.42F * frein;
        fouet1.xRot += -0.28F * frein;
        fouet2.xRot += -0.18F * frein;

        // Claque : la queue part en coup de fouet vers le bas, avec une torsion le long du fouet.
        base.xRot += 0.55F * claque;
        fouet1.xRot += 0.72F * claque;
        fouet2.xRot += 0.88F * claque;
        fouet3.xRot += 0.96F * claque;
        fouet4.xRot += 0.78F * claque;
        pointe.xRot += 0.5F * claque;
        // Opposite yaw on the second and fourth whip segments gives the twist along the whip
        // during a slap.
        fouet2.yRot += 0.18F * claque;
        fouet4.yRot += -0.22F * claque;

        float aviron = Mth.sin(onde + 0.3F) * 0.08F * force * voie;
        // With full braking and no slap, each fin opens by 0.72 rad, mirrored through the opposite
        // signs below.
        float ouvert = 0.72F * frein + 0.38F * claque; // ailes déployées : freinage et claque
        pectoG.zRot += aviron + ouvert;
        pectoD.zRot += -aviron - ouvert;
        // Unlike the roll, this pitch has the same sign on both fins.
        pectoG.xRot += -0.35F * frein - 0.2F * claque;
        pectoD.xRot += -0.35F * frein - 0.2F * claque;
    }
}
