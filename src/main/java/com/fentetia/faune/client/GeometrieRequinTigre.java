/*
 * Builds the layer definition for an elongated, tapering body with fins and jaws, as a tree of
 * named parts made of textured boxes, each posed relative to its parent. One static method fills a
 * single MeshDefinition from the root outward. A front torso part carries the head, the front fins
 * and a mid-body, and the body continues through three tail segments that end in a tail fin. Each
 * body part is a row of slices stacked along z, and each child's offset puts its first slice
 * inside its parent's last one. The class keeps no state, so each call returns a new definition
 * mapped onto a 512 by 512 texture.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Geometrie du requin-tigre.
 */
public final class GeometrieRequinTigre {
    /**
     * The constructor is private and empty, so the class cannot be instantiated and creer is only
     * reached statically.
     */
    private GeometrieRequinTigre() {}

    /**
     * Builds and returns a new LayerDefinition on every call; nothing is cached. addOrReplaceChild
     * replaces an existing child with the same name under the same parent, so every part name here
     * is distinct. Once baked, code that looks a part up by name must use exactly these strings.
     * Child poses compose with their parents' poses, so rotating a part at render time also
     * carries every part attached beneath it.
     */
    public static LayerDefinition creer() {
        // The mesh owns the root part and is what the final return packages together with the
        // texture size.
        MeshDefinition maille = new MeshDefinition();
        // The root gets no boxes of its own, and torso_front is its only child, so every other
        // pose in the tree is relative to torso_front.
        PartDefinition racine = maille.getRoot();

        // Its pose is all zeros, so this part's space is the model origin. Nine slices start at z
        // 0, 3, 6 … 24 and are each 3.8 deep, so each overlaps the next by 0.8. Each slice has
        // seven boxes: a central block, upper and lower bands, narrower caps above and below, and
        // a thin piece on each flank. At z 0 the block spans x −15.2..15.2 and y −6.72..6.72.
        // Widths are 30.4, then 32 at z 3 and 6, then narrow to 20 at z 24. The last ten boxes put
        // five on each flank, 2.35 apart in z from 1.6 to 11.0, mirrored across x = 0 (−16.28 +
        // 0.68 = −15.6).
        PartDefinition torso_front = racine.addOrReplaceChild("torso_front", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-15.2f, -6.72f, 0.0f, 30.4f, 13.44f, 3.8f, CubeDeformation.NONE)
                .texOffs(72, 0)
                .addBox(-11.86f, -8.16f, 0.0f, 23.71f, 3.58f, 3.8f, CubeDeformation.NONE)
                .texOffs(131, 0)
                .addBox(-6.99f, -9.12f, 0.0f, 13.98f, 1.77f, 3.8f, CubeDeformation.NONE)
                .texOffs(170, 0)
                .addBox(-11.86f, 4.58f, 0.0f, 23.71f, 3.58f, 3.8f, CubeDeformation.NONE)
                .texOffs(229, 0)
                .addBox(-6.29f, 7.35f, 0.0f, 12.59f, 1.77f, 3.8f, CubeDeformation.NONE)
                .texOffs(265, 0)
                .addBox(-16.26f, -3.36f, 0.0f, 1.91f, 6.72f, 3.8f, CubeDeformation.NONE)
                .texOffs(280, 0)
                .addBox(14.35f, -3.36f, 0.0f, 1.91f, 6.72f, 3.8f, CubeDeformation.NONE)
                .texOffs(295, 0)
                .addBox(-16.0f, -7.22f, 3.0f, 32.0f, 14.45f, 3.8f, CubeDeformation.NONE)
                .texOffs(370, 0)
                .addBox(-12.48f, -8.77f, 3.0f, 24.96f, 3.8f, 3.8f, CubeDeformation.NONE)
                .texOffs(431, 0)
                .addBox(-7.36f, -9.8f, 3.0f, 14.72f, 1.85f, 3.8f, CubeDeformation.NONE)
                .texOffs(0, 22)
                .addBox(-12.48f, 4.98f, 3.0f, 24.96f, 3.8f, 3.8f, CubeDeformation.NONE)
                .texOffs(61, 22)
                .addBox(-6.62f, 7.95f, 3.0f, 13.25f, 1.85f, 3.8f, CubeDeformation.NONE)
                .texOffs(99, 22)
                .addBox(-17.12f, -3.61f, 3.0f, 1.97f, 7.22f, 3.8f, CubeDeformation.NONE)
                .texOffs(114, 22)
                .addBox(15.15f, -3.61f, 3.0f, 1.97f, 7.22f, 3.8f, CubeDeformation.NONE)
                .texOffs(129, 22)
                .addBox(-16.0f, -7.31f, 6.0f, 32.0f, 14.62f, 3.8f, CubeDeformation.NONE)
                .texOffs(204, 22)
                .addBox(-12.48f, -8.87f, 6.0f, 24.96f, 3.83f, 3.8f, CubeDeformation.NONE)
                .texOffs(265, 22)
                .addBox(-7.36f, -9.92f, 6.0f, 14.72f, 1.87f, 3.8f, CubeDeformation.NONE)
                .texOffs(306, 22)
                .addBox(-12.48f, 5.04f, 6.0f, 24.96f, 3.83f, 3.8f, CubeDeformation.NONE)
                .texOffs(367, 22)
                .addBox(-6.62f, 8.05f, 6.0f, 13.25f, 1.87f, 3.8f, CubeDeformation.NONE)
                .texOffs(405, 22)
                .addBox(-17.12f, -3.65f, 6.0f, 1.97f, 7.31f, 3.8f, CubeDeformation.NONE)
                .texOffs(420, 22)
                .addBox(15.15f, -3.65f, 6.0f, 1.97f, 7.31f, 3.8f, CubeDeformation.NONE)
                .texOffs(435, 22)
                .addBox(-15.4f, -6.97f, 9.0f, 30.8f, 13.94f, 3.8f, CubeDeformation.NONE)
                .texOffs(0, 44)
                .addBox(-12.01f, -8.47f, 9.0f, 24.02f, 3.69f, 3.8f, CubeDeformation.NONE)
                .texOffs(59, 44)
                .addBox(-7.08f, -9.46f, 9.0f, 14.17f, 1.81f, 3.8f, CubeDeformation.NONE)
                .texOffs(98, 44)
                .addBox(-12.01f, 4.78f, 9.0f, 24.02f, 3.69f, 3.8f, CubeDeformation.NONE)
                .texOffs(157, 44)
                .addBox(-6.38f, 7.65f, 9.0f, 12.75f, 1.81f, 3.8f, CubeDeformation.NONE)
                .texOffs(194, 44)
                .addBox(-16.48f, -3.49f, 9.0f, 1.93f, 6.97f, 3.8f, CubeDeformation.NONE)
                .texOffs(209, 44)
                .addBox(14.55f, -3.49f, 9.0f, 1.93f, 6.97f, 3.8f, CubeDeformation.NONE)
                .texOffs(224, 44)
                .addBox(-14.4f, -6.55f, 12.0f, 28.8f, 13.1f, 3.8f, CubeDeformation.NONE)
                .texOffs(293, 44)
                .addBox(-11.23f, -7.96f, 12.0f, 22.46f, 3.51f, 3.8f, CubeDeformation.NONE)
                .texOffs(349, 44)
                .addBox(-6.62f, -8.89f, 12.0f, 13.25f, 1.74f, 3.8f, CubeDeformation.NONE)
                .texOffs(387, 44)
                .addBox(-11.23f, 4.45f, 12.0f, 22.46f, 3.51f, 3.8f, CubeDeformation.NONE)
                .texOffs(443, 44)
                .addBox(-5.96f, 7.15f, 12.0f, 11.92f, 1.74f, 3.8f, CubeDeformation.NONE)
                .texOffs(478, 44)
                .addBox(-15.41f, -3.28f, 12.0f, 1.86f, 6.55f, 3.8f, CubeDeformation.NONE)
                .texOffs(493, 44)
                .addBox(13.55f, -3.28f, 12.0f, 1.86f, 6.55f, 3.8f, CubeDeformation.NONE)
                .texOffs(0, 64)
                .addBox(-13.2f, -6.05f, 15.0f, 26.4f, 12.1f, 3.8f, CubeDeformation.NONE)
                .texOffs(64, 64)
                .addBox(-10.3f, -7.34f, 15.0f, 20.59f, 3.29f, 3.8f, CubeDeformation.NONE)
                .texOffs(116, 64)
                .addBox(-6.07f, -8.21f, 15.0f, 12.14f, 1.66f, 3.8f, CubeDeformation.NONE)
                .texOffs(151, 64)
                .addBox(-10.3f, 4.05f, 15.0f, 20.59f, 3.29f, 3.8f, CubeDeformation.NONE)
                .texOffs(203, 64)
                .addBox(-5.46f, 6.55f, 15.0f, 10.93f, 1.66f, 3.8f, CubeDeformation.NONE)
                .texOffs(236, 64)
                .addBox(-14.12f, -3.02f, 15.0f, 1.77f, 6.05f, 3.8f, CubeDeformation.NONE)
                .texOffs(251, 64)
                .addBox(12.35f, -3.02f, 15.0f, 1.77f, 6.05f, 3.8f, CubeDeformation.NONE)
                .texOffs(266, 64)
                .addBox(-12.0f, -5.54f, 18.0f, 24.0f, 11.09f, 3.8f, CubeDeformation.NONE)
                .texOffs(325, 64)
                .addBox(-9.36f, -6.73f, 18.0f, 18.72f, 3.08f, 3.8f, CubeDeformation.NONE)
                .texOffs(374, 64)
                .addBox(-5.52f, -7.52f, 18.0f, 11.04f, 1.57f, 3.8f, CubeDeformation.NONE)
                .texOffs(407, 64)
                .addBox(-9.36f, 3.66f, 18.0f, 18.72f, 3.08f, 3.8f, CubeDeformation.NONE)
                .texOffs(456, 64)
                .addBox(-4.97f, 5.95f, 18.0f, 9.94f, 1.57f, 3.8f, CubeDeformation.NONE)
                .texOffs(487, 64)
                .addBox(-12.84f, -2.77f, 18.0f, 1.69f, 5.54f, 3.8f, CubeDeformation.NONE)
                .texOffs(0, 83)
                .addBox(11.15f, -2.77f, 18.0f, 1.69f, 5.54f, 3.8f, CubeDeformation.NONE)
                .texOffs(14, 83)
                .addBox(-11.0f, -5.12f, 21.0f, 22.0f, 10.25f, 3.8f, CubeDeformation.NONE)
                .texOffs(69, 83)
                .addBox(-8.58f, -6.22f, 21.0f, 17.16f, 2.9f, 3.8f, CubeDeformation.NONE)
                .texOffs(114, 83)
                .addBox(-5.06f, -6.95f, 21.0f, 10.12f, 1.5f, 3.8f, CubeDeformation.NONE)
                .texOffs(145, 83)
                .addBox(-8.58f, 3.33f, 21.0f, 17.16f, 2.9f, 3.8f, CubeDeformation.NONE)
                .texOffs(190, 83)
                .addBox(-4.55f, 5.45f, 21.0f, 9.11f, 1.5f, 3.8f, CubeDeformation.NONE)
                .texOffs(219, 83)
                .addBox(-11.77f, -2.56f, 21.0f, 1.62f, 5.12f, 3.8f, CubeDeformation.NONE)
                .texOffs(233, 83)
                .addBox(10.15f, -2.56f, 21.0f, 1.62f, 5.12f, 3.8f, CubeDeformation.NONE)
                .texOffs(247, 83)
                .addBox(-10.0f, -4.7f, 24.0f, 20.0f, 9.41f, 3.8f, CubeDeformation.NONE)
                .texOffs(298, 83)
                .addBox(-7.8f, -5.71f, 24.0f, 15.6f, 2.72f, 3.8f, CubeDeformation.NONE)
                .texOffs(340, 83)
                .addBox(-4.6f, -6.38f, 24.0f, 9.2f, 1.43f, 3.8f, CubeDeformation.NONE)
                .texOffs(370, 83)
                .addBox(-7.8f, 3.0f, 24.0f, 15.6f, 2.72f, 3.8f, CubeDeformation.NONE)
                .texOffs(412, 83)
                .addBox(-4.14f, 4.95f, 24.0f, 8.28f, 1.43f, 3.8f, CubeDeformation.NONE)
                .texOffs(440, 83)
                .addBox(-10.7f, -2.35f, 24.0f, 1.55f, 4.7f, 3.8f, CubeDeformation.NONE)
                .texOffs(454, 83)
                .addBox(9.15f, -2.35f, 24.0f, 1.55f, 4.7f, 3.8f, CubeDeformation.NONE)
                .texOffs(468, 83)
                .addBox(-16.28f, -4.6f, 1.6f, 0.68f, 7.0f, 1.05f, CubeDeformation.NONE)
                .texOffs(475, 83)
                .addBox(-16.28f, -4.6f, 3.95f, 0.68f, 7.0f, 1.05f, CubeDeformation.NONE)
                .texOffs(482, 83)
                .addBox(-16.28f, -4.6f, 6.3f, 0.68f, 7.0f, 1.05f, CubeDeformation.NONE)
                .texOffs(489, 83)
                .addBox(-16.28f, -4.6f, 8.65f, 0.68f, 7.0f, 1.05f, CubeDeformation.NONE)
                .texOffs(496, 83)
                .addBox(-16.28f, -4.6f, 11.0f, 0.68f, 7.0f, 1.05f, CubeDeformation.NONE)
                .texOffs(503, 83)
                .addBox(15.6f, -4.6f, 1.6f, 0.68f, 7.0f, 1.05f, CubeDeformation.NONE)
                .texOffs(0, 101)
                .addBox(15.6f, -4.6f, 3.95f, 0.68f, 7.0f, 1.05f, CubeDeformation.NONE)
                .texOffs(7, 101)
                .addBox(15.6f, -4.6f, 6.3f, 0.68f, 7.0f, 1.05f, CubeDeformation.NONE)
                .texOffs(14, 101)
                .addBox(15.6f, -4.6f, 8.65f, 0.68f, 7.0f, 1.05f, CubeDeformation.NONE)
                .texOffs(21, 101)
                .addBox(15.6f, -4.6f, 11.0f, 0.68f, 7.0f, 1.05f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f));

