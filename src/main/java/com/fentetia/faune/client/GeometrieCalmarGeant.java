/*
 * Builds the part tree and box geometry of a layered model on a 256×256 texture and returns it as
 * a LayerDefinition. Each addOrReplaceChild returns the new PartDefinition, which then becomes the
 * parent of the next pieces. So every pose is relative to its parent's pivot, and a parent must
 * exist before its children. mantle_base is the hub: a tapering body runs toward -z through
 * mantle_mid and mantle_tip, with three-panel fins. head_section runs toward +z and carries eyes,
 * siphon, beak, eight three-segment arms and two tentacles ending in clubs. Only locals hold
 * state, so each call yields a new, independent mesh.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class GeometrieCalmarGeant {
    /**
     * The private constructor leaves the static creer as the only way in; no instance is needed.
     */
    private GeometrieCalmarGeant() {}

    public static LayerDefinition creer() {
        MeshDefinition maille = new MeshDefinition();
        PartDefinition racine = maille.getRoot();

        // mantle_base pivots 8 units along y from the root, and every other part hangs off it, so
        // this offset moves the whole model. texOffs gives the corner texel of each box's
        // unwrapped skin, which takes 2(w+d) by d+h texels. For example, the first box,
        // 17.2×14.8×18, covers about 70.4×32.8 from (0,0), which is why its neighbours start at
        // u=72 and v=34.
        PartDefinition mantle_base = racine.addOrReplaceChild("mantle_base", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-8.6F, -7.6F, -20.0F, 17.2F, 14.8F, 18.0F)
                .texOffs(129, 41).addBox(-6.8F, -9.2F, -16.0F, 13.6F, 3.0F, 12.0F)
                .texOffs(72, 24).addBox(-7.0F, 5.2F, -16.0F, 14.0F, 3.2F, 13.0F)
                .texOffs(72, 0).addBox(-9.0F, -6.2F, -6.0F, 18.0F, 12.2F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 8.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The collar pivots 2 toward +z and 0.2 along y from the base pivot, so its boxes reach z
        // 1 to 9.6 in the base frame. That overlaps the rear of head_section, which covers 2.5 to
        // 19, so the two volumes meet without a gap.
        mantle_base.addOrReplaceChild("mantle_collar", CubeListBuilder.create()
                .texOffs(175, 21).addBox(-9.8F, -6.6F, -1.0F, 19.6F, 12.8F, 6.2F)
                .texOffs(182, 41).addBox(-7.6F, -5.2F, 3.0F, 15.2F, 10.4F, 4.6F),
                PartPose.offsetAndRotation(0.0F, 0.2F, 2.0F, 0.0F, 0.0F, 0.0F));

        // Each of the four boxes overlaps the next by 2 units of z (for example -8..2 and
        // -15..-6), so the stepped taper has no holes. Widths shrink 12.4, 10, 7.6, 5.6, and the
        // deepest box ends at z -28, which is -44 in the base frame.
        PartDefinition mantle_mid = mantle_base.addOrReplaceChild("mantle_mid", CubeListBuilder.create()
                .texOffs(129, 0).addBox(-6.2F, -5.4F, -8.0F, 12.4F, 10.4F, 10.0F)
                .texOffs(129, 22).addBox(-5.0F, -4.4F, -15.0F, 10.0F, 8.4F, 9.0F)
                .texOffs(221, 0).addBox(-3.8F, -3.4F, -22.0F, 7.6F, 6.4F, 9.0F)
                .texOffs(94, 42).addBox(-2.8F, -2.5F, -28.0F, 5.6F, 4.7F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 0.3F, -16.0F, 0.0F, 0.0F, 0.0F));

        // The tip's pivot lies 26 further toward -z, at -42 from the base, and its narrowest box
        // ends near -69. Its first box covers -34..-24 in mid's frame, overlapping mid's last box
        // (-28..-20) between -28 and -24.
        PartDefinition mantle_tip = mantle_mid.addOrReplaceChild("mantle_tip", CubeListBuilder.create()
                .texOffs(223, 41).addBox(-2.2F, -1.9F, -8.0F, 4.4F, 3.6F, 10.0F)
                .texOffs(0, 52).addBox(-1.6F, -1.4F, -15.0F, 3.2F, 2.6F, 9.0F)
                .texOffs(223, 56).addBox(-1.15F, -1.0F, -21.0F, 2.3F, 1.9F, 8.0F)
                .texOffs(72, 57).addBox(-0.7F, -0.6F, -27.0F, 1.4F, 1.15F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 0.15F, -26.0F, 0.0F, 0.0F, 0.0F));
        // The fins mirror each other: every x value on the right is the left's value with its sign
        // flipped, boxes included (left -6.5..-0.2, right 0.2..6.5). A change on one side must be
        // mirrored by hand on the other. Each fin is a chain of three panels, so rotating fin_left
        // also carries fin_left_b and fin_left_c.
        PartDefinition fin_left = mantle_tip.addOrReplaceChild("fin_left", CubeListBuilder.create()
                .texOffs(189, 57).addBox(-6.5F, -0.5F, -1.0F, 6.3F, 1.0F, 7.0F), PartPose.offsetAndRotation(-1.4F, 0.1F, -10.0F, 0.0F, 0.0F, 0.0F));
        // In fin_left's frame this panel covers x -11.0 to -4.8 and z 3.5 to 11.5. It overlaps the
        // first panel where x is -6.5 to -4.8 and z is 3.5 to 6, so the fin widens and trails back
        // toward +z.
        PartDefinition fin_left_b = fin_left.addOrReplaceChild("fin_left_b", CubeListBuilder.create()
                .texOffs(129, 57).addBox(-5.4F, -0.42F, -1.3F, 6.2F, 0.84F, 8.0F), PartPose.offset(-5.6F, 0.0F, 4.8F));
        fin_left_b.addOrReplaceChild("fin_left_c", CubeListBuilder.create()
                .texOffs(0, 65).addBox(-1.7F, -0.36F, -1.0F, 4.6F, 0.72F, 6.5F), PartPose.offset(-0.9F, 0.0F, 5.7F));
        PartDefinition fin_right = mantle_tip.addOrReplaceChild("fin_right", CubeListBuilder.create()
                .texOffs(37, 64).addBox(0.2F, -0.5F, -1.0F, 6.3F, 1.0F, 7.0F), PartPose.offsetAndRotation(1.4F, 0.1F, -10.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition fin_right_b = fin_right.addOrReplaceChild("fin_right_b", CubeListBuilder.create()
                .texOffs(159, 57).addBox(-0.8F, -0.42F, -1.3F, 6.2F, 0.84F, 8.0F), PartPose.offset(5.6F, 0.0F, 4.8F));
        fin_right_b.addOrReplaceChild("fin_right_c", CubeListBuilder.create()
                .texOffs(189, 66).addBox(-2.9F, -0.36F, -1.0F, 4.6F, 0.72F, 6.5F), PartPose.offset(0.9F, 0.0F, 5.7F));

        // The four head boxes narrow from 14.8 to 8.8 wide as z grows to 15.5. Eyes, siphon, beak,
        // arms and tentacles are all children here, so rotating head_section moves them together
        // but leaves the mantle and fins in place.
        PartDefinition head_section = mantle_base.addOrReplaceChild("head_section", CubeListBuilder.create()
                .texOffs(175, 0).addBox(-7.4F, -6.4F, -1.0F, 14.8F, 12.4F, 7.5F)
                .texOffs(0, 34).addBox(-6.2F, -5.6F, 4.5F, 12.4F, 10.8F, 5.5F)
                .texOffs(37, 34).addBox(-5.2F, -4.6F, 8.0F, 10.4F, 9.2F, 5.0F)
                .texOffs(37, 50).addBox(-4.4F, -3.6F, 11.0F, 8.8F, 7.6F, 4.5F),
                PartPose.offsetAndRotation(0.0F, -0.3F, 3.5F, 0.0F, 0.0F, 0.0F));

        // The eye pivots sit at ±8.2 with boxes offset so each eye spans 7.8 to 11.8 from the
        // centre line. That puts it 0.4 outside the 7.4 half-width of the widest head box.
        head_section.addOrReplaceChild("giant_eye_left", CubeListBuilder.create()
                .texOffs(228, 21).addBox(-3.6F, -3.5F, -3.2F, 4.0F, 7.0F, 6.4F), PartPose.offsetAndRotation(-8.2F, -1.4F, 6.0F, 0.0F, 0.0F, 0.0F));
        head_section.addOrReplaceChild("giant_eye_right", CubeListBuilder.create()
                .texOffs(72, 42).addBox(-0.4F, -3.5F, -3.2F, 4.0F, 7.0F, 6.4F), PartPose.offsetAndRotation(8.2F, -1.4F, 6.0F, 0.0F, 0.0F, 0.0F));

        // xRot 0.45 radians (about 25.8°) tilts the whole siphon, wider collar box included. With
        // the usual right-hand rotation, the point at local z 7.5 moves about 3.3 units toward -y
        // and ends near z 6.75.
        head_section.addOrReplaceChild("propulsion_siphon", CubeListBuilder.create()
                .texOffs(94, 56).addBox(-1.7F, -1.3F, -1.0F, 3.4F, 2.6F, 8.5F)
                .texOffs(223, 67).addBox(-2.15F, -1.55F, 5.2F, 4.3F, 3.1F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 5.4F, 4.5F, 0.45F, 0.0F, 0.0F));
        // The upper beak spans y -1.5 to 0.5 in the head frame and the lower beak 1.4 to 3.15.
        // They are separate parts with their own pivots, so each can be rotated without moving the
        // other.
        head_section.addOrReplaceChild("upper_beak", CubeListBuilder.create()
                .texOffs(239, 67).addBox(-1.5F, -1.7F, -1.0F, 3.0F, 2.0F, 4.4F), PartPose.offsetAndRotation(0.0F, 0.2F, 14.5F, 0.0F, 0.0F, 0.0F));
        head_section.addOrReplaceChild("lower_beak", CubeListBuilder.create()
                .texOffs(229, 75).addBox(-1.35F, -0.2F, -1.0F, 2.7F, 1.75F, 4.1F), PartPose.offsetAndRotation(0.0F, 1.6F, 14.8F, 0.0F, 0.0F, 0.0F));

        // Each arm starts with an empty pivot part that only carries a yaw of -1.5708 (about
        // -π/2). This turns local +x onto the head's +z and local +z onto the head's -x, so
        // segments built along +x reach forward past the beak. Because the base sits at
        // PartPose.ZERO under that pivot, posing arm_1_base bends the arm without undoing the yaw.
        // The eight pivots lie on a rough ring around the centre line at z 12.5; arm_1 is at
        // sqrt(3.94²+4.89²) ≈ 6.28.
        PartDefinition arm_1 = head_section.addOrReplaceChild("arm_1", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-3.94F, -4.89F, 12.5F, 0.0F, -1.5708F, 0.0F));
        PartDefinition arm_1_base = arm_1.addOrReplaceChild("arm_1_base", CubeListBuilder.create()
                .texOffs(129, 67).addBox(-1.0F, -1.55F, -1.65F, 21.0F, 3.1F, 3.3F), PartPose.ZERO);
        // Segments chain end to end. The base box runs x -1 to 20 and the mid pivot is at 20, so
        // the mid box (-1 to 18) reaches one unit back inside the base. The joint offset also
        // pushes the arm outward by about a quarter of its pivot position: local z +0.99 maps to
        // -0.99 in head x and y is -1.26, about 0.25 times arm_1's -3.94 and -4.89.
        PartDefinition arm_1_mid = arm_1_base.addOrReplaceChild("arm_1_mid", CubeListBuilder.create()
                .texOffs(145, 97).addBox(-1.0F, -1.18F, -1.25F, 19.0F, 2.35F, 2.5F), PartPose.offsetAndRotation(20.0F, -1.26F, 0.99F, 0.0F, 0.0F, 0.0F));
        // The tip joint again starts at the parent box's end (18) and adds a further outward step
        // of about 0.23 of the pivot position (0.92 and 1.18 here), so the spread grows along the
        // arm.
        arm_1_mid.addOrReplaceChild("arm_1_tip", CubeListBuilder.create()
                .texOffs(87, 88).addBox(-1.0F, -0.68F, -0.72F, 17.5F, 1.35F, 1.45F), PartPose.offsetAndRotation(18.0F, -1.18F, 0.92F, 0.0F, 0.0F, 0.0F));

        // arm_2 mirrors arm_1: its pivot x and its mid and tip z offsets change sign, because
        // after the yaw local z maps onto head -x. The remaining arms follow the same left/right
        // pairing.
        PartDefinition arm_2 = head_section.addOrReplaceChild("arm_2", CubeListBuilder.create(),
                PartPose.offsetAndRotation(3.94F, -4.89F, 12.5F, 0.0F, -1.5708F, 0.0F));
        PartDefinition arm_2_base = arm_2.addOrReplaceChild("arm_2_base", CubeListBuilder.create()
                .texOffs(37, 73).addBox(-1.0F, -1.55F, -1.65F, 21.0F, 3.1F, 3.3F), PartPose.ZERO);
        PartDefinition arm_2_mid = arm_2_base.addOrReplaceChild("arm_2_mid", CubeListBuilder.create()
                .texOffs(189, 97).addBox(-1.0F, -1.18F, -1.25F, 19.0F, 2.35F, 2.5F), PartPose.offsetAndRotation(20.0F, -1.26F, -0.99F, 0.0F, 0.0F, 0.0F));
        arm_2_mid.addOrReplaceChild("arm_2_tip", CubeListBuilder.create()
                .texOffs(87, 92).addBox(-1.0F, -0.68F, -0.72F, 17.5F, 1.35F, 1.45F), PartPose.offsetAndRotation(18.0F, -1.18F, -0.92F, 0.0F, 0.0F, 0.0F));

        // arm_3 and arm_4 sit wider (x ±6.26) and nearer the centre in y (-1.29). So their joint
        // offsets are mostly in local z (±1.57) and only -0.33 in y, keeping the same quarter
        // ratio.
        PartDefinition arm_3 = head_section.addOrReplaceChild("arm_3", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-6.26F, -1.29F, 12.5F, 0.0F, -1.5708F, 0.0F));
        PartDefinition arm_3_base = arm_3.addOrReplaceChild("arm_3_base", CubeListBuilder.create()
                .texOffs(129, 75).addBox(-1.0F, -1.55F, -1.65F, 21.0F, 3.1F, 3.3F), PartPose.ZERO);
        PartDefinition arm_3_mid = arm_3_base.addOrReplaceChild("arm_3_mid", CubeListBuilder.create()
                .texOffs(37, 103).addBox(-1.0F, -1.18F, -1.25F, 19.0F, 2.35F, 2.5F), PartPose.offsetAndRotation(20.0F, -0.33F, 1.57F, 0.0F, 0.0F, 0.0F));
        arm_3_mid.addOrReplaceChild("arm_3_tip", CubeListBuilder.create()
                .texOffs(213, 103).addBox(-1.0F, -0.68F, -0.72F, 17.5F, 1.35F, 1.45F), PartPose.offsetAndRotation(18.0F, -0.31F, 1.47F, 0.0F, 0.0F, 0.0F));

        PartDefinition arm_4 = head_section.addOrReplaceChild("arm_4", CubeListBuilder.create(),
                PartPose.offsetAndRotation(6.26F, -1.29F, 12.5F, 0.0F, -1.5708F, 0.0F));
        PartDefinition arm_4_base = arm_4.addOrReplaceChild("arm_4_base", CubeListBuilder.create()
                .texOffs(179, 75).addBox(-1.0F, -1.55F, -1.65F, 21.0F, 3.1F, 3.3F), PartPose.ZERO);
        PartDefinition arm_4_mid = arm_4_base.addOrReplaceChild("arm_4_mid", CubeListBuilder.create()
                .texOffs(81, 103).addBox(-1.0F, -1.18F, -1.25F, 19.0F, 2.35F, 2.5F), PartPose.offsetAndRotation(20.0F, -0.33F, -1.57F, 0.0F, 0.0F, 0.0F));
        arm_4_mid.addOrReplaceChild("arm_4_tip", CubeListBuilder.create()
                .texOffs(37, 115).addBox(-1.0F, -0.68F, -0.72F, 17.5F, 1.35F, 1.45F), PartPose.offsetAndRotation(18.0F, -0.31F, -1.47F, 0.0F, 0.0F, 0.0F));

        PartDefinition arm_5 = head_section.addOrReplaceChild("arm_5", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-5.93F, 2.32F, 12.5F, 0.0F, -1.5708F, 0.0F));
        PartDefinition arm_5_base = arm_5.addOrReplaceChild("arm_5_base", CubeListBuilder.create()
                .texOffs(37, 81).addBox(-1.0F, -1.55F, -1.65F, 21.0F, 3.1F, 3.3F), PartPose.ZERO);
        PartDefinition arm_5_mid = arm_5_base.addOrReplaceChild("arm_5_mid", CubeListBuilder.create()
                .texOffs(125, 103).addBox(-1.0F, -1.18F, -1.25F, 19.0F, 2.35F, 2.5F), PartPose.offsetAndRotation(20.0F, 0.6F, 1.48F, 0.0F, 0.0F, 0.0F));
        arm_5_mid.addOrReplaceChild("arm_5_tip", CubeListBuilder.create()
                .texOffs(76, 115).addBox(-1.0F, -0.68F, -0.72F, 17.5F, 1.35F, 1.45F), PartPose.offsetAndRotation(18.0F, 0.56F, 1.39F, 0.0F, 0.0F, 0.0F));

        PartDefinition arm_6 = head_section.addOrReplaceChild("arm_6", CubeListBuilder.create(),
                PartPose.offsetAndRotation(5.93F, 2.32F, 12.5F, 0.0F, -1.5708F, 0.0F));
        PartDefinition arm_6_base = arm_6.addOrReplaceChild("arm_6_base", CubeListBuilder.create()
                .texOffs(129, 83).addBox(-1.0F, -1.55F, -1.65F, 21.0F, 3.1F, 3.3F), PartPose.ZERO);
        PartDefinition arm_6_mid = arm_6_base.addOrReplaceChild("arm_6_mid", CubeListBuilder.create()
                .texOffs(169, 103).addBox(-1.0F, -1.18F, -1.25F, 19.0F, 2.35F, 2.5F), PartPose.offsetAndRotation(20.0F, 0.6F, -1.48F, 0.0F, 0.0F, 0.0F));
        arm_6_mid.addOrReplaceChild("arm_6_tip", CubeListBuilder.create()
                .texOffs(125, 118).addBox(-1.0F, -0.68F, -0.72F, 17.5F, 1.35F, 1.45F), PartPose.offsetAndRotation(18.0F, 0.56F, -1.39F, 0.0F, 0.0F, 0.0F));

        // arm_7 and arm_8 sit furthest along +y (5.26), so their joint offsets are mainly in y
        // (+1.36) with a smaller local z step (±0.85).
        PartDefinition arm_7 = head_section.addOrReplaceChild("arm_7", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-3.39F, 5.26F, 12.5F, 0.0F, -1.5708F, 0.0F));
        PartDefinition arm_7_base = arm_7.addOrReplaceChild("arm_7_base", CubeListBuilder.create()
                .texOffs(179, 83).addBox(-1.0F, -1.55F, -1.65F, 21.0F, 3.1F, 3.3F), PartPose.ZERO);
        PartDefinition arm_7_mid = arm_7_base.addOrReplaceChild("arm_7_mid", CubeListBuilder.create()
                .texOffs(37, 109).addBox(-1.0F, -1.18F, -1.25F, 19.0F, 2.35F, 2.5F), PartPose.offsetAndRotation(20.0F, 1.36F, 0.85F, 0.0F, 0.0F, 0.0F));
        arm_7_mid.addOrReplaceChild("arm_7_tip", CubeListBuilder.create()
                .texOffs(164, 118).addBox(-1.0F, -0.68F, -0.72F, 17.5F, 1.35F, 1.45F), PartPose.offsetAndRotation(18.0F, 1.27F, 0.79F, 0.0F, 0.0F, 0.0F));

        PartDefinition arm_8 = head_section.addOrReplaceChild("arm_8", CubeListBuilder.create(),
                PartPose.offsetAndRotation(3.39F, 5.26F, 12.5F, 0.0F, -1.5708F, 0.0F));
        PartDefinition arm_8_base = arm_8.addOrReplaceChild("arm_8_base", CubeListBuilder.create()
                .texOffs(37, 89).addBox(-1.0F, -1.55F, -1.65F, 21.0F, 3.1F, 3.3F), PartPose.ZERO);
        PartDefinition arm_8_mid = arm_8_base.addOrReplaceChild("arm_8_mid", CubeListBuilder.create()
                .texOffs(81, 109).addBox(-1.0F, -1.18F, -1.25F, 19.0F, 2.35F, 2.5F), PartPose.offsetAndRotation(20.0F, 1.36F, -0.85F, 0.0F, 0.0F, 0.0F));
        arm_8_mid.addOrReplaceChild("arm_8_tip", CubeListBuilder.create()
                .texOffs(203, 118).addBox(-1.0F, -0.68F, -0.72F, 17.5F, 1.35F, 1.45F), PartPose.offsetAndRotation(18.0F, 1.27F, -0.79F, 0.0F, 0.0F, 0.0F));

        // The tentacles pivot at x ±4.6, y 2.4, about 5.2 from the centre line, inside the ring of
        // arms and half a unit behind them at z 12. They share the arms' -π/2 yaw but join their
        // segments with plain x offsets, so they run straight unless posed.
        PartDefinition tentacle_left = head_section.addOrReplaceChild("tentacle_left", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-4.6F, 2.4F, 12.0F, 0.0F, -1.5708F, 0.0F));
        // Pieces chain at offsets 23, 23, 21 and 21, each equal to the parent box's end, so every
        // child box starts one unit inside its parent. Unposed, the club's last box ends at
        // 23+23+21+21+16.5 = 104.5 units along local x.
        PartDefinition tentacle_left_1 = tentacle_left.addOrReplaceChild("tent_1", CubeListBuilder.create()
                .texOffs(129, 91).addBox(-1.0F, -1.18F, -1.25F, 24.0F, 2.35F, 2.5F), PartPose.ZERO);
        PartDefinition tentacle_left_2 = tentacle_left_1.addOrReplaceChild("tent_2", CubeListBuilder.create()
                .texOffs(183, 91).addBox(-1.0F, -1.02F, -1.07F, 24.0F, 2.05F, 2.15F), PartPose.offset(23.0F, 0.0F, 0.0F));
        PartDefinition tentacle_left_3 = tentacle_left_2.addOrReplaceChild("tent_3", CubeListBuilder.create()
                .texOffs(125, 109).addBox(-1.0F, -0.88F, -0.93F, 22.0F, 1.75F, 1.85F), PartPose.offset(23.0F, 0.0F, 0.0F));
        PartDefinition tentacle_left_4 = tentacle_left_3.addOrReplaceChild("tent_4", CubeListBuilder.create()
                .texOffs(125, 114).addBox(-1.0F, -0.72F, -0.78F, 22.0F, 1.45F, 1.55F), PartPose.offset(21.0F, 0.0F, 0.0F));
        // All three club boxes live in one part and move as a rigid piece. There is a 5.4-wide
        // blade from x -1 to 11, a thinner plate partly below it, and a narrow end from 10 to 16.5
        // that overlaps the blade between 10 and 11.
        tentacle_left_4.addOrReplaceChild("tentacle_club", CubeListBuilder.create()
                .texOffs(87, 73).addBox(-1.0F, -0.7F, -2.7F, 12.0F, 1.25F, 5.4F)
                .texOffs(87, 81).addBox(0.5F, 0.35F, -2.15F, 10.0F, 0.8F, 4.3F)
                .texOffs(228, 36).addBox(10.0F, -0.45F, -1.15F, 6.5F, 0.85F, 2.3F),
                PartPose.offset(21.0F, 0.0F, 0.0F));

        // The right side reuses the names tent_1 to tent_4 and tentacle_club. addOrReplaceChild
        // only matches names among one parent's children, so this adds new parts, but any lookup
        // by name must go through tentacle_left or tentacle_right to tell them apart. A repeated
        // name under the same parent would replace the earlier part.
        PartDefinition tentacle_right = head_section.addOrReplaceChild("tentacle_right", CubeListBuilder.create(),
                PartPose.offsetAndRotation(4.6F, 2.4F, 12.0F, 0.0F, -1.5708F, 0.0F));
        PartDefinition tentacle_right_1 = tentacle_right.addOrReplaceChild("tent_1", CubeListBuilder.create()
                .texOffs(37, 97).addBox(-1.0F, -1.18F, -1.25F, 24.0F, 2.35F, 2.5F), PartPose.ZERO);
        PartDefinition tentacle_right_2 = tentacle_right_1.addOrReplaceChild("tent_2", CubeListBuilder.create()
                .texOffs(91, 97).addBox(-1.0F, -1.02F, -1.07F, 24.0F, 2.05F, 2.15F), PartPose.offset(23.0F, 0.0F, 0.0F));
        PartDefinition tentacle_right_3 = tentacle_right_2.addOrReplaceChild("tent_3", CubeListBuilder.create()
                .texOffs(174, 109).addBox(-1.0F, -0.88F, -0.93F, 22.0F, 1.75F, 1.85F), PartPose.offset(23.0F, 0.0F, 0.0F));
        PartDefinition tentacle_right_4 = tentacle_right_3.addOrReplaceChild("tent_4", CubeListBuilder.create()
                .texOffs(174, 114).addBox(-1.0F, -0.72F, -0.78F, 22.0F, 1.45F, 1.55F), PartPose.offset(21.0F, 0.0F, 0.0F));
        tentacle_right_4.addOrReplaceChild("tentacle_club", CubeListBuilder.create()
                .texOffs(0, 74).addBox(-1.0F, -0.7F, -2.7F, 12.0F, 1.25F, 5.4F)
                .texOffs(0, 82).addBox(0.5F, 0.35F, -2.15F, 10.0F, 0.8F, 4.3F)
                .texOffs(72, 68).addBox(10.0F, -0.45F, -1.15F, 6.5F, 0.85F, 2.3F),
                PartPose.offset(21.0F, 0.0F, 0.0F));

        // 256×256 is the texture size every texOffs is measured against, and each unwrapped box
        // must fit inside it. Some sit close to the edge: the box at (221, 0), 7.6×6.4×9, reaches
        // u = 221 + 2(7.6+9) = 254.2.
        return LayerDefinition.create(maille, 256, 256);
    }
}
