/*
 * Builds the cube geometry of a whale-shaped entity model and returns it as a LayerDefinition with
 * a 512 by 512 texture. The model has a body, a head with jaw and baleen, tail segments, flukes
 * and pectoral fins. The single static method creer creates a fresh mesh, hangs a tree of named
 * parts from its root and returns the layer, and no state is shared between calls. Most parts are
 * stacks of axis-aligned boxes whose widths narrow above and below a wide central core, which
 * gives a rounded cross-section. Each part's pose places its pivot relative to its parent, so
 * moving a parent carries its whole subtree.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Declared final and holding only a static method, so it cannot be subclassed and carries no
 * per-instance data; all geometry is produced inside creer.
 */
public final class GeometrieBaleineGrise {

    /**
     * The private empty constructor blocks instantiation from outside, leaving the static creer as
     * the only way to use the class.
     */
    private GeometrieBaleineGrise() {
    }

    /**
     * Hiérarchie :
     * body_core → { head_rostrum, torso_rear → tail_1 → tail_2 → tail_3 → flukes }
     */
    public static LayerDefinition creer() {
        // A new MeshDefinition is built on every call, so each returned LayerDefinition owns its
        // own part tree and callers never share geometry. All spine poses below use zero rotation,
        // so the tail pivots simply add up along Z in body_core space: torso_rear at 20, tail_1 at
        // 20+20=40, tail_2 at 40+14=54, tail_3 at 54+10=64 and flukes at 64+5=69. Each segment's
        // first box starts slightly behind its pivot. For example, tail_1 begins at local -3,
        // which is 17 in torso_rear space, so it overlaps torso_rear's 2-deep end slice at 18 to
        // 20 instead of meeting it at a seam.
        MeshDefinition maille = new MeshDefinition();
        // Only body_core is attached directly to the root, at y=11, and every other part hangs
        // beneath it. body_core carries head_rostrum, torso_rear and both pectoral fins.
        // head_rostrum carries lower_jaw, blowholes_twin, barnacle_clusters_head and
        // short_baleen_rows, and lower_jaw carries throat_grooves. torso_rear carries tail_1 and
        // dorsal_ridge_base. tail_1 and tail_2 each carry the next tail segment and a knuckles
        // row, tail_3 carries flukes, and flukes carries both lobes. Because addOrReplaceChild
        // replaces a child of the same name, names must stay unique under each parent or an
        // earlier part is dropped.
        PartDefinition root = maille.getRoot();

        // -----------------------------------------------------------------------
        // body_core — tronc renflé, en tranches le long de Z ; chaque tranche est un
        // cœur large entouré de couches haut/bas de plus en plus étroites (section arrondie)
        // -----------------------------------------------------------------------
        PartDefinition body_core = root.addOrReplaceChild("body_core",
            CubeListBuilder.create()
                // tranche Z=-18 : corps principal — centre du tronc, très large et profond
                .texOffs(65, 19)
                .addBox(-11.8f, -4.12f, -18.0f, 23.6f, 8.8f, 6.0f, CubeDeformation.NONE)

                .texOffs(89, 61)
                .addBox(-10.15f, -7.25f, -18.0f, 20.3f, 3.33f, 6.0f, CubeDeformation.NONE)

                .texOffs(143, 61)
                .addBox(-10.15f, 4.46f, -18.0f, 20.3f, 3.79f, 6.0f, CubeDeformation.NONE)

                .texOffs(323, 84)
                .addBox(-7.32f, -9.11f, -18.0f, 14.63f, 2.06f, 6.0f, CubeDeformation.NONE)

                .texOffs(366, 84)
                .addBox(-7.32f, 8.03f, -18.0f, 14.63f, 2.34f, 6.0f, CubeDeformation.NONE)

                .texOffs(124, 122)
                .addBox(-4.01f, -9.8f, -18.0f, 8.02f, 0.88f, 6.0f, CubeDeformation.NONE)
                .texOffs(467, 104)
                .addBox(-4.01f, 10.15f, -18.0f, 8.02f, 1.0f, 6.0f, CubeDeformation.NONE)

                // tranche Z=-12
                .texOffs(0, 19)
                .addBox(-12.95f, -4.63f, -12.0f, 25.91f, 9.71f, 6.0f, CubeDeformation.NONE)
                .texOffs(31, 61)
                .addBox(-11.14f, -8.16f, -12.0f, 22.28f, 3.75f, 6.0f, CubeDeformation.NONE)
                .texOffs(180, 49)
                .addBox(-11.14f, 4.83f, -12.0f, 22.28f, 4.11f, 6.0f, CubeDeformation.NONE)
                .texOffs(141, 84)
                .addBox(-8.03f, -10.25f, -12.0f, 16.06f, 2.32f, 6.0f, CubeDeformation.NONE)
                .texOffs(187, 84)
                .addBox(-8.03f, 8.7f, -12.0f, 16.06f, 2.54f, 6.0f, CubeDeformation.NONE)
                .texOffs(0, 122)
                .addBox(-4.4f, -11.03f, -12.0f, 8.81f, 0.99f, 6.0f, CubeDeformation.NONE)
                .texOffs(374, 104)
                .addBox(-4.4f, 11.0f, -12.0f, 8.81f, 1.09f, 6.0f, CubeDeformation.NONE)

                // tranche Z=-6
                .texOffs(313, 0)
                .addBox(-13.63f, -4.97f, -6.0f, 27.26f, 10.27f, 6.0f, CubeDeformation.NONE)
                .texOffs(422, 36)
                .addBox(-11.72f, -8.75f, -6.0f, 23.44f, 4.02f, 6.0f, CubeDeformation.NONE)
                .texOffs(0, 49)
                .addBox(-11.72f, 5.05f, -6.0f, 23.44f, 4.29f, 6.0f, CubeDeformation.NONE)
                .texOffs(431, 73)
                .addBox(-8.45f, -11.0f, -6.0f, 16.9f, 2.48f, 6.0f, CubeDeformation.NONE)
                .texOffs(0, 84)
                .addBox(-8.45f, 9.09f, -6.0f, 16.9f, 2.65f, 6.0f, CubeDeformation.NONE)
                .texOffs(118, 104)
                .addBox(-4.63f, -11.83f, -6.0f, 9.27f, 1.06f, 6.0f, CubeDeformation.NONE)
                .texOffs(150, 104)
                .addBox(-4.63f, 11.49f, -6.0f, 9.27f, 1.14f, 6.0f, CubeDeformation.NONE)

                // tranche Z=0
                .texOffs(175, 0)
                .addBox(-13.89f, -5.08f, 0.0f, 27.78f, 10.49f, 6.0f, CubeDeformation.NONE)
                .texOffs(178, 36)
                .addBox(-11.95f, -8.95f, 0.0f, 23.89f, 4.11f, 6.0f, CubeDeformation.NONE)
                .texOffs(239, 36)
                .addBox(-11.95f, 5.16f, 0.0f, 23.89f, 4.38f, 6.0f, CubeDeformation.NONE)
                .texOffs(239, 73)
                .addBox(-8.61f, -11.25f, 0.0f, 17.23f, 2.54f, 6.0f, CubeDeformation.NONE)
                .texOffs(287, 73)
                .addBox(-8.61f, 9.28f, 0.0f, 17.23f, 2.71f, 6.0f, CubeDeformation.NONE)
                .texOffs(182, 104)
                .addBox(-4.72f, -12.09f, 0.0f, 9.45f, 1.09f, 6.0f, CubeDeformation.NONE)
                .texOffs(214, 104)
                .addBox(-4.72f, 11.73f, 0.0f, 9.45f, 1.16f, 6.0f, CubeDeformation.NONE)

                // tranche Z=6
                .texOffs(244, 0)
                .addBox(-13.89f, -5.08f, 6.0f, 27.78f, 10.47f, 6.0f, CubeDeformation.NONE)
                .texOffs(300, 36)
                .addBox(-11.95f, -8.95f, 6.0f, 23.89f, 4.11f, 6.0f, CubeDeformation.NONE)
                .texOffs(361, 36)
                .addBox(-11.95f, 5.14f, 6.0f, 23.89f, 4.36f, 6.0f, CubeDeformation.NONE)
                .texOffs(335, 73)
                .addBox(-8.61f, -11.25f, 6.0f, 17.23f, 2.54f, 6.0f, CubeDeformation.NONE)
                .texOffs(383, 73)
                .addBox(-8.61f, 9.24f, 6.0f, 17.23f, 2.7f, 6.0f, CubeDeformation.NONE)
                .texOffs(246, 104)
                .addBox(-4.72f, -12.09f, 6.0f, 9.45f, 1.09f, 6.0f, CubeDeformation.NONE)
                .texOffs(278, 104)
                .addBox(-4.72f, 11.68f, 6.0f, 9.45f, 1.16f, 6.0f, CubeDeformation.NONE)

                // tranche Z=12
                .texOffs(381, 0)
                .addBox(-13.63f, -4.97f, 12.0f, 27.26f, 10.2f, 6.0f, CubeDeformation.NONE)
                .texOffs(60, 49)
                .addBox(-11.72f, -8.75f, 12.0f, 23.44f, 4.02f, 6.0f, CubeDeformation.NONE)
                .texOffs(120, 49)
                .addBox(-11.72f, 4.98f, 12.0f, 23.44f, 4.23f, 6.0f, CubeDeformation.NONE)
                .texOffs(47, 84)
                .addBox(-8.45f, -11.0f, 12.0f, 16.9f, 2.48f, 6.0f, CubeDeformation.NONE)
                .texOffs(94, 84)
                .addBox(-8.45f, 8.96f, 12.0f, 16.9f, 2.61f, 6.0f, CubeDeformation.NONE)
                .texOffs(310, 104)
                .addBox(-4.63f, -11.83f, 12.0f, 9.27f, 1.06f, 6.0f, CubeDeformation.NONE)
                .texOffs(342, 104)
                .addBox(-4.63f, 11.32f, 12.0f, 9.27f, 1.12f, 6.0f, CubeDeformation.NONE)

                // tranche Z=18 (plus fine, jonction avec torso_rear)
                .texOffs(415, 19)
                .addBox(-13.25f, -4.84f, 18.0f, 26.49f, 9.9f, 2.0f, CubeDeformation.NONE)
                .texOffs(36, 130)
                .addBox(-11.39f, -8.52f, 18.0f, 22.78f, 3.92f, 2.0f, CubeDeformation.NONE)
                .texOffs(149, 113)
                .addBox(-11.39f, 4.82f, 18.0f, 22.78f, 4.1f, 2.0f, CubeDeformation.NONE)
                .texOffs(218, 138)
                .addBox(-8.21f, -10.71f, 18.0f, 16.42f, 2.42f, 2.0f, CubeDeformation.NONE)
                .texOffs(256, 138)
                .addBox(-8.21f, 8.67f, 18.0f, 16.42f, 2.53f, 2.0f, CubeDeformation.NONE)
                .texOffs(268, 145)
                .addBox(-4.5f, -11.52f, 18.0f, 9.01f, 1.04f, 2.0f, CubeDeformation.NONE)
                .texOffs(292, 145)
                .addBox(-4.5f, 10.96f, 18.0f, 9.01f, 1.08f, 2.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, 11f, 0f, 0f, 0f, 0f));

            // -----------------------------------------------------------------------
            // head_rostrum — museau rond (bec arrondi, pas en pointe)
            // -----------------------------------------------------------------------
            PartDefinition head_rostrum = body_core.addOrReplaceChild("head_rostrum",
                CubeListBuilder.create()
                        // bout arrondi du museau (Z=-28)
                        .texOffs(401, 145).addBox(-3.55f, 0.69f, -28.0f, 7.1f, 1.5f, 2.0f, CubeDeformation.NONE)               .texOffs(244, 151).addBox(-2.77f, -0.04f, -28.0f, 5.54f, 0.78f, 2.0f, CubeDeformation.NONE)               .texOffs(320, 151).addBox(-1.63f, -0.4f, -28.0f, 3.27f, 0.41f, 2.0f, CubeDeformation.NONE)               .texOffs(432, 138).addBox(-4.65f, -0.02f, -26.0f, 9.3f, 2.18f, 2.0f, CubeDeformation.NONE)
                .texOffs(421, 145).addBox(-3.63f, -1.07f, -26.0f, 7.25f, 1.13f, 2.0f, CubeDeformation.NONE).texOffs(293, 151).addBox(-2.14f, -1.6f, -26.0f, 4.28f, 0.6f, 2.0f, CubeDeformation.NONE)

                // bec arrondi élargi → se rapproche vers le tronc
                .texOffs(194, 130).addBox(-5.75f, -0.84f, -24.0f, 11.5f, 2.96f, 3.0f, CubeDeformation.NONE).texOffs(407, 138).addBox(-4.49f, -2.27f, -24.0f, 8.97f, 1.53f, 3.0f, CubeDeformation.NONE)
                .texOffs(481, 145).addBox(-2.65f, -2.99f, -24.0f, 5.29f, 0.82f, 3.0f, CubeDeformation.NONE).texOffs(312, 113).addBox(-6.85f, -1.5f, -21.0f, 13.7f, 3.58f, 3.0f, CubeDeformation.NONE)
                .texOffs(325, 138).addBox(-5.34f, -3.23f, -21.0f, 10.69f, 1.85f, 3.0f, CubeDeformation.NONE).texOffs(441, 145).addBox(-3.15f, -4.1f, -21.0f, 6.3f, 0.99f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 94).addBox(-7.85f, -2.28f, -18.0f, 15.7f, 4.31f, 4.0f, CubeDeformation.NONE).texOffs(347, 113).addBox(-6.12f, -4.36f, -18.0f, 12.25f, 2.23f, 4.0f, CubeDeformation.NONE)
                .texOffs(386, 130).addBox(-3.61f, -5.4f, -18.0f, 7.22f, 1.19f, 4.0f, CubeDeformation.NONE).texOffs(279, 84).addBox(-8.75f, -2.93f, -14.0f, 17.5f, 4.79f, 4.0f, CubeDeformation.NONE)
                .texOffs(239, 113).addBox(-6.83f, -5.24f, -14.0f, 13.65f, 2.48f, 4.0f, CubeDeformation.NONE).texOffs(360, 130).addBox(-4.03f, -6.4f, -14.0f, 8.05f, 1.32f, 4.0f, CubeDeformation.NONE)
                .texOffs(347, 49).addBox(-9.7f, -3.71f, -10.0f, 19.4f, 5.25f, 5.0f, CubeDeformation.NONE).texOffs(360, 94).addBox(-7.57f, -6.25f, -10.0f, 15.13f, 2.71f, 5.0f, CubeDeformation.NONE)
                .texOffs(154, 122).addBox(-4.46f, -7.51f, -10.0f, 8.92f, 1.45f, 5.0f, CubeDeformation.NONE).texOffs(293, 49).addBox(-10.7f, -4.51f, -5.0f, 21.4f, 5.69f, 5.0f, CubeDeformation.NONE)
                .texOffs(271, 94).addBox(-8.35f, -7.26f, -5.0f, 16.69f, 2.94f, 5.0f, CubeDeformation.NONE).texOffs(31, 122).addBox(-4.92f, -8.64f, -5.0f, 9.84f, 1.57f, 5.0f, CubeDeformation.NONE)
                .texOffs(153, 151).addBox(10.4f, -0.4f, -3.5f, 1.0f, 1.3f, 1.8f, CubeDeformation.NONE).texOffs(160, 151).addBox(-11.4f, -0.4f, -3.5f, 1.0f, 1.3f, 1.8f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, 0f, -16.0f, 0f, 0f, 0f)
            );

            // -----------------------------------------------------------------------
            // lower_jaw — mâchoire inférieure ronde
            // -----------------------------------------------------------------------
            PartDefinition lower_jaw = head_rostrum.addOrReplaceChild("lower_jaw",
                CubeListBuilder.create()
                        .texOffs(338, 145).addBox(-3.8f, 1.11f, -27.0f, 7.6f, 1.15f, 2.0f, CubeDeformation.NONE)               .texOffs(226, 151).addBox(-3.04f, 2.22f, -27.0f, 6.08f, 0.54f, 2.0f, CubeDeformation.NONE)               .texOffs(307, 151).addBox(-1.9f, 2.72f, -27.0f, 3.8f, 0.31f, 2.0f, CubeDeformation.NONE)               .texOffs(243, 145).addBox(-5.0f, 1.09f, -25.0f, 10.0f, 1.77f, 2.0f, CubeDeformation.NONE)
                .texOffs(167, 151).addBox(-4.0f, 2.79f, -25.0f, 8.0f, 0.82f, 2.0f, CubeDeformation.NONE).texOffs(278, 151).addBox(-2.5f, 3.56f, -25.0f, 5.0f, 0.47f, 2.0f, CubeDeformation.NONE)

                // mâchoire élargie → se rapproche vers le tronc
                .texOffs(162, 130).addBox(-6.15f, 1.05f, -23.0f, 12.3f, 2.54f, 3.0f, CubeDeformation.NONE).texOffs(354, 138).addBox(-4.92f, 3.5f, -23.0f, 9.84f, 1.18f, 3.0f, CubeDeformation.NONE)
                .texOffs(461, 145).addBox(-3.07f, 4.6f, -23.0f, 6.15f, 0.68f, 3.0f, CubeDeformation.NONE).texOffs(276, 113).addBox(-7.25f, 1.01f, -20.0f, 14.5f, 3.13f, 3.0f, CubeDeformation.NONE)
                .texOffs(294, 138).addBox(-5.8f, 4.03f, -20.0f, 11.6f, 1.46f, 3.0f, CubeDeformation.NONE).texOffs(316, 145).addBox(-3.62f, 5.38f, -20.0f, 7.25f, 0.83f, 3.0f, CubeDeformation.NONE)
                .texOffs(402, 94).addBox(-8.25f, 0.96f, -17.0f, 16.5f, 3.73f, 4.0f, CubeDeformation.NONE).texOffs(126, 130).addBox(-6.6f, 4.57f, -17.0f, 13.2f, 1.74f, 4.0f, CubeDeformation.NONE)
                .texOffs(381, 138).addBox(-4.12f, 6.18f, -17.0f, 8.25f, 1.0f, 4.0f, CubeDeformation.NONE).texOffs(233, 84).addBox(-9.15f, 0.79f, -13.0f, 18.3f, 4.3f, 4.0f, CubeDeformation.NONE)
                .texOffs(200, 113).addBox(-7.32f, 4.95f, -13.0f, 14.64f, 2.01f, 4.0f, CubeDeformation.NONE).texOffs(224, 130).addBox(-4.58f, 6.81f, -13.0f, 9.15f, 1.15f, 4.0f, CubeDeformation.NONE)
                .texOffs(305, 61).addBox(-10.05f, 0.46f, -9.0f, 20.1f, 4.8f, 5.0f, CubeDeformation.NONE).texOffs(316, 94).addBox(-8.04f, 5.11f, -9.0f, 16.08f, 2.24f, 5.0f, CubeDeformation.NONE)
                .texOffs(480, 113).addBox(-5.03f, 7.19f, -9.0f, 10.05f, 1.28f, 5.0f, CubeDeformation.NONE).texOffs(238, 49).addBox(-10.95f, 0.11f, -4.0f, 21.9f, 5.36f, 5.0f, CubeDeformation.NONE)
                .texOffs(224, 94).addBox(-8.76f, 5.29f, -4.0f, 17.52f, 2.5f, 5.0f, CubeDeformation.NONE).texOffs(381, 113).addBox(-5.47f, 7.61f, -4.0f, 10.95f, 1.43f, 5.0f, CubeDeformation.NONE)
                .texOffs(156, 138).addBox(-10.0f, 3.53f, -11.0f, 1.2f, 2.0f, 4.0f, CubeDeformation.NONE).texOffs(168, 138).addBox(8.6f, 4.13f, -17.0f, 1.2f, 1.8f, 3.4f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, 1.07f, -1.0f, 0f, 0f, 0f)
            );

            // throat_grooves — trois sillons de gorge longitudinaux sous la mâchoire
            lower_jaw.addOrReplaceChild("throat_grooves",
                CubeListBuilder.create()
                        .texOffs(67, 0).addBox(-4.0f, 7.81f, -16.0f, 1.2f, 1.2f, 16.0f, CubeDeformation.NONE)
                        .texOffs(103, 0).addBox(-0.6f, 7.81f, -16.0f, 1.2f, 1.2f, 16.0f, CubeDeformation.NONE)
                        .texOffs(139, 0).addBox(2.8f, 7.81f, -16.0f, 1.2f, 1.2f, 16.0f, CubeDeformation.NONE),
                        PartPose.offsetAndRotation(0f, 0f, 0f, 0f, 0f, 0f)
                );

            // blowholes_twin — deux évents sur le dessus de la tête
            head_rostrum.addOrReplaceChild("blowholes_twin",
                CubeListBuilder.create()
                        .texOffs(161, 145).addBox(-2.6f, -0.8f, -1.4f, 2.0f, 1.0f, 3.2f, CubeDeformation.NONE).texOffs(173, 145).addBox(0.6f, -0.8f, -1.4f, 2.0f, 1.0f, 3.2f, CubeDeformation.NONE),
                        PartPose.offsetAndRotation(0f, -7.85f, -6.0f, 0f, 0f, 0f)
            );

            // -----------------------------------------------------------------------
            // Balanes en petits amas sur le dessus de la tête — dans head_rostrum
            // -----------------------------------------------------------------------
            head_rostrum.addOrReplaceChild("barnacle_clusters_head",
                CubeListBuilder.create()
                        // quatre amas : une base et un sommet plus petit chacun
                        .texOffs(92, 145).addBox(-3.1f, -4.81f, -21.8f, 3.2f, 1.3f, 3.6f, CubeDeformation.NONE).texOffs(387, 151).addBox(-2.57f, -5.41f, -20.9f, 2.13f, 0.7f, 1.8f, CubeDeformation.NONE).texOffs(105, 138).addBox(0.3f, -6.55f, -17.1f, 3.8f, 1.3f, 4.2f, CubeDeformation.NONE)
                        .texOffs(356, 151).addBox(0.93f, -7.15f, -16.05f, 2.53f, 0.7f, 2.1f, CubeDeformation.NONE).texOffs(107, 145).addBox(-4.9f, -7.68f, -12.2f, 3.0f, 1.3f, 3.4f, CubeDeformation.NONE).texOffs(396, 151).addBox(-4.4f, -8.28f, -11.35f, 2.0f, 0.7f, 1.7f, CubeDeformation.NONE)
                        .texOffs(121, 145).addBox(1.1f, -9.31f, -5.0f, 3.4f, 1.3f, 3.0f, CubeDeformation.NONE).texOffs(405, 151).addBox(1.67f, -9.91f, -4.25f, 2.27f, 0.7f, 1.5f, CubeDeformation.NONE),
                        PartPose.offsetAndRotation(0f, 0f, 0f, 0f, 0f, 0f)
            );

            // -----------------------------------------------------------------------
            // RANGÉES DE FANONS COURTS — sous le museau, de chaque côté
            // -----------------------------------------------------------------------
            head_rostrum.addOrReplaceChild("short_baleen_rows",
                CubeListBuilder.create()
                        // cinq fanons côté +X, puis cinq côté -X
                        .texOffs(429, 122).addBox(3.41f, 2.11f, -24.0f, 1.0f, 2.4f, 4.4f, CubeDeformation.NONE).texOffs(441, 122).addBox(4.94f, 2.05f, -19.6f, 1.0f, 2.4f, 4.4f, CubeDeformation.NONE).texOffs(453, 122).addBox(5.93f, 1.93f, -15.2f, 1.0f, 2.4f, 4.4f, CubeDeformation.NONE)
                        .texOffs(465, 122).addBox(6.88f, 1.61f, -10.8f, 1.0f, 2.4f, 4.4f, CubeDeformation.NONE).texOffs(477, 122).addBox(7.76f, 1.3f, -6.4f, 1.0f, 2.4f, 4.4f, CubeDeformation.NONE)
                        .texOffs(489, 122).addBox(-4.41f, 2.11f, -24.0f, 1.0f, 2.4f, 4.4f, CubeDeformation.NONE).texOffs(501, 122).addBox(-5.94f, 2.05f, -19.6f, 1.0f, 2.4f, 4.4f, CubeDeformation.NONE)
                        .texOffs(0, 130).addBox(-6.93f, 1.93f, -15.2f, 1.0f, 2.4f, 4.4f, CubeDeformation.NONE).texOffs(12, 130).addBox(-7.88f, 1.61f, -10.8f, 1.0f, 2.4f, 4.4f, CubeDeformation.NONE).texOffs(24, 130).addBox(-8.76f, 1.3f, -6.4f, 1.0f, 2.4f, 4.4f, CubeDeformation.NONE),
                        PartPose.offsetAndRotation(0f, 0f, 0f, 0f, 0f, 0f)
            );

            // -----------------------------------------------------------------------
            // torso_rear — arrière du tronc, s'affine vers la queue
            // -----------------------------------------------------------------------
            PartDefinition torso_rear = body_core.addOrReplaceChild("torso_rear",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-11.93f, -4.37f, -3.0f, 23.87f, 8.91f, 9.0f, CubeDeformation.NONE)
                        .texOffs(293, 19).addBox(-10.26f, -7.71f, -3.0f, 20.53f, 3.54f, 9.0f, CubeDeformation.NONE)
                        .texOffs(354, 19).addBox(-10.26f, 4.32f, -3.0f, 20.53f, 3.67f, 9.0f, CubeDeformation.NONE)
                        .texOffs(0, 36).addBox(-7.4f, -9.68f, -3.0f, 14.8f, 2.19f, 9.0f, CubeDeformation.NONE)
                        .texOffs(49, 36).addBox(-7.4f, 7.78f, -3.0f, 14.8f, 2.27f, 9.0f, CubeDeformation.NONE)
                        .texOffs(113, 73).addBox(-4.06f, -10.41f, -3.0f, 8.12f, 0.94f, 9.0f, CubeDeformation.NONE)
                        .texOffs(149, 73).addBox(-4.06f, 9.83f, -3.0f, 8.12f, 0.97f, 9.0f, CubeDeformation.NONE)
                        .texOffs(126, 19).addBox(-11.7f, -4.33f, 6.0f, 23.4f, 8.74f, 6.0f, CubeDeformation.NONE)
                        .texOffs(197, 61).addBox(-10.06f, -7.62f, 6.0f, 20.12f, 3.5f, 6.0f, CubeDeformation.NONE)
                        .texOffs(251, 61).addBox(-10.06f, 4.2f, 6.0f, 20.12f, 3.57f, 6.0f, CubeDeformation.NONE)
                        .texOffs(409, 84).addBox(-7.25f, -9.58f, 6.0f, 14.51f, 2.16f, 6.0f, CubeDeformation.NONE)
                        .texOffs(452, 84).addBox(-7.25f, 7.56f, 6.0f, 14.51f, 2.21f, 6.0f, CubeDeformation.NONE)
                        .texOffs(183, 122).addBox(-3.98f, -10.3f, 6.0f, 7.96f, 0.93f, 6.0f, CubeDeformation.NONE)
                        .texOffs(212, 122).addBox(-3.98f, 9.55f, 6.0f, 7.96f, 0.95f, 6.0f, CubeDeformation.NONE)
                        .texOffs(237, 19).addBox(-10.63f, -3.98f, 12.0f, 21.25f, 7.95f, 6.0f, CubeDeformation.NONE)
                        .texOffs(357, 61).addBox(-9.14f, -7.02f, 12.0f, 18.28f, 3.22f, 6.0f, CubeDeformation.NONE)
                        .texOffs(407, 61).addBox(-9.14f, 3.78f, 12.0f, 18.28f, 3.21f, 6.0f, CubeDeformation.NONE)
                        .texOffs(444, 94).addBox(-6.59f, -8.82f, 12.0f, 13.18f, 1.99f, 6.0f, CubeDeformation.NONE)
                        .texOffs(0, 104).addBox(-6.59f, 6.8f, 12.0f, 13.18f, 1.98f, 6.0f, CubeDeformation.NONE)
                        .texOffs(241, 122).addBox(-3.61f, -9.48f, 12.0f, 7.23f, 0.85f, 6.0f, CubeDeformation.NONE)
                        .texOffs(269, 122).addBox(-3.61f, 8.6f, 12.0f, 7.23f, 0.85f, 6.0f, CubeDeformation.NONE)
                        .texOffs(457, 61).addBox(-9.64f, -3.71f, 18.0f, 19.28f, 7.3f, 2.0f, CubeDeformation.NONE)
                        .texOffs(87, 130).addBox(-8.29f, -6.53f, 18.0f, 16.58f, 3.0f, 2.0f, CubeDeformation.NONE)
                        .texOffs(179, 138).addBox(-8.29f, 3.43f, 18.0f, 16.58f, 2.91f, 2.0f, CubeDeformation.NONE)
                        .texOffs(185, 145).addBox(-5.98f, -8.21f, 18.0f, 11.95f, 1.85f, 2.0f, CubeDeformation.NONE)
                        .texOffs(214, 145).addBox(-5.98f, 6.17f, 18.0f, 11.95f, 1.8f, 2.0f, CubeDeformation.NONE)
                        .texOffs(188, 151).addBox(-3.28f, -8.83f, 18.0f, 6.55f, 0.79f, 2.0f, CubeDeformation.NONE)
                        .texOffs(207, 151).addBox(-3.28f, 7.8f, 18.0f, 6.55f, 0.77f, 2.0f, CubeDeformation.NONE),
                        PartPose.offsetAndRotation(0f, 0f, 20.0f, 0f, 0f, 0f)
            );