        // Attached to torso_front and raised 0.15. Four slices start at z −12.2, −9.2, −6.2 and
        // −3.2, and the last one ends at 0.6, so it overlaps the torso's first slice at z 0. Slice
        // widths grow toward the torso: 27.2, 28.8, 30.0 and 30.8. After the slices come two pairs
        // of flank boxes around z −7.4..−4.6, plus two 8.5-deep strips at y 3.4 along the lower
        // edges, mirrored (−13.4 + 1.0 = −12.4). The variable is kept because the snout and both
        // jaws attach here, so posing head_base moves all three.
        PartDefinition head_base = torso_front.addOrReplaceChild("head_base", CubeListBuilder.create()
                .texOffs(28, 101)
                .addBox(-13.6f, -5.38f, -12.2f, 27.2f, 10.75f, 3.8f, CubeDeformation.NONE)
                .texOffs(93, 101)
                .addBox(-10.61f, -6.53f, -12.2f, 21.22f, 3.0f, 3.8f, CubeDeformation.NONE)
                .texOffs(147, 101)
                .addBox(-6.26f, -7.3f, -12.2f, 12.51f, 1.55f, 3.8f, CubeDeformation.NONE)
                .texOffs(183, 101)
                .addBox(-10.61f, 3.52f, -12.2f, 21.22f, 3.0f, 3.8f, CubeDeformation.NONE)
                .texOffs(237, 101)
                .addBox(-5.63f, 5.75f, -12.2f, 11.26f, 1.55f, 3.8f, CubeDeformation.NONE)
                .texOffs(271, 101)
                .addBox(-14.55f, -2.69f, -12.2f, 1.8f, 5.38f, 3.8f, CubeDeformation.NONE)
                .texOffs(286, 101)
                .addBox(12.75f, -2.69f, -12.2f, 1.8f, 5.38f, 3.8f, CubeDeformation.NONE)
                .texOffs(301, 101)
                .addBox(-14.4f, -5.88f, -9.2f, 28.8f, 11.76f, 3.8f, CubeDeformation.NONE)
                .texOffs(370, 101)
                .addBox(-11.23f, -7.14f, -9.2f, 22.46f, 3.22f, 3.8f, CubeDeformation.NONE)
                .texOffs(426, 101)
                .addBox(-6.62f, -7.98f, -9.2f, 13.25f, 1.63f, 3.8f, CubeDeformation.NONE)
                .texOffs(0, 120)
                .addBox(-11.23f, 3.92f, -9.2f, 22.46f, 3.22f, 3.8f, CubeDeformation.NONE)
                .texOffs(56, 120)
                .addBox(-5.96f, 6.35f, -9.2f, 11.92f, 1.63f, 3.8f, CubeDeformation.NONE)
                .texOffs(91, 120)
                .addBox(-15.41f, -2.94f, -9.2f, 1.86f, 5.88f, 3.8f, CubeDeformation.NONE)
                .texOffs(106, 120)
                .addBox(13.55f, -2.94f, -9.2f, 1.86f, 5.88f, 3.8f, CubeDeformation.NONE)
                .texOffs(121, 120)
                .addBox(-15.0f, -6.3f, -6.2f, 30.0f, 12.6f, 3.8f, CubeDeformation.NONE)
                .texOffs(192, 120)
                .addBox(-11.7f, -7.65f, -6.2f, 23.4f, 3.4f, 3.8f, CubeDeformation.NONE)
                .texOffs(250, 120)
                .addBox(-6.9f, -8.55f, -6.2f, 13.8f, 1.7f, 3.8f, CubeDeformation.NONE)
                .texOffs(289, 120)
                .addBox(-11.7f, 4.25f, -6.2f, 23.4f, 3.4f, 3.8f, CubeDeformation.NONE)
                .texOffs(347, 120)
                .addBox(-6.21f, 6.85f, -6.2f, 12.42f, 1.7f, 3.8f, CubeDeformation.NONE)
                .texOffs(383, 120)
                .addBox(-16.05f, -3.15f, -6.2f, 1.9f, 6.3f, 3.8f, CubeDeformation.NONE)
                .texOffs(398, 120)
                .addBox(14.15f, -3.15f, -6.2f, 1.9f, 6.3f, 3.8f, CubeDeformation.NONE)
                .texOffs(413, 120)
                .addBox(-15.4f, -6.55f, -3.2f, 30.8f, 13.1f, 3.8f, CubeDeformation.NONE)
                .texOffs(0, 140)
                .addBox(-12.01f, -7.96f, -3.2f, 24.02f, 3.51f, 3.8f, CubeDeformation.NONE)
                .texOffs(59, 140)
                .addBox(-7.08f, -8.89f, -3.2f, 14.17f, 1.74f, 3.8f, CubeDeformation.NONE)
                .texOffs(98, 140)
                .addBox(-12.01f, 4.45f, -3.2f, 24.02f, 3.51f, 3.8f, CubeDeformation.NONE)
                .texOffs(157, 140)
                .addBox(-6.38f, 7.15f, -3.2f, 12.75f, 1.74f, 3.8f, CubeDeformation.NONE)
                .texOffs(194, 140)
                .addBox(-16.48f, -3.28f, -3.2f, 1.93f, 6.55f, 3.8f, CubeDeformation.NONE)
                .texOffs(209, 140)
                .addBox(14.55f, -3.28f, -3.2f, 1.93f, 6.55f, 3.8f, CubeDeformation.NONE)
                .texOffs(224, 140)
                .addBox(-16.9f, -2.1f, -7.4f, 2.6f, 3.6f, 2.8f, CubeDeformation.NONE)
                .texOffs(238, 140)
                .addBox(-16.75f, -0.85f, -6.7f, 1.0f, 1.4f, 1.5f, CubeDeformation.NONE)
                .texOffs(246, 140)
                .addBox(14.3f, -2.1f, -7.4f, 2.6f, 3.6f, 2.8f, CubeDeformation.NONE)
                .texOffs(260, 140)
                .addBox(15.75f, -0.85f, -6.7f, 1.0f, 1.4f, 1.5f, CubeDeformation.NONE)
                .texOffs(268, 140)
                .addBox(-13.4f, 3.4f, -9.5f, 1.0f, 0.9f, 8.5f, CubeDeformation.NONE)
                .texOffs(290, 140)
                .addBox(12.4f, 3.4f, -9.5f, 1.0f, 0.9f, 8.5f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.15f, 0.0f, 0.0f, 0.0f, 0.0f));

