/*
 * Builds the orca's model layer as a tree of parts rooted at torso_front. The front torso carries
 * the head (which holds the lower jaw), both pectoral paddles, both dorsal fins and torso_mid.
 * From torso_mid, three tail segments chain to the flukes. Each child's offset places its pivot
 * relative to its parent, so moving a part carries all its descendants. Both dorsal fins are
 * always built at the same pivot.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Géométrie de l'orque : torse avant portant tête et mâchoire, avirons pectoraux et deux
 * nageoires dorsales (haute du mâle, courbe de la femelle), puis torse et queue articulée
 * jusqu'aux caudales horizontales (texture 128×128).
 */
public final class GeometrieOrque {

    private GeometrieOrque() {}

    /**
     * Chaque pose est relative au pivot de son parent. torso_front pivote en (0, 14, 0) ; la tête
     * est devant (z négatif), la queue derrière (z positif).
     */
    public static LayerDefinition creer() {
        MeshDefinition maillage = new MeshDefinition();
        PartDefinition racine = maillage.getRoot();

        // The box spans x -9 to 9, y -8 to 8 and z -14 to 0 around the pivot, so its front face
        // lies at z -14, where head_base is offset.
        PartDefinition torse = racine.addOrReplaceChild("torso_front", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-9.0f, -8.0f, -14.0f, 18.0f, 16.0f, 14.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 14.0f, 0.0f));

        // Two boxes share the head pivot and move as one. The skull fills z -12 to 0, and the
        // snout sits directly in front of it from z -16 to -12.
        PartDefinition tete = torse.addOrReplaceChild("head_base", CubeListBuilder.create()
                        .texOffs(0, 30).addBox(-7.0f, -6.0f, -12.0f, 14.0f, 10.0f, 12.0f, CubeDeformation.NONE)
                        .texOffs(52, 30).addBox(-5.0f, -4.0f, -16.0f, 10.0f, 7.0f, 4.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, -14.0f));
        // The jaw pivots 4 below and 1 behind the head pivot, so rotating it about x swings it
        // from that hinge. The starting 0.05 rad is about 3 degrees.
        tete.addOrReplaceChild("lower_jaw", CubeListBuilder.create()
                        .texOffs(0, 52).addBox(-5.0f, 0.0f, -14.0f, 10.0f, 3.0f, 14.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 4.0f, -1.0f, 0.05f, 0.0f, 0.0f));

        // The box starts at x 0 and runs 12 outward, so the paddle turns at its root. A z roll of
        // 0.5 rad, about 29 degrees, angles it down from the body.
        torse.addOrReplaceChild("left_pectoral_paddle", CubeListBuilder.create()
                        .texOffs(80, 0).addBox(0.0f, -1.0f, -3.0f, 12.0f, 2.0f, 7.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(8.0f, 6.0f, -8.0f, 0.1f, 0.3f, 0.5f));
        // This paddle mirrors the left one: its box runs toward negative x, and the y and z
        // rotations are negated.
        torse.addOrReplaceChild("right_pectoral_paddle", CubeListBuilder.create()
                        .texOffs(80, 10).addBox(-12.0f, -1.0f, -3.0f, 12.0f, 2.0f, 7.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-8.0f, 6.0f, -8.0f, 0.1f, -0.3f, -0.5f));
        // The male's fin stands straight and tall; the female's is short and raked back.
        torse.addOrReplaceChild("tall_dorsal_fin", CubeListBuilder.create()
                        .texOffs(80, 20).addBox(-1.0f, -18.0f, -3.0f, 2.0f, 18.0f, 6.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, -8.0f, -2.0f));
        // This fin shares the tall fin's pivot on the top face of the torso (y -8). It is half as
        // tall, at 9 against 18, and tilted 0.35 rad, about 20 degrees, about x.
        torse.addOrReplaceChild("female_dorsal_fin", CubeListBuilder.create()
                        .texOffs(100, 20).addBox(-1.0f, -9.0f, -2.0f, 2.0f, 9.0f, 6.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, -8.0f, -2.0f, -0.35f, 0.0f, 0.0f));

        // With a zero offset the pivot matches torso_front's, and the box starts at z 0, so it
        // continues right behind the front box.
        PartDefinition milieu = torse.addOrReplaceChild("torso_mid", CubeListBuilder.create()
                        .texOffs(0, 70).addBox(-8.0f, -7.0f, 0.0f, 16.0f, 14.0f, 12.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 0.0f));
        // Each tail offset equals its parent's depth: 12, then 10, 9 and 8. Every joint therefore
        // sits at the rear end of the segment before it.
        PartDefinition queue1 = milieu.addOrReplaceChild("tail_1", CubeListBuilder.create()
                        .texOffs(56, 70).addBox(-6.0f, -5.5f, 0.0f, 12.0f, 11.0f, 10.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 12.0f));
        PartDefinition queue2 = queue1.addOrReplaceChild("tail_2", CubeListBuilder.create()
                        .texOffs(0, 96).addBox(-4.5f, -4.0f, 0.0f, 9.0f, 8.0f, 9.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 10.0f));
        PartDefinition queue3 = queue2.addOrReplaceChild("tail_3", CubeListBuilder.create()
                        .texOffs(36, 96).addBox(-3.0f, -2.5f, 0.0f, 6.0f, 5.0f, 8.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 9.0f));
        // The flukes run 24 wide, from x -12 to 12, centred on the last tail joint.
        queue3.addOrReplaceChild("horizontal_flukes", CubeListBuilder.create()
                        .texOffs(64, 96).addBox(-12.0f, -1.0f, 0.0f, 24.0f, 2.0f, 8.0f, CubeDeformation.NONE),
                PartPose.offset(0.0f, 0.0f, 8.0f));

        // The texture offsets used above are pixel positions on this 128 by 128 sheet.
        return LayerDefinition.create(maillage, 128, 128);
    }
}