            // tail_1 — pédoncule de la queue, s'affinant en trois tranches
            PartDefinition tail_1 = torso_rear.addOrReplaceChild("tail_1",
                CubeListBuilder.create()
                .texOffs(186, 19).addBox(-8.39f, -3.30f, -3.0f, 16.79f, 6.43f, 8.0f, CubeDeformation.NONE)
                .texOffs(397, 49).addBox(-7.22f, -5.81f, -3.0f, 14.44f, 2.67f, 8.0f, CubeDeformation.NONE)
                .texOffs(443, 49).addBox(-7.22f, 2.98f, -3.0f, 14.44f, 2.54f, 8.0f, CubeDeformation.NONE)
                .texOffs(0, 73).addBox(-5.20f, -7.30f, -3.0f, 10.41f, 1.65f, 8.0f, CubeDeformation.NONE)
                .texOffs(38, 73).addBox(-5.20f, 5.37f, -3.0f, 10.41f, 1.57f, 8.0f, CubeDeformation.NONE)
                .texOffs(139, 94).addBox(-2.85f, -7.85f, -3.0f, 5.71f, 0.71f, 8.0f, CubeDeformation.NONE)
                .texOffs(168, 94).addBox(-2.85f, 6.79f, -3.0f, 5.71f, 0.67f, 8.0f, CubeDeformation.NONE)
                .texOffs(98, 36).addBox(-7.85f, -3.20f, 5.0f, 15.71f, 6.14f, 5.0f, CubeDeformation.NONE)
                .texOffs(40, 104).addBox(-6.76f, -5.63f, 5.0f, 13.51f, 2.59f, 5.0f, CubeDeformation.NONE)
                .texOffs(79, 104).addBox(-6.76f, 2.80f, 5.0f, 13.51f, 2.38f, 5.0f, CubeDeformation.NONE)
                .texOffs(62, 122).addBox(-4.87f, -7.08f, 5.0f, 9.74f, 1.60f, 5.0f, CubeDeformation.NONE)
                .texOffs(93, 122).addBox(-4.87f, 5.04f, 5.0f, 9.74f, 1.47f, 5.0f, CubeDeformation.NONE)
                .texOffs(434, 130).addBox(-2.67f, -7.61f, 5.0f, 5.34f, 0.69f, 5.0f, CubeDeformation.NONE)
                .texOffs(456, 130).addBox(-2.67f, 6.37f, 5.0f, 5.34f, 0.63f, 5.0f, CubeDeformation.NONE)
                .texOffs(76, 73).addBox(-6.97f, -2.92f, 10.0f, 13.94f, 5.54f, 4.0f, CubeDeformation.NONE)
                .texOffs(414, 113).addBox(-5.99f, -5.15f, 10.0f, 11.99f, 2.37f, 4.0f, CubeDeformation.NONE)
                .texOffs(447, 113).addBox(-5.99f, 2.49f, 10.0f, 11.99f, 2.12f, 4.0f, CubeDeformation.NONE)
                .texOffs(252, 130).addBox(-4.32f, -6.47f, 10.0f, 8.64f, 1.46f, 4.0f, CubeDeformation.NONE)
                .texOffs(279, 130).addBox(-4.32f, 4.49f, 10.0f, 8.64f, 1.31f, 4.0f, CubeDeformation.NONE)
                .texOffs(20, 145).addBox(-2.37f, -6.96f, 10.0f, 4.74f, 0.63f, 4.0f, CubeDeformation.NONE)
                .texOffs(39, 145).addBox(-2.37f, 5.67f, 10.0f, 4.74f, 0.56f, 4.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, 0f, 20.0f, 0f, 0f, 0f)
            );