        // Offset (0, 1.05, −10.4) from head_base. It has three slices at local z −7.6, −5.0 and
        // −2.4, each 3.4 deep with a 2.6 step, so neighbours overlap by 0.8. In head_base space
        // the front face sits at −10.4 − 7.6 = −18.0, which is 5.8 ahead of the head's front at
        // −12.2. The rear face is at −9.4, inside the head. Each slice has five boxes and no flank
        // pieces, and the widths are 26.8, 27.8 and 28.8. The two small boxes near y 2.5 mirror
        // each other at x ±2.2..±4.2.
        head_base.addOrReplaceChild("blunt_snout", CubeListBuilder.create()
                .texOffs(312, 140)
                .addBox(-13.4f, -2.56f, -7.6f, 26.8f, 5.12f, 3.4f, CubeDeformation.NONE)
                .texOffs(376, 140)
                .addBox(-13.13f, -3.11f, -7.6f, 26.26f, 1.8f, 3.4f, CubeDeformation.NONE)
                .texOffs(439, 140)
                .addBox(-12.6f, -3.14f, -7.6f, 25.19f, 0.74f, 3.4f, CubeDeformation.NONE)
                .texOffs(0, 154)
                .addBox(-13.13f, 1.31f, -7.6f, 26.26f, 1.8f, 3.4f, CubeDeformation.NONE)
                .texOffs(63, 154)
                .addBox(-11.34f, 2.4f, -7.6f, 22.67f, 0.74f, 3.4f, CubeDeformation.NONE)
                .texOffs(119, 154)
                .addBox(-13.9f, -2.98f, -5.0f, 27.8f, 5.96f, 3.4f, CubeDeformation.NONE)
                .texOffs(185, 154)
                .addBox(-13.62f, -3.62f, -5.0f, 27.24f, 1.98f, 3.4f, CubeDeformation.NONE)
                .texOffs(250, 154)
                .addBox(-13.07f, -3.66f, -5.0f, 26.13f, 0.76f, 3.4f, CubeDeformation.NONE)
                .texOffs(313, 154)
                .addBox(-13.62f, 1.64f, -5.0f, 27.24f, 1.98f, 3.4f, CubeDeformation.NONE)
                .texOffs(378, 154)
                .addBox(-11.76f, 2.9f, -5.0f, 23.52f, 0.76f, 3.4f, CubeDeformation.NONE)
                .texOffs(435, 154)
                .addBox(-14.4f, -3.49f, -2.4f, 28.8f, 6.97f, 3.4f, CubeDeformation.NONE)
                .texOffs(0, 168)
                .addBox(-14.11f, -4.23f, -2.4f, 28.22f, 2.19f, 3.4f, CubeDeformation.NONE)
                .texOffs(67, 168)
                .addBox(-13.54f, -4.27f, -2.4f, 27.07f, 0.77f, 3.4f, CubeDeformation.NONE)
                .texOffs(131, 168)
                .addBox(-14.11f, 2.04f, -2.4f, 28.22f, 2.19f, 3.4f, CubeDeformation.NONE)
                .texOffs(198, 168)
                .addBox(-12.18f, 3.5f, -2.4f, 24.36f, 0.77f, 3.4f, CubeDeformation.NONE)
                .texOffs(257, 168)
                .addBox(-4.2f, 2.5f, -2.2f, 2.0f, 0.8f, 2.6f, CubeDeformation.NONE)
                .texOffs(270, 168)
                .addBox(2.2f, 2.5f, -2.2f, 2.0f, 0.8f, 2.6f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 1.05f, -10.4f, 0.0f, 0.0f, 0.0f));

