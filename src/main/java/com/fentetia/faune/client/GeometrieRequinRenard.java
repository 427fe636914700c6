/*
 * Builds the thresher shark's model layer. The root torso_front carries the head, the pectorals
 * and torso_rear. Behind it a single chain runs through two peduncles and the caudal base to five
 * whip segments, each offset by its parent's length so that joints meet end to end. The dorsal fin
 * is a second box inside torso_front, not a part of its own, so it cannot move apart from the
 * torso. Along z the body runs from the snout at -23 to the end of the caudal base at 28, which is
 * 51 units. The whip adds 8 × 4 + 7 = 39 units, about 43 percent of the whole.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Géométrie du requin-renard : torse avant portant tête et pectorales, torse arrière, deux
 * pédoncules, puis la base caudale et le long fouet en cinq segments qui fait l'espèce
 * (texture 128×128).
 */
public final class GeometrieRequinRenard {

    private GeometrieRequinRenard() {}

    /**
     * Chaque pose est relative au pivot de son parent. torso_front pivote en (0, 16, 0) ; la
     * chaîne de la queue s'allonge vers z positif, le fouet faisant à lui seul presque la moitié
     * du corps.
     */
    public static LayerDefinition creer() {
        MeshDefinition maillage = new MeshDefinition();
        PartDefinition racine = maillage.getRoot();

        // The main box fills z -10 to 0. The fin box rises from y -11 to -5, resting on the top
        // face at y -5.
        PartDefinition torse = racine.addOrReplaceChild("torso_front", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-5.0f, -5.0f, -10.0f, 10.0f, 10.0f, 10.0f, CubeDeformation.NONE)
                        .texOffs(40, 0).addBox(-0.5f, -11.0f, -6.0f, 1.0f, 6.0f, 5.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 16.0f, 0.0f));
        // The head is offset to the torso's front face at z -10. The skull spans z -9 to 0, and
        // the snout box extends it to z -13.
        torse.addOrReplaceChild("head_base", CubeListBuilder.create()
                        .texOffs(0, 20).addBox(-4.0f, -3.5f, -9.0f, 8.0f, 7.0f, 9.0f, CubeDeformation.NONE)
                        .texOffs(34, 20).addBox(-2.5f, -2.0f, -13.0f, 5.0f, 4.0f, 4.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, -10.0f));
        // The box starts at x 0 and runs 10 outward, so the fin turns at its root. A roll of 0.6
        // rad is about 34 degrees.
        torse.addOrReplaceChild("left_pectoral_fin", CubeListBuilder.create()
                        .texOffs(60, 0).addBox(0.0f, -0.5f, -2.0f, 10.0f, 1.0f, 5.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(4.5f, 4.0f, -6.0f, 0.15f, 0.3f, 0.6f));
        // This fin mirrors the left one: its box runs toward negative x, and its y and z rotations
        // are negated.
        torse.addOrReplaceChild("right_pectoral_fin", CubeListBuilder.create()
                        .texOffs(60, 8).addBox(-10.0f, -0.5f, -2.0f, 10.0f, 1.0f, 5.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-4.5f, 4.0f, -6.0f, 0.15f, -0.3f, -0.6f));

        // The zero offset puts its pivot on torso_front's, and the box starts at z 0, just behind
        // the front torso.
        PartDefinition arriere = torse.addOrReplaceChild("torso_rear", CubeListBuilder.create()
                        .texOffs(0, 40).addBox(-4.0f, -4.0f, 0.0f, 8.0f, 8.0f, 10.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 0.0f));
        // Offset 10 equals torso_rear's depth, so this joint sits at the rear end of that box.
        PartDefinition ped1 = arriere.addOrReplaceChild("tail_peduncle_1", CubeListBuilder.create()
                        .texOffs(36, 40).addBox(-3.0f, -3.0f, 0.0f, 6.0f, 6.0f, 7.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 10.0f));
        // Offset 7 equals the first peduncle's depth.
        PartDefinition ped2 = ped1.addOrReplaceChild("tail_peduncle_2", CubeListBuilder.create()
                        .texOffs(62, 40).addBox(-2.0f, -2.0f, 0.0f, 4.0f, 4.0f, 6.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 7.0f));
        // Offset 6 equals the second peduncle's depth. The second box is the small lower lobe, y 2
        // to 6, hanging below the upper block and fixed to it.
        PartDefinition base = ped2.addOrReplaceChild("caudal_base", CubeListBuilder.create()
                        .texOffs(0, 60).addBox(-1.0f, -3.0f, 0.0f, 2.0f, 5.0f, 5.0f, CubeDeformation.NONE)
                        .texOffs(16, 60).addBox(-0.5f, 2.0f, 1.0f, 1.0f, 4.0f, 3.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 6.0f));
        // The upper lobe grows into the whip, each segment thinner and rising slightly.
        PartDefinition fouet1 = base.addOrReplaceChild("whip_1", CubeListBuilder.create()
                        .texOffs(30, 60).addBox(-0.75f, -1.5f, 0.0f, 1.5f, 3.0f, 8.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, -2.0f, 5.0f, -0.12f, 0.0f, 0.0f));
        // Offset 8 equals whip_1's depth. The later segments have no rotation of their own, so
        // whip_1's tilt carries through to the tip.
        PartDefinition fouet2 = fouet1.addOrReplaceChild("whip_2", CubeListBuilder.create()
                        .texOffs(52, 60).addBox(-0.6f, -1.25f, 0.0f, 1.2f, 2.5f, 8.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 8.0f));
        // The cross-section narrows at each step: 1.5, 1.2, 1.0, 0.8, then 0.6 wide.
        PartDefinition fouet3 = fouet2.addOrReplaceChild("whip_3", CubeListBuilder.create()
                        .texOffs(74, 60).addBox(-0.5f, -1.0f, 0.0f, 1.0f, 2.0f, 8.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 8.0f));
        // The joint again sits at the previous segment's end, 8 units along.
        PartDefinition fouet4 = fouet3.addOrReplaceChild("whip_4", CubeListBuilder.create()
                        .texOffs(94, 60).addBox(-0.4f, -0.75f, 0.0f, 0.8f, 1.5f, 8.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 8.0f));
        // The tip is 7 long, against 8 for the other whip segments.
        fouet4.addOrReplaceChild("whip_tip", CubeListBuilder.create()
                        .texOffs(0, 72).addBox(-0.3f, -0.5f, 0.0f, 0.6f, 1.0f, 7.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 8.0f));

        // The texture offsets used above are pixel positions on this 128 by 128 sheet.
        return LayerDefinition.create(maillage, 128, 128);
    }
}