            // tail_2 — suite de la queue, plus étroite
            PartDefinition tail_2 = tail_1.addOrReplaceChild("tail_2",
                CubeListBuilder.create()
                .texOffs(141, 36).addBox(-5.64f, -2.45f, -2.5f, 11.28f, 4.58f, 6.5f, CubeDeformation.NONE)
                .texOffs(41, 94).addBox(-4.85f, -4.31f, -2.5f, 9.70f, 1.98f, 6.5f, CubeDeformation.NONE)
                .texOffs(75, 94).addBox(-4.85f, 2.03f, -2.5f, 9.70f, 1.73f, 6.5f, CubeDeformation.NONE)
                .texOffs(0, 113).addBox(-3.50f, -5.42f, -2.5f, 6.99f, 1.22f, 6.5f, CubeDeformation.NONE)
                .texOffs(28, 113).addBox(-3.50f, 3.65f, -2.5f, 6.99f, 1.07f, 6.5f, CubeDeformation.NONE)
                .texOffs(127, 113).addBox(-1.92f, -5.83f, -2.5f, 3.84f, 0.52f, 6.5f, CubeDeformation.NONE)
                .texOffs(347, 122).addBox(-1.92f, 4.62f, -2.5f, 3.84f, 0.46f, 6.5f, CubeDeformation.NONE)
                .texOffs(109, 94).addBox(-5.17f, -2.31f, 4.0f, 10.34f, 4.26f, 4.0f, CubeDeformation.NONE)
                .texOffs(306, 130).addBox(-4.45f, -4.08f, 4.0f, 8.89f, 1.87f, 4.0f, CubeDeformation.NONE)
                .texOffs(333, 130).addBox(-4.45f, 1.86f, 4.0f, 8.89f, 1.58f, 4.0f, CubeDeformation.NONE)
                .texOffs(478, 130).addBox(-3.20f, -5.12f, 4.0f, 6.41f, 1.16f, 4.0f, CubeDeformation.NONE)
                .texOffs(456, 138).addBox(-3.20f, 3.34f, 4.0f, 6.41f, 0.97f, 4.0f, CubeDeformation.NONE)
                .texOffs(58, 145).addBox(-1.76f, -5.51f, 4.0f, 3.51f, 0.50f, 4.0f, CubeDeformation.NONE)
                .texOffs(75, 145).addBox(-1.76f, 4.22f, 4.0f, 3.51f, 0.42f, 4.0f, CubeDeformation.NONE)
                .texOffs(410, 130).addBox(-4.63f, -2.11f, 8.0f, 9.25f, 3.85f, 2.0f, CubeDeformation.NONE)
                .texOffs(359, 145).addBox(-3.98f, -3.72f, 8.0f, 7.96f, 1.71f, 2.0f, CubeDeformation.NONE)
                .texOffs(380, 145).addBox(-3.98f, 1.66f, 8.0f, 7.96f, 1.41f, 2.0f, CubeDeformation.NONE)
                .texOffs(0, 151).addBox(-2.87f, -4.67f, 8.0f, 5.74f, 1.06f, 2.0f, CubeDeformation.NONE)
                .texOffs(261, 151).addBox(-2.87f, 2.99f, 8.0f, 5.74f, 0.87f, 2.0f, CubeDeformation.NONE)
                .texOffs(332, 151).addBox(-1.57f, -5.03f, 8.0f, 3.15f, 0.45f, 2.0f, CubeDeformation.NONE)
                .texOffs(344, 151).addBox(-1.57f, 3.77f, 8.0f, 3.15f, 0.37f, 2.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, 0f, 14.0f, 0f, 0f, 0f)
            );

