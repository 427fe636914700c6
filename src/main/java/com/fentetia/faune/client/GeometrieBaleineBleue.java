/*
 * Builds the part tree of a blue whale entity model and wraps it as a layer with a 512×512
 * texture; the static creer holds no state and returns a new tree on each call. Each part is a
 * list of axis-aligned boxes, given as minimum corner plus size in that part's own frame, and
 * rotation comes only from the part poses. A child's pose is read in its parent's frame, so
 * turning torso_mid also carries every tail stock, the dorsal fin and the flukes. Parts are
 * created parent first, because each child is attached through the PartDefinition its parent
 * returned.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Blue whale geometry.
 *
 * <p>Part hierarchy: torso_front carries the head (with lower_jaw and its
 * throat_pouch), the ventral pleats, torso_mid and both pectoral fins.
 * torso_mid carries the three tail stock sections, ending in the flukes;
 * the dorsal fin hangs off tail_stock_1. Each pectoral fin is a chain of
 * three segments (base, mid, tip).
 *
 * <p>Everything is a {@link CubeDeformation#NONE} cube; the body is built from
 * tapered rings of stacked slices. Texture size is 512×512.
 */
public final class GeometrieBaleineBleue {

    /**
     * Private so no instance can be made outside the class; the class keeps no fields, and all
     * geometry comes from the static creer.
     */
    private GeometrieBaleineBleue() {
    }

