/*
 * Builds, in one static call, the layer definition of a whale model as a tree of named parts. Each
 * part is a list of boxes in the part's own space with texture offsets, placed by a pose relative
 * to its parent. The trunk hangs from the mesh root and carries everything else: the head with its
 * crown and jaw, the two paddle fins, and the chain of rear torso, two tail segments and flukes
 * with their blades. A child can only be added once its parent's PartDefinition exists, so the
 * method runs top-down and keeps in local variables only the parents it reuses. No state is kept
 * between calls.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Géométrie de la baleine boréale : tronc, tête, mâchoire, queue, nageoires caudales et pectorales (texture 512×512). */
public final class GeometrieBaleineBoreale {

    /**
     * The constructor is private and empty, so the class cannot be instantiated from outside.
     * Callers reach the geometry only through the static creer, which needs no instance state.
     */
    private GeometrieBaleineBoreale() {}

    /**
     * Returns a new LayerDefinition on every call, built from a fresh MeshDefinition, so repeated
     * calls never share or mutate an earlier result. All numbers are model units. A child's
     * PartPose offset is applied in its parent's frame, so where every rotation along a chain is
     * zero, a part's position is the sum of the offsets. For example, the flukes sit at z = 0 + 28
     * + 16 + 12 + 7 = 63 and y = 7.4 − 0.2 − 0.2 = 7.0, measured from the mesh root.
     */
    public static LayerDefinition creer() {
        // The mesh owns the whole part tree. Every addOrReplaceChild below writes into it through
        // the PartDefinition handles. The same object is handed to LayerDefinition.create at the
        // end, together with the texture size.
        final MeshDefinition mail = new MeshDefinition();
        // The root has no boxes of its own and gets exactly one child, the trunk, posed 7.4 units
        // along y; every other part is attached beneath the trunk. The trunk is 16 slabs stepping
        // along z from −24 to 29, each 3 or 4 units deep. Each slab has five boxes: a wide middle
        // box, a narrower tier on each side of it in y, and a still narrower cap beyond each tier.
        // In the first slab the upper pieces abut exactly: −13.33 + 2.4 = −10.93 and −10.93 + 4.27
        // = −6.66. The widths there are 30, 23 and 13.
        final PartDefinition root = mail.getRoot();

        // ── body_barrel ─────────────────────────────────────────
        final PartDefinition body_barrel = root.addOrReplaceChild("body_barrel",
            CubeListBuilder.create()
                .texOffs(0, 41).addBox(-15.0f, -6.66f, -24.0f, 30.0f, 15.21f, 3.0f, CubeDeformation.NONE)
                .texOffs(334, 174).addBox(-11.5f, -10.93f, -24.0f, 23.0f, 4.27f, 3.0f, CubeDeformation.NONE)
                .texOffs(242, 218).addBox(-6.5f, -13.33f, -24.0f, 13.0f, 2.4f, 3.0f, CubeDeformation.NONE)
                .texOffs(226, 149).addBox(-11.5f, 8.54f, -24.0f, 23.0f, 5.47f, 3.0f, CubeDeformation.NONE)
                .texOffs(240, 204).addBox(-6.5f, 14.01f, -24.0f, 13.0f, 3.07f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 21).addBox(-16.0f, -6.9f, -21.0f, 32.0f, 15.59f, 4.0f, CubeDeformation.NONE)
                .texOffs(430, 140).addBox(-12.5f, -11.32f, -21.0f, 25.0f, 4.42f, 4.0f, CubeDeformation.NONE)
                .texOffs(342, 197).addBox(-7.0f, -13.8f, -21.0f, 14.0f, 2.48f, 4.0f, CubeDeformation.NONE)
                .texOffs(0, 121).addBox(-12.5f, 8.69f, -21.0f, 25.0f, 5.56f, 4.0f, CubeDeformation.NONE)
                .texOffs(78, 182).addBox(-7.0f, 14.25f, -21.0f, 14.0f, 3.13f, 4.0f, CubeDeformation.NONE)
                .texOffs(306, 21).addBox(-16.5f, -7.12f, -17.0f, 33.0f, 15.93f, 3.0f, CubeDeformation.NONE)
                .texOffs(244, 166).addBox(-13.0f, -11.68f, -17.0f, 26.0f, 4.56f, 3.0f, CubeDeformation.NONE)
                .texOffs(72, 218).addBox(-7.0f, -14.24f, -17.0f, 14.0f, 2.56f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 149).addBox(-13.0f, 8.81f, -17.0f, 26.0f, 5.64f, 3.0f, CubeDeformation.NONE)
                .texOffs(36, 204).addBox(-7.0f, 14.45f, -17.0f, 14.0f, 3.17f, 3.0f, CubeDeformation.NONE)
                .texOffs(396, 0).addBox(-17.0f, -7.24f, -14.0f, 34.0f, 16.12f, 3.0f, CubeDeformation.NONE)
                .texOffs(124, 166).addBox(-13.5f, -11.88f, -14.0f, 27.0f, 4.64f, 3.0f, CubeDeformation.NONE)
                .texOffs(360, 211).addBox(-7.5f, -14.49f, -14.0f, 15.0f, 2.61f, 3.0f, CubeDeformation.NONE)
                .texOffs(310, 140).addBox(-13.5f, 8.87f, -14.0f, 27.0f, 5.67f, 3.0f, CubeDeformation.NONE)
                .texOffs(378, 197).addBox(-7.5f, 14.55f, -14.0f, 15.0f, 3.19f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 0).addBox(-17.5f, -7.37f, -11.0f, 35.0f, 16.28f, 4.0f, CubeDeformation.NONE)
                .texOffs(346, 131).addBox(-13.5f, -12.09f, -11.0f, 27.0f, 4.72f, 4.0f, CubeDeformation.NONE)
                .texOffs(0, 197).addBox(-7.5f, -14.75f, -11.0f, 15.0f, 2.66f, 4.0f, CubeDeformation.NONE)
                .texOffs(366, 108).addBox(-13.5f, 8.91f, -11.0f, 27.0f, 5.7f, 4.0f, CubeDeformation.NONE)
                .texOffs(40, 182).addBox(-7.5f, 14.61f, -11.0f, 15.0f, 3.21f, 4.0f, CubeDeformation.NONE)
                .texOffs(240, 0).addBox(-18.0f, -7.45f, -7.0f, 36.0f, 16.35f, 3.0f, CubeDeformation.NONE)
                .texOffs(216, 158).addBox(-14.0f, -12.22f, -7.0f, 28.0f, 4.77f, 3.0f, CubeDeformation.NONE)
                .texOffs(396, 211).addBox(-7.5f, -14.9f, -7.0f, 15.0f, 2.68f, 3.0f, CubeDeformation.NONE)
                .texOffs(408, 131).addBox(-14.0f, 8.91f, -7.0f, 28.0f, 5.69f, 3.0f, CubeDeformation.NONE)
                .texOffs(414, 197).addBox(-7.5f, 14.6f, -7.0f, 15.0f, 3.2f, 3.0f, CubeDeformation.NONE)
                .texOffs(318, 0).addBox(-18.0f, -7.46f, -4.0f, 36.0f, 16.32f, 3.0f, CubeDeformation.NONE)
                .texOffs(278, 158).addBox(-14.0f, -12.25f, -4.0f, 28.0f, 4.79f, 3.0f, CubeDeformation.NONE)
                .texOffs(208, 211).addBox(-8.0f, -14.94f, -4.0f, 16.0f, 2.69f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 140).addBox(-14.0f, 8.86f, -4.0f, 28.0f, 5.66f, 3.0f, CubeDeformation.NONE)
                .texOffs(38, 197).addBox(-8.0f, 14.51f, -4.0f, 16.0f, 3.18f, 3.0f, CubeDeformation.NONE)
                .texOffs(160, 0).addBox(-18.5f, -7.44f, -1.0f, 37.0f, 16.21f, 3.0f, CubeDeformation.NONE)
                .texOffs(340, 158).addBox(-14.0f, -12.22f, -1.0f, 28.0f, 4.78f, 3.0f, CubeDeformation.NONE)
                .texOffs(246, 211).addBox(-8.0f, -14.91f, -1.0f, 16.0f, 2.69f, 3.0f, CubeDeformation.NONE)
                .texOffs(62, 140).addBox(-14.0f, 8.77f, -1.0f, 28.0f, 5.6f, 3.0f, CubeDeformation.NONE)
                .texOffs(76, 197).addBox(-8.0f, 14.37f, -1.0f, 16.0f, 3.15f, 3.0f, CubeDeformation.NONE)
                .texOffs(78, 0).addBox(-18.5f, -7.38f, 2.0f, 37.0f, 16.0f, 4.0f, CubeDeformation.NONE)
                .texOffs(282, 131).addBox(-14.0f, -12.11f, 2.0f, 28.0f, 4.74f, 4.0f, CubeDeformation.NONE)
                .texOffs(408, 190).addBox(-8.0f, -14.78f, 2.0f, 16.0f, 2.66f, 4.0f, CubeDeformation.NONE)
                .texOffs(302, 108).addBox(-14.0f, 8.62f, 2.0f, 28.0f, 5.5f, 4.0f, CubeDeformation.NONE)
                .texOffs(0, 182).addBox(-8.0f, 14.13f, 2.0f, 16.0f, 3.1f, 4.0f, CubeDeformation.NONE)
                .texOffs(72, 21).addBox(-18.0f, -7.26f, 6.0f, 36.0f, 15.68f, 3.0f, CubeDeformation.NONE)
                .texOffs(402, 158).addBox(-14.0f, -11.92f, 6.0f, 28.0f, 4.66f, 3.0f, CubeDeformation.NONE)
                .texOffs(284, 211).addBox(-8.0f, -14.54f, 6.0f, 16.0f, 2.62f, 3.0f, CubeDeformation.NONE)
                .texOffs(124, 140).addBox(-14.0f, 8.42f, 6.0f, 28.0f, 5.37f, 3.0f, CubeDeformation.NONE)
                .texOffs(114, 197).addBox(-8.0f, 13.79f, 6.0f, 16.0f, 3.02f, 3.0f, CubeDeformation.NONE)
                .texOffs(150, 21).addBox(-18.0f, -7.12f, 9.0f, 36.0f, 15.33f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 166).addBox(-14.0f, -11.69f, 9.0f, 28.0f, 4.57f, 3.0f, CubeDeformation.NONE)
                .texOffs(432, 211).addBox(-7.5f, -14.26f, 9.0f, 15.0f, 2.57f, 3.0f, CubeDeformation.NONE)
                .texOffs(186, 140).addBox(-14.0f, 8.21f, 9.0f, 28.0f, 5.24f, 3.0f, CubeDeformation.NONE)
                .texOffs(468, 211).addBox(-7.5f, 13.45f, 9.0f, 15.0f, 2.95f, 3.0f, CubeDeformation.NONE)
                .texOffs(228, 21).addBox(-17.5f, -6.92f, 12.0f, 35.0f, 14.85f, 4.0f, CubeDeformation.NONE)
                .texOffs(248, 140).addBox(-13.5f, -11.37f, 12.0f, 27.0f, 4.45f, 4.0f, CubeDeformation.NONE)
                .texOffs(152, 197).addBox(-7.5f, -13.87f, 12.0f, 15.0f, 2.5f, 4.0f, CubeDeformation.NONE)
                .texOffs(428, 108).addBox(-13.5f, 7.93f, 12.0f, 27.0f, 5.06f, 4.0f, CubeDeformation.NONE)
                .texOffs(190, 197).addBox(-7.5f, 12.98f, 12.0f, 15.0f, 2.84f, 4.0f, CubeDeformation.NONE)
                .texOffs(66, 41).addBox(-17.0f, -6.63f, 16.0f, 34.0f, 14.15f, 3.0f, CubeDeformation.NONE)
                .texOffs(302, 166).addBox(-13.0f, -10.89f, 16.0f, 26.0f, 4.26f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 218).addBox(-7.5f, -13.28f, 16.0f, 15.0f, 2.4f, 3.0f, CubeDeformation.NONE)
                .texOffs(360, 166).addBox(-13.0f, 7.52f, 16.0f, 26.0f, 4.8f, 3.0f, CubeDeformation.NONE)
                .texOffs(36, 218).addBox(-7.5f, 12.32f, 16.0f, 15.0f, 2.7f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 60).addBox(-16.5f, -6.33f, 19.0f, 33.0f, 13.46f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 174).addBox(-12.5f, -10.4f, 19.0f, 25.0f, 4.07f, 3.0f, CubeDeformation.NONE)
                .texOffs(106, 218).addBox(-7.0f, -12.69f, 19.0f, 14.0f, 2.29f, 3.0f, CubeDeformation.NONE)
                .texOffs(56, 174).addBox(-12.5f, 7.13f, 19.0f, 25.0f, 4.55f, 3.0f, CubeDeformation.NONE)
                .texOffs(140, 218).addBox(-7.0f, 11.68f, 19.0f, 14.0f, 2.56f, 3.0f, CubeDeformation.NONE)
                .texOffs(72, 60).addBox(-15.5f, -5.94f, 22.0f, 31.0f, 12.59f, 4.0f, CubeDeformation.NONE)
                .texOffs(112, 174).addBox(-12.0f, -9.76f, 22.0f, 24.0f, 3.82f, 4.0f, CubeDeformation.NONE)
                .texOffs(70, 204).addBox(-6.5f, -11.91f, 22.0f, 13.0f, 2.15f, 4.0f, CubeDeformation.NONE)
                .texOffs(58, 149).addBox(-12.0f, 6.64f, 22.0f, 24.0f, 4.23f, 4.0f, CubeDeformation.NONE)
                .texOffs(104, 204).addBox(-6.5f, 10.88f, 22.0f, 13.0f, 2.38f, 4.0f, CubeDeformation.NONE)
                .texOffs(200, 77).addBox(-14.5f, -5.5f, 26.0f, 29.0f, 11.62f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 190).addBox(-11.0f, -9.04f, 26.0f, 22.0f, 3.54f, 3.0f, CubeDeformation.NONE)
                .texOffs(336, 224).addBox(-6.0f, -11.03f, 26.0f, 12.0f, 1.99f, 3.0f, CubeDeformation.NONE)
                .texOffs(50, 190).addBox(-11.0f, 6.11f, 26.0f, 22.0f, 3.9f, 3.0f, CubeDeformation.NONE)
                .texOffs(338, 218).addBox(-6.0f, 10.01f, 26.0f, 12.0f, 2.19f, 3.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0, 7.4f, 0, 0.0f, 0.0f, 0.0f));

        // The head pivot is 18 units toward negative z from the trunk's, so a local z of −44 lands
        // at −62 in the trunk frame. Thirteen front slabs from local z −44 to 2 have three boxes
        // each: a middle box and two narrower tiers toward negative y. Their width grows from 7 to
        // 22. Two five-box slabs at local z −2 and 2, 31 and 33 wide, map to −20 through −13 and
        // so sit inside the trunk's front, which starts at −24. The last 20 boxes are ten mirrored
        // pairs, each spanning a..a+w and −(a+w)..−a, e.g. 3.43..8.43 and −8.43..−3.43.
        final PartDefinition head_arch_base = body_barrel.addOrReplaceChild("head_arch_base",
            CubeListBuilder.create()
                .texOffs(332, 182).addBox(-3.5f, 0.93f, -44.0f, 7.0f, 3.52f, 4.0f, CubeDeformation.NONE)
                .texOffs(80, 230).addBox(-2.5f, -0.08f, -44.0f, 5.0f, 1.0f, 4.0f, CubeDeformation.NONE)
                .texOffs(252, 230).addBox(-1.5f, -0.58f, -44.0f, 3.0f, 0.5f, 4.0f, CubeDeformation.NONE)
                .texOffs(444, 149).addBox(-4.0f, -1.2f, -40.0f, 8.0f, 5.25f, 3.0f, CubeDeformation.NONE)
                .texOffs(98, 230).addBox(-3.0f, -2.7f, -40.0f, 6.0f, 1.5f, 3.0f, CubeDeformation.NONE)
                .texOffs(326, 230).addBox(-2.0f, -3.45f, -40.0f, 4.0f, 0.75f, 3.0f, CubeDeformation.NONE)
                .texOffs(276, 108).addBox(-4.5f, -2.81f, -37.0f, 9.0f, 6.51f, 4.0f, CubeDeformation.NONE)
                .texOffs(146, 224).addBox(-3.5f, -4.67f, -37.0f, 7.0f, 1.86f, 4.0f, CubeDeformation.NONE)
                .texOffs(188, 230).addBox(-2.0f, -5.6f, -37.0f, 4.0f, 0.93f, 4.0f, CubeDeformation.NONE)
                .texOffs(248, 108).addBox(-5.5f, -4.21f, -33.0f, 11.0f, 7.56f, 3.0f, CubeDeformation.NONE)
                .texOffs(168, 224).addBox(-4.0f, -6.38f, -33.0f, 8.0f, 2.16f, 3.0f, CubeDeformation.NONE)
                .texOffs(204, 230).addBox(-2.5f, -7.46f, -33.0f, 5.0f, 1.08f, 3.0f, CubeDeformation.NONE)
                .texOffs(344, 93).addBox(-6.0f, -5.5f, -30.0f, 12.0f, 8.5f, 4.0f, CubeDeformation.NONE)
                .texOffs(446, 204).addBox(-4.5f, -7.93f, -30.0f, 9.0f, 2.43f, 4.0f, CubeDeformation.NONE)
                .texOffs(270, 224).addBox(-2.5f, -9.15f, -30.0f, 5.0f, 1.21f, 4.0f, CubeDeformation.NONE)
                .texOffs(440, 93).addBox(-6.0f, -6.61f, -26.0f, 12.0f, 9.25f, 3.0f, CubeDeformation.NONE)
                .texOffs(484, 218).addBox(-5.0f, -9.25f, -26.0f, 10.0f, 2.64f, 3.0f, CubeDeformation.NONE)
                .texOffs(116, 230).addBox(-3.0f, -10.58f, -26.0f, 6.0f, 1.32f, 3.0f, CubeDeformation.NONE)
                .texOffs(208, 93).addBox(-6.5f, -7.52f, -23.0f, 13.0f, 9.81f, 4.0f, CubeDeformation.NONE)
                .texOffs(362, 204).addBox(-5.0f, -10.32f, -23.0f, 10.0f, 2.8f, 4.0f, CubeDeformation.NONE)
                .texOffs(190, 224).addBox(-3.0f, -11.72f, -23.0f, 6.0f, 1.4f, 4.0f, CubeDeformation.NONE)
                .texOffs(242, 93).addBox(-7.0f, -8.21f, -19.0f, 14.0f, 10.22f, 3.0f, CubeDeformation.NONE)
                .texOffs(428, 218).addBox(-5.5f, -11.13f, -19.0f, 11.0f, 2.92f, 3.0f, CubeDeformation.NONE)
                .texOffs(134, 230).addBox(-3.0f, -12.59f, -19.0f, 6.0f, 1.46f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 93).addBox(-7.0f, -8.7f, -16.0f, 14.0f, 10.5f, 4.0f, CubeDeformation.NONE)
                .texOffs(272, 204).addBox(-5.5f, -11.7f, -16.0f, 11.0f, 3.0f, 4.0f, CubeDeformation.NONE)
                .texOffs(210, 224).addBox(-3.0f, -13.2f, -16.0f, 6.0f, 1.5f, 4.0f, CubeDeformation.NONE)
                .texOffs(172, 93).addBox(-7.5f, -9.07f, -12.0f, 15.0f, 10.62f, 3.0f, CubeDeformation.NONE)
                .texOffs(302, 204).addBox(-6.0f, -12.11f, -12.0f, 12.0f, 3.04f, 3.0f, CubeDeformation.NONE)
                .texOffs(490, 224).addBox(-3.5f, -13.62f, -12.0f, 7.0f, 1.52f, 3.0f, CubeDeformation.NONE)
                .texOffs(374, 77).addBox(-8.5f, -9.28f, -9.0f, 17.0f, 10.63f, 4.0f, CubeDeformation.NONE)
                .texOffs(114, 182).addBox(-6.5f, -12.32f, -9.0f, 13.0f, 3.04f, 4.0f, CubeDeformation.NONE)
                .texOffs(26, 224).addBox(-4.0f, -13.84f, -9.0f, 8.0f, 1.52f, 4.0f, CubeDeformation.NONE)
                .texOffs(128, 93).addBox(-9.5f, -9.31f, -5.0f, 19.0f, 10.54f, 3.0f, CubeDeformation.NONE)
                .texOffs(450, 197).addBox(-7.5f, -12.32f, -5.0f, 15.0f, 3.01f, 3.0f, CubeDeformation.NONE)
                .texOffs(418, 224).addBox(-4.5f, -13.83f, -5.0f, 9.0f, 1.51f, 3.0f, CubeDeformation.NONE)
                .texOffs(322, 77).addBox(-11.0f, -9.23f, -2.0f, 22.0f, 10.42f, 4.0f, CubeDeformation.NONE)
                .texOffs(240, 190).addBox(-8.5f, -12.21f, -2.0f, 17.0f, 2.98f, 4.0f, CubeDeformation.NONE)
                .texOffs(456, 218).addBox(-5.0f, -13.7f, -2.0f, 10.0f, 1.49f, 4.0f, CubeDeformation.NONE)
                .texOffs(378, 21).addBox(-15.5f, -6.76f, -2.0f, 31.0f, 14.62f, 4.0f, CubeDeformation.NONE)
                .texOffs(114, 149).addBox(-12.0f, -11.09f, -2.0f, 24.0f, 4.33f, 4.0f, CubeDeformation.NONE)
                .texOffs(138, 204).addBox(-6.5f, -13.53f, -2.0f, 13.0f, 2.44f, 4.0f, CubeDeformation.NONE)
                .texOffs(58, 121).addBox(-12.0f, 7.86f, -2.0f, 24.0f, 5.03f, 4.0f, CubeDeformation.NONE)
                .texOffs(172, 204).addBox(-6.5f, 12.89f, -2.0f, 13.0f, 2.83f, 4.0f, CubeDeformation.NONE)
                .texOffs(140, 41).addBox(-16.5f, -6.95f, 2.0f, 33.0f, 14.9f, 3.0f, CubeDeformation.NONE)
                .texOffs(168, 174).addBox(-12.5f, -11.39f, 2.0f, 25.0f, 4.45f, 3.0f, CubeDeformation.NONE)
                .texOffs(174, 218).addBox(-7.0f, -13.9f, 2.0f, 14.0f, 2.5f, 3.0f, CubeDeformation.NONE)
                .texOffs(170, 149).addBox(-12.5f, 7.95f, 2.0f, 25.0f, 5.09f, 3.0f, CubeDeformation.NONE)
                .texOffs(208, 218).addBox(-7.0f, 13.04f, 2.0f, 14.0f, 2.86f, 3.0f, CubeDeformation.NONE)
                .texOffs(470, 93).addBox(3.43f, -1.98f, -39.0f, 5.0f, 8.91f, 4.0f, CubeDeformation.NONE)
                .texOffs(488, 93).addBox(-8.43f, -1.98f, -39.0f, 5.0f, 8.91f, 4.0f, CubeDeformation.NONE)
                .texOffs(96, 77).addBox(4.36f, -3.98f, -35.0f, 6.0f, 11.03f, 4.0f, CubeDeformation.NONE)
                .texOffs(116, 77).addBox(-10.36f, -3.98f, -35.0f, 6.0f, 11.03f, 4.0f, CubeDeformation.NONE)
                .texOffs(136, 77).addBox(4.82f, -5.15f, -31.0f, 7.0f, 12.25f, 3.0f, CubeDeformation.NONE)
                .texOffs(156, 77).addBox(-11.82f, -5.15f, -31.0f, 7.0f, 12.25f, 3.0f, CubeDeformation.NONE)
                .texOffs(316, 41).addBox(5.11f, -6.01f, -28.0f, 8.0f, 13.15f, 4.0f, CubeDeformation.NONE)
                .texOffs(340, 41).addBox(-13.11f, -6.01f, -28.0f, 8.0f, 13.15f, 4.0f, CubeDeformation.NONE)
                .texOffs(364, 41).addBox(5.8f, -6.55f, -24.0f, 8.0f, 13.77f, 4.0f, CubeDeformation.NONE)
                .texOffs(388, 41).addBox(-13.8f, -6.55f, -24.0f, 8.0f, 13.77f, 4.0f, CubeDeformation.NONE)
                .texOffs(212, 41).addBox(5.85f, -6.45f, -20.0f, 9.0f, 13.89f, 4.0f, CubeDeformation.NONE)
                .texOffs(238, 41).addBox(-14.85f, -6.45f, -20.0f, 9.0f, 13.89f, 4.0f, CubeDeformation.NONE)
                .texOffs(264, 41).addBox(6.32f, -5.66f, -16.0f, 9.0f, 13.53f, 4.0f, CubeDeformation.NONE)
                .texOffs(290, 41).addBox(-15.32f, -5.66f, -16.0f, 9.0f, 13.53f, 4.0f, CubeDeformation.NONE)
                .texOffs(0, 77).addBox(6.74f, -4.38f, -12.0f, 9.0f, 12.8f, 3.0f, CubeDeformation.NONE)
                .texOffs(24, 77).addBox(-15.74f, -4.38f, -12.0f, 9.0f, 12.8f, 3.0f, CubeDeformation.NONE)
                .texOffs(48, 77).addBox(7.7f, -2.38f, -9.0f, 8.0f, 11.6f, 4.0f, CubeDeformation.NONE)
                .texOffs(72, 77).addBox(-15.7f, -2.38f, -9.0f, 8.0f, 11.6f, 4.0f, CubeDeformation.NONE)
                .texOffs(276, 93).addBox(8.83f, 0.19f, -5.0f, 7.0f, 10.0f, 4.0f, CubeDeformation.NONE)
                .texOffs(298, 93).addBox(-15.83f, 0.19f, -5.0f, 7.0f, 10.0f, 4.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0, 0, -18.0f, 0.0f, 0.0f, 0.0f));

        // The crown is attached to the head but not kept in a variable, because nothing hangs from
        // it. Its pivot is 15 units toward negative y and 6 toward negative z of the head's pivot,
        // which is y = 7.4 − 15 = −7.6 and z = −24 from the mesh root. A 13 by 4.4 by 12 base
        // carries a 9 by 8 tier from y −3.6 to −2.2. Above that, two 2-wide boxes mirror each
        // other at x −2.75..−0.75 and 0.75..2.75, leaving a 1.5-unit gap on the centre line.
        head_arch_base.addOrReplaceChild("icebreaker_crown",
            CubeListBuilder.create()
                .texOffs(206, 60).addBox(-6.5f, -2.2f, -6.25f, 13.0f, 4.4f, 12.0f, CubeDeformation.NONE)
                .texOffs(256, 121).addBox(-4.5f, -3.6f, -4.5f, 9.0f, 1.4f, 8.0f, CubeDeformation.NONE)
                .texOffs(266, 230).addBox(-2.75f, -4.1f, -3.2f, 2.0f, 0.7f, 4.0f, CubeDeformation.NONE)
                .texOffs(278, 230).addBox(0.75f, -4.1f, -3.2f, 2.0f, 0.7f, 4.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0, -15.0f, -6.0f, 0.0f, 0.0f, 0.0f));

        // The jaw pivot is offset by −2 in both y and z from the head. Its front row at local z
        // −43 lands at −45 in head space, which is −63 in the trunk frame, one unit ahead of the
        // head's front at −62. That row is a middle box with two tiers on each side in y. Ten
        // 4-deep rows follow, from z −38 to −2. Each row has two mirrored 2-wide side walls (e.g.
        // 6.96..8.96 and −8.96..−6.96), a floor, and two narrower tiers below it that abut
        // exactly: 8.29 + 2.92 = 11.21. The floor width grows from 18 to 34. Two 1.4-thick plates,
        // each 14 deep, cover z −32..−18 and −18..−4.
        head_arch_base.addOrReplaceChild("lower_jaw_scoop",
            CubeListBuilder.create()
                .texOffs(278, 149).addBox(-5.5f, 5.71f, -43.0f, 11.0f, 3.79f, 5.0f, CubeDeformation.NONE)
                .texOffs(390, 204).addBox(-4.5f, 4.5f, -43.0f, 9.0f, 1.21f, 5.0f, CubeDeformation.NONE)
                .texOffs(230, 224).addBox(-2.5f, 3.81f, -43.0f, 5.0f, 0.68f, 5.0f, CubeDeformation.NONE)
                .texOffs(418, 204).addBox(-4.5f, 9.5f, -43.0f, 9.0f, 1.21f, 5.0f, CubeDeformation.NONE)
                .texOffs(250, 224).addBox(-2.5f, 10.72f, -43.0f, 5.0f, 0.68f, 5.0f, CubeDeformation.NONE)
                .texOffs(0, 108).addBox(6.96f, 0.37f, -38.0f, 2.0f, 8.32f, 4.0f, CubeDeformation.NONE)
                .texOffs(12, 108).addBox(-8.96f, 0.37f, -38.0f, 2.0f, 8.32f, 4.0f, CubeDeformation.NONE)
                .texOffs(196, 190).addBox(-9.0f, 8.29f, -38.0f, 18.0f, 2.92f, 4.0f, CubeDeformation.NONE)
                .texOffs(322, 211).addBox(-7.5f, 11.21f, -38.0f, 15.0f, 1.95f, 4.0f, CubeDeformation.NONE)
                .texOffs(0, 224).addBox(-4.5f, 13.16f, -38.0f, 9.0f, 1.62f, 4.0f, CubeDeformation.NONE)
                .texOffs(104, 93).addBox(9.3f, -1.8f, -34.0f, 2.0f, 10.63f, 4.0f, CubeDeformation.NONE)
                .texOffs(116, 93).addBox(-11.3f, -1.8f, -34.0f, 2.0f, 10.63f, 4.0f, CubeDeformation.NONE)
                .texOffs(280, 174).addBox(-11.5f, 8.43f, -34.0f, 23.0f, 3.77f, 4.0f, CubeDeformation.NONE)
                .texOffs(150, 190).addBox(-9.5f, 12.2f, -34.0f, 19.0f, 2.51f, 4.0f, CubeDeformation.NONE)
                .texOffs(332, 204).addBox(-5.5f, 14.71f, -34.0f, 11.0f, 2.09f, 4.0f, CubeDeformation.NONE)
                .texOffs(256, 60).addBox(11.0f, -3.26f, -30.0f, 2.0f, 12.15f, 4.0f, CubeDeformation.NONE)
                .texOffs(268, 60).addBox(-13.0f, -3.26f, -30.0f, 2.0f, 12.15f, 4.0f, CubeDeformation.NONE)
                .texOffs(370, 140).addBox(-13.0f, 8.49f, -30.0f, 26.0f, 4.33f, 4.0f, CubeDeformation.NONE)
                .texOffs(100, 190).addBox(-10.5f, 12.82f, -30.0f, 21.0f, 2.88f, 4.0f, CubeDeformation.NONE)
                .texOffs(206, 204).addBox(-6.5f, 15.71f, -30.0f, 13.0f, 2.4f, 4.0f, CubeDeformation.NONE)
                .texOffs(412, 41).addBox(12.31f, -4.26f, -26.0f, 2.0f, 13.2f, 4.0f, CubeDeformation.NONE)
                .texOffs(424, 41).addBox(-14.31f, -4.26f, -26.0f, 2.0f, 13.2f, 4.0f, CubeDeformation.NONE)
                .texOffs(216, 131).addBox(-14.5f, 8.54f, -26.0f, 29.0f, 4.71f, 4.0f, CubeDeformation.NONE)
                .texOffs(224, 174).addBox(-12.0f, 13.25f, -26.0f, 24.0f, 3.14f, 4.0f, CubeDeformation.NONE)
                .texOffs(0, 204).addBox(-7.0f, 16.4f, -26.0f, 14.0f, 2.62f, 4.0f, CubeDeformation.NONE)
                .texOffs(436, 41).addBox(13.3f, -4.8f, -22.0f, 2.0f, 13.82f, 4.0f, CubeDeformation.NONE)
                .texOffs(448, 41).addBox(-15.3f, -4.8f, -22.0f, 2.0f, 13.82f, 4.0f, CubeDeformation.NONE)
                .texOffs(146, 131).addBox(-15.5f, 8.62f, -22.0f, 31.0f, 4.94f, 4.0f, CubeDeformation.NONE)
                .texOffs(418, 166).addBox(-12.5f, 13.56f, -22.0f, 25.0f, 3.29f, 4.0f, CubeDeformation.NONE)
                .texOffs(228, 197).addBox(-7.5f, 16.85f, -22.0f, 15.0f, 2.75f, 4.0f, CubeDeformation.NONE)
                .texOffs(460, 41).addBox(14.02f, -4.7f, -18.0f, 2.0f, 13.94f, 4.0f, CubeDeformation.NONE)
                .texOffs(472, 41).addBox(-16.02f, -4.7f, -18.0f, 2.0f, 13.94f, 4.0f, CubeDeformation.NONE)
                .texOffs(74, 131).addBox(-16.0f, 8.84f, -18.0f, 32.0f, 4.99f, 4.0f, CubeDeformation.NONE)
                .texOffs(184, 166).addBox(-13.0f, 13.82f, -18.0f, 26.0f, 3.32f, 4.0f, CubeDeformation.NONE)
                .texOffs(448, 190).addBox(-8.0f, 17.15f, -18.0f, 16.0f, 2.77f, 4.0f, CubeDeformation.NONE)
                .texOffs(484, 41).addBox(14.54f, -3.91f, -14.0f, 2.0f, 13.58f, 4.0f, CubeDeformation.NONE)
                .texOffs(496, 41).addBox(-16.54f, -3.91f, -14.0f, 2.0f, 13.58f, 4.0f, CubeDeformation.NONE)
                .texOffs(0, 131).addBox(-16.5f, 9.26f, -14.0f, 33.0f, 4.85f, 4.0f, CubeDeformation.NONE)
                .texOffs(62, 166).addBox(-13.5f, 14.12f, -14.0f, 27.0f, 3.23f, 4.0f, CubeDeformation.NONE)
                .texOffs(282, 190).addBox(-8.5f, 17.35f, -14.0f, 17.0f, 2.7f, 4.0f, CubeDeformation.NONE)
                .texOffs(280, 60).addBox(14.9f, -2.4f, -10.0f, 2.0f, 12.72f, 4.0f, CubeDeformation.NONE)
                .texOffs(292, 60).addBox(-16.9f, -2.4f, -10.0f, 2.0f, 12.72f, 4.0f, CubeDeformation.NONE)
                .texOffs(390, 121).addBox(-17.0f, 9.92f, -10.0f, 34.0f, 4.54f, 4.0f, CubeDeformation.NONE)
                .texOffs(152, 158).addBox(-14.0f, 14.46f, -10.0f, 28.0f, 3.02f, 4.0f, CubeDeformation.NONE)
                .texOffs(324, 190).addBox(-8.5f, 17.48f, -10.0f, 17.0f, 2.52f, 4.0f, CubeDeformation.NONE)
                .texOffs(176, 77).addBox(15.08f, 0.03f, -6.0f, 2.0f, 11.25f, 4.0f, CubeDeformation.NONE)
                .texOffs(188, 77).addBox(-17.08f, 0.03f, -6.0f, 2.0f, 11.25f, 4.0f, CubeDeformation.NONE)
                .texOffs(0, 158).addBox(-17.0f, 10.87f, -6.0f, 34.0f, 3.99f, 4.0f, CubeDeformation.NONE)
                .texOffs(354, 182).addBox(-14.0f, 14.87f, -6.0f, 28.0f, 2.66f, 4.0f, CubeDeformation.NONE)
                .texOffs(366, 190).addBox(-8.5f, 17.53f, -6.0f, 17.0f, 2.22f, 4.0f, CubeDeformation.NONE)
                .texOffs(320, 93).addBox(15.01f, 2.62f, -2.0f, 2.0f, 9.61f, 4.0f, CubeDeformation.NONE)
                .texOffs(332, 93).addBox(-17.01f, 2.62f, -2.0f, 2.0f, 9.61f, 4.0f, CubeDeformation.NONE)
                .texOffs(76, 158).addBox(-17.0f, 11.84f, -2.0f, 34.0f, 3.39f, 4.0f, CubeDeformation.NONE)
                .texOffs(418, 182).addBox(-14.0f, 15.23f, -2.0f, 28.0f, 2.26f, 4.0f, CubeDeformation.NONE)
                .texOffs(86, 211).addBox(-8.5f, 17.49f, -2.0f, 17.0f, 1.88f, 4.0f, CubeDeformation.NONE)
                .texOffs(368, 60).addBox(-8.0f, 7.33f, -32.0f, 16.0f, 1.4f, 14.0f, CubeDeformation.NONE)
                .texOffs(304, 60).addBox(-9.0f, 8.21f, -18.0f, 18.0f, 1.4f, 14.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0, -2.0f, -2.0f, 0.0f, 0.0f, 0.0f));

        // The rear torso is kept in a variable because the tail chain hangs from it. Children are
        // posed in its frame, so any rotation of this part carries the whole tail with it. Its
        // pivot is 28 units behind the trunk's. Its five slabs, from local z −3 to 17, cover 25 to
        // 45 in the trunk frame and overlap the trunk's last slab at 26..29. Each slab uses the
        // trunk's five-box section. The middle widths shrink 26, 25, 22, 19, 16, and the depths
        // run 6, 4, 3, 4, 3.
        final PartDefinition torso_rear = body_barrel.addOrReplaceChild("torso_rear",
            CubeListBuilder.create()
                .texOffs(142, 60).addBox(-13.0f, -5.03f, -3.0f, 26.0f, 10.6f, 6.0f, CubeDeformation.NONE)
                .texOffs(114, 121).addBox(-10.0f, -8.27f, -3.0f, 20.0f, 3.24f, 6.0f, CubeDeformation.NONE)
                .texOffs(148, 182).addBox(-5.5f, -10.09f, -3.0f, 11.0f, 1.82f, 6.0f, CubeDeformation.NONE)
                .texOffs(166, 121).addBox(-10.0f, 5.57f, -3.0f, 20.0f, 3.55f, 6.0f, CubeDeformation.NONE)
                .texOffs(182, 182).addBox(-5.5f, 9.12f, -3.0f, 11.0f, 2.0f, 6.0f, CubeDeformation.NONE)
                .texOffs(264, 77).addBox(-12.5f, -4.78f, 3.0f, 25.0f, 10.01f, 4.0f, CubeDeformation.NONE)
                .texOffs(386, 174).addBox(-9.5f, -7.85f, 3.0f, 19.0f, 3.07f, 4.0f, CubeDeformation.NONE)
                .texOffs(368, 218).addBox(-5.5f, -9.57f, 3.0f, 11.0f, 1.73f, 4.0f, CubeDeformation.NONE)
                .texOffs(432, 174).addBox(-9.5f, 5.24f, 3.0f, 19.0f, 3.34f, 4.0f, CubeDeformation.NONE)
                .texOffs(398, 218).addBox(-5.5f, 8.58f, 3.0f, 11.0f, 1.88f, 4.0f, CubeDeformation.NONE)
                .texOffs(24, 108).addBox(-11.0f, -4.3f, 7.0f, 22.0f, 8.95f, 3.0f, CubeDeformation.NONE)
                .texOffs(128, 211).addBox(-8.5f, -7.05f, 7.0f, 17.0f, 2.76f, 3.0f, CubeDeformation.NONE)
                .texOffs(442, 224).addBox(-4.5f, -8.61f, 7.0f, 9.0f, 1.55f, 3.0f, CubeDeformation.NONE)
                .texOffs(168, 211).addBox(-8.5f, 4.65f, 7.0f, 17.0f, 2.97f, 3.0f, CubeDeformation.NONE)
                .texOffs(466, 224).addBox(-4.5f, 7.63f, 7.0f, 9.0f, 1.67f, 3.0f, CubeDeformation.NONE)
                .texOffs(74, 108).addBox(-9.5f, -3.82f, 10.0f, 19.0f, 7.88f, 4.0f, CubeDeformation.NONE)
                .texOffs(266, 197).addBox(-7.5f, -6.26f, 10.0f, 15.0f, 2.44f, 4.0f, CubeDeformation.NONE)
                .texOffs(50, 224).addBox(-4.0f, -7.63f, 10.0f, 8.0f, 1.37f, 4.0f, CubeDeformation.NONE)
                .texOffs(304, 197).addBox(-7.5f, 4.06f, 10.0f, 15.0f, 2.6f, 4.0f, CubeDeformation.NONE)
                .texOffs(74, 224).addBox(-4.0f, 6.66f, 10.0f, 8.0f, 1.46f, 4.0f, CubeDeformation.NONE)
                .texOffs(218, 121).addBox(-8.0f, -3.35f, 14.0f, 16.0f, 6.78f, 3.0f, CubeDeformation.NONE)
                .texOffs(274, 218).addBox(-6.5f, -5.48f, 14.0f, 13.0f, 2.12f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 230).addBox(-3.5f, -6.67f, 14.0f, 7.0f, 1.19f, 3.0f, CubeDeformation.NONE)
                .texOffs(306, 218).addBox(-6.5f, 3.43f, 14.0f, 13.0f, 2.22f, 3.0f, CubeDeformation.NONE)
                .texOffs(20, 230).addBox(-3.5f, 5.65f, 14.0f, 7.0f, 1.25f, 3.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0, 0, 28.0f, 0.0f, 0.0f, 0.0f));

        // The first tail segment's pivot is 16 units behind the rear torso's, i.e. z 44 in the
        // trunk frame. Its boxes span local z −3 to 13, or 41 to 57 in that frame, overlapping the
        // torso's end at 45. It has four five-box slabs with middle widths 14, 13, 11, 9 and
        // depths 6, 3, 4, 3. The upper tier meets the middle box exactly: −4.84 + 1.86 = −2.98.
        final PartDefinition tail_1 = torso_rear.addOrReplaceChild("tail_1",
            CubeListBuilder.create()
                .texOffs(120, 108).addBox(-7.0f, -2.98f, -3.0f, 14.0f, 5.91f, 6.0f, CubeDeformation.NONE)
                .texOffs(216, 182).addBox(-5.5f, -4.84f, -3.0f, 11.0f, 1.86f, 6.0f, CubeDeformation.NONE)
                .texOffs(284, 182).addBox(-3.0f, -5.88f, -3.0f, 6.0f, 1.05f, 6.0f, CubeDeformation.NONE)
                .texOffs(250, 182).addBox(-5.5f, 2.94f, -3.0f, 11.0f, 1.93f, 6.0f, CubeDeformation.NONE)
                .texOffs(308, 182).addBox(-3.0f, 4.86f, -3.0f, 6.0f, 1.08f, 6.0f, CubeDeformation.NONE)
                .texOffs(310, 149).addBox(-6.5f, -2.8f, 3.0f, 13.0f, 5.4f, 3.0f, CubeDeformation.NONE)
                .texOffs(366, 224).addBox(-5.0f, -4.52f, 3.0f, 10.0f, 1.71f, 3.0f, CubeDeformation.NONE)
                .texOffs(290, 230).addBox(-3.0f, -5.48f, 3.0f, 6.0f, 0.96f, 3.0f, CubeDeformation.NONE)
                .texOffs(392, 224).addBox(-5.0f, 2.59f, 3.0f, 10.0f, 1.74f, 3.0f, CubeDeformation.NONE)
                .texOffs(308, 230).addBox(-3.0f, 4.33f, 3.0f, 6.0f, 0.98f, 3.0f, CubeDeformation.NONE)
                .texOffs(342, 149).addBox(-5.5f, -2.5f, 6.0f, 11.0f, 4.6f, 4.0f, CubeDeformation.NONE)
                .texOffs(98, 224).addBox(-4.0f, -3.97f, 6.0f, 8.0f, 1.47f, 4.0f, CubeDeformation.NONE)
                .texOffs(152, 230).addBox(-2.5f, -4.8f, 6.0f, 5.0f, 0.83f, 4.0f, CubeDeformation.NONE)
                .texOffs(122, 224).addBox(-4.0f, 2.1f, 6.0f, 8.0f, 1.47f, 4.0f, CubeDeformation.NONE)
                .texOffs(170, 230).addBox(-2.5f, 3.57f, 6.0f, 5.0f, 0.83f, 4.0f, CubeDeformation.NONE)
                .texOffs(472, 204).addBox(-4.5f, -2.2f, 10.0f, 9.0f, 3.86f, 3.0f, CubeDeformation.NONE)
                .texOffs(40, 230).addBox(-3.5f, -3.44f, 10.0f, 7.0f, 1.24f, 3.0f, CubeDeformation.NONE)
                .texOffs(340, 230).addBox(-2.0f, -4.13f, 10.0f, 4.0f, 0.7f, 3.0f, CubeDeformation.NONE)
                .texOffs(60, 230).addBox(-3.5f, 1.65f, 10.0f, 7.0f, 1.23f, 3.0f, CubeDeformation.NONE)
                .texOffs(354, 230).addBox(-2.0f, 2.89f, 10.0f, 4.0f, 0.69f, 3.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0, 0, 16.0f, 0.0f, 0.0f, 0.0f));

        // The second tail segment sits 12 units behind tail_1 and 0.2 toward negative y, i.e. z 56
        // and y −0.2 in the trunk frame. Its boxes span local −2 to 9, or 54 to 65 there. Each of
        // its three slabs has only three boxes, a middle box and one tier on each side in y, with
        // no caps. The tiers abut: −3.39 + 1.31 = −2.08. The middle widths narrow 7, 6, 5.
        final PartDefinition tail_2 = tail_1.addOrReplaceChild("tail_2",
            CubeListBuilder.create()
                .texOffs(372, 149).addBox(-3.5f, -2.08f, -2.0f, 7.0f, 3.93f, 5.0f, CubeDeformation.NONE)
                .texOffs(0, 211).addBox(-2.5f, -3.39f, -2.0f, 5.0f, 1.31f, 5.0f, CubeDeformation.NONE)
                .texOffs(20, 211).addBox(-2.5f, 1.86f, -2.0f, 5.0f, 1.31f, 5.0f, CubeDeformation.NONE)
                .texOffs(288, 224).addBox(-3.0f, -1.92f, 3.0f, 6.0f, 3.54f, 2.0f, CubeDeformation.NONE)
                .texOffs(368, 230).addBox(-2.0f, -3.1f, 3.0f, 4.0f, 1.18f, 2.0f, CubeDeformation.NONE)
                .texOffs(380, 230).addBox(-2.0f, 1.62f, 3.0f, 4.0f, 1.18f, 2.0f, CubeDeformation.NONE)
                .texOffs(40, 211).addBox(-2.5f, -1.66f, 5.0f, 5.0f, 2.96f, 4.0f, CubeDeformation.NONE)
                .texOffs(220, 230).addBox(-2.0f, -2.65f, 5.0f, 4.0f, 0.99f, 4.0f, CubeDeformation.NONE)
                .texOffs(236, 230).addBox(-2.0f, 1.29f, 5.0f, 4.0f, 0.98f, 4.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0, -0.2f, 12.0f, 0.0f, 0.0f, 0.0f));

        // The flukes part is one 8 by 2.8 by 8 hub, centred in x and y, with its pivot 7 units
        // behind tail_2 and another 0.2 toward negative y. It spans local z −1 to 7, or 62 to 70
        // in the trunk frame, overlapping tail_2's end at 65. It is kept in a variable because
        // both blades are attached to it and share its frame.
        final PartDefinition flukes = tail_2.addOrReplaceChild("flukes",
            CubeListBuilder.create()
                .texOffs(216, 108).addBox(-4.0f, -1.4f, -1.0f, 8.0f, 2.8f, 8.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0, -0.2f, 7.0f, 0.0f, 0.0f, 0.0f));

        // The left blade pivots 3 units to positive x of the hub's pivot and 1.5 behind it. It is
        // rotated 0.02 rad about x and −0.12 rad (about −6.9°) about y. Six boxes step outward in
        // x: −1..6, 6..12, 12..18, 18..23, 23..27, 27..30. Their thickness drops from 2.6 to 1.1.
        // Their front edge moves back from z −2 to 9, while the back edge stays at 10 or 11 (−2 +
        // 12 = 10, 9 + 2 = 11). The blade therefore narrows toward its tip.
        flukes.addOrReplaceChild("fluke_left",
            CubeListBuilder.create()
                .texOffs(416, 77).addBox(-1.0f, -1.3f, -2.0f, 7.0f, 2.6f, 12.0f, CubeDeformation.NONE)
                .texOffs(376, 93).addBox(6.0f, -1.15f, 0.0f, 6.0f, 2.3f, 10.0f, CubeDeformation.NONE)
                .texOffs(290, 121).addBox(12.0f, -1.0f, 2.0f, 6.0f, 2.0f, 8.0f, CubeDeformation.NONE)
                .texOffs(396, 149).addBox(18.0f, -0.85f, 4.0f, 5.0f, 1.7f, 7.0f, CubeDeformation.NONE)
                .texOffs(304, 224).addBox(23.0f, -0.7f, 7.0f, 4.0f, 1.4f, 4.0f, CubeDeformation.NONE)
                .texOffs(392, 230).addBox(27.0f, -0.55f, 9.0f, 3.0f, 1.1f, 2.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(3, 0, 1.5f, 0.02f, -0.12f, 0.0f));
        // The right blade mirrors the left across x. Every box's x range is negated (−6..1 against
        // −1..6), the pivot is at −3, and the y rotation flips to +0.12 while the x rotation stays
        // at 0.02. Its texture offsets differ from the left blade's, so each blade has its own
        // region. For example, the left hub box at u 416 spans 2 × (12 + 7) = 38 pixels, and the
        // right one starts at 454.
        flukes.addOrReplaceChild("fluke_right",
            CubeListBuilder.create()
                .texOffs(454, 77).addBox(-6.0f, -1.3f, -2.0f, 7.0f, 2.6f, 12.0f, CubeDeformation.NONE)
                .texOffs(408, 93).addBox(-12.0f, -1.15f, 0.0f, 6.0f, 2.3f, 10.0f, CubeDeformation.NONE)
                .texOffs(318, 121).addBox(-18.0f, -1.0f, 2.0f, 6.0f, 2.0f, 8.0f, CubeDeformation.NONE)
                .texOffs(420, 149).addBox(-23.0f, -0.85f, 4.0f, 5.0f, 1.7f, 7.0f, CubeDeformation.NONE)
                .texOffs(320, 224).addBox(-27.0f, -0.7f, 7.0f, 4.0f, 1.4f, 4.0f, CubeDeformation.NONE)
                .texOffs(402, 230).addBox(-30.0f, -0.55f, 9.0f, 3.0f, 1.1f, 2.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(-3, 0, 1.5f, 0.02f, 0.12f, 0.0f));

        // The left fin's pivot is at (16.83, 9, −11) in the trunk frame. The trunk slab starting
        // at z −11 has a middle box reaching x 17.5 with its bottom at y 8.91, so the pivot lies
        // just inside that box's side near its lower edge. Five boxes step outward in x: −2..5,
        // 5..10, 10..14, 14..17, 17..19. They thin from 2.6 to 1.4 and shorten in z from 13 to 5.
        // The rotations are 0.12, −0.4 (about −22.9°) and 0.5 (about 28.6°) rad about x, y and z.
        body_barrel.addOrReplaceChild("left_paddle_fin",
            CubeListBuilder.create()
                .texOffs(428, 60).addBox(-2.0f, -1.3f, -6.0f, 7.0f, 2.6f, 13.0f, CubeDeformation.NONE)
                .texOffs(36, 93).addBox(5.0f, -1.15f, -5.0f, 5.0f, 2.3f, 12.0f, CubeDeformation.NONE)
                .texOffs(160, 108).addBox(10.0f, -1.0f, -4.0f, 4.0f, 2.0f, 10.0f, CubeDeformation.NONE)
                .texOffs(346, 121).addBox(14.0f, -0.85f, -3.0f, 3.0f, 1.7f, 8.0f, CubeDeformation.NONE)
                .texOffs(58, 211).addBox(17.0f, -0.7f, -1.0f, 2.0f, 1.4f, 5.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(16.83f, 9.0f, -11.0f, 0.12f, -0.4f, 0.5f));
        // The right fin mirrors the left. The pivot x is −16.83, each box's x range is negated
        // (−5..2 against −2..5), and the y and z rotations change sign while the x rotation stays
        // at 0.12. Its texture region begins where the left fin's first box ends: 428 + 2 × (13 +
        // 7) = 468.
        body_barrel.addOrReplaceChild("right_paddle_fin",
            CubeListBuilder.create()
                .texOffs(468, 60).addBox(-5.0f, -1.3f, -6.0f, 7.0f, 2.6f, 13.0f, CubeDeformation.NONE)
                .texOffs(70, 93).addBox(-10.0f, -1.15f, -5.0f, 5.0f, 2.3f, 12.0f, CubeDeformation.NONE)
                .texOffs(188, 108).addBox(-14.0f, -1.0f, -4.0f, 4.0f, 2.0f, 10.0f, CubeDeformation.NONE)
                .texOffs(368, 121).addBox(-17.0f, -0.85f, -3.0f, 3.0f, 1.7f, 8.0f, CubeDeformation.NONE)
                .texOffs(72, 211).addBox(-19.0f, -0.7f, -1.0f, 2.0f, 1.4f, 5.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(-16.83f, 9.0f, -11.0f, 0.12f, 0.4f, -0.5f));

        // The 512 by 512 size declares the texture space that every texOffs above is measured in.
        // Pixel UVs are divided by these dimensions, so changing them rescales every mapping. Each
        // box unwraps to 2 × (depth + width) by depth + height pixels. For example, texOffs(0, 0)
        // with a 35 × 16.28 × 4 box spans 78 pixels, which is why another box starts at u 78. The
        // box at texOffs(490, 224), 7 wide and 3 deep, ends at u 510, inside 512.
        return LayerDefinition.create(mail, 512, 512);
    }
}