            // tail_3 — dernier segment avant la nageoire caudale
            PartDefinition tail_3 = tail_2.addOrReplaceChild("tail_3",
                CubeListBuilder.create()
                .texOffs(197, 94).addBox(-3.83f, -1.77f, -2.0f, 7.66f, 3.22f, 5.0f, CubeDeformation.NONE)
                .texOffs(297, 122).addBox(-3.30f, -3.11f, -2.0f, 6.59f, 1.43f, 5.0f, CubeDeformation.NONE)
                .texOffs(322, 122).addBox(-3.30f, 1.38f, -2.0f, 6.59f, 1.17f, 5.0f, CubeDeformation.NONE)
                .texOffs(44, 138).addBox(-2.38f, -3.91f, -2.0f, 4.75f, 0.88f, 5.0f, CubeDeformation.NONE)
                .texOffs(65, 138).addBox(-2.38f, 2.48f, -2.0f, 4.75f, 0.72f, 5.0f, CubeDeformation.NONE)
                .texOffs(122, 138).addBox(-1.30f, -4.21f, -2.0f, 2.61f, 0.38f, 5.0f, CubeDeformation.NONE)
                .texOffs(139, 138).addBox(-1.30f, 3.14f, -2.0f, 2.61f, 0.31f, 5.0f, CubeDeformation.NONE)
                .texOffs(369, 122).addBox(-3.61f, -1.69f, 3.0f, 7.23f, 3.03f, 3.0f, CubeDeformation.NONE)
                .texOffs(478, 138).addBox(-3.11f, -2.97f, 3.0f, 6.21f, 1.36f, 3.0f, CubeDeformation.NONE)
                .texOffs(0, 145).addBox(-3.11f, 1.29f, 3.0f, 6.21f, 1.09f, 3.0f, CubeDeformation.NONE)
                .texOffs(17, 151).addBox(-2.24f, -3.73f, 3.0f, 4.48f, 0.84f, 3.0f, CubeDeformation.NONE)
                .texOffs(33, 151).addBox(-2.24f, 2.31f, 3.0f, 4.48f, 0.67f, 3.0f, CubeDeformation.NONE)
                .texOffs(49, 151).addBox(-1.23f, -4.01f, 3.0f, 2.46f, 0.36f, 3.0f, CubeDeformation.NONE)
                .texOffs(61, 151).addBox(-1.23f, 2.92f, 3.0f, 2.46f, 0.29f, 3.0f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, 0f, 10.0f, 0f, 0f, 0f)
            );

