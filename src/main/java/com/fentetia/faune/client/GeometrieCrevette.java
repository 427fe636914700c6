/*
 * Builds a fixed part tree for the shrimp and returns it as a layer definition; nothing is cached,
 * so each call makes a fresh mesh. Every pose is relative to its parent. The head appendages, the
 * legs and the first abdominal segment hang from corps, each later segment hangs from the one
 * before, and the fan with its uropods hangs from the last. Rotating one part therefore carries
 * everything below it. Part names are the keys a model uses to look up children, so a renamed part
 * must be renamed wherever it is read.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Geometrie de la crevette : cephalothorax portant rostre, yeux, antennes et
 * pattes, suivi de six segments abdominaux en chaine et d'un eventail caudal.
 * Texture 64 x 64.
 */
public final class GeometrieCrevette {

    private GeometrieCrevette() {
    }

    /**
     * In each addBox call, the first three numbers are the box's minimum corner relative to the
     * part pivot and the next three are its size, in model pixels. texOffs sets where the box's
     * unfolded faces start on the texture, and CubeDeformation.NONE leaves the size unchanged.
     */
    public static LayerDefinition creer() {
        MeshDefinition maille = new MeshDefinition();
        // The root stays at the origin, and corps below it pivots at y 21.6. Model y grows
        // downward, so the underside plate of corps reaches 21.6 + 0.85 + 0.55 = 23.0. Every other
        // part inherits the 0.06 radian tilt on corps.
        PartDefinition root = maille.getRoot();

        // Cephalothorax.
        PartDefinition corps = root.addOrReplaceChild("corps",
                CubeListBuilder.create()
                        // Carapace principale.
                        .texOffs(0, 0).addBox(-1.3f, -1.2f, -3.2f, 2.6f, 2.1f, 4.4f, CubeDeformation.NONE)
                        // Dessus de la carapace.
                        .texOffs(43, 0).addBox(-1.0f, -1.62f, -2.8f, 2.0f, 0.45f, 3.8f, CubeDeformation.NONE)
                        // Dessous de la carapace.
                        .texOffs(0, 8).addBox(-1.05f, 0.85f, -2.7f, 2.1f, 0.55f, 3.6f, CubeDeformation.NONE)
                        // Face avant.
                        .texOffs(45, 14).addBox(-0.9f, -0.95f, -3.75f, 1.8f, 1.55f, 0.6f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 21.6f, 0.0f, 0.06f, 0.0f, 0.0f));

        // Rostre et ses trois dents dorsales.
        corps.addOrReplaceChild("rostre",
                CubeListBuilder.create()
                        .texOffs(23, 8).addBox(-0.18f, -0.24f, -3.4f, 0.36f, 0.44f, 3.5f, CubeDeformation.NONE)
                        .texOffs(18, 22).addBox(-0.12f, -0.52f, -2.9f, 0.24f, 0.3f, 0.4f, CubeDeformation.NONE)
                        .texOffs(21, 22).addBox(-0.12f, -0.52f, -1.95f, 0.24f, 0.3f, 0.4f, CubeDeformation.NONE)
                        .texOffs(24, 22).addBox(-0.12f, -0.52f, -1.0f, 0.24f, 0.3f, 0.4f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, -1.2f, -3.55f, -0.2f, 0.0f, 0.0f));

        // Yeux pedoncules.
        corps.addOrReplaceChild("oeil_g",
                CubeListBuilder.create()
                        .texOffs(27, 22).addBox(0.0f, -0.2f, -0.2f, 0.5f, 0.4f, 0.4f, CubeDeformation.NONE)
                        .texOffs(38, 18).addBox(0.35f, -0.42f, -0.42f, 0.75f, 0.84f, 0.84f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.82f, -0.62f, -3.35f, 0.0f, 0.0f, 0.0f));
        // Mirrors oeil_g: the x offset is negated and both boxes extend toward negative x, so the
        // stalk and eye grow outward on the right; separate texOffs let each side be painted on
        // its own.
        corps.addOrReplaceChild("oeil_d",
                CubeListBuilder.create()
                        .texOffs(30, 22).addBox(-0.5f, -0.2f, -0.2f, 0.5f, 0.4f, 0.4f, CubeDeformation.NONE)
                        .texOffs(43, 18).addBox(-1.1f, -0.42f, -0.42f, 0.75f, 0.84f, 0.84f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.82f, -0.62f, -3.35f, 0.0f, 0.0f, 0.0f));

        // Socles d'antennes.
        corps.addOrReplaceChild("socle_ant_g",
                CubeListBuilder.create().texOffs(33, 22).addBox(-0.2f, -0.1f, -0.28f, 0.4f, 0.2f, 0.55f, CubeDeformation.NONE),
                PartPose.offset(0.9f, -1.18f, -2.62f));
        // Same box as socle_ant_g, placed at x -0.9; only the texture offset differs.
        corps.addOrReplaceChild("socle_ant_d",
                CubeListBuilder.create().texOffs(36, 22).addBox(-0.2f, -0.1f, -0.28f, 0.4f, 0.2f, 0.55f, CubeDeformation.NONE),
                PartPose.offset(-0.9f, -1.18f, -2.62f));

        // Grande antenne gauche et son flagelle.
        PartDefinition antenne_g = corps.addOrReplaceChild("antenne_g",
                CubeListBuilder.create().texOffs(51, 14).addBox(-0.14f, -0.1f, -1.65f, 0.28f, 0.2f, 1.65f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.9f, -1.22f, -2.68f, -0.04f, -0.26f, 0.08f));
        // The flagellum is anchored at z -1.58, just inside the antenna's front end at -1.65. It
        // continues the antenna and follows any rotation applied to it, adding its own 0.16 pitch
        // and -0.14 yaw.
        antenne_g.addOrReplaceChild("flagelle_g",
                CubeListBuilder.create().texOffs(15, 0).addBox(-0.08f, -0.08f, -3.2f, 0.16f, 0.16f, 3.2f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.02f, -1.58f, 0.16f, -0.14f, 0.0f));

        // Antennule gauche.
        corps.addOrReplaceChild("antennule_g",
                CubeListBuilder.create().texOffs(57, 14).addBox(-0.08f, -0.08f, -1.55f, 0.16f, 0.16f, 1.55f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.36f, -0.9f, -3.38f, -0.16f, -0.12f, 0.0f));

        // For the right antenna, x, yaw and roll are the left values negated (0.26 against -0.26,
        // -0.08 against 0.08), while pitch is shared, so the pair splays symmetrically.
        PartDefinition antenne_d = corps.addOrReplaceChild("antenne_d",
                CubeListBuilder.create().texOffs(0, 18).addBox(-0.14f, -0.1f, -1.65f, 0.28f, 0.2f, 1.65f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.9f, -1.22f, -2.68f, -0.04f, 0.26f, -0.08f));
        // Same anchor as flagelle_g, with the yaw sign flipped to 0.14.
        antenne_d.addOrReplaceChild("flagelle_d",
                CubeListBuilder.create().texOffs(29, 0).addBox(-0.08f, -0.08f, -3.2f, 0.16f, 0.16f, 3.2f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.02f, -1.58f, 0.16f, 0.14f, 0.0f));
        corps.addOrReplaceChild("antennule_d",
                CubeListBuilder.create().texOffs(6, 18).addBox(-0.08f, -0.08f, -1.55f, 0.16f, 0.16f, 1.55f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.36f, -0.9f, -3.38f, -0.16f, 0.12f, 0.0f));

        // Pattes ambulatoires, trois paires.
        corps.addOrReplaceChild("patte_g0",
                CubeListBuilder.create().texOffs(48, 18).addBox(-0.1f, 0.0f, -0.1f, 0.2f, 1.5f, 0.2f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.75f, 1.1f, -2.2f, 0.1f, 0.0f, -0.45f));
        // Each leg box starts at its pivot and hangs 1.5 down, so rotations swing it from the hip.
        // The right legs negate the left legs' x offset and roll (0.75 and -0.45 become -0.75 and
        // 0.45), mirroring each pair.
        corps.addOrReplaceChild("patte_d0",
                CubeListBuilder.create().texOffs(50, 18).addBox(-0.1f, 0.0f, -0.1f, 0.2f, 1.5f, 0.2f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.75f, 1.1f, -2.2f, 0.1f, 0.0f, 0.45f));
        // The pairs step back 0.95 along z, at -2.2, -1.25 and then -0.3, spreading them under the
        // carapace.
        corps.addOrReplaceChild("patte_g1",
                CubeListBuilder.create().texOffs(52, 18).addBox(-0.1f, 0.0f, -0.1f, 0.2f, 1.5f, 0.2f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.75f, 1.1f, -1.25f, 0.1f, 0.0f, -0.45f));
        corps.addOrReplaceChild("patte_d1",
                CubeListBuilder.create().texOffs(54, 18).addBox(-0.1f, 0.0f, -0.1f, 0.2f, 1.5f, 0.2f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.75f, 1.1f, -1.25f, 0.1f, 0.0f, 0.45f));
        corps.addOrReplaceChild("patte_g2",
                CubeListBuilder.create().texOffs(56, 18).addBox(-0.1f, 0.0f, -0.1f, 0.2f, 1.5f, 0.2f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.75f, 1.1f, -0.3f, 0.1f, 0.0f, -0.45f));
        corps.addOrReplaceChild("patte_d2",
                CubeListBuilder.create().texOffs(58, 18).addBox(-0.1f, 0.0f, -0.1f, 0.2f, 1.5f, 0.2f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.75f, 1.1f, -0.3f, 0.1f, 0.0f, 0.45f));

        // Six segments abdominaux, chacun accroche au precedent et
        // incline vers le bas pour courber la queue.
        PartDefinition a1 = corps.addOrReplaceChild("a1",
                CubeListBuilder.create()
                        .texOffs(13, 8).addBox(-1.2f, -1.0f, 0.0f, 2.4f, 1.95f, 1.8f, CubeDeformation.NONE)
                        .texOffs(50, 8).addBox(-1.3f, 0.55f, 0.1f, 2.6f, 0.55f, 1.6f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, -0.2f, 1.1f, -0.22f, 0.0f, 0.0f));
        // The swimmerets share one pose, 0.9 below and 0.8 behind their segment's pivot. Only a1,
        // a2 and a3 carry one, and each follows its segment's bend.
        a1.addOrReplaceChild("nageoire_0",
                CubeListBuilder.create().texOffs(0, 22).addBox(-0.9f, 0.0f, -0.15f, 1.8f, 0.7f, 0.3f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.9f, 0.8f, 0.0f, 0.0f, 0.0f));

        // Each segment starts 0.1 short of its parent's end: a1 is 1.8 long and a2 sits at 1.7, a3
        // sits at 1.6 on the 1.7-long a2, and so on. The joints overlap, so no gap opens when a
        // segment bends.
        PartDefinition a2 = a1.addOrReplaceChild("a2",
                CubeListBuilder.create()
                        .texOffs(32, 8).addBox(-1.1f, -0.95f, 0.0f, 2.2f, 1.8f, 1.7f, CubeDeformation.NONE)
                        .texOffs(12, 18).addBox(-1.2f, 0.5f, 0.1f, 2.4f, 0.5f, 1.5f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.05f, 1.7f, -0.3f, 0.0f, 0.0f));
        a2.addOrReplaceChild("nageoire_1",
                CubeListBuilder.create().texOffs(6, 22).addBox(-0.9f, 0.0f, -0.15f, 1.8f, 0.7f, 0.3f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.9f, 0.8f, 0.0f, 0.0f, 0.0f));

        PartDefinition a3 = a2.addOrReplaceChild("a3",
                CubeListBuilder.create()
                        .texOffs(41, 8).addBox(-1.0f, -0.85f, 0.0f, 2.0f, 1.6f, 1.6f, CubeDeformation.NONE)
                        .texOffs(21, 18).addBox(-1.1f, 0.42f, 0.1f, 2.2f, 0.45f, 1.4f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.05f, 1.6f, -0.34f, 0.0f, 0.0f));
        a3.addOrReplaceChild("nageoire_2",
                CubeListBuilder.create().texOffs(12, 22).addBox(-0.9f, 0.0f, -0.15f, 1.8f, 0.7f, 0.3f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.9f, 0.8f, 0.0f, 0.0f, 0.0f));

        // Widths taper from segment to segment (2.4, 2.2, 2.0, 1.7, 1.4, then 1.0), narrowing the
        // tail toward the fan.
        PartDefinition a4 = a3.addOrReplaceChild("a4",
                CubeListBuilder.create()
                        .texOffs(0, 14).addBox(-0.85f, -0.75f, 0.0f, 1.7f, 1.4f, 1.5f, CubeDeformation.NONE)
                        .texOffs(30, 18).addBox(-0.95f, 0.36f, 0.1f, 1.9f, 0.4f, 1.3f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.05f, 1.5f, -0.36f, 0.0f, 0.0f));

        // From a5 on, each segment is a single box with no underside plate.
        PartDefinition a5 = a4.addOrReplaceChild("a5",
                CubeListBuilder.create().texOffs(24, 14).addBox(-0.7f, -0.62f, 0.0f, 1.4f, 1.2f, 1.4f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.05f, 1.4f, -0.36f, 0.0f, 0.0f));

        // The six segment pitches add to -0.22 - 0.30 - 0.34 - 0.36 - 0.36 - 0.30 = -1.88 radians.
        // With corps at +0.06 and the fan at +0.25, the fan sits at about -1.57, close to a
        // quarter turn from the body's axis.
        PartDefinition a6 = a5.addOrReplaceChild("a6",
                CubeListBuilder.create().texOffs(31, 14).addBox(-0.5f, -0.5f, 0.0f, 1.0f, 0.95f, 1.6f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.05f, 1.3f, -0.3f, 0.0f, 0.0f));

        // Eventail caudal : telson et uropodes.
        PartDefinition eventail = a6.addOrReplaceChild("eventail",
                CubeListBuilder.create().texOffs(38, 14).addBox(-0.3f, -0.2f, 0.0f, 0.6f, 0.35f, 2.2f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.0f, 1.5f, 0.25f, 0.0f, 0.0f));
        // The left uropod's box grows toward positive x from the pivot, and a 0.35 yaw angles it
        // off the telson; uropode_d mirrors it with a box toward negative x and a yaw of -0.35.
        eventail.addOrReplaceChild("uropode_g",
                CubeListBuilder.create().texOffs(8, 14).addBox(0.0f, -0.08f, 0.0f, 1.3f, 0.16f, 2.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.25f, 0.0f, 0.1f, 0.0f, 0.35f, 0.0f));
        eventail.addOrReplaceChild("uropode_d",
                CubeListBuilder.create().texOffs(16, 14).addBox(-1.3f, -0.08f, 0.0f, 1.3f, 0.16f, 2.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.25f, 0.0f, 0.1f, 0.0f, -0.35f, 0.0f));

        // Texture offsets are read against this 64 by 64 size, so a texture of any other size
        // would put every box's UVs in the wrong place.
        return LayerDefinition.create(maille, 64, 64);
    }
}