    /**
     * Nothing is cached, so every caller gets its own mesh. Along the body, each child's pivot
     * sits at or just inside the far end of its parent's last ring: torso_mid at Z 25, where
     * torso_front's ring 7 ends (18 + 7); tail_stock_1 at 33, where M4 ends (32 + 1); tail_stock_2
     * at 23 (18 + 5); tail_stock_3 at 16 (15 + 1); flukes at 14, one short of 10 + 5. Each child's
     * first ring starts at a negative local Z, so neighbours overlap. For example, torso_mid's M0
     * reaches back to local -3, which is Z 22 in torso_front's frame.
     */
    public static LayerDefinition creer() {
        // The mesh owns the whole part tree built below and is passed to LayerDefinition.create at
        // the end, so every addOrReplaceChild made before that call ends up in the returned layer.
        // Because addOrReplaceChild is used throughout, reusing a part name under the same parent
        // would replace the earlier part rather than add a second one. Every name used under each
        // parent here is distinct.
        MeshDefinition maille = new MeshDefinition();
        // The root carries no boxes of its own, and torso_front is its only child, placed at Y
        // 7.5. Every other part therefore descends from torso_front and moves with it. The head's
        // pivot Z of -31 equals the front face of torso_front's first ring, so head-local Z 0
        // meets the torso. The ventral pleats pivot at (0, 9, -29): their first section starts at
        // local -2, which is Z -31 in torso_front's frame, and the last ends at 47 + 7 = 54, which
        // is Z 25. The pleats therefore span exactly the torso's length. throat_pouch takes an
        // all-zero pose, so its boxes are written directly in lower_jaw coordinates.
        PartDefinition root = maille.getRoot();

        // ═════════════════════════════════════════════════════════════════════
        // TORSO FRONT — 8 tapered rings of 4 slices, each ring 7 deep,
        // from Z -31 to Z +25. Origin (0, 7.5, 0).
        // Children: head, ventral pleats, torso mid and both pectorals.
        // ═════════════════════════════════════════════════════════════════════
        PartDefinition torso_avant = root.addOrReplaceChild(
                "torso_front",
                CubeListBuilder.create()
                        // 0: Z -31 → -24
                        .texOffs(348, 24).addBox(-17.56F, -4.82F, -31.00F, 35.11F, 12.92F, 7.00F, CubeDeformation.NONE)
                        .texOffs(237, 166).addBox(-15.10F, -8.50F, -31.00F, 30.20F, 3.90F, 7.00F, CubeDeformation.NONE)
                        .texOffs(328, 202).addBox(-10.88F, -10.68F, -31.00F, 21.77F, 2.41F, 7.00F, CubeDeformation.NONE)
                        .texOffs(40, 256).addBox(-5.97F, -11.48F, -31.00F, 11.94F, 1.03F, 7.00F, CubeDeformation.NONE)
                        // 1: Z -24 → -17
                        .texOffs(176, 24).addBox(-17.99F, -5.34F, -24.00F, 35.97F, 13.61F, 7.00F, CubeDeformation.NONE)
                        .texOffs(0, 127).addBox(-15.47F, -9.42F, -24.00F, 30.94F, 4.33F, 7.00F, CubeDeformation.NONE)
                        .texOffs(268, 202).addBox(-11.15F, -11.83F, -24.00F, 22.30F, 2.67F, 7.00F, CubeDeformation.NONE)
                        .texOffs(300, 246).addBox(-6.12F, -12.73F, -24.00F, 12.23F, 1.15F, 7.00F, CubeDeformation.NONE)
                        // 2: Z -17 → -10
                        .texOffs(89, 0).addBox(-18.29F, -5.82F, -17.00F, 36.57F, 14.23F, 7.00F, CubeDeformation.NONE)
                        .texOffs(366, 113).addBox(-15.73F, -10.25F, -17.00F, 31.45F, 4.71F, 7.00F, CubeDeformation.NONE)
                        .texOffs(207, 202).addBox(-11.34F, -12.88F, -17.00F, 22.67F, 2.91F, 7.00F, CubeDeformation.NONE)
                        .texOffs(340, 246).addBox(-6.22F, -13.85F, -17.00F, 12.43F, 1.25F, 7.00F, CubeDeformation.NONE)
                        // 3: Z -10 → -3
                        .texOffs(178, 0).addBox(-18.40F, -6.07F, -10.00F, 36.80F, 14.57F, 7.00F, CubeDeformation.NONE)
                        .texOffs(287, 113).addBox(-15.82F, -10.69F, -10.00F, 31.65F, 4.91F, 7.00F, CubeDeformation.NONE)
                        .texOffs(0, 178).addBox(-11.41F, -13.44F, -10.00F, 22.82F, 3.03F, 7.00F, CubeDeformation.NONE)
                        .texOffs(177, 246).addBox(-6.26F, -14.45F, -10.00F, 12.51F, 1.30F, 7.00F, CubeDeformation.NONE)
                        // 4: Z -3 → +4
                        .texOffs(267, 0).addBox(-18.50F, -6.30F, -3.00F, 36.99F, 14.88F, 7.00F, CubeDeformation.NONE)
                        .texOffs(170, 85).addBox(-15.91F, -11.11F, -3.00F, 31.81F, 5.10F, 7.00F, CubeDeformation.NONE)
                        .texOffs(61, 178).addBox(-11.47F, -13.96F, -3.00F, 22.93F, 3.15F, 7.00F, CubeDeformation.NONE)
                        .texOffs(218, 246).addBox(-6.29F, -15.01F, -3.00F, 12.58F, 1.35F, 7.00F, CubeDeformation.NONE)
                        // 5: Z +4 → +11
                        .texOffs(356, 0).addBox(-18.40F, -6.38F, 4.00F, 36.80F, 14.89F, 7.00F, CubeDeformation.NONE)
                        .texOffs(249, 85).addBox(-15.82F, -11.25F, 4.00F, 31.65F, 5.17F, 7.00F, CubeDeformation.NONE)
                        .texOffs(122, 178).addBox(-11.41F, -14.14F, 4.00F, 22.82F, 3.19F, 7.00F, CubeDeformation.NONE)
                        .texOffs(259, 246).addBox(-6.26F, -15.20F, 4.00F, 12.51F, 1.37F, 7.00F, CubeDeformation.NONE)
                        // 6: Z +11 → +18
                        .texOffs(0, 24).addBox(-18.30F, -6.46F, 11.00F, 36.61F, 14.89F, 7.00F, CubeDeformation.NONE)
                        .texOffs(407, 85).addBox(-15.74F, -11.39F, 11.00F, 31.48F, 5.23F, 7.00F, CubeDeformation.NONE)
                        .texOffs(183, 178).addBox(-11.35F, -14.31F, 11.00F, 22.70F, 3.23F, 7.00F, CubeDeformation.NONE)
                        .texOffs(380, 246).addBox(-6.22F, -15.39F, 11.00F, 12.45F, 1.39F, 7.00F, CubeDeformation.NONE)
                        // 7: Z +18 → +25
                        .texOffs(89, 24).addBox(-17.96F, -6.41F, 18.00F, 35.93F, 14.66F, 7.00F, CubeDeformation.NONE)
                        .texOffs(0, 99).addBox(-15.45F, -11.30F, 18.00F, 30.90F, 5.19F, 7.00F, CubeDeformation.NONE)
                        .texOffs(244, 178).addBox(-11.14F, -14.20F, 18.00F, 22.27F, 3.21F, 7.00F, CubeDeformation.NONE)
                        .texOffs(420, 246).addBox(-6.11F, -15.27F, 18.00F, 12.21F, 1.37F, 7.00F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0F, 7.5F, 0F, 0F, 0F, 0F));

        // ═════════════════════════════════════════════════════════════════════
        // HEAD — pivot at (0, 0, -31) relative to torso_front. Local coords
        // are relative to that pivot; the snout runs in -Z from -44 to 0 in
        // 9 rings of 3 slices.
        // ═════════════════════════════════════════════════════════════════════
        PartDefinition tete = torso_avant.addOrReplaceChild(
                "head",
                CubeListBuilder.create()
                        // H0 snout tip (Z -44 → -41)
                        .texOffs(249, 308).addBox(-8.00F, -0.12F, -44.00F, 16.00F, 1.37F, 3.00F, CubeDeformation.NONE)
                        .texOffs(150, 315).addBox(-6.56F, -0.81F, -44.00F, 13.12F, 0.73F, 3.00F, CubeDeformation.NONE)
                        .texOffs(268, 315).addBox(-4.16F, -1.20F, -44.00F, 8.32F, 0.44F, 3.00F, CubeDeformation.NONE)
                        // H1 (Z -41 → -38)
                        .texOffs(100, 301).addBox(-10.25F, -0.76F, -41.00F, 20.50F, 2.09F, 3.00F, CubeDeformation.NONE)
                        .texOffs(208, 308).addBox(-8.40F, -1.80F, -41.00F, 16.81F, 1.12F, 3.00F, CubeDeformation.NONE)
                        .texOffs(214, 315).addBox(-5.33F, -2.40F, -41.00F, 10.66F, 0.67F, 3.00F, CubeDeformation.NONE)
                        // H2 (Z -38 → -34)
                        .texOffs(60, 285).addBox(-12.00F, -1.30F, -38.00F, 24.00F, 2.74F, 4.00F, CubeDeformation.NONE)
                        .texOffs(51, 301).addBox(-9.84F, -2.67F, -38.00F, 19.68F, 1.47F, 4.00F, CubeDeformation.NONE)
                        .texOffs(327, 308).addBox(-6.24F, -3.46F, -38.00F, 12.48F, 0.88F, 4.00F, CubeDeformation.NONE)
                        // H3 (Z -34 → -30)
                        .texOffs(54, 266).addBox(-13.10F, -1.89F, -34.00F, 26.20F, 3.45F, 4.00F, CubeDeformation.NONE)
                        .texOffs(407, 293).addBox(-10.74F, -3.61F, -34.00F, 21.48F, 1.85F, 4.00F, CubeDeformation.NONE)
                        .texOffs(241, 301).addBox(-6.81F, -4.60F, -34.00F, 13.62F, 1.11F, 4.00F, CubeDeformation.NONE)
                        // H4 (Z -30 → -25)
                        .texOffs(71, 202).addBox(-14.27F, -2.40F, -30.00F, 28.54F, 4.09F, 5.00F, CubeDeformation.NONE)
                        .texOffs(177, 266).addBox(-11.70F, -4.44F, -30.00F, 23.40F, 2.19F, 5.00F, CubeDeformation.NONE)
                        .texOffs(217, 285).addBox(-7.42F, -5.61F, -30.00F, 14.84F, 1.32F, 5.00F, CubeDeformation.NONE)
                        // H5 (Z -25 → -20)
                        .texOffs(0, 202).addBox(-14.97F, -2.94F, -25.00F, 29.94F, 4.79F, 5.00F, CubeDeformation.NONE)
                        .texOffs(116, 266).addBox(-12.28F, -5.33F, -25.00F, 24.55F, 2.56F, 5.00F, CubeDeformation.NONE)
                        .texOffs(174, 285).addBox(-7.78F, -6.70F, -25.00F, 15.57F, 1.54F, 5.00F, CubeDeformation.NONE)
                        // H6 (Z -20 → -14)
                        .texOffs(77, 127).addBox(-15.70F, -3.47F, -20.00F, 31.40F, 5.51F, 6.00F, CubeDeformation.NONE)
                        .texOffs(301, 235).addBox(-12.87F, -6.23F, -20.00F, 25.75F, 2.95F, 6.00F, CubeDeformation.NONE)
                        .texOffs(343, 266).addBox(-8.16F, -7.80F, -20.00F, 16.33F, 1.77F, 6.00F, CubeDeformation.NONE)
                        // H7 (Z -14 → -8)
                        .texOffs(328, 85).addBox(-16.30F, -4.06F, -14.00F, 32.60F, 6.29F, 6.00F, CubeDeformation.NONE)
                        .texOffs(140, 202).addBox(-13.37F, -7.20F, -14.00F, 26.73F, 3.37F, 6.00F, CubeDeformation.NONE)
                        .texOffs(0, 246).addBox(-8.48F, -9.00F, -14.00F, 16.95F, 2.02F, 6.00F, CubeDeformation.NONE)
                        // H8 (Z -8 → 0)
                        .texOffs(226, 47).addBox(-16.95F, -4.63F, -8.00F, 33.90F, 7.09F, 8.00F, CubeDeformation.NONE)
                        .texOffs(74, 140).addBox(-13.90F, -8.17F, -8.00F, 27.80F, 3.80F, 8.00F, CubeDeformation.NONE)
                        .texOffs(54, 190).addBox(-8.81F, -10.20F, -8.00F, 17.63F, 2.28F, 8.00F, CubeDeformation.NONE)
                        // Ridge along the top of the head (Z -13 → -4)
                        .texOffs(277, 190).addBox(-4.20F, -10.60F, -13.00F, 8.40F, 1.60F, 9.00F, CubeDeformation.NONE)
                        // Brow (Y -11.6 to -10.4)
                        .texOffs(277, 276).addBox(-2.60F, -11.60F, -11.00F, 5.20F, 1.20F, 6.00F, CubeDeformation.NONE)
                        // Pair of small panels on top, either side of the midline, at Y -10.9, Z -4.5
                        .texOffs(422, 308).addBox(-2.90F, -10.90F, -4.50F, 2.40F, 0.60F, 3.60F, CubeDeformation.NONE)
                        .texOffs(435, 308).addBox(0.50F, -10.90F, -4.50F, 2.40F, 0.60F, 3.60F, CubeDeformation.NONE)
                        // Small panels on each side (X ±18, Y 0.4 to 1.9)
                        .texOffs(386, 315).addBox(-18.12F, 0.40F, -3.00F, 1.20F, 1.50F, 2.00F, CubeDeformation.NONE)
                        .texOffs(394, 315).addBox(16.93F, 0.40F, -3.00F, 1.20F, 1.50F, 2.00F, CubeDeformation.NONE)
                        // BARBES / baleen plates — 5 strips per side hanging
                        // below the upper jaw, stepping outward in X toward
                        // the back of the head.
                        // -X side
                        .texOffs(273, 153).addBox(-10.27F,  1.49F, -38.0F,  1.2F, 4.6F, 7.4F, CubeDeformation.NONE)
                        .texOffs(292, 153).addBox(-12.15F,  1.71F, -30.6F,  1.2F, 4.45F, 7.4F, CubeDeformation.NONE)
                        .texOffs(311, 153).addBox(-13.19F,  1.95F, -23.2F,  1.2F, 4.3F, 7.4F, CubeDeformation.NONE)
                        .texOffs(330, 153).addBox(-13.99F,  2.20F, -15.8F,  1.2F, 4.15F, 7.4F, CubeDeformation.NONE)
                        .texOffs(349, 153).addBox(-14.69F,  2.44F, -8.4F,   1.2F, 4.0F,  7.4F, CubeDeformation.NONE)
                        // +X side
                        .texOffs(368, 153).addBox(9.07F,   1.49F, -38.0F,  1.2F, 4.6F, 7.4F, CubeDeformation.NONE)
                        .texOffs(387, 153).addBox(10.95F,  1.71F, -30.6F,  1.2F, 4.45F, 7.4F, CubeDeformation.NONE)
                        .texOffs(406, 153).addBox(11.99F,  1.95F, -23.2F,  1.2F, 4.3F, 7.4F, CubeDeformation.NONE)
                        .texOffs(425, 153).addBox(12.79F,  2.20F, -15.8F,  1.2F, 4.15F, 7.4F, CubeDeformation.NONE)
                        .texOffs(444, 153).addBox(13.49F,  2.44F, -8.4F,   1.2F, 4.0F,  7.4F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0F, 0F, -31F, 0F, 0F, 0F));
        // The lower jaw is a child of head; its pivot sits 2.6 below the
        // head pivot.
        PartDefinition jaw = tete.addOrReplaceChild(
                "lower_jaw",
                CubeListBuilder.create()
                        // J0 mandibular tip (Z -44 to -41)
                        .texOffs(288, 308).addBox(-7.90F, -1.36F, -44.00F, 15.80F, 1.04F, 3.00F, CubeDeformation.NONE)
                        // J1 (Z -41 → -38)
                        .texOffs(110, 308).addBox(-10.64F, -1.26F, -41.00F, 21.28F, 1.72F, 3.00F, CubeDeformation.NONE)
                        // J2 (Z -38 → -34)
                        .texOffs(0, 285).addBox(-12.60F, -1.16F, -38.00F, 25.20F, 2.34F, 4.00F, CubeDeformation.NONE)
                        // J3 (Z -34 → -30)
                        .texOffs(345, 276).addBox(-13.70F, -1.04F, -34.00F, 27.40F, 2.94F, 4.00F, CubeDeformation.NONE)
                        // J4 (Z -30 → -25)
                        .texOffs(93, 235).addBox(-14.87F, -0.90F, -30.00F, 29.74F, 3.49F, 5.00F, CubeDeformation.NONE)
                        // J5 (Z -25 → -20)
                        .texOffs(19, 235).addBox(-15.57F, -0.75F, -25.00F, 31.14F, 3.92F, 5.00F, CubeDeformation.NONE)
                        // J6 (Z -20 → -14)
                        .texOffs(81, 166).addBox(-16.28F, -0.57F, -20.00F, 32.56F, 4.31F, 6.00F, CubeDeformation.NONE)
                        // J7 (Z -14 → -8) 
                        .texOffs(0, 166).addBox(-16.76F, -0.37F, -14.00F, 33.52F, 4.57F, 6.00F, CubeDeformation.NONE)
                        // J8 joins condyle (Z -8 → 0)
                        .texOffs(0, 85).addBox(-17.30F, -0.13F, -8.00F, 34.60F, 4.79F, 8.00F, CubeDeformation.NONE)
                        .texOffs(263, 293).addBox(-17.60F, 0.00F, 0.00F, 35.20F, 4.86F, 1.00F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0F, 2.6F, 0F, 0F, 0F, 0F));

        // ═════════════════════════════════════════════════════════════════════
        // THROAT POUCH — child of lower_jaw, so it follows the jaw. Sits just
        // below the jaw rings from Z -44 to Z +1, sagging to ~Y +12.8.
        // ═════════════════════════════════════════════════════════════════════
        jaw.addOrReplaceChild(
                "throat_pouch",
                CubeListBuilder.create()
                        .texOffs(76, 315).addBox(-7.43F, -0.37F, -44.00F, 14.85F, 0.98F, 3.00F, CubeDeformation.NONE)
                        .texOffs(184, 315).addBox(-5.53F, 0.56F, -44.00F, 11.06F, 0.60F, 3.00F, CubeDeformation.NONE)
                        .texOffs(338, 315).addBox(-3.16F, 1.10F, -44.00F, 6.32F, 0.27F, 3.00F, CubeDeformation.NONE)
                        .texOffs(160, 308).addBox(-10.00F, 0.36F, -41.00F, 20.00F, 1.63F, 3.00F, CubeDeformation.NONE)
                        .texOffs(113, 315).addBox(-7.45F, 1.90F, -41.00F, 14.90F, 0.99F, 3.00F, CubeDeformation.NONE)
                        .texOffs(243, 315).addBox(-4.26F, 2.80F, -41.00F, 8.51F, 0.45F, 3.00F, CubeDeformation.NONE)
                        .texOffs(117, 285).addBox(-11.84F, 1.06F, -38.00F, 23.69F, 2.22F, 4.00F, CubeDeformation.NONE)
                        .texOffs(196, 301).addBox(-8.82F, 3.15F, -38.00F, 17.64F, 1.36F, 4.00F, CubeDeformation.NONE)
                        .texOffs(392, 308).addBox(-5.04F, 4.38F, -38.00F, 10.08F, 0.62F, 4.00F, CubeDeformation.NONE)
                        .texOffs(409, 276).addBox(-12.88F, 1.75F, -34.00F, 25.76F, 2.79F, 4.00F, CubeDeformation.NONE)
                        .texOffs(148, 301).addBox(-9.59F, 4.38F, -34.00F, 19.18F, 1.70F, 4.00F, CubeDeformation.NONE)
                        .texOffs(361, 308).addBox(-5.48F, 5.93F, -34.00F, 10.96F, 0.77F, 4.00F, CubeDeformation.NONE)
                        .texOffs(234, 235).addBox(-13.98F, 2.40F, -30.00F, 27.96F, 3.30F, 5.00F, CubeDeformation.NONE)
                        .texOffs(290, 266).addBox(-10.41F, 5.52F, -30.00F, 20.82F, 2.02F, 5.00F, CubeDeformation.NONE)
                        .texOffs(278, 301).addBox(-5.95F, 7.36F, -30.00F, 11.90F, 0.92F, 5.00F, CubeDeformation.NONE)
                        .texOffs(164, 235).addBox(-14.64F, 2.97F, -25.00F, 29.27F, 3.72F, 5.00F, CubeDeformation.NONE)
                        .texOffs(235, 266).addBox(-10.90F, 6.47F, -25.00F, 21.80F, 2.27F, 5.00F, CubeDeformation.NONE)
                        .texOffs(258, 285).addBox(-6.23F, 8.54F, -25.00F, 12.46F, 1.03F, 5.00F, CubeDeformation.NONE)
                        .texOffs(313, 166).addBox(-15.30F, 3.52F, -20.00F, 30.61F, 4.08F, 6.00F, CubeDeformation.NONE)
                        .texOffs(426, 235).addBox(-11.40F, 7.38F, -20.00F, 22.79F, 2.50F, 6.00F, CubeDeformation.NONE)
                        .texOffs(433, 266).addBox(-6.51F, 9.65F, -20.00F, 13.02F, 1.13F, 6.00F, CubeDeformation.NONE)
                        .texOffs(160, 166).addBox(-15.75F, 3.96F, -14.00F, 31.51F, 4.33F, 6.00F, CubeDeformation.NONE)
                        .texOffs(366, 235).addBox(-11.73F, 8.04F, -14.00F, 23.46F, 2.64F, 6.00F, CubeDeformation.NONE)
                        .texOffs(473, 266).addBox(-6.70F, 10.45F, -14.00F, 13.41F, 1.20F, 6.00F, CubeDeformation.NONE)
                        .texOffs(87, 85).addBox(-16.26F, 4.40F, -8.00F, 32.52F, 4.54F, 8.00F, CubeDeformation.NONE)
                        .texOffs(388, 166).addBox(-12.11F, 8.69F, -8.00F, 24.22F, 2.77F, 8.00F, CubeDeformation.NONE)
                        .texOffs(51, 224).addBox(-6.92F, 11.21F, -8.00F, 13.84F, 1.26F, 8.00F, CubeDeformation.NONE)
                        .texOffs(337, 293).addBox(-16.54F, 4.61F, 0.00F, 33.09F, 4.61F, 1.00F, CubeDeformation.NONE)
                        .texOffs(456, 308).addBox(-12.32F, 8.96F, 0.00F, 24.64F, 2.82F, 1.00F, CubeDeformation.NONE)
                        .texOffs(402, 315).addBox(-7.04F, 11.52F, 0.00F, 14.08F, 1.28F, 1.00F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0F, 0F, 0F, 0F, 0F, 0F));

        // ═════════════════════════════════════════════════════════════════════
        // VENTRAL PLEATS — child of torso_front, under the belly. 8 sections
        // of 3 tapered slices, each section 7 deep, from Z -2 to Z +54
        // relative to the pivot (0, 9, -29).
        // ═════════════════════════════════════════════════════════════════════
        torso_avant.addOrReplaceChild(
                "ventral_pleats",
                CubeListBuilder.create()
                        .texOffs(293, 140).addBox(-14.04F, -1.21F,  -2.00F, 28.09F, 4.67F, 7.00F, CubeDeformation.NONE)
                        .texOffs(282, 213).addBox(-9.83F,  3.15F,  -2.00F, 19.66F, 2.49F, 7.00F, CubeDeformation.NONE)
                        .texOffs(193, 256).addBox(-5.27F,  5.33F,  -2.00F, 10.53F, 1.71F, 7.00F, CubeDeformation.NONE)
                        .texOffs(147, 140).addBox(-14.39F, -1.06F,   5.00F, 28.78F, 4.77F, 7.00F, CubeDeformation.NONE)
                        .texOffs(114, 213).addBox(-10.07F, 3.39F,   5.00F, 20.15F, 2.54F, 7.00F, CubeDeformation.NONE)
                        .texOffs(230, 256).addBox(-5.40F,  5.62F,   5.00F, 10.79F, 1.75F, 7.00F, CubeDeformation.NONE)
                        .texOffs(228, 127).addBox(-14.63F, -0.91F,  12.00F, 29.26F, 4.86F, 7.00F, CubeDeformation.NONE)
                        .texOffs(170, 213).addBox(-10.24F, 3.63F,  12.00F, 20.48F, 2.59F, 7.00F, CubeDeformation.NONE)
                        .texOffs(267, 256).addBox(-5.49F,  5.89F,  12.00F, 10.97F, 1.78F, 7.00F, CubeDeformation.NONE)
                        .texOffs(302, 127).addBox(-14.72F, -0.82F,  19.00F, 29.44F, 4.91F, 7.00F, CubeDeformation.NONE)
                        .texOffs(387, 202).addBox(-10.30F, 3.75F,  19.00F, 20.61F, 2.62F, 7.00F, CubeDeformation.NONE)
                        .texOffs(79, 256).addBox(-5.52F,  6.04F,  19.00F, 11.04F, 1.80F, 7.00F, CubeDeformation.NONE)
                        .texOffs(153, 127).addBox(-14.80F, -0.75F,  26.00F, 29.59F, 4.95F, 7.00F, CubeDeformation.NONE)
                        .texOffs(444, 202).addBox(-10.36F, 3.86F,  26.00F, 20.71F, 2.64F, 7.00F, CubeDeformation.NONE)
                        .texOffs(117, 256).addBox(-5.55F,  6.17F,  26.00F, 11.10F, 1.81F, 7.00F, CubeDeformation.NONE)
                        .texOffs(376, 127).addBox(-14.72F, -0.82F,  33.00F, 29.44F, 4.91F, 7.00F, CubeDeformation.NONE)
                        .texOffs(0, 213).addBox(-10.30F, 3.75F,  33.00F, 20.61F, 2.62F, 7.00F, CubeDeformation.NONE)
                        .texOffs(155, 256).addBox(-5.52F,  6.04F,  33.00F, 11.04F, 1.80F, 7.00F, CubeDeformation.NONE)
                        .texOffs(0, 140).addBox(-14.64F, -0.90F,  40.00F, 29.29F, 4.86F, 7.00F, CubeDeformation.NONE)
                        .texOffs(57, 213).addBox(-10.25F, 3.64F,  40.00F, 20.50F, 2.59F, 7.00F, CubeDeformation.NONE)
                        .texOffs(304, 256).addBox(-5.49F,  5.91F,  40.00F, 10.98F, 1.78F, 7.00F, CubeDeformation.NONE)
                        .texOffs(220, 140).addBox(-14.37F, -1.07F,  47.00F, 28.74F, 4.76F, 7.00F, CubeDeformation.NONE)
                        .texOffs(226, 213).addBox(-10.06F, 3.37F,  47.00F, 20.12F, 2.54F, 7.00F, CubeDeformation.NONE)
                        .texOffs(341, 256).addBox(-5.39F,  5.59F,  47.00F, 10.78F, 1.74F, 7.00F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0F, 9F, -29F, 0F, 0F, 0F));

        // ═════════════════════════════════════════════════════════════════════
        // TORSO MID — 5 rings of 7 slices, dorsal+ventral bulge. Y positive is belly.
        // ═════════════════════════════════════════════════════════════════════
        PartDefinition torso_milieu = torso_avant.addOrReplaceChild(
                "torso_mid",
                CubeListBuilder.create()
                        // M0 (Z -3 to +8)
                        .texOffs(0, 0).addBox(-16.44F, -5.91F, -3.00F, 32.89F, 11.99F, 11.00F, CubeDeformation.NONE)
                        .texOffs(311, 47).addBox(-14.14F, -10.41F, -3.00F, 28.28F, 4.78F, 11.00F,  CubeDeformation.NONE)
                        .texOffs(391, 47).addBox(-14.14F, 5.79F, -3.00F, 28.28F, 4.92F, 11.00F, CubeDeformation.NONE)
                        .texOffs(398, 68).addBox(-10.20F, -13.09F, -3.00F, 20.39F, 2.96F, 11.00F, CubeDeformation.NONE)
                        .texOffs(153, 68).addBox(-10.20F, 10.42F, -3.00F, 20.39F, 3.04F, 11.00F, CubeDeformation.NONE)
                        .texOffs(111, 113).addBox(-5.59F, -14.07F, -3.00F, 11.18F, 1.27F, 11.00F, CubeDeformation.NONE)
                        .texOffs(157, 113).addBox(-5.59F, 13.17F, -3.00F, 11.18F, 1.30F, 11.00F, CubeDeformation.NONE)
                        // M1 (Z +8 to +16)
                        .texOffs(263, 24).addBox(-16.81F, -6.08F, 8.00F, 33.62F, 12.26F, 8.00F, CubeDeformation.NONE)
                        .texOffs(77, 99).addBox(-14.46F, -10.70F, 8.00F, 28.92F, 4.92F, 8.00F, CubeDeformation.NONE)
                        .texOffs(323, 68).addBox(-14.46F, 5.89F, 8.00F, 28.92F, 5.01F, 8.00F, CubeDeformation.NONE)
                        .texOffs(365, 140).addBox(-10.42F, -13.45F, 8.00F, 20.85F, 3.04F, 8.00F, CubeDeformation.NONE)
                        .texOffs(424, 140).addBox(-10.42F, 10.60F, 8.00F, 20.85F, 3.09F, 8.00F, CubeDeformation.NONE)
                        .texOffs(96, 224).addBox(-5.72F, -14.47F, 8.00F, 11.43F, 1.30F, 8.00F, CubeDeformation.NONE)
                        .texOffs(136, 224).addBox(-5.72F, 13.40F, 8.00F, 11.43F, 1.33F, 8.00F, CubeDeformation.NONE)
                        // M2 (Z +16 to +24)
                        .texOffs(0, 47).addBox(-15.79F, -5.77F, 16.00F, 31.58F, 11.55F, 8.00F, CubeDeformation.NONE)
                        .texOffs(152, 99).addBox(-13.58F, -10.16F, 16.00F, 27.16F, 4.67F, 8.00F, CubeDeformation.NONE)
                        .texOffs(224, 99).addBox(-13.58F, 5.51F, 16.00F, 27.16F, 4.68F, 8.00F, CubeDeformation.NONE)
                        .texOffs(304, 178).addBox(-9.79F, -12.77F, 16.00F, 19.58F, 2.88F, 8.00F, CubeDeformation.NONE)
                        .texOffs(361, 178).addBox(-9.79F, 9.92F, 16.00F, 19.58F, 2.89F, 8.00F, CubeDeformation.NONE)
                        .texOffs(176, 224).addBox(-5.37F, -13.73F, 16.00F,10.74F, 1.24F, 8.00F, CubeDeformation.NONE)
                        .texOffs(215, 224).addBox(-5.37F, 12.53F, 16.00F,10.74F, 1.24F, 8.00F, CubeDeformation.NONE)
                        // M3 (Z +24 to +32)
                        .texOffs(81, 47).addBox(-14.60F, -5.46F, 24.00F, 29.21F, 10.82F, 8.00F, CubeDeformation.NONE)
                        .texOffs(296, 99).addBox(-12.56F, -9.61F, 24.00F, 25.12F, 4.42F, 8.00F, CubeDeformation.NONE)
                        .texOffs(364, 99).addBox(-12.56F, 5.11F, 24.00F, 25.12F, 4.34F, 8.00F, CubeDeformation.NONE)
                        .texOffs(418, 178).addBox(-9.05F, -12.08F, 24.00F, 18.11F, 2.73F, 8.00F, CubeDeformation.NONE)
                        .texOffs(0, 190).addBox(-9.05F, 9.19F, 24.00F, 18.11F, 2.68F, 8.00F, CubeDeformation.NONE)
                        .texOffs(254, 224).addBox(-4.97F, -12.99F, 24.00F, 9.93F, 1.17F, 8.00F, CubeDeformation.NONE)
                        .texOffs(291, 224).addBox(-4.97F, 11.62F, 24.00F, 9.93F, 1.15F, 8.00F, CubeDeformation.NONE)
                        // M4 (Z +32 to +33)
                        .texOffs(0, 153).addBox(-13.86F, -5.26F, 32.00F, 27.71F, 10.37F, 1.00F, CubeDeformation.NONE)
                        .texOffs(459, 293).addBox(-11.92F, -9.28F, 32.00F, 23.83F, 4.26F, 1.00F, CubeDeformation.NONE)
                        .texOffs(0, 301).addBox(-11.92F, 4.86F, 32.00F, 23.83F, 4.13F, 1.00F, CubeDeformation.NONE)
                        .texOffs(0, 315).addBox(-8.59F, -11.66F, 32.00F, 17.18F, 2.63F, 1.00F, CubeDeformation.NONE)
                        .texOffs(38, 315).addBox(-8.59F, 8.75F, 32.00F, 17.18F, 2.55F, 1.00F, CubeDeformation.NONE)
                        .texOffs(434, 315).addBox(-4.71F, -12.53F, 32.00F, 9.42F, 1.13F, 1.00F, CubeDeformation.NONE)
                        .texOffs(456, 315).addBox(-4.71F, 11.05F, 32.00F, 9.42F, 1.09F, 1.00F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0F, 0F, 25F, 0F, 0F, 0F));

        // ═════════════════════════════════════════════════════════════════════
        // TAIL_STOCK_1 — 4 rings of 7 slices
        // ═════════════════════════════════════════════════════════════════════
        PartDefinition pedoncule_1 = torso_milieu.addOrReplaceChild(
                "tail_stock_1",
                CubeListBuilder.create()
                        // T1_0 (Z -3 to +6)
                        .texOffs(157, 47).addBox(-12.48F, -4.81F, -3.00F, 24.96F, 9.41F, 9.00F, CubeDeformation.NONE)
                        .texOffs(432, 99).addBox(-10.73F, -8.47F, -3.00F, 21.47F, 3.89F, 9.00F, CubeDeformation.NONE)
                        .texOffs(0, 113).addBox(-10.73F, 4.39F, -3.00F, 21.47F, 3.73F, 9.00F, CubeDeformation.NONE)
                        .texOffs(59, 153).addBox(-7.74F, -10.64F, -3.00F, 15.48F, 2.40F, 9.00F, CubeDeformation.NONE)
                        .texOffs(109, 153).addBox(-7.74F, 7.90F, -3.00F, 15.48F, 2.30F, 9.00F, CubeDeformation.NONE)
                        .texOffs(313, 190).addBox(-4.24F, -11.44F, -3.00F, 8.49F, 1.03F, 9.00F, CubeDeformation.NONE)
                        .texOffs(328, 224).addBox(-4.24F, 9.98F, -3.00F, 8.49F, 0.99F, 9.00F, CubeDeformation.NONE)
                        .texOffs(0, 68).addBox(-11.92F, -4.76F, 6.00F, 23.84F, 9.18F, 6.00F, CubeDeformation.NONE)
                        .texOffs(337, 213).addBox(-10.25F, -8.38F, 6.00F, 20.50F, 3.85F, 6.00F, CubeDeformation.NONE)
                        .texOffs(392, 213).addBox(-10.25F, 4.21F, 6.00F, 20.50F, 3.58F, 6.00F, CubeDeformation.NONE)
                        .texOffs(91, 246).addBox(-7.39F, -10.53F, 6.00F, 14.78F, 2.38F, 6.00F, CubeDeformation.NONE)
                        .texOffs(134, 246).addBox(-7.39F, 7.58F, 6.00F, 14.78F, 2.21F, 6.00F, CubeDeformation.NONE)
                        .texOffs(247, 276).addBox(-4.05F, -11.33F, 6.00F, 8.11F, 1.02F, 6.00F, CubeDeformation.NONE)
                        .texOffs(329, 285).addBox(-4.05F, 9.59F, 6.00F, 8.11F, 0.95F, 6.00F, CubeDeformation.NONE)
                        .texOffs(217, 68).addBox(-10.82F, -4.48F, 12.00F, 21.64F, 8.56F, 6.00F, CubeDeformation.NONE)
                        .texOffs(447, 213).addBox(-9.31F, -7.89F, 12.00F, 18.61F, 3.63F, 6.00F, CubeDeformation.NONE)
                        .texOffs(0, 224).addBox(-9.31F, 3.89F, 12.00F, 18.61F, 3.30F, 6.00F, CubeDeformation.NONE)
                        .texOffs(460, 246).addBox(-6.71F, -9.92F, 12.00F, 13.42F, 2.24F, 6.00F, CubeDeformation.NONE)
                        .texOffs(0, 256).addBox(-6.71F, 6.99F, 12.00F, 13.42F, 2.04F, 6.00F, CubeDeformation.NONE)
                        .texOffs(419, 285).addBox(-3.68F, -10.66F, 12.00F, 7.36F, 0.96F, 6.00F, CubeDeformation.NONE)
                        .texOffs(447, 285).addBox(-3.68F, 8.84F, 12.00F, 7.36F, 0.87F, 6.00F, CubeDeformation.NONE)
                        .texOffs(62, 113).addBox(-9.46F, -4.15F, 18.00F, 18.93F, 7.85F, 5.00F, CubeDeformation.NONE)
                        .texOffs(47, 246).addBox(-8.14F, -7.30F, 18.00F, 16.28F, 3.36F, 5.00F, CubeDeformation.NONE)
                        .texOffs(389, 266).addBox(-8.14F, 3.52F, 18.00F, 16.28F, 3.00F, 5.00F, CubeDeformation.NONE)
                        .texOffs(74, 276).addBox(-5.87F, -9.18F, 18.00F, 11.74F, 2.07F, 5.00F, CubeDeformation.NONE)
                        .texOffs(294, 285).addBox(-5.87F, 6.34F, 18.00F, 11.74F, 1.85F, 5.00F, CubeDeformation.NONE)
                        .texOffs(373, 301).addBox(-3.22F, -9.87F, 18.00F, 6.44F, 0.89F, 5.00F,CubeDeformation.NONE)
                        .texOffs(397, 301).addBox(-3.22F, 8.02F, 18.00F, 6.44F, 0.79F, 5.00F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0F, 0F, 33F, 0F, 0F, 0F));

        // ═════════════════════════════════════════════════════════════════════
        // TAIL_STOCK_2 — 4 rings of 7 slices
        // ═════════════════════════════════════════════════════════════════════
        PartDefinition pedoncule_2 = pedoncule_1.addOrReplaceChild(
                "tail_stock_2",
                CubeListBuilder.create()
                        // T2_0 (Z -2.5 to +5)
                        .texOffs(274, 68).addBox(-8.02F, -3.66F, -2.50F, 16.04F, 6.89F, 7.50F, CubeDeformation.NONE)
                        .texOffs(107, 190).addBox(-6.90F, -6.45F, -2.50F, 13.79F, 2.97F, 7.50F, CubeDeformation.NONE)
                        .texOffs(151, 190).addBox(-6.90F, 3.08F, -2.50F, 13.79F, 2.61F, 7.50F, CubeDeformation.NONE)
                        .texOffs(364, 224).addBox(-4.97F, -8.11F, -2.50F, 9.94F, 1.83F, 7.50F, CubeDeformation.NONE)
                        .texOffs(400, 224).addBox(-4.97F, 5.54F, -2.50F, 9.94F, 1.61F, 7.50F, CubeDeformation.NONE)
                        .texOffs(0, 266).addBox(-2.73F, -8.72F, -2.50F, 5.45F, 0.79F, 7.50F, CubeDeformation.NONE)
                        .texOffs(27, 266).addBox(-2.73F, 7.00F, -2.50F, 5.45F, 0.69F, 7.50F, CubeDeformation.NONE)
                        .texOffs(159, 153).addBox(-7.36F, -3.56F, 5.00F, 14.71F, 6.66F, 5.00F, CubeDeformation.NONE)
                        .texOffs(0, 276).addBox(-6.33F, -6.27F, 5.00F, 12.65F, 2.88F, 5.00F, CubeDeformation.NONE)
                        .texOffs(37, 276).addBox(-6.33F, 2.95F, 5.00F, 12.65F, 2.51F, 5.00F, CubeDeformation.NONE)
                        .texOffs(359, 285).addBox(-4.56F, -7.88F, 5.00F, 9.12F, 1.78F, 5.00F, CubeDeformation.NONE)
                        .texOffs(389, 285).addBox(-4.56F, 5.31F, 5.00F, 9.12F, 1.55F, 5.00F, CubeDeformation.NONE)
                        .texOffs(421, 301).addBox(-2.50F, -8.47F, 5.00F, 5.00F, 0.76F, 5.00F, CubeDeformation.NONE)
                        .texOffs(443, 301).addBox(-2.50F, 6.71F, 5.00F, 5.00F, 0.66F, 5.00F, CubeDeformation.NONE)
                        .texOffs(200, 153).addBox(-6.40F, -3.23F, 10.00F, 12.80F, 6.03F, 5.00F, CubeDeformation.NONE)
                        .texOffs(179, 276).addBox(-5.50F, -5.70F, 10.00F, 11.01F, 2.62F, 5.00F, CubeDeformation.NONE)
                        .texOffs(213, 276).addBox(-5.50F, 2.66F, 10.00F, 11.01F, 2.26F, 5.00F, CubeDeformation.NONE)
                        .texOffs(475, 285).addBox(-3.97F, -7.16F, 10.00F, 7.94F, 1.62F, 5.00F, CubeDeformation.NONE)
                        .texOffs(0, 293).addBox(-3.97F, 4.79F, 10.00F, 7.94F, 1.40F, 5.00F, CubeDeformation.NONE)
                        .texOffs(0, 308).addBox(-2.18F, -7.70F, 10.00F, 4.35F, 0.69F, 5.00F, CubeDeformation.NONE)
                        .texOffs(20, 308).addBox(-2.18F, 6.05F, 10.00F, 4.35F, 0.60F, 5.00F, CubeDeformation.NONE)
                        .texOffs(27, 293).addBox(-5.77F, -3.01F, 15.00F, 11.54F, 5.59F, 1.00F, CubeDeformation.NONE)
                        .texOffs(292, 315).addBox(-4.96F, -5.30F, 15.00F, 9.93F, 2.44F, 1.00F, CubeDeformation.NONE)
                        .texOffs(315, 315).addBox(-4.96F, 2.46F, 15.00F, 9.93F, 2.09F, 1.00F, CubeDeformation.NONE)
                        .texOffs(478, 315).addBox(-3.58F, -6.66F, 15.00F, 7.16F, 1.50F, 1.00F, CubeDeformation.NONE)
                        .texOffs(0, 320).addBox(-3.58F, 4.43F, 15.00F, 7.16F, 1.29F, 1.00F, CubeDeformation.NONE)
                        .texOffs(18, 320).addBox(-1.96F, -7.16F, 15.00F, 3.93F, 0.64F, 1.00F, CubeDeformation.NONE)
                        .texOffs(29, 320).addBox(-1.96F, 5.60F, 15.00F, 3.93F, 0.55F, 1.00F,CubeDeformation.NONE),
                PartPose.offsetAndRotation(0F, 0F, 23F, 0F, 0F, 0F));

        // ═════════════════════════════════════════════════════════════════════
        // TAIL_STOCK_3 — 3 rings of 7 slices
        // ═════════════════════════════════════════════════════════════════════
        PartDefinition pedoncule_3 = pedoncule_2.addOrReplaceChild(
                "tail_stock_3",
                CubeListBuilder.create()
                        // T3_0 (Z -2 to +5)
                        .texOffs(237, 153).addBox(-5.06F, -2.61F, -2.00F, 10.13F, 4.86F, 7.00F, CubeDeformation.NONE)
                        .texOffs(436, 224).addBox(-4.36F, -4.60F, -2.00F, 8.71F, 2.11F, 7.00F, CubeDeformation.NONE)
                        .texOffs(378, 256).addBox(-4.36F, 2.14F, -2.00F, 8.71F, 1.82F, 7.00F, CubeDeformation.NONE)
                        .texOffs(411, 256).addBox(-3.14F, -5.78F, -2.00F, 6.28F, 1.31F, 7.00F, CubeDeformation.NONE)
                        .texOffs(439, 256).addBox(-3.14F, 3.86F, -2.00F, 6.28F, 1.13F, 7.00F, CubeDeformation.NONE)
                        .texOffs(301, 276).addBox(-1.72F, -6.22F, -2.00F, 3.44F, 0.56F, 7.00F, CubeDeformation.NONE)
                        .texOffs(323, 276).addBox(-1.72F, 4.88F, -2.00F, 3.44F, 0.48F, 7.00F, CubeDeformation.NONE)
                        .texOffs(469, 224).addBox(-4.65F, -2.30F, 5.00F, 9.30F, 4.30F, 5.00F, CubeDeformation.NONE)
                        .texOffs(54, 293).addBox(-4.00F, -4.05F, 5.00F, 8.00F, 1.86F, 5.00F, CubeDeformation.NONE)
                        .texOffs(81, 293).addBox(-4.00F, 1.90F, 5.00F, 8.00F, 1.62F, 5.00F, CubeDeformation.NONE)
                        .texOffs(158, 293).addBox(-2.88F, -5.09F, 5.00F, 5.76F, 1.15F, 5.00F, CubeDeformation.NONE)
                        .texOffs(181, 293).addBox(-2.88F, 3.43F, 5.00F, 5.76F, 1.00F, 5.00F, CubeDeformation.NONE)
                        .texOffs(40, 308).addBox(-1.58F, -5.48F, 5.00F, 3.16F, 0.49F, 5.00F, CubeDeformation.NONE)
                        .texOffs(58, 308).addBox(-1.58F, 4.33F, 5.00F, 3.16F, 0.43F, 5.00F, CubeDeformation.NONE)
                        .texOffs(467, 256).addBox(-4.07F, -1.90F, 10.00F, 8.13F, 3.60F, 5.00F, CubeDeformation.NONE)
                        .texOffs(108, 293).addBox(-3.50F, -3.36F, 10.00F, 7.00F, 1.54F, 5.00F, CubeDeformation.NONE)
                        .texOffs(133, 293).addBox(-3.50F, 1.61F, 10.00F, 7.00F, 1.37F, 5.00F, CubeDeformation.NONE)
                        .texOffs(465, 301).addBox(-2.52F, -4.22F, 10.00F, 5.04F, 0.95F, 5.00F, CubeDeformation.NONE)
                        .texOffs(487, 301).addBox(-2.52F, 2.90F, 10.00F, 5.04F, 0.85F, 5.00F, CubeDeformation.NONE)
                        .texOffs(76, 308).addBox(-1.38F, -4.53F, 10.00F, 2.77F, 0.41F, 5.00F, CubeDeformation.NONE)
                        .texOffs(93, 308).addBox(-1.38F, 3.67F, 10.00F, 2.77F, 0.36F, 5.00F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0F, 0F, 16F, 0F, 0F, 0F));

        // ═════════════════════════════════════════════════════════════════════
        // FLUKES — central block, pivot at z=14 on tail_stock_3. The
        // fluke_left and fluke_right children pivot at X=±2.6, Z=1 and are
        // yawed slightly outward.
        // ═════════════════════════════════════════════════════════════════════
        PartDefinition queue = pedoncule_3.addOrReplaceChild(
                "flukes",
                CubeListBuilder.create()
                        .texOffs(415, 190).addBox(-3.60F, -1.60F, -2.00F, 7.20F, 3.20F, 7.00F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0F, 0F, 14F, 0F, 0F, 0F));

        // Fluke LEFT — 4 segments running out along +X, each thinner,
        // narrower and set further toward +Z than the one before.
        queue.addOrReplaceChild(
                "fluke_left",
                CubeListBuilder.create()
                        // FL0 root (x 2.6..11.6)
                        .texOffs(61, 68).addBox(0.00F, -0.90F, -1.50F, 9.00F, 1.80F, 13.50F, CubeDeformation.NONE)
                        // FL1 (x 10.6..19.6)
                        .texOffs(203, 113).addBox(8.00F, -0.75F, -0.20F, 9.00F, 1.50F, 11.50F, CubeDeformation.NONE)
                        // FL2 (x 18.6..25.6)
                        .texOffs(349, 190).addBox(16.00F, -0.60F, 1.60F, 7.00F, 1.20F, 9.00F, CubeDeformation.NONE)
                        // FL3 TIP (x 24.6..29.6)
                        .texOffs(204, 293).addBox(22.00F, -0.45F, 3.60F, 5.00F, 0.90F, 6.00F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(2.6F, 0F, 1F, 0F, -0.1F, 0F));

        // Fluke RIGHT — mirrored on X.
        queue.addOrReplaceChild(
                "fluke_right",
                CubeListBuilder.create()
                        // FR0 root (x -11.6..-2.6)
                        .texOffs(107, 68).addBox(-9.00F, -0.90F, -1.50F, 9.00F, 1.80F, 13.50F, CubeDeformation.NONE)
                        // FR1 (x -19.6..-10.6)
                        .texOffs(245, 113).addBox(-17.00F, -0.75F, -0.20F, 9.00F, 1.50F, 11.50F, CubeDeformation.NONE)
                        // FR2 (x -25.6..-18.6)
                        .texOffs(382, 190).addBox(-23.00F, -0.60F, 1.60F, 7.00F, 1.20F, 9.00F, CubeDeformation.NONE)
                        // FR3 TIP (x -29.6..-24.6)
                        .texOffs(227, 293).addBox(-27.00F, -0.45F, 3.60F, 5.00F, 0.90F, 6.00F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-2.6F, 0F, 1F, 0F, 0.1F, 0F));

        // ─────────────────────────────────────────────────────────────────────
        // DORSAL FIN — child of tail_stock_1 so it follows the tail.
        // Pivot on top of the back at Y -10.6, Z 14, tilted by xRot -0.3.
        // Three tapered cube stacks: base → mid → tip, each set further
        // toward +Z than the one below.
        // ─────────────────────────────────────────────────────────────────────
        pedoncule_1.addOrReplaceChild(
                "dorsal_fin",
                CubeListBuilder.create()
                        // base (Y -2.4..+0.2 relative to pivot)
                        .texOffs(0, 235).addBox(-0.90F, -2.40F, -2.00F, 1.80F, 2.60F, 7.00F, CubeDeformation.NONE)
                        // mid
                        .texOffs(250, 293).addBox(-0.65F, -4.40F, 0.60F, 1.30F, 2.20F, 4.60F, CubeDeformation.NONE)
                        // tip
                        .texOffs(448, 308).addBox(-0.40F, -5.80F, 2.80F, 0.80F, 1.60F, 2.60F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0F, -10.6F, 14F, -0.3F, 0F, 0F));

        // ─────────────────────────────────────────────────────────────────────
        // LEFT FLIPPER — three segments: base → mid → tip.
        // Root on torso_front at X=+16.23, Y=7.5, Z=-17. Rotations:
        //   left_pectoral_fin     : xRot 0.1, yRot -0.5, zRot 0.62
        //   left_pectoral_fin_mid : yRot -0.1,  zRot 0.08
        //   left_pectoral_fin_tip : yRot -0.14, zRot 0.06
        // ─────────────────────────────────────────────────────────────────────
        PartDefinition pectoral_gauche = torso_avant.addOrReplaceChild(
                "left_pectoral_fin",
                CubeListBuilder.create()
                        // base segment, X: 0..12, Z: -3.6..4.0
                        .texOffs(195, 190).addBox(0.00F, -1.30F, -3.60F, 12.00F, 2.60F, 7.60F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(16.23F, 7.5F, -17F, 0.1F, -0.50F, 0.62F));

        // Kept in a variable only so the tip can be attached to it. The pivot (11.5, 0.15, 0.6) is
        // read in the base segment's already rotated frame. The base box ends at X 12, so this
        // box, which starts at its own X 0, overlaps the base by 0.5 along X. Its yRot of -0.10
        // and zRot of 0.08 share the signs of the base's yRot of -0.5 and zRot of 0.62, so each
        // segment turns further the same way. Changing the base's rotation swings both later
        // segments with it.
        PartDefinition pectoral_left_mid = pectoral_gauche.addOrReplaceChild(
                "left_pectoral_fin_mid",
                CubeListBuilder.create()
                        // mid segment, pivot-relative: x 0..11, z -2.8..+3.2
                        .texOffs(109, 276).addBox(0.00F, -0.95F, -2.80F, 11.00F, 1.90F, 6.00F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(11.5F, 0.15F, 0.60F, 0F, -0.10F, 0.08F));

        // The tip is a leaf, so its PartDefinition is not kept. Its pivot sits at X 10.5 on the
        // mid segment, whose box ends at 11, giving another 0.5 overlap. The tip has two boxes: a
        // main plate from X 0 to 10 and a thinner cap from 9 to 12.5 (9 + 3.5). The cap overlaps
        // the plate by 1 and lies inside its Y span (-0.4..0.4 within -0.6..0.6) and its Z span
        // (-1.2..1.4 within -2.0..2.2), so the fin's end steps down in size.
        pectoral_left_mid.addOrReplaceChild(
                "left_pectoral_fin_tip",
                CubeListBuilder.create()
                        // tip segment, pivot-relative: x 0..12.5, z -2.0..+2.2
                        .texOffs(313, 301).addBox(0.00F, -0.60F, -2.00F, 10.00F, 1.20F, 4.20F, CubeDeformation.NONE)
                        .texOffs(358, 315).addBox(9.00F, -0.40F, -1.20F, 3.50F, 0.80F, 2.60F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(10.5F, 0.10F, 0.70F, 0F, -0.14F, 0.06F));

        // ─────────────────────────────────────────────────────────────────────
        // RIGHT FLIPPER — mirror of LEFT on X, so the yRot and zRot signs flip.
        // ─────────────────────────────────────────────────────────────────────
        PartDefinition pectoral_droit = torso_avant.addOrReplaceChild(
                "right_pectoral_fin",
                CubeListBuilder.create()
                        // base segment, X: -12..0, Z: -3.6..4.0 (same as left)
                        .texOffs(236, 190).addBox(-12.00F, -1.30F, -3.60F, 12.00F, 2.60F, 7.60F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-16.23F, 7.5F, -17F, 0.1F, 0.50F, -0.62F));

        // Mirrors the left mid on X. The left pose (11.5, 0.15, 0.60, 0, -0.10, 0.08) becomes
        // (-11.5, 0.15, 0.60, 0, 0.10, -0.08), and the box spans X -11..0 instead of 0..11.
        // Reflecting across the YZ plane negates X offsets and rotations about Y and Z, but leaves
        // the Y and Z offsets and xRot unchanged; that is why both base segments keep xRot 0.1.
        // Any edit to one side needs the same edit here with those signs applied, or the two fins
        // stop matching.
        PartDefinition pectoral_right_mid = pectoral_droit.addOrReplaceChild(
                "right_pectoral_fin_mid",
                CubeListBuilder.create()
                        // mid segment, pivot-relative: x -11.0..0.0, z -2.8..+3.2
                        .texOffs(144, 276).addBox(-11.00F, -0.95F, -2.80F, 11.00F, 1.90F, 6.00F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-11.5F, 0.15F, 0.60F, 0F, 0.10F, -0.08F));

        // Leaf of the right chain, mirroring the left tip: its pivot is at X -10.5 against a mid
        // box ending at -11, its main plate spans X -10..0, and its cap spans -12.5..-9,
        // overlapping the plate by 1. The texture offsets differ from the left tip's (343,301 and
        // 372,315, against 313,301 and 358,315). Each side therefore reads its own region of the
        // texture instead of sharing UVs, and repainting one fin leaves the other unchanged.
        pectoral_right_mid.addOrReplaceChild(
                "right_pectoral_fin_tip",
                CubeListBuilder.create()
                        // tip segment, pivot-relative: x -12.5..0.0, z -2.0..+2.2
                        .texOffs(343, 301).addBox(-10.00F, -0.60F, -2.00F, 10.00F, 1.20F, 4.20F, CubeDeformation.NONE)
                        .texOffs(372, 315).addBox(-12.50F, -0.40F, -1.20F, 3.50F, 0.80F,2.60F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-10.5F, 0.10F, 0.70F, 0F, 0.14F, -0.06F));

        // The two 512 values are the texture width and height. texOffs positions are pixel
        // coordinates on that sheet, and the model divides them by these sizes to get UVs, so
        // changing either number without re-laying the texture shifts every box. A box's unwrap
        // spans 2 × (width + depth) to the right of its offset. For example, the last ventral M4
        // slice at texOffs(456, 315), 9.42 wide and 1 deep, uses 2 × 10.42 = 20.84 columns and
        // ends near 477, inside the 512 limit.
        return LayerDefinition.create(maille, 512, 512);
    }
}