            // flukes — base de la nageoire caudale, porte les deux lobes
            PartDefinition flukes = tail_3.addOrReplaceChild("flukes",
                CubeListBuilder.create()
                    .texOffs(104, 113).addBox(-3.0f, -1.3f, -1.5f, 6.0f, 2.6f, 5.0f, CubeDeformation.NONE),
                    PartPose.offsetAndRotation(0f, 0f, 5.0f, 0f, 0f, 0f)
            );

            // lobes de la nageoire caudale : segments de plus en plus fins vers la pointe,
            // chacun avec une petite frange au bord arrière
            flukes.addOrReplaceChild("fluke_left",
                CubeListBuilder.create()
                    // Segment 1 (Base)
                    .texOffs(185, 73).addBox(0f, -0.7f, -1.2f, 5f, 1.4f, 7.8f, CubeDeformation.NONE)
                    .texOffs(414, 151).addBox(1.5f, -0.56f, 6.6f, 2f, 1.12f, 0.8f, CubeDeformation.NONE)
                    // Segment 2 (Milieu)
                    .texOffs(56, 113).addBox(4.5f, -0.6f, -0.3f, 4.5f, 1.2f, 6.8f, CubeDeformation.NONE)
                    .texOffs(421, 151).addBox(5.85f, -0.48f, 6.5f, 1.8f, 0.96f, 0.8f, CubeDeformation.NONE)
                    // Segment 3
                    .texOffs(391, 122).addBox(8.5f, -0.5f, 0.8f, 3.5f, 1.0f, 5.2f, CubeDeformation.NONE)
                    .texOffs(442, 151).addBox(9.55f, -0.4f, 6, 1.4f, 0.8f, 0.8f, CubeDeformation.NONE)
                    // Segment 4 (Pointe)
                    .texOffs(135, 145).addBox(11.5f, -0.35f, 1.9f, 2.5f, 0.7f, 3.4f, CubeDeformation.NONE)
                    .texOffs(454, 151).addBox(12.25f, -0.28f, 5.3f, 1.0f, 0.56f, 0.8f, CubeDeformation.NONE)
                    // Petit renfort sur le dessus de la base
                    .texOffs(367, 151).addBox(3.0f, -1.2f, 1.0f, 2.2f, 0.6f, 2.2f, CubeDeformation.NONE),
                    PartPose.offsetAndRotation(2f, 0f, 1.2f, 0f, -0.1f, 0f)
            );
            // fluke_right mirrors fluke_left across X. Each box's x range is negated, so the base
            // at 0..5 becomes -5..0 and the tip at 11.5..14 becomes -14..-11.5, while Y, Z and
            // sizes stay the same and each lobe keeps its own texture offsets. The pivot moves
            // from x=2 to x=-2 and the yaw flips from -0.1 to 0.1 radians, so the lobes splay
            // symmetrically. The pectoral fins follow the same rule: the right pivot is x=-11.35,
            // yaw and roll flip sign, and the tip pivot at -8.6 overlaps the 9-long base by 0.4.
            flukes.addOrReplaceChild("fluke_right",
                CubeListBuilder.create()
                    // Segment 1 (Base)
                    .texOffs(212, 73).addBox(-5f, -0.7f, -1.2f, 5f, 1.4f, 7.8f, CubeDeformation.NONE)
                    .texOffs(428, 151).addBox(-3.5f, -0.56f, 6.6f, 2f, 1.12f, 0.8f, CubeDeformation.NONE)
                    // Segment 2 (Milieu)
                    .texOffs(80, 113).addBox(-9.0f, -0.6f, -0.3f, 4.5f, 1.2f, 6.8f, CubeDeformation.NONE)
                    .texOffs(435, 151).addBox(-7.65f, -0.48f, 6.5f, 1.8f, 0.96f, 0.8f, CubeDeformation.NONE)
                    // Segment 3
                    .texOffs(410, 122).addBox(-12, -0.5f, 0.8f, 3.5f, 1.0f, 5.2f, CubeDeformation.NONE)
                    .texOffs(448, 151).addBox(-10.95f, -0.4f, 6, 1.4f, 0.8f, 0.8f, CubeDeformation.NONE)
                    // Segment 4 (Pointe)
                    .texOffs(148, 145).addBox(-14.0f, -0.35f, 1.9f, 2.5f, 0.7f, 3.4f, CubeDeformation.NONE)
                    .texOffs(459, 151).addBox(-13.25f, -0.28f, 5.3f, 1.0f, 0.56f, 0.8f, CubeDeformation.NONE)
                    // Renfort en miroir
                    .texOffs(377, 151).addBox(-5.2f, -1.2f, 1.0f, 2.2f, 0.6f, 2.2f, CubeDeformation.NONE),
                    PartPose.offsetAndRotation(-2f, 0f, 1.2f, 0f, 0.1f, 0f)
            );