        // The pivot is at (0, 4.6, −8.4) in head_base, with a pitch of 0.05 radians about x.
        // Rotation turns about this part's origin, so changing the angle swings the plates and
        // teeth together about that point. Eleven teeth, each 0.96 wide, are spaced 1.85 apart in
        // x from −9.73 to 8.77 (−9.73 + 10 × 1.85 = 8.77). They are symmetric because 8.77 + 0.96
        // = 9.73, and the sixth tooth is centred on x = 0. Their z alternates between −5.95 and
        // −6.5, which staggers them.
        head_base.addOrReplaceChild("jaw_upper", CubeListBuilder.create()
                .texOffs(283, 168)
                .addBox(-11.6f, 0.0f, -6.4f, 23.2f, 1.7f, 7.6f, CubeDeformation.NONE)
                .texOffs(348, 168)
                .addBox(-10.2f, 0.5f, -4.2f, 20.4f, 2.0f, 6.6f, CubeDeformation.NONE)
                .texOffs(405, 168)
                .addBox(-9.73f, 1.15f, -5.95f, 0.96f, 2.3f, 1.25f, CubeDeformation.NONE)
                .texOffs(413, 168)
                .addBox(-7.88f, 1.15f, -6.5f, 0.96f, 2.3f, 1.25f, CubeDeformation.NONE)
                .texOffs(421, 168)
                .addBox(-6.03f, 1.15f, -5.95f, 0.96f, 2.3f, 1.25f, CubeDeformation.NONE)
                .texOffs(429, 168)
                .addBox(-4.18f, 1.15f, -6.5f, 0.96f, 2.3f, 1.25f, CubeDeformation.NONE)
                .texOffs(437, 168)
                .addBox(-2.33f, 1.15f, -5.95f, 0.96f, 2.3f, 1.25f, CubeDeformation.NONE)
                .texOffs(445, 168)
                .addBox(-0.48f, 1.15f, -6.5f, 0.96f, 2.3f, 1.25f, CubeDeformation.NONE)
                .texOffs(453, 168)
                .addBox(1.37f, 1.15f, -5.95f, 0.96f, 2.3f, 1.25f, CubeDeformation.NONE)
                .texOffs(461, 168)
                .addBox(3.22f, 1.15f, -6.5f, 0.96f, 2.3f, 1.25f, CubeDeformation.NONE)
                .texOffs(469, 168)
                .addBox(5.07f, 1.15f, -5.95f, 0.96f, 2.3f, 1.25f, CubeDeformation.NONE)
                .texOffs(477, 168)
                .addBox(6.92f, 1.15f, -6.5f, 0.96f, 2.3f, 1.25f, CubeDeformation.NONE)
                .texOffs(485, 168)
                .addBox(8.77f, 1.15f, -5.95f, 0.96f, 2.3f, 1.25f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 4.6f, -8.4f, 0.05f, 0.0f, 0.0f));

        // The pivot sits lower and further back than the upper jaw's, at (0, 7.15, −7.2), and its
        // 0.14-radian pitch is nearly three times the upper jaw's 0.05. Nine teeth, each 0.92
        // wide, step 2.0 in x from −8.46 to 7.54, symmetric because 7.54 + 0.92 = 8.46. Their z
        // alternates between −5.5 and −5.1. The teeth span y −1.7..0.45, so they rise above the
        // base plate's top at 0 and the inner plate's top at −0.4, toward the upper jaw.
        head_base.addOrReplaceChild("jaw_lower", CubeListBuilder.create()
                .texOffs(0, 181)
                .addBox(-11.0f, 0.0f, -5.6f, 22.0f, 1.8f, 7.2f, CubeDeformation.NONE)
                .texOffs(62, 181)
                .addBox(-9.4f, -0.4f, -3.4f, 18.8f, 1.6f, 5.6f, CubeDeformation.NONE)
                .texOffs(114, 181)
                .addBox(-8.46f, -1.7f, -5.5f, 0.92f, 2.15f, 1.2f, CubeDeformation.NONE)
                .texOffs(122, 181)
                .addBox(-6.46f, -1.7f, -5.1f, 0.92f, 2.15f, 1.2f, CubeDeformation.NONE)
                .texOffs(130, 181)
                .addBox(-4.46f, -1.7f, -5.5f, 0.92f, 2.15f, 1.2f, CubeDeformation.NONE)
                .texOffs(138, 181)
                .addBox(-2.46f, -1.7f, -5.1f, 0.92f, 2.15f, 1.2f, CubeDeformation.NONE)
                .texOffs(146, 181)
                .addBox(-0.46f, -1.7f, -5.5f, 0.92f, 2.15f, 1.2f, CubeDeformation.NONE)
                .texOffs(154, 181)
                .addBox(1.54f, -1.7f, -5.1f, 0.92f, 2.15f, 1.2f, CubeDeformation.NONE)
                .texOffs(162, 181)
                .addBox(3.54f, -1.7f, -5.5f, 0.92f, 2.15f, 1.2f, CubeDeformation.NONE)
                .texOffs(170, 181)
                .addBox(5.54f, -1.7f, -5.1f, 0.92f, 2.15f, 1.2f, CubeDeformation.NONE)
                .texOffs(178, 181)
                .addBox(7.54f, -1.7f, -5.5f, 0.92f, 2.15f, 1.2f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 7.15f, -7.2f, 0.14f, 0.0f, 0.0f));