            // knuckles_row_2 — petites bosses dorsales sur tail_2
            tail_2.addOrReplaceChild("knuckles_row_2",
                CubeListBuilder.create()
                    .texOffs(117, 151).addBox(-0.9f, -7.3f, 0.9f, 1.8f, 1.4f, 2.2f, CubeDeformation.NONE)
                    .texOffs(126, 151).addBox(-0.8f, -6.7f, 4.4f, 1.6f, 1.4f, 2.2f, CubeDeformation.NONE)
                    .texOffs(135, 151).addBox(-0.7f, -6.22f, 7.4f, 1.4f, 1.4f, 2.2f, CubeDeformation.NONE),
                    PartPose.offsetAndRotation(0f, 0f, 0f, 0f, 0f, 0f)
            );



            // knuckles_row_1 — bosses dorsales sur tail_1, diminuant vers l'arrière
            tail_1.addOrReplaceChild("knuckles_row_1",
                CubeListBuilder.create()
                    .texOffs(97, 151).addBox(-1.1f, -9.45f, 1.4f, 2.2f, 1.4f, 2.2f, CubeDeformation.NONE)
                    .texOffs(107, 151).addBox(-1.0f, -8.79f, 5.9f, 2f, 1.4f, 2.2f, CubeDeformation.NONE)
                    .texOffs(144, 151).addBox(-0.9f, -8.16f, 10.4f, 1.8f, 1.4f, 2.2f, CubeDeformation.NONE),
                    PartPose.offsetAndRotation(0f, 0f, 0f, 0f, 0f, 0f)
            );

            // -----------------------------------------------------------------------
            // Base de la bosse dorsale — sur le dos de torso_rear
            // -----------------------------------------------------------------------
            torso_rear.addOrReplaceChild("dorsal_ridge_base",
                CubeListBuilder.create()
                    // Socle — large plaque connectée au dos
                    .texOffs(0, 61).addBox(-3.4f, -1.8f, -3.0f, 6.8f, 2.2f, 8.0f, CubeDeformation.NONE)
                    // Bosse — au-dessus du socle
                    .texOffs(86, 138).addBox(-2.0f, -3.0f, -1.4f, 4.0f, 1.4f, 4.6f, CubeDeformation.NONE),
                    PartPose.offsetAndRotation(0f, -10.6f, 12.0f, 0f, 0f, 0f)
            );

            // -----------------------------------------------------------------------
            // left_pectoral_fin — 9 blocs de long, inclinée vers l'arrière
            // -----------------------------------------------------------------------
            PartDefinition left_pectoral_fin = body_core.addOrReplaceChild("left_pectoral_fin",
                CubeListBuilder.create()
                        // Base — part du body à x=11.35
                        .texOffs(405, 104).addBox(0f, -0.9f, -2.8f, 9.0f, 1.8f, 5.6f, CubeDeformation.NONE),
                        PartPose.offsetAndRotation(11.35f, 6.5f, -10.0f, 0.12f, -0.45f, 0.55f)
            );