        // Offset (0, −8.4, 6.2) on torso_front. Five boxes each sit higher (more negative y),
        // further back and narrower than the last: widths 3.1, 2.7, 2.2, 1.7 and 1.1. Each box
        // overlaps the next in y, for example −1.2..1.6 and −6.4..0.6. The base spans −9.6..−6.8
        // in torso space, which reaches into the z 6 slice's top cap at −9.92. The tip at local
        // −17.2 lands at −25.6 in torso space.
        torso_front.addOrReplaceChild("first_dorsal_fin", CubeListBuilder.create()
                .texOffs(186, 181)
                .addBox(-1.55f, -1.2f, -0.6f, 3.1f, 2.8f, 9.0f, CubeDeformation.NONE)
                .texOffs(214, 181)
                .addBox(-1.35f, -6.4f, 0.8f, 2.7f, 7.0f, 6.8f, CubeDeformation.NONE)
                .texOffs(236, 181)
                .addBox(-1.1f, -11.0f, 2.6f, 2.2f, 6.4f, 4.6f, CubeDeformation.NONE)
                .texOffs(253, 181)
                .addBox(-0.85f, -14.6f, 4.2f, 1.7f, 5.4f, 3.2f, CubeDeformation.NONE)
                .texOffs(266, 181)
                .addBox(-0.55f, -17.2f, 5.6f, 1.1f, 4.4f, 2.2f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, -8.4f, 6.2f, 0.0f, 0.0f, 0.0f));

        // The pivot is at x −14.8, inside the torso's first slice, whose central block reaches
        // −15.2, with y 2.6 and z 2.4. Five segments shrink in every size, and each is shifted
        // further toward −x, downward (+y) and back (+z). The first spans x −2.87..1.73 and the
        // last −9.17..−6.76, so the tip reaches −14.8 − 9.17 = −23.97 in torso space. The pose has
        // no rotation, so the sweep comes only from where the boxes are placed.
        torso_front.addOrReplaceChild("left_pectoral_fin", CubeListBuilder.create()
                .texOffs(276, 181)
                .addBox(-2.87f, -0.35f, -0.32f, 4.6f, 1.7f, 3.96f, CubeDeformation.NONE)
                .texOffs(297, 181)
                .addBox(-4.73f, 0.28f, 2.58f, 3.89f, 1.59f, 3.65f, CubeDeformation.NONE)
                .texOffs(316, 181)
                .addBox(-6.35f, 0.82f, 5.18f, 3.17f, 1.53f, 3.35f, CubeDeformation.NONE)
                .texOffs(333, 181)
                .addBox(-7.81f, 1.3f, 7.48f, 2.65f, 1.46f, 3.04f, CubeDeformation.NONE)
                .texOffs(348, 181)
                .addBox(-9.17f, 1.71f, 9.47f, 2.41f, 1.4f, 2.74f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-14.8f, 2.6f, 2.4f, 0.0f, 0.0f, 0.0f));