            // left_pectoral_fin/left_pectoral_fin_tip — segment intermédiaire + pointe
            left_pectoral_fin.addOrReplaceChild("left_pectoral_fin_tip",
                    CubeListBuilder.create()
                            .texOffs(0, 138).addBox(0f, -0.65f, -2.2f, 6.0f, 1.3f, 4.4f, CubeDeformation.NONE)
                            .texOffs(73, 151).addBox(5.6f, -0.45f, -1.2f, 3.0f, 0.9f, 2.4f, CubeDeformation.NONE),
                            PartPose.offsetAndRotation(8.6f, 0.1f, 0.4f, 0.0f, -0.12f, 0.06f)
            );

            // -----------------------------------------------------------------------
            // right_pectoral_fin — miroir de la nageoire gauche
            // -----------------------------------------------------------------------
            PartDefinition right_pectoral_fin = body_core.addOrReplaceChild("right_pectoral_fin",
                CubeListBuilder.create()
                        // Base — mêmes dimensions que la gauche, en miroir
                        .texOffs(436, 104).addBox(-9f, -0.9f, -2.8f, 9.0f, 1.8f, 5.6f, CubeDeformation.NONE),
                        PartPose.offsetAndRotation(-11.35f, 6.5f, -10.0f, 0.12f, 0.45f, -0.55f)
            );

            // right_pectoral_fin/right_pectoral_fin_tip — segment intermédiaire + pointe
            right_pectoral_fin.addOrReplaceChild("right_pectoral_fin_tip",
                    CubeListBuilder.create()
                            .texOffs(22, 138).addBox(-6.0f, -0.65f, -2.2f, 6.0f, 1.3f, 4.4f, CubeDeformation.NONE)
                            .texOffs(85, 151).addBox(-8.6f, -0.45f, -1.2f, 3.0f, 0.9f, 2.4f, CubeDeformation.NONE),
                            PartPose.offsetAndRotation(-8.6f, 0.1f, 0.4f, 0.0f, 0.12f, -0.06f)
            );

            // The 512 by 512 passed here is the texture size that every texOffs above is measured
            // against, so the texture image must match it and each box's UV region must fit inside
            // it. In Minecraft's box UV layout, a box w wide, h tall and d deep uses a strip
            // 2(w+d) wide and d+h tall from its offset. The body_core core box at Z=0 (27.78 by
            // 10.49 by 6) therefore spans about 67.6 by 16.5 from (175, 0), ending just before the
            // next box's offset at (244, 0). Changing these dimensions rescales every UV without
            // moving any geometry.
            return LayerDefinition.create(maille, 512, 512);
    }
}