        // Mirrors the left fin across x = 0. The offset is +14.8, and each box's x range is the
        // negation of its left counterpart, for example −1.73..2.87 against −2.87..1.73. The y, z
        // and size values are identical, so editing one side alone breaks the symmetry.
        torso_front.addOrReplaceChild("right_pectoral_fin", CubeListBuilder.create()
                .texOffs(362, 181)
                .addBox(-1.73f, -0.35f, -0.32f, 4.6f, 1.7f, 3.96f, CubeDeformation.NONE)
                .texOffs(383, 181)
                .addBox(0.84f, 0.28f, 2.58f, 3.89f, 1.59f, 3.65f, CubeDeformation.NONE)
                .texOffs(402, 181)
                .addBox(3.17f, 0.82f, 5.18f, 3.17f, 1.53f, 3.35f, CubeDeformation.NONE)
                .texOffs(419, 181)
                .addBox(5.16f, 1.3f, 7.48f, 2.65f, 1.46f, 3.04f, CubeDeformation.NONE)
                .texOffs(434, 181)
                .addBox(6.76f, 1.71f, 9.47f, 2.41f, 1.4f, 2.74f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(14.8f, 2.6f, 2.4f, 0.0f, 0.0f, 0.0f));

        // Offset (0, 0.35, 25.2) on torso_front. Its first slice, at local z −1, starts at 24.2 in
        // torso space, inside the torso's last slice (24..27.8), so the joint shows no gap. Five
        // slices at z −1, 2, 5, 8 and 11 narrow through widths 18.4, 16.0, 13.8, 11.8 and 10.2.
        // The first three have seven boxes including flank pieces, and the last two have five. The
        // variable is kept because the ridge, the pelvic fins and tail_1 attach here.
        PartDefinition torso_mid = torso_front.addOrReplaceChild("torso_mid", CubeListBuilder.create()
                .texOffs(448, 181)
                .addBox(-9.2f, -4.37f, -1.0f, 18.4f, 8.74f, 3.8f, CubeDeformation.NONE)
                .texOffs(0, 198)
                .addBox(-7.18f, -5.3f, -1.0f, 14.35f, 2.57f, 3.8f, CubeDeformation.NONE)
                .texOffs(40, 198)
                .addBox(-4.23f, -5.93f, -1.0f, 8.46f, 1.38f, 3.8f, CubeDeformation.NONE)
                .texOffs(68, 198)
                .addBox(-7.18f, 2.73f, -1.0f, 14.35f, 2.57f, 3.8f, CubeDeformation.NONE)
                .texOffs(108, 198)
                .addBox(-3.81f, 4.55f, -1.0f, 7.62f, 1.38f, 3.8f, CubeDeformation.NONE)
                .texOffs(134, 198)
                .addBox(-9.84f, -2.18f, -1.0f, 1.49f, 4.37f, 3.8f, CubeDeformation.NONE)
                .texOffs(148, 198)
                .addBox(8.35f, -2.18f, -1.0f, 1.49f, 4.37f, 3.8f, CubeDeformation.NONE)
                .texOffs(162, 198)
                .addBox(-8.0f, -3.86f, 2.0f, 16.0f, 7.73f, 3.8f, CubeDeformation.NONE)
                .texOffs(205, 198)
                .addBox(-6.24f, -4.69f, 2.0f, 12.48f, 2.36f, 3.8f, CubeDeformation.NONE)
                .texOffs(241, 198)
                .addBox(-3.68f, -5.24f, 2.0f, 7.36f, 1.29f, 3.8f, CubeDeformation.NONE)
                .texOffs(267, 198)
                .addBox(-6.24f, 2.34f, 2.0f, 12.48f, 2.36f, 3.8f, CubeDeformation.NONE)
                .texOffs(303, 198)
                .addBox(-3.31f, 3.95f, 2.0f, 6.62f, 1.29f, 3.8f, CubeDeformation.NONE)
                .texOffs(327, 198)
                .addBox(-8.56f, -1.93f, 2.0f, 1.41f, 3.86f, 3.8f, CubeDeformation.NONE)
                .texOffs(341, 198)
                .addBox(7.15f, -1.93f, 2.0f, 1.41f, 3.86f, 3.8f, CubeDeformation.NONE)
                .texOffs(355, 198)
                .addBox(-6.9f, -3.36f, 5.0f, 13.8f, 6.72f, 3.8f, CubeDeformation.NONE)
                .texOffs(394, 198)
                .addBox(-5.38f, -4.08f, 5.0f, 10.76f, 2.14f, 3.8f, CubeDeformation.NONE)
                .texOffs(427, 198)
                .addBox(-3.17f, -4.56f, 5.0f, 6.35f, 1.21f, 3.8f, CubeDeformation.NONE)
                .texOffs(451, 198)
                .addBox(-5.38f, 1.94f, 5.0f, 10.76f, 2.14f, 3.8f, CubeDeformation.NONE)
                .texOffs(484, 198)
                .addBox(-2.86f, 3.35f, 5.0f, 5.71f, 1.21f, 3.8f, CubeDeformation.NONE)
                .texOffs(0, 213)
                .addBox(-7.38f, -1.68f, 5.0f, 1.33f, 3.36f, 3.8f, CubeDeformation.NONE)
                .texOffs(14, 213)
                .addBox(6.05f, -1.68f, 5.0f, 1.33f, 3.36f, 3.8f, CubeDeformation.NONE)
                .texOffs(28, 213)
                .addBox(-5.9f, -2.94f, 8.0f, 11.8f, 5.88f, 3.8f, CubeDeformation.NONE)
                .texOffs(63, 213)
                .addBox(-4.6f, -3.57f, 8.0f, 9.2f, 1.96f, 3.8f, CubeDeformation.NONE)
                .texOffs(93, 213)
                .addBox(-2.71f, -3.99f, 8.0f, 5.43f, 1.14f, 3.8f, CubeDeformation.NONE)
                .texOffs(115, 213)
                .addBox(-4.6f, 1.61f, 8.0f, 9.2f, 1.96f, 3.8f, CubeDeformation.NONE)
                .texOffs(145, 213)
                .addBox(-2.44f, 2.85f, 8.0f, 4.89f, 1.14f, 3.8f, CubeDeformation.NONE)
                .texOffs(166, 213)
                .addBox(-5.1f, -2.6f, 11.0f, 10.2f, 5.21f, 3.8f, CubeDeformation.NONE)
                .texOffs(197, 213)
                .addBox(-3.98f, -3.16f, 11.0f, 7.96f, 1.82f, 3.8f, CubeDeformation.NONE)
                .texOffs(224, 213)
                .addBox(-2.35f, -3.53f, 11.0f, 4.69f, 1.08f, 3.8f, CubeDeformation.NONE)
                .texOffs(244, 213)
                .addBox(-3.98f, 1.35f, 11.0f, 7.96f, 1.82f, 3.8f, CubeDeformation.NONE)
                .texOffs(271, 213)
                .addBox(-2.11f, 2.45f, 11.0f, 4.22f, 1.08f, 3.8f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.35f, 25.2f, 0.0f, 0.0f, 0.0f));

        // Offset (0, −5.7, 1.2) on torso_mid. Six identical boxes, each 1.4 × 2.65 × 3.0, step
        // 2.15 in z, so each overlaps the next by 0.85 and together they form one strip from local
        // z 0 to 13.75. In torso_mid space that is z 1.2..14.95 and y −7.6..−4.95. The lower edge
        // reaches into the first slice's top cap, which starts at −5.93.
        torso_mid.addOrReplaceChild("interdorsal_ridge", CubeListBuilder.create()
                .texOffs(291, 213)
                .addBox(-0.7f, -1.9f, 0.0f, 1.4f, 2.65f, 3.0f, CubeDeformation.NONE)
                .texOffs(303, 213)
                .addBox(-0.7f, -1.9f, 2.15f, 1.4f, 2.65f, 3.0f, CubeDeformation.NONE)
                .texOffs(315, 213)
                .addBox(-0.7f, -1.9f, 4.3f, 1.4f, 2.65f, 3.0f, CubeDeformation.NONE)
                .texOffs(327, 213)
                .addBox(-0.7f, -1.9f, 6.45f, 1.4f, 2.65f, 3.0f, CubeDeformation.NONE)
                .texOffs(339, 213)
                .addBox(-0.7f, -1.9f, 8.6f, 1.4f, 2.65f, 3.0f, CubeDeformation.NONE)
                .texOffs(351, 213)
                .addBox(-0.7f, -1.9f, 10.75f, 1.4f, 2.65f, 3.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, -5.7f, 1.2f, 0.0f, 0.0f, 0.0f));

        // Offset (−5.2, 3.6, 8.0) on torso_mid. Four boxes shrink from 2.29 to 1.77 wide, and each
        // steps further toward −x, downward and back. The last box's outer edge at local −4.23
        // lands at −9.43 in torso_mid space.
        torso_mid.addOrReplaceChild("left_pelvic_fin", CubeListBuilder.create()
                .texOffs(363, 213)
                .addBox(-1.56f, -0.49f, -0.52f, 2.29f, 2.4f, 2.62f, CubeDeformation.NONE)
                .texOffs(376, 213)
                .addBox(-2.62f, 0.65f, 1.05f, 2.11f, 2.0f, 2.4f, CubeDeformation.NONE)
                .texOffs(389, 213)
                .addBox(-3.51f, 1.55f, 2.4f, 1.94f, 1.78f, 2.18f, CubeDeformation.NONE)
                .texOffs(401, 213)
                .addBox(-4.23f, 2.28f, 3.53f, 1.77f, 1.64f, 1.96f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-5.2f, 3.6f, 8.0f, 0.0f, 0.0f, 0.0f));

        // Mirrors the left pelvic fin: the offset is +5.2 and each x range is negated, for example
        // −0.73..1.56 against −1.56..0.73. The y, z and sizes are unchanged.
        torso_mid.addOrReplaceChild("right_pelvic_fin", CubeListBuilder.create()
                .texOffs(412, 213)
                .addBox(-0.73f, -0.49f, -0.52f, 2.29f, 2.4f, 2.62f, CubeDeformation.NONE)
                .texOffs(425, 213)
                .addBox(0.51f, 0.65f, 1.05f, 2.11f, 2.0f, 2.4f, CubeDeformation.NONE)
                .texOffs(438, 213)
                .addBox(1.57f, 1.55f, 2.4f, 1.94f, 1.78f, 2.18f, CubeDeformation.NONE)
                .texOffs(450, 213)
                .addBox(2.46f, 2.28f, 3.53f, 1.77f, 1.64f, 1.96f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(5.2f, 3.6f, 8.0f, 0.0f, 0.0f, 0.0f));

        // Offset (0, 0.4, 14.6) on torso_mid. Its first slice starts at 13.6 in torso_mid space,
        // inside the last mid slice (11..14.8). Four slices at z −1, 2, 5 and 8 have widths 10.4,
        // 8.8, 7.4 and 6.2, with five boxes each and no flank pieces. The first width, 10.4, is
        // close to the mid-body's last width of 10.2, so the outline barely steps at the joint.
        // The variable is kept because two fins and tail_2 attach here.
        PartDefinition tail_1 = torso_mid.addOrReplaceChild("tail_1", CubeListBuilder.create()
                .texOffs(461, 213)
                .addBox(-5.2f, -2.6f, -1.0f, 10.4f, 5.21f, 3.8f, CubeDeformation.NONE)
                .texOffs(0, 226)
                .addBox(-4.06f, -3.16f, -1.0f, 8.11f, 1.82f, 3.8f, CubeDeformation.NONE)
                .texOffs(27, 226)
                .addBox(-2.39f, -3.53f, -1.0f, 4.78f, 1.08f, 3.8f, CubeDeformation.NONE)
                .texOffs(48, 226)
                .addBox(-4.06f, 1.35f, -1.0f, 8.11f, 1.82f, 3.8f, CubeDeformation.NONE)
                .texOffs(75, 226)
                .addBox(-2.15f, 2.45f, -1.0f, 4.31f, 1.08f, 3.8f, CubeDeformation.NONE)
                .texOffs(95, 226)
                .addBox(-4.4f, -2.27f, 2.0f, 8.8f, 4.54f, 3.8f, CubeDeformation.NONE)
                .texOffs(124, 226)
                .addBox(-3.43f, -2.75f, 2.0f, 6.86f, 1.67f, 3.8f, CubeDeformation.NONE)
                .texOffs(149, 226)
                .addBox(-2.02f, -3.08f, 2.0f, 4.05f, 1.03f, 3.8f, CubeDeformation.NONE)
                .texOffs(168, 226)
                .addBox(-3.43f, 1.08f, 2.0f, 6.86f, 1.67f, 3.8f, CubeDeformation.NONE)
                .texOffs(193, 226)
                .addBox(-1.82f, 2.05f, 2.0f, 3.64f, 1.03f, 3.8f, CubeDeformation.NONE)
                .texOffs(211, 226)
                .addBox(-3.7f, -1.93f, 5.0f, 7.4f, 3.86f, 3.8f, CubeDeformation.NONE)
                .texOffs(237, 226)
                .addBox(-2.89f, -2.35f, 5.0f, 5.77f, 1.53f, 3.8f, CubeDeformation.NONE)
                .texOffs(260, 226)
                .addBox(-1.7f, -2.62f, 5.0f, 3.4f, 0.97f, 3.8f, CubeDeformation.NONE)
                .texOffs(278, 226)
                .addBox(-2.89f, 0.82f, 5.0f, 5.77f, 1.53f, 3.8f, CubeDeformation.NONE)
                .texOffs(301, 226)
                .addBox(-1.53f, 1.65f, 5.0f, 3.06f, 0.97f, 3.8f, CubeDeformation.NONE)
                .texOffs(318, 226)
                .addBox(-3.1f, -1.68f, 8.0f, 6.2f, 3.36f, 3.8f, CubeDeformation.NONE)
                .texOffs(341, 226)
                .addBox(-2.42f, -2.04f, 8.0f, 4.84f, 1.42f, 3.8f, CubeDeformation.NONE)
                .texOffs(362, 226)
                .addBox(-1.43f, -2.28f, 8.0f, 2.85f, 0.93f, 3.8f, CubeDeformation.NONE)
                .texOffs(379, 226)
                .addBox(-2.42f, 0.62f, 8.0f, 4.84f, 1.42f, 3.8f, CubeDeformation.NONE)
                .texOffs(400, 226)
                .addBox(-1.28f, 1.35f, 8.0f, 2.57f, 0.93f, 3.8f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.4f, 14.6f, 0.0f, 0.0f, 0.0f));

        // Offset (0, −2.6, 2.4) on tail_1. Four boxes climb from y −1.97 to a tip at −5.95 local
        // while their z starts move back from −0.53 to 2.07, and each box overlaps the one before
        // it. The base box's lower edge at 0.92 lands at −1.68 in tail_1 space, inside the first
        // slice's upper bands.
        tail_1.addOrReplaceChild("second_dorsal_fin", CubeListBuilder.create()
                .texOffs(416, 226)
                .addBox(-0.9f, -1.97f, -0.53f, 1.8f, 2.89f, 2.06f, CubeDeformation.NONE)
                .texOffs(427, 226)
                .addBox(-0.71f, -3.55f, 0.48f, 1.43f, 2.64f, 1.91f, CubeDeformation.NONE)
                .texOffs(437, 226)
                .addBox(-0.53f, -4.88f, 1.35f, 1.06f, 2.38f, 1.77f, CubeDeformation.NONE)
                .texOffs(446, 226)
                .addBox(-0.53f, -5.95f, 2.07f, 1.05f, 2.12f, 1.63f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, -2.6f, 2.4f, 0.0f, 0.0f, 0.0f));

        // Built like the second dorsal fin but pointing the other way: four boxes run downward
        // while moving back, from a top at −0.73 to a bottom at 3.53 + 2.01 = 5.54. With the
        // offset (0, 2.2, 3.0), the top sits at 1.47 in tail_1 space, inside the lower band.
        tail_1.addOrReplaceChild("anal_fin", CubeListBuilder.create()
                .texOffs(455, 226)
                .addBox(-0.8f, -0.73f, -0.53f, 1.6f, 2.7f, 2.11f, CubeDeformation.NONE)
                .texOffs(466, 226)
                .addBox(-0.63f, 0.92f, 0.53f, 1.27f, 2.47f, 1.96f, CubeDeformation.NONE)
                .texOffs(476, 226)
                .addBox(-0.53f, 2.34f, 1.45f, 1.05f, 2.24f, 1.81f, CubeDeformation.NONE)
                .texOffs(485, 226)
                .addBox(-0.53f, 3.53f, 2.21f, 1.05f, 2.01f, 1.66f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 2.2f, 3.0f, 0.0f, 0.0f, 0.0f));

        // Offset (0, 0.25, 11.4) on tail_1. Its first slice starts at 10.4, inside tail_1's last
        // slice (8..11.8). Three slices at z −1, 2 and 5 have widths 5.4, 4.6 and 4.0, down from
        // tail_1's final 6.2. The variable is kept so tail_3 can attach and follow this segment.
        PartDefinition tail_2 = tail_1.addOrReplaceChild("tail_2", CubeListBuilder.create()
                .texOffs(0, 238)
                .addBox(-2.7f, -1.51f, -1.0f, 5.4f, 3.02f, 3.8f, CubeDeformation.NONE)
                .texOffs(22, 238)
                .addBox(-2.11f, -1.84f, -1.0f, 4.21f, 1.35f, 3.8f, CubeDeformation.NONE)
                .texOffs(42, 238)
                .addBox(-1.24f, -2.05f, -1.0f, 2.48f, 0.9f, 3.8f, CubeDeformation.NONE)
                .texOffs(58, 238)
                .addBox(-2.11f, 0.49f, -1.0f, 4.21f, 1.35f, 3.8f, CubeDeformation.NONE)
                .texOffs(78, 238)
                .addBox(-1.12f, 1.15f, -1.0f, 2.24f, 0.9f, 3.8f, CubeDeformation.NONE)
                .texOffs(94, 238)
                .addBox(-2.3f, -1.34f, 2.0f, 4.6f, 2.69f, 3.8f, CubeDeformation.NONE)
                .texOffs(114, 238)
                .addBox(-1.79f, -1.63f, 2.0f, 3.59f, 1.28f, 3.8f, CubeDeformation.NONE)
                .texOffs(132, 238)
                .addBox(-1.06f, -1.82f, 2.0f, 2.12f, 0.87f, 3.8f, CubeDeformation.NONE)
                .texOffs(147, 238)
                .addBox(-1.79f, 0.36f, 2.0f, 3.59f, 1.28f, 3.8f, CubeDeformation.NONE)
                .texOffs(165, 238)
                .addBox(-0.95f, 0.95f, 2.0f, 1.9f, 0.87f, 3.8f, CubeDeformation.NONE)
                .texOffs(180, 238)
                .addBox(-2.0f, -1.22f, 5.0f, 4.0f, 2.44f, 3.8f, CubeDeformation.NONE)
                .texOffs(199, 238)
                .addBox(-1.56f, -1.48f, 5.0f, 3.12f, 1.22f, 3.8f, CubeDeformation.NONE)
                .texOffs(216, 238)
                .addBox(-0.92f, -1.65f, 5.0f, 1.84f, 0.85f, 3.8f, CubeDeformation.NONE)
                .texOffs(231, 238)
                .addBox(-1.56f, 0.26f, 5.0f, 3.12f, 1.22f, 3.8f, CubeDeformation.NONE)
                .texOffs(248, 238)
                .addBox(-0.83f, 0.8f, 5.0f, 1.66f, 0.85f, 3.8f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.25f, 11.4f, 0.0f, 0.0f, 0.0f));

        // Offset (0, 0.1, 8.4) on tail_2. Its first slice starts at 7.4, inside tail_2's last
        // slice (5..8.8). Two slices at z −1 and 2 have widths 3.7 and 3.4, and the body ends at
        // local z 5.8. The keels and the tail fin attach to this part.
        PartDefinition tail_3 = tail_2.addOrReplaceChild("tail_3", CubeListBuilder.create()
                .texOffs(262, 238)
                .addBox(-1.85f, -1.22f, -1.0f, 3.7f, 2.44f, 3.8f, CubeDeformation.NONE)
                .texOffs(280, 238)
                .addBox(-1.44f, -1.48f, -1.0f, 2.89f, 1.22f, 3.8f, CubeDeformation.NONE)
                .texOffs(297, 238)
                .addBox(-0.85f, -1.65f, -1.0f, 1.7f, 0.85f, 3.8f, CubeDeformation.NONE)
                .texOffs(312, 238)
                .addBox(-1.44f, 0.26f, -1.0f, 2.89f, 1.22f, 3.8f, CubeDeformation.NONE)
                .texOffs(329, 238)
                .addBox(-0.77f, 0.8f, -1.0f, 1.53f, 0.85f, 3.8f, CubeDeformation.NONE)
                .texOffs(343, 238)
                .addBox(-1.7f, -1.18f, 2.0f, 3.4f, 2.35f, 3.8f, CubeDeformation.NONE)
                .texOffs(361, 238)
                .addBox(-1.33f, -1.43f, 2.0f, 2.65f, 1.2f, 3.8f, CubeDeformation.NONE)
                .texOffs(377, 238)
                .addBox(-0.78f, -1.6f, 2.0f, 1.56f, 0.85f, 3.8f, CubeDeformation.NONE)
                .texOffs(391, 238)
                .addBox(-1.33f, 0.22f, 2.0f, 2.65f, 1.2f, 3.8f, CubeDeformation.NONE)
                .texOffs(407, 238)
                .addBox(-0.7f, 0.75f, 2.0f, 1.41f, 0.85f, 3.8f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.1f, 8.4f, 0.0f, 0.0f, 0.0f));

        // Offset (0, 0.15, 0.4) on tail_3. The two boxes are 2.4 wide and mirrored, at x
        // −3.3..−0.9 and 0.9..3.3. The first tail_3 slice has a half-width of 1.85, so each box
        // sticks out 1.45 past that flank while its inner end at ±0.9 stays inside the body.
        tail_3.addOrReplaceChild("lateral_keels", CubeListBuilder.create()
                .texOffs(421, 238)
                .addBox(-3.3f, -0.55f, 0.0f, 2.4f, 1.1f, 3.4f, CubeDeformation.NONE)
                .texOffs(436, 238)
                .addBox(0.9f, -0.55f, 0.0f, 2.4f, 1.1f, 3.4f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.15f, 0.4f, 0.0f, 0.0f, 0.0f));

        // Offset (0, 0, 4.6) on tail_3, so it starts inside the last slice, which ends at 5.8.
        // Both lobes grow from the same origin. Six boxes climb upward and back to a top at −12.27
        // and a rear at z 11.57 + 2.79 = 14.36. Three boxes descend to 2.85 + 1.95 = 4.8 and end
        // at z 5.43. Each box overlaps its neighbour in y and z, for example −2.84..0.73 and
        // −5.15..−1.79, so each lobe reads as one piece.
        tail_3.addOrReplaceChild("caudal_fin", CubeListBuilder.create()
                .texOffs(451, 238)
                .addBox(-1.25f, -2.84f, -0.92f, 2.5f, 3.57f, 4.05f, CubeDeformation.NONE)
                .texOffs(468, 238)
                .addBox(-1.09f, -5.15f, 2.08f, 2.19f, 3.36f, 3.8f, CubeDeformation.NONE)
                .texOffs(483, 238)
                .addBox(-0.94f, -7.25f, 4.83f, 1.88f, 3.15f, 3.55f, CubeDeformation.NONE)
                .texOffs(497, 238)
                .addBox(-0.79f, -9.13f, 7.33f, 1.57f, 2.93f, 3.3f, CubeDeformation.NONE)
                .texOffs(0, 249)
                .addBox(-0.63f, -10.36f, 9.57f, 1.26f, 2.72f, 3.04f, CubeDeformation.NONE)
                .texOffs(12, 249)
                .addBox(-0.53f, -12.27f, 11.57f, 1.05f, 2.51f, 2.79f, CubeDeformation.NONE)
                .texOffs(23, 249)
                .addBox(-1.0f, 0.07f, -0.32f, 2.0f, 2.6f, 3.04f, CubeDeformation.NONE)
                .texOffs(37, 249)
                .addBox(-0.69f, 1.63f, 1.66f, 1.38f, 2.28f, 2.62f, CubeDeformation.NONE)
                .texOffs(48, 249)
                .addBox(-0.53f, 2.85f, 3.23f, 1.05f, 1.95f, 2.2f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.0f, 4.6f, 0.0f, 0.0f, 0.0f));

        // The texture is 512 by 512. Each texOffs sets the u, v corner of the next box's net,
        // which is about 2 × (w + d) wide and d + h tall. For the first torso box, 2 × (30.4 +
        // 3.8) = 68.4, and the next offset is at u 72; its height is 13.44 + 3.8 = 17.24, and rows
        // sit 22 apart. UVs are divided by these sizes, so changing them without moving the
        // offsets would rescale every net. The widest reach, 503 + 2 × (0.68 + 1.05) ≈ 506.5, fits
        // within 512.
        return LayerDefinition.create(maille, 512, 512);
    }
}
