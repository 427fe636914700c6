/*
 * Builds the static mesh for a great white shark model as one tree of named parts, and returns it
 * with the texture size. The single method creates a root part. It hangs a front torso from the
 * root. From the torso it hangs the head, jaws, dorsal and pectoral fins, and a chain of body and
 * tail segments that ends in a two-lobed caudal fin. Each child's pose is an offset, plus any
 * rotation, relative to its parent's pivot. Moving or rotating a part therefore carries every part
 * below it in the chain. Most body parts are built from 4-unit slices along Z: a wide central
 * block with narrower steps stacked above and below to round the cross-section.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Géométrie du grand requin blanc : torse, tête et mâchoires, nageoires et queue articulée
 * (texture 512×512).
 */
public final class GeometrieRequinBlanc {

    /**
     * The private constructor and the final class keep this type from being instantiated or
     * subclassed, so the only way in is the static factory.
     */
    private GeometrieRequinBlanc() {}

    /**
     * Each call builds a new tree from scratch and shares no state between calls. A part must be
     * created before its children, because children are attached through the PartDefinition the
     * parent call returns. Names only need to be unique among siblings: addOrReplaceChild on an
     * existing name replaces the earlier child. Baked ModelParts are looked up with getChild, so
     * renaming a part here also means renaming every lookup of it. Summing the offsets along the
     * chain gives pivots such as head_base at (0, 14, -24) and caudal_fin at (0, 14, 58).
     */
    public static LayerDefinition creer() {
        // A new MeshDefinition per call, so two layers built from this method never share part
        // definitions.
        MeshDefinition maillage = new MeshDefinition();
        // Every part below hangs off this root, directly or indirectly. The root keeps its default
        // pose, so the offset of torso_front (Y 14) is what places the whole body in model space.
        // In that space Y grows downward, so negative Y boxes sit above the pivot.
        PartDefinition racine = maillage.getRoot();
        // torso_front : tranches de 4 px le long de Z, chacune faite d'un bloc central et de paliers haut/bas
        PartDefinition torsoFront = racine.addOrReplaceChild("torso_front",
                CubeListBuilder.create()
                        .texOffs(450, 20).addBox(-12.82f, -4.02f, -24.00f, 26.00f, 7.79f, 4.00f, CubeDeformation.NONE)
                        .texOffs(452, 63).addBox(-11.19f, -6.70f, -24.00f, 22.00f, 2.68f, 4.00f, CubeDeformation.NONE)
                        .texOffs(358, 85).addBox(-8.07f, -8.43f, -24.00f, 16.00f, 1.72f, 4.00f, CubeDeformation.NONE)
                        .texOffs(364, 103).addBox(-4.42f, -9.57f, -24.00f, 9.00f, 1.15f, 4.00f, CubeDeformation.NONE)
                        .texOffs(0, 71).addBox(-11.19f, 3.76f, -24.00f, 22.00f, 2.51f, 4.00f, CubeDeformation.NONE)
                        .texOffs(398, 85).addBox(-8.07f, 6.27f, -24.00f, 16.00f, 1.61f, 4.00f, CubeDeformation.NONE)
                        .texOffs(390, 103).addBox(-4.42f, 7.89f, -24.00f, 9.00f, 1.08f, 4.00f, CubeDeformation.NONE)
                        .texOffs(78, 20).addBox(-13.99f, -4.37f, -20.00f, 28.00f, 8.57f, 4.00f, CubeDeformation.NONE)
                        .texOffs(232, 63).addBox(-12.21f, -7.28f, -20.00f, 24.00f, 2.91f, 4.00f, CubeDeformation.NONE)
                        .texOffs(138, 85).addBox(-8.80f, -9.15f, -20.00f, 18.00f, 1.87f, 4.00f, CubeDeformation.NONE)
                        .texOffs(462, 97).addBox(-4.83f, -10.40f, -20.00f, 10.00f, 1.25f, 4.00f, CubeDeformation.NONE)
                        .texOffs(288, 63).addBox(-12.21f, 4.20f, -20.00f, 24.00f, 2.80f, 4.00f, CubeDeformation.NONE)
                        .texOffs(182, 85).addBox(-8.80f, 7.00f, -20.00f, 18.00f, 1.80f, 4.00f, CubeDeformation.NONE)
                        .texOffs(0, 103).addBox(-4.83f, 8.80f, -20.00f, 10.00f, 1.20f, 4.00f, CubeDeformation.NONE)
                        .texOffs(410, 0).addBox(-14.81f, -4.62f, -16.00f, 30.00f, 9.11f, 4.00f, CubeDeformation.NONE)
                        .texOffs(124, 55).addBox(-12.93f, -7.70f, -16.00f, 26.00f, 3.08f, 4.00f, CubeDeformation.NONE)
                        .texOffs(0, 85).addBox(-9.32f, -9.68f, -16.00f, 19.00f, 1.98f, 4.00f, CubeDeformation.NONE)
                        .texOffs(28, 103).addBox(-5.11f, -11.00f, -16.00f, 10.00f, 1.32f, 4.00f, CubeDeformation.NONE)
                        .texOffs(56, 63).addBox(-12.93f, 4.49f, -16.00f, 26.00f, 2.99f, 4.00f, CubeDeformation.NONE)
                        .texOffs(46, 85).addBox(-9.32f, 7.48f, -16.00f, 19.00f, 1.92f, 4.00f, CubeDeformation.NONE)
                        .texOffs(56, 103).addBox(-5.11f, 9.41f, -16.00f, 10.00f, 1.28f, 4.00f, CubeDeformation.NONE)
                        .texOffs(200, 0).addBox(-15.37f, -4.79f, -12.00f, 31.00f, 9.49f, 4.00f, CubeDeformation.NONE)
                        .texOffs(204, 46).addBox(-13.42f, -7.98f, -12.00f, 27.00f, 3.19f, 4.00f, CubeDeformation.NONE)
                        .texOffs(48, 78).addBox(-9.67f, -10.03f, -12.00f, 19.00f, 2.05f, 4.00f, CubeDeformation.NONE)
                        .texOffs(162, 97).addBox(-5.30f, -11.40f, -12.00f, 11.00f, 1.37f, 4.00f, CubeDeformation.NONE)
                        .texOffs(266, 46).addBox(-13.42f, 4.70f, -12.00f, 27.00f, 3.14f, 4.00f, CubeDeformation.NONE)
                        .texOffs(94, 78).addBox(-9.67f, 7.84f, -12.00f, 19.00f, 2.02f, 4.00f, CubeDeformation.NONE)
                        .texOffs(192, 97).addBox(-5.30f, 9.86f, -12.00f, 11.00f, 1.34f, 4.00f, CubeDeformation.NONE)
                        .texOffs(270, 0).addBox(-15.70f, -4.87f, -8.00f, 31.00f, 9.79f, 4.00f, CubeDeformation.NONE)
                        .texOffs(328, 46).addBox(-13.71f, -8.12f, -8.00f, 27.00f, 3.25f, 4.00f, CubeDeformation.NONE)
                        .texOffs(256, 71).addBox(-9.88f, -10.21f, -8.00f, 20.00f, 2.09f, 4.00f, CubeDeformation.NONE)
                        .texOffs(222, 97).addBox(-5.42f, -11.60f, -8.00f, 11.00f, 1.39f, 4.00f, CubeDeformation.NONE)
                        .texOffs(390, 46).addBox(-13.71f, 4.92f, -8.00f, 27.00f, 3.28f, 4.00f, CubeDeformation.NONE)
                        .texOffs(304, 71).addBox(-9.88f, 8.20f, -8.00f, 20.00f, 2.11f, 4.00f, CubeDeformation.NONE)
                        .texOffs(252, 97).addBox(-5.42f, 10.31f, -8.00f, 11.00f, 1.41f, 4.00f, CubeDeformation.NONE)
                        .texOffs(128, 0).addBox(-15.76f, -4.87f, -4.00f, 32.00f, 9.91f, 4.00f, CubeDeformation.NONE)
                        .texOffs(76, 46).addBox(-13.76f, -8.12f, -4.00f, 28.00f, 3.25f, 4.00f, CubeDeformation.NONE)
                        .texOffs(352, 71).addBox(-9.92f, -10.21f, -4.00f, 20.00f, 2.09f, 4.00f, CubeDeformation.NONE)
                        .texOffs(282, 97).addBox(-5.44f, -11.60f, -4.00f, 11.00f, 1.39f, 4.00f, CubeDeformation.NONE)
                        .texOffs(140, 46).addBox(-13.76f, 5.04f, -4.00f, 28.00f, 3.36f, 4.00f, CubeDeformation.NONE)
                        .texOffs(400, 71).addBox(-9.92f, 8.40f, -4.00f, 20.00f, 2.16f, 4.00f, CubeDeformation.NONE)
                        .texOffs(312, 97).addBox(-5.44f, 10.56f, -4.00f, 11.00f, 1.44f, 4.00f, CubeDeformation.NONE)
                        .texOffs(340, 0).addBox(-15.51f, -4.78f, 0.00f, 31.00f, 9.76f, 4.00f, CubeDeformation.NONE)
                        .texOffs(0, 55).addBox(-13.54f, -7.97f, 0.00f, 27.00f, 3.19f, 4.00f, CubeDeformation.NONE)
                        .texOffs(448, 71).addBox(-9.76f, -10.02f, 0.00f, 20.00f, 2.05f, 4.00f, CubeDeformation.NONE)
                        .texOffs(342, 97).addBox(-5.36f, -11.39f, 0.00f, 11.00f, 1.37f, 4.00f, CubeDeformation.NONE)
                        .texOffs(62, 55).addBox(-13.54f, 4.98f, 0.00f, 27.00f, 3.32f, 4.00f, CubeDeformation.NONE)
                        .texOffs(0, 78).addBox(-9.76f, 8.30f, 0.00f, 20.00f, 2.13f, 4.00f, CubeDeformation.NONE)
                        .texOffs(372, 97).addBox(-5.36f, 10.43f, 0.00f, 11.00f, 1.42f, 4.00f, CubeDeformation.NONE)
                        .texOffs(0, 20).addBox(-14.97f, -4.62f, 4.00f, 30.00f, 9.41f, 4.00f, CubeDeformation.NONE)
                        .texOffs(184, 55).addBox(-13.07f, -7.70f, 4.00f, 26.00f, 3.08f, 4.00f, CubeDeformation.NONE)
                        .texOffs(92, 85).addBox(-9.42f, -9.68f, 4.00f, 19.00f, 1.98f, 4.00f, CubeDeformation.NONE)
                        .texOffs(84, 103).addBox(-5.17f, -11.00f, 4.00f, 10.00f, 1.32f, 4.00f, CubeDeformation.NONE)
                        .texOffs(244, 55).addBox(-13.07f, 4.79f, 4.00f, 26.00f, 3.19f, 4.00f, CubeDeformation.NONE)
                        .texOffs(140, 78).addBox(-9.42f, 7.98f, 4.00f, 19.00f, 2.05f, 4.00f, CubeDeformation.NONE)
                        .texOffs(112, 103).addBox(-5.17f, 10.03f, 4.00f, 10.00f, 1.37f, 4.00f, CubeDeformation.NONE)
                        .texOffs(142, 20).addBox(-14.12f, -4.40f, 8.00f, 28.00f, 8.90f, 4.00f, CubeDeformation.NONE)
                        .texOffs(116, 63).addBox(-12.33f, -7.34f, 8.00f, 25.00f, 2.94f, 4.00f, CubeDeformation.NONE)
                        .texOffs(226, 85).addBox(-8.89f, -9.23f, 8.00f, 18.00f, 1.89f, 4.00f, CubeDeformation.NONE)
                        .texOffs(140, 103).addBox(-4.87f, -10.49f, 8.00f, 10.00f, 1.26f, 4.00f, CubeDeformation.NONE)
                        .texOffs(174, 63).addBox(-12.33f, 4.50f, 8.00f, 25.00f, 3.00f, 4.00f, CubeDeformation.NONE)
                        .texOffs(270, 85).addBox(-8.89f, 7.50f, 8.00f, 18.00f, 1.93f, 4.00f, CubeDeformation.NONE)
                        .texOffs(168, 103).addBox(-4.87f, 9.43f, 8.00f, 10.00f, 1.29f, 4.00f, CubeDeformation.NONE)
                        .texOffs(206, 20).addBox(-13.00f, -4.12f, 12.00f, 26.00f, 8.23f, 4.00f, CubeDeformation.NONE)
                        .texOffs(344, 63).addBox(-11.35f, -6.86f, 12.00f, 23.00f, 2.74f, 4.00f, CubeDeformation.NONE)
                        .texOffs(438, 85).addBox(-8.18f, -8.62f, 12.00f, 16.00f, 1.76f, 4.00f, CubeDeformation.NONE)
                        .texOffs(416, 103).addBox(-4.49f, -9.80f, 12.00f, 9.00f, 1.18f, 4.00f, CubeDeformation.NONE)
                        .texOffs(398, 63).addBox(-11.35f, 4.12f, 12.00f, 23.00f, 2.74f, 4.00f, CubeDeformation.NONE)
                        .texOffs(0, 91).addBox(-8.18f, 6.86f, 12.00f, 16.00f, 1.76f, 4.00f, CubeDeformation.NONE)
                        .texOffs(442, 103).addBox(-4.49f, 8.62f, 12.00f, 9.00f, 1.18f, 4.00f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 14.0f, 0.0f, 0.0f, 0.0f, 0.0f));



        // head_base — tête accrochée à l'avant de torsoFront
        PartDefinition headBase = torsoFront.addOrReplaceChild("head_base",
            CubeListBuilder.create()
                                        .texOffs(304, 55).addBox(-6.13f, -2.06f, -14.00f, 12.00f, 3.84f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(402, 97).addBox(-5.35f, -3.43f, -14.00f, 11.00f, 1.37f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(342, 109).addBox(-3.86f, -4.32f, -14.00f, 8.00f, 0.88f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(432, 97).addBox(-5.35f, 1.78f, -14.00f, 11.00f, 1.18f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(366, 109).addBox(-3.86f, 2.96f, -14.00f, 8.00f, 0.76f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(318, 34).addBox(-8.27f, -2.69f, -10.00f, 17.00f, 5.04f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(236, 91).addBox(-7.22f, -4.48f, -10.00f, 14.00f, 1.79f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(196, 103).addBox(-5.21f, -5.63f, -10.00f, 10.00f, 1.15f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(132, 115).addBox(-2.86f, -6.40f, -10.00f, 6.00f,  0.77f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(272, 91).addBox(-7.22f,  2.35f, -10.00f, 14.00f, 1.57f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(224, 103).addBox(-5.21f,  3.92f, -10.00f, 10.00f, 1.01f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(152, 115).addBox(-2.86f,  4.93f, -10.00f,  6.00f, 0.67f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(174, 34).addBox(-10.42f, -3.32f, -6.00f, 21.00f, 6.28f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(278, 78).addBox(-9.10f, -5.53f, -6.00f, 18.00f, 2.21f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(452, 91).addBox(-6.56f, -6.95f, -6.00f, 13.00f, 1.42f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(414, 109).addBox(-3.60f, -7.90f, -6.00f,  7.00f, 0.95f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(314, 85) .addBox(-9.10f,  2.96f, -6.00f, 18.00f, 1.98f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(0, 97) .addBox(-6.56f,  4.94f, -6.00f, 13.00f, 1.27f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(436, 109).addBox(-3.60f,  6.21f, -6.00f,  7.00f, 0.85f, 4.00f, CubeDeformation.NONE)
                                        .texOffs(58, 34) .addBox(-12.14f,-3.82f, -2.00f, 24.00f,7.34f, 4.00f,  CubeDeformation.NONE)
                                        .texOffs(156, 71).addBox(-10.60f,-6.37f, -2.00f, 21.00f,2.55f, 4.00f,  CubeDeformation.NONE)
                                        .texOffs(160, 91).addBox(-7.64f ,-8.01f, -2.00f, 15.00f,1.64f, 4.00f,  CubeDeformation.NONE)
                                        .texOffs(130,109).addBox(-4.19f ,-9.10f, -2.00f,  8.00f,1.09f, 4.00f,  CubeDeformation.NONE)
                                        .texOffs(206,71) .addBox(-10.60f, 3.52f, -2.00f, 21.00f,2.34f, 4.00f,  CubeDeformation.NONE)
                                        .texOffs(198,91) .addBox(-7.64f, 5.86f, -2.00f, 15.00f,1.51f, 4.00f,  CubeDeformation.NONE)
                                        .texOffs(390,109).addBox(-4.19f, 7.37f, -2.00f,  8.00f,1.00f, 4.00f,  CubeDeformation.NONE)
                                        .texOffs(0,63).addBox(7.89f, -3.6f, -9f, 4.0f, 3.8f, 4f, CubeDeformation.NONE)
                                        .texOffs(16,63).addBox(-11.49f, -3.6f, -9f, 4.0f, 3.8f, 4f, CubeDeformation.NONE),
        PartPose.offsetAndRotation(0.0f, 0.0f, -24.0f, 0.0f, 0.0f, 0.0f));

        // snout_rostrum — museau devant la tête
        headBase.addOrReplaceChild("snout_rostrum",
                CubeListBuilder.create()
                .texOffs(0,120).addBox(-1.08f,-0.51f,-12.00f,  2.00f,0.91f, 4.00f, CubeDeformation.NONE)
                .texOffs(176,109).addBox(-2.56f,-1.01f,-8.00f,  5.00f,1.85f, 4.00f, CubeDeformation.NONE)
                .texOffs(472,115).addBox(-2.24f,-1.68f,-8.00f,  4.00f,0.67f, 4.00f, CubeDeformation.NONE)
                .texOffs(362,78).addBox(-4.20f,-1.50f,-4.00f,  8.00f,2.77f, 4.00f, CubeDeformation.NONE)
                .texOffs(458,109).addBox(-3.67f,-2.49f,-4.00f,  7.00f,1.00f, 4.00f, CubeDeformation.NONE)
                .texOffs(292,115).addBox(-2.65f,-3.14f,-4.00f,  5.00f,0.64f, 4.00f, CubeDeformation.NONE)
                .texOffs(480,109).addBox(-3.67f, 1.27f,-4.00f,  7.00f,0.85f, 4.00f, CubeDeformation.NONE)
                .texOffs(468,103).addBox(-5.61f,-1.91f, 0.00f, 11.00f,3.55f, 2.00f, CubeDeformation.NONE)
                .texOffs(158,120).addBox(-4.90f,-3.18f, 0.00f, 10.00f,1.27f, 2.00f, CubeDeformation.NONE)
                .texOffs(384,120).addBox(-3.53f,-4.00f, 0.00f,  7.00f,0.82f, 2.00f, CubeDeformation.NONE)
                .texOffs(182,120).addBox(-4.90f, 1.64f, 0.00f, 10.00f,1.09f, 2.00f, CubeDeformation.NONE)
                .texOffs(402,120).addBox(-3.53f, 2.74f, 0.00f,  7.00f,0.70f, 2.00f, CubeDeformation.NONE)
                .texOffs(270,120).addBox(0.90f,2.20f,-6.00f,  1.00f, 1.20f, 2.00f, CubeDeformation.NONE)
                .texOffs(276,120).addBox(-2.30f,2.20f,-6.00f,1.00f, 1.20f, 2.00f, CubeDeformation.NONE)
                ,
                PartPose.offsetAndRotation(0.0f, 0.0f, -14.0f, 0.0f, 0.0f, 0.0f));

        // headBase upper_jaw_protractile — pitch 0.06
        headBase.addOrReplaceChild("upper_jaw_protractile", CubeListBuilder.create()
                .texOffs(4,440).addBox(-4.20f, 0.10f, -8.20f,  8.40f, 1.40f, 6.00f, CubeDeformation.NONE)
                .texOffs(48,440).addBox(-3.40f,-1.10f, -5.40f,  6.80f, 1.50f, 5.00f, CubeDeformation.NONE)
                .texOffs(300,120).addBox(-3.50f, 1.20f, -7.80f,1.00f,2.10f,1.00f, CubeDeformation.NONE)
                .texOffs(304,120).addBox(-2.10f, 1.20f, -7.30f,1.00f,2.10f,1.00f, CubeDeformation.NONE)
                .texOffs(308,120).addBox(-0.70f, 1.20f, -7.80f,1.00f,2.10f,1.00f, CubeDeformation.NONE)
                .texOffs(312,120).addBox( 0.70f, 1.20f, -7.30f,1.00f,2.10f,1.00f, CubeDeformation.NONE)
                .texOffs(316,120).addBox( 2.10f, 1.20f, -7.80f,1.00f,2.10f,1.00f, CubeDeformation.NONE)
                .texOffs(320,120).addBox( 3.30f, 1.20f, -7.30f,1.00f,2.10f,1.00f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 4.0f, -6.0f, 0.06f, 0.0f, 0.0f));

        // headBase lower_jaw — pitch 0.10
        headBase.addOrReplaceChild("lower_jaw", CubeListBuilder.create()
                .texOffs(4,440).addBox(-4.00f, 0.30f, -7.60f,  8.00f, 1.60f, 6.00f, CubeDeformation.NONE)
                .texOffs(48,440).addBox(-3.20f,-0.70f, -4.80f,  6.40f, 1.20f, 4.00f, CubeDeformation.NONE)
                .texOffs(324,120).addBox(-3.20f,-1.70f,-7.20f,1.00f,2.00f,1.00f, CubeDeformation.NONE)
                .texOffs(328,120).addBox(-1.80f,-1.70f,-6.70f,1.00f,2.00f,1.00f, CubeDeformation.NONE)
                .texOffs(332,120).addBox(-0.40f,-1.70f,-7.20f,1.00f,2.00f,1.00f, CubeDeformation.NONE)
                .texOffs(336,120).addBox( 1.00f,-1.70f,-6.70f,1.00f,2.00f,1.00f, CubeDeformation.NONE)
                .texOffs(340,120).addBox( 2.40f,-1.70f,-7.20f,1.00f,2.00f,1.00f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 6.0f, -4.0f, 0.10f, 0.0f, 0.0f));

        // torsoFront.first_dorsal_fin — tranches de plus en plus basses vers l'arrière
        torsoFront.addOrReplaceChild("first_dorsal_fin", CubeListBuilder.create()
                .texOffs(0,0).addBox(-1.60f,-18.20f,0.00f,3.00f,17.80f,2.00f, CubeDeformation.NONE)
                .texOffs(282,120).addBox(-0.90f,-19.50f,0.30f,2.00f, 2.90f,1.00f, CubeDeformation.NONE)
                .texOffs(10,0).addBox(-1.50f,-16.05f,1.70f,3.00f,15.65f,2.00f, CubeDeformation.NONE)
                .texOffs(288,120).addBox(-0.84f,-17.35f,2.00f,2.00f, 2.90f,1.00f, CubeDeformation.NONE)
                .texOffs(118,0).addBox(-1.41f,-13.93f,3.40f,3.00f,13.53f,2.00f, CubeDeformation.NONE)
                .texOffs(294,120).addBox(-0.79f,-15.23f,3.70f,2.00f, 2.90f,1.00f, CubeDeformation.NONE)
                .texOffs(68,20).addBox(-1.31f,-11.86f,5.10f,3.00f,11.46f,2.00f, CubeDeformation.NONE)
                .texOffs(344,120).addBox(-0.73f,-13.16f,5.40f,1.00f, 2.90f,1.00f, CubeDeformation.NONE)
                .texOffs(114,34).addBox(-1.22f,-9.85f,6.80f,2.00f, 9.45f,2.00f, CubeDeformation.NONE)
                .texOffs(348,120).addBox(-0.68f,-11.15f,7.10f,1.00f, 2.90f,1.00f, CubeDeformation.NONE)
                .texOffs(488,34).addBox(-1.12f,-7.89f,8.50f,2.00f, 7.49f,2.00f, CubeDeformation.NONE)
                .texOffs(352,120).addBox(-0.63f,-9.19f,8.80f,1.00f, 2.90f,1.00f, CubeDeformation.NONE)
                .texOffs(32,63).addBox(-1.02f,-6.01f,10.20f,2.00f, 5.61f,2.00f, CubeDeformation.NONE)
                .texOffs(356,120).addBox(-0.57f,-7.31f,10.50f,1.00f, 2.90f,1.00f, CubeDeformation.NONE)
                .texOffs(292,109).addBox(-0.93f,-4.21f,11.90f,2.00f, 3.81f,2.00f, CubeDeformation.NONE)
                .texOffs(360,120).addBox(-0.52f,-5.51f,12.20f,1.00f, 2.90f,1.00f, CubeDeformation.NONE)
                .texOffs(86,120).addBox(-0.83f,-2.56f,13.60f,2.00f, 2.16f,2.00f, CubeDeformation.NONE)
                .texOffs(464,120).addBox(-0.74f,-1.20f,15.30f,1.00f, 0.80f,2.00f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, -11f, -4.0f, 0.0f, 0.0f, 0.0f));

        // torsoFront.left_pectoral_fin — segments qui s'amincissent vers la pointe (-X)
        torsoFront.addOrReplaceChild("left_pectoral_fin", CubeListBuilder.create()
                .texOffs(346,20).addBox(-3.4f, -1.1f, -2.0f, 3.0f, 2.2f, 10, CubeDeformation.NONE)
                .texOffs(372,20).addBox(-6.5f, -1.05f,-1.5f, 3.0f, 2.1f, 10, CubeDeformation.NONE)
                .texOffs(224,34).addBox(-9.6f, -1.0f, -1.0f, 3.0f, 1.99f, 9, CubeDeformation.NONE)
                .texOffs(400,34).addBox(-12.7f,-0.95f,-0.5f, 3.0f, 1.89f, 8, CubeDeformation.NONE)
                .texOffs(422,34).addBox(-15.8f,-0.89f, 0.0f, 3.0f, 1.79f, 8, CubeDeformation.NONE)
                .texOffs(36,46).addBox(-18.9f,-0.84f, 0.5f, 3.0f, 1.68f, 7, CubeDeformation.NONE)
                .texOffs(396,55).addBox(-22.0f,-0.79f, 1.0f, 3.0f, 1.58f, 6, CubeDeformation.NONE)
                .texOffs(414,55).addBox(-25.1f,-0.74f, 1.5f, 3.0f, 1.48f, 6, CubeDeformation.NONE)
                .texOffs(472,78).addBox(-28.2f,-0.69f, 2.0f, 3.0f, 1.38f, 5, CubeDeformation.NONE),
                                PartPose.offsetAndRotation(-15.0f, 3.0f, -8.0f, 0.15f, 0.35f, -0.7f));

        // torsoFront.right_pectoral_fin — miroir de la gauche : +15X, Ry -0.35, Rz 0.7
        torsoFront.addOrReplaceChild("right_pectoral_fin", CubeListBuilder.create()
                .texOffs(398,20).addBox(0.4f, -1.1f, -2.0f, 3.0f, 2.2f, 10, CubeDeformation.NONE)
                .texOffs(424,20).addBox(3.5f, -1.05f,-1.5f, 3.0f, 2.1f, 10, CubeDeformation.NONE)
                .texOffs(248,34).addBox(6.6f, -1.0f, -1.0f, 3.0f, 1.99f, 9, CubeDeformation.NONE)
                .texOffs(444,34).addBox(9.7f,-0.95f,-0.5f, 3.0f, 1.89f, 8, CubeDeformation.NONE)
                .texOffs(466,34).addBox(12.8f,-0.89f, 0.0f, 3.0f, 1.79f, 8, CubeDeformation.NONE)
                .texOffs(56,46).addBox(15.9f,-0.84f, 0.5f, 3.0f, 1.68f, 7, CubeDeformation.NONE)
                .texOffs(432,55).addBox(19.0f,-0.79f, 1.0f, 3.0f, 1.58f, 6, CubeDeformation.NONE)
                .texOffs(450,55).addBox(22.1f,-0.74f, 1.5f, 3.0f, 1.48f, 6, CubeDeformation.NONE)
                .texOffs(488,78).addBox(25.2f,-0.69f, 2.0f, 3.0f, 1.38f, 5, CubeDeformation.NONE),
                                PartPose.offsetAndRotation(15.0f, 3.0f, -8.0f, 0.15f, -0.35f, 0.7f));

    // torsoFront.torso_mid — section médiane qui s'affine vers la queue
    PartDefinition torsoMid = torsoFront.addOrReplaceChild("torso_mid",
            CubeListBuilder.create()
                    .texOffs(0,34).addBox(-12.33f, -3.93f, 0.00f, 25.00f, 7.82f, 4.00f, CubeDeformation.NONE)
                    .texOffs(52,71).addBox(-10.77f, -6.55f, 0.00f, 22.00f, 2.62f, 4.00f, CubeDeformation.NONE)
                    .texOffs(40,91).addBox(-7.76f, -8.23f, 0.00f, 16.00f, 1.68f, 4.00f, CubeDeformation.NONE)
                    .texOffs(0,109).addBox(-4.26f, -9.36f, 0.00f,  9.00f, 1.12f, 4.00f, CubeDeformation.NONE)
                    .texOffs(104,71).addBox(-10.77f, 3.89f, 0.00f, 22.00f, 2.59f, 4.00f, CubeDeformation.NONE)
                    .texOffs(80,91).addBox(-7.76f, 6.48f, 0.00f, 16.00f, 1.67f, 4.00f, CubeDeformation.NONE)
                    .texOffs(26,109).addBox(-4.26f, 8.14f, 0.00f,  9.00f, 1.11f, 4.00f, CubeDeformation.NONE)
                    .texOffs(122,34).addBox(-10.81f, -3.49f,4.00f, 22.00f,6.86f, 4.00f, CubeDeformation.NONE)
                    .texOffs(186,78).addBox(-9.44f, -5.82f, 4.00f, 19.00f,2.33f, 4.00f, CubeDeformation.NONE)
                    .texOffs(308,91).addBox(-6.80f, -7.32f, 4.00f, 14.00f,1.50f, 4.00f, CubeDeformation.NONE)
                    .texOffs(0,115).addBox(-3.73f, -8.32f, 4.00f,  7.00f,1.00f, 4.00f, CubeDeformation.NONE)
                    .texOffs(232,78).addBox(-9.44f, 3.36f, 4.00f, 19.00f,2.24f, 4.00f, CubeDeformation.NONE)
                    .texOffs(344,91).addBox(-6.80f, 5.60f, 4.00f, 14.00f,1.44f, 4.00f, CubeDeformation.NONE)
                    .texOffs(22,115).addBox(-3.73f, 7.04f, 4.00f,  7.00f,0.96f, 4.00f, CubeDeformation.NONE)
                    .texOffs(272,34).addBox(-9.29f, -3.06f, 8.00f, 19.00f,5.93f, 4.00f, CubeDeformation.NONE)
                    .texOffs(322,78).addBox(-8.11f, -5.10f, 8.00f, 16.00f,2.04f, 4.00f, CubeDeformation.NONE)
                    .texOffs(34,97).addBox(-5.85f, -6.42f, 8.00f, 12.00f,1.31f, 4.00f, CubeDeformation.NONE)
                    .texOffs(172,115).addBox(-3.21f, -7.29f, 8.00f,  6.00f,0.87f, 4.00f, CubeDeformation.NONE)
                    .texOffs(120,91).addBox(-8.11f, 2.86f, 8.00f, 16.00f,1.91f, 4.00f, CubeDeformation.NONE)
                    .texOffs(66,97).addBox(-5.85f, 4.77f, 8.00f, 12.00f,1.23f, 4.00f, CubeDeformation.NONE)
                    .texOffs(192,115).addBox(-3.21f,6.00f, 8.00f,  6.00f,0.82f, 4.00f, CubeDeformation.NONE)
                    .texOffs(360,34).addBox(-7.78f, -2.63f,12.00f, 16.00f,5.02f, 4.00f, CubeDeformation.NONE)
                    .texOffs(380,91).addBox(-6.79f, -4.39f,12.00f, 14.00f,1.76f, 4.00f, CubeDeformation.NONE)
                    .texOffs(252,103).addBox(-4.89f, -5.52f,12.00f, 10.00f,1.13f, 4.00f, CubeDeformation.NONE)
                    .texOffs(310,115).addBox(-2.68f, -6.27f,12.00f,  5.00f,0.75f, 4.00f, CubeDeformation.NONE)
                    .texOffs(416,91).addBox(-6.79f,2.39f,12.00f, 14.00f,1.59f, 4.00f, CubeDeformation.NONE)
                    .texOffs(280,103).addBox(-4.89f,3.98f,12.00f, 10.00f,1.02f, 4.00f, CubeDeformation.NONE)
                    .texOffs(328,115).addBox(-2.68f,5.01f,12.00f,  5.00f,0.68f, 4.00f, CubeDeformation.NONE)
                    // paires de petits blocs sous le ventre, de part et d'autre de l'axe, à Y 7.5
                    .texOffs(36,120).addBox(-8.50f, 7.5f, 6.00f, 2.00f, 1.10f, 3.00f, CubeDeformation.NONE)
                    .texOffs(46,120).addBox( 6.20f, 7.5f, 6.00f, 2.00f, 1.10f, 3.00f, CubeDeformation.NONE)
                    .texOffs(56,120).addBox(-10.10f,7.5f, 6.67f, 2.00f, 1.10f, 3.00f, CubeDeformation.NONE)
                    .texOffs(66,120).addBox( 7.80f, 7.5f, 6.67f, 2.00f, 1.10f, 3.00f, CubeDeformation.NONE)
                    .texOffs(238,120).addBox(-11.70f,7.5f, 7.33f, 2.00f, 1.10f,2.00f, CubeDeformation.NONE)
                    .texOffs(246,120).addBox( 9.40f, 7.5f, 7.33f, 2.00f, 1.10f,2.00f, CubeDeformation.NONE)
                    .texOffs(254,120).addBox(-13.30f,7.5f, 8.00f, 2.00f, 1.10f,2.00f, CubeDeformation.NONE)
                    .texOffs(262,120).addBox( 11.00f,7.5f, 8.00f, 2.00f, 1.10f,2.00f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.0f, 14.0f, 0.0f, 0.0f, 0.0f));

        // tail_1 starts 14 units behind torso_mid's pivot, and torso_mid's last slice runs from Z
        // 12 to 16. The two segments therefore overlap by 2 units, the same overlap used at the
        // torso_front/torso_mid and head/torso joints. Adding up the chain, tail_1's pivot is at Z
        // 28 in model space (0 + 14 + 14). Rotating this part swings tail_2, tail_3, both tail
        // fins, the keels and the caudal lobes with it, since they all descend from it. Its slices
        // shrink from 14 to 9 units wide, and the last one is only 2 deep.
        PartDefinition tail1 = torsoMid.addOrReplaceChild("tail_1",
            CubeListBuilder.create()
                    .texOffs(0,46).addBox(-7.09f, -2.44f,0.00f,14.00f,4.62f,4.00f, CubeDeformation.NONE)
                    .texOffs(98,97).addBox(-6.19f, -4.06f,0.00f,12.00f,1.62f,4.00f, CubeDeformation.NONE)
                    .texOffs(52,109).addBox(-4.46f, -5.10f,0.00f, 9.00f,1.04f,4.00f, CubeDeformation.NONE)
                    .texOffs(346,115).addBox(-2.45f, -5.80f,0.00f,5.00f,0.70f, 4.00f, CubeDeformation.NONE)
                    .texOffs(130,97).addBox(-6.19f, 2.18f,0.00f,12.00f,1.46f, 4.00f, CubeDeformation.NONE)
                    .texOffs(316,109).addBox(-4.46f, 3.64f,0.00f, 9.00f,0.94f, 4.00f,CubeDeformation.NONE)
                    .texOffs(364,115).addBox(-2.45f, 4.58f,0.00f, 5.00f,0.62f, 4.00f,CubeDeformation.NONE)
                    .texOffs(336,55).addBox(-5.91f, -2.07f, 4.00f,12.00f,3.93f, 4.00f, CubeDeformation.NONE)
                    .texOffs(308,103).addBox(-5.16f, -3.46f, 4.00f,10.00f,1.38f, 4.00f, CubeDeformation.NONE)
                    .texOffs(44,115).addBox(-3.72f, -4.35f, 4.00f, 7.00f,0.89f, 4.00f, CubeDeformation.NONE)
                    .texOffs(336,103).addBox(-5.16f, 1.86f, 4.00f,10.00f,1.24f,4.00f, CubeDeformation.NONE)
                    .texOffs(66,115).addBox(-3.72f, 3.10f, 4.00f, 7.00f,0.80f,4.00f, CubeDeformation.NONE)
                    .texOffs(368,55).addBox(-4.93f, -1.76f, 8.00f,10.00f,3.36f,4.00f, CubeDeformation.NONE)
                    .texOffs(78,109).addBox(-4.30f, -2.94f, 8.00f, 9.00f,1.18f, 4.00f, CubeDeformation.NONE)
                    .texOffs(212,115).addBox(-3.10f, -3.70f, 8.00f, 6.00f,0.76f, 4.00f, CubeDeformation.NONE)
                    .texOffs(104,109).addBox(-4.30f, 1.60f, 8.00f, 9.00f,1.06f, 4.00f, CubeDeformation.NONE)
                    .texOffs(232,115).addBox(-3.10f, 2.66f, 8.00f, 6.00f,0.68f, 4.00f, CubeDeformation.NONE)
                    .texOffs(88,115).addBox(-4.33f, -1.58f, 12.00f, 9.00f, 3.00f,2.00f, CubeDeformation.NONE)
                    .texOffs(206,120).addBox(-3.78f,-2.64f,12.00f,8.00f,1.06f,2.00f, CubeDeformation.NONE)
                    .texOffs(420,120).addBox(-2.73f,-3.32f,12.00f,5.00f, 0.68f,2.00f, CubeDeformation.NONE)
                    .texOffs(364,120).addBox(-3.78f,1.42f,12.00f,8.00f, 0.95f,2.00f, CubeDeformation.NONE)
                    .texOffs(434,120).addBox(-2.73f,2.36f,12.00f,5.00f, 0.61f,2.00f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.0f, 14.0f, 0.0f, 0.0f, 0.0f));

        // tail1.second_dorsal_fin
        tail1.addOrReplaceChild("second_dorsal_fin", CubeListBuilder.create()
                .texOffs(496,34).addBox(-1.10f, -7.50f, 0.00f,2.00f,7.20f,2.00f, CubeDeformation.NONE)
                .texOffs(40,63).addBox(-1.03f, -5.88f, 1.30f,2.00f,5.58f,2.00f, CubeDeformation.NONE)
                .texOffs(300,109).addBox(-0.95f, -4.25f, 2.60f,2.00f,3.95f,2.00f, CubeDeformation.NONE)
                .texOffs(94,120) .addBox(-0.88f, -2.62f, 3.90f,2.00f,2.33f,2.00f, CubeDeformation.NONE)
                .texOffs(448,120).addBox(-0.80f, -1.00f, 5.20f,2.00f,0.70f,2.00f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, -5f, 4.0f, 0.0f, 0.0f, 0.0f));

        // tail1.anal_fin — sous la queue
        tail1.addOrReplaceChild("anal_fin",
            CubeListBuilder.create()
                    .texOffs(48,63) .addBox(-1.00f,  0.20f, 0.00f,2.00f,5.60f,2.00f, CubeDeformation.NONE)
                    .texOffs(308,109).addBox(-1.00f,  0.20f, 1.30f,2.00f,3.93f,2.00f, CubeDeformation.NONE)
                    .texOffs(102,120).addBox(-1.00f,  0.20f, 2.60f,2.00f,2.27f,2.00f, CubeDeformation.NONE)
                    .texOffs(456,120).addBox(-1.00f,  0.20f, 3.90f,2.00f,0.60f,2.00f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0.0f, 4.0f, 6.0f, 0.0f, 0.0f, 0.0f));

        // tail1.tail_2
        PartDefinition tail2 = tail1.addOrReplaceChild("tail_2", CubeListBuilder.create()
        .texOffs(386,78).addBox(-4.16f,-1.53f,0.00f,8.00f,2.90f,4.00f, CubeDeformation.NONE)
        .texOffs(154,109).addBox(-3.63f,-2.55f,0.00f,7.00f,1.02f,4.00f, CubeDeformation.NONE)
        .texOffs(382,115).addBox(-2.62f,-3.21f,0.00f,5.00f,0.66f,4.00f, CubeDeformation.NONE)
        .texOffs(110,115).addBox(-3.63f,1.37f,0.00f,7.00f,0.91f,4.00f, CubeDeformation.NONE)
        .texOffs(410,78).addBox(-3.55f,-1.34f,4.00f,7.00f,2.52f,4.00f, CubeDeformation.NONE)
        .texOffs(252,115).addBox(-3.10f,-2.24f,4.00f,6.00f,0.90f,4.00f, CubeDeformation.NONE)
        .texOffs(272,115).addBox(-3.10f, 1.18f,4.00f,6.00f,0.78f,4.00f, CubeDeformation.NONE)
        .texOffs(432,78).addBox(-3.00f,-1.16f,8.00f,6.00f,2.19f,4.00f, CubeDeformation.NONE)
        .texOffs(400,115).addBox(-2.62f,-1.93f,8.00f,5.00f,0.77f,4.00f, CubeDeformation.NONE)
        .texOffs(418,115).addBox(-2.62f, 1.03f,8.00f,5.00f,0.69f,4.00f, CubeDeformation.NONE),
        PartPose.offsetAndRotation(0.0f, 0.0f, 12.0F, 0.0f, 0.0f, 0.0f));


        // tail2.tail_3
        PartDefinition tail3 = tail2.addOrReplaceChild("tail_3", CubeListBuilder.create()
                .texOffs(452,78).addBox(-2.77f,-1.08f,0.00f,6.00f,2.06f,4.00f, CubeDeformation.NONE)
                .texOffs(436,115).addBox(-2.42f,-1.80f,0.00f,5.00f,0.72f,4.00f, CubeDeformation.NONE)
                .texOffs(454,115).addBox(-2.42f, 0.98f,0.00f,5.00f,0.65f,4.00f, CubeDeformation.NONE)
                .texOffs(194,109).addBox(-2.31f,-0.93f,4.00f,5.00f,1.79f,4.00f, CubeDeformation.NONE)
                .texOffs(488,115).addBox(-2.02f,-1.56f,4.00f,4.00f,0.62f,4.00f, CubeDeformation.NONE)
                .texOffs(226,120).addBox(-2.03f,-0.86f,8.00f,4.00f,1.63f,2.00f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 0.0f, 10.0F, 0.0f, 0.0f, 0.0f));

        // The keels are children of tail_3 rather than caudal_fin, so they follow tail_3 but not
        // any rotation given to the caudal pivot. The offset Z 2 places the boxes from Z 2 to 8 in
        // tail_3's space, inside tail_3's own 0 to 10 length. The 3-wide pair spans X -4.6 to -1.6
        // and 1.6 to 4.6, mirrored about the centre line. The 2-wide pair spans -3.8 to -1.8 and
        // 2.2 to 4.2.
        tail3.addOrReplaceChild("lateral_keels",
            CubeListBuilder.create()
                    .texOffs(468,55).addBox(-4.60f,-0.50f,0.00f, 3.00f, 1.20f, 6.00f, CubeDeformation.NONE)
                    .texOffs(486,55).addBox( 1.60f,-0.50f,0.00f, 3.00f, 1.20f, 6.00f, CubeDeformation.NONE)
                    .texOffs(12,120).addBox(-3.80f, -0.40f,1.00f,2.00f,0.90f,4.00f, CubeDeformation.NONE)
                    .texOffs(24,120).addBox( 2.20f, -0.40f,1.00f,2.00f,0.90f,4.00f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0.0f, 0.0f, 2.0f, 0.0f, 0.0f, 0.0f));

        // caudal_fin — pivot sans cube qui porte les deux lobes
        PartDefinition caudalFin = tail3.addOrReplaceChild("caudal_fin", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0f, 0.0f, 8.0F, 0.0f, 0.0f, 0.0f));

        // The upper lobe's pivot is 1 unit above the caudal pivot (Y -1, where negative is up).
        // Its nine boxes step back about 1.875 units each in Z, from 0 to 15, so the lobe reaches
        // Z 17 in caudal space. Each box is 0.14 shorter than the one before (3.80 down to 2.68).
        // The top edge climbs from -1.90 to -11.43 at the seventh box, then drops slightly to
        // -10.86. Together this gives a blade that sweeps up and back before curling at the tip.
        // The last three boxes narrow from 3 to 2 units wide.
        caudalFin.addOrReplaceChild("upper_lobe", CubeListBuilder.create()
                .texOffs(212,109).addBox(-1.70f,-1.90f,0.00f,3.00f,3.80f,2.00f, CubeDeformation.NONE)
                .texOffs(222,109).addBox(-1.61f,-3.76f,1.88f,3.00f,3.66f,2.00f, CubeDeformation.NONE)
                .texOffs(232,109).addBox(-1.52f,-5.59f,3.75f,3.00f,3.52f,2.00f, CubeDeformation.NONE)
                .texOffs(242,109).addBox(-1.43f,-7.33f,5.62f,3.00f,3.38f,2.00f, CubeDeformation.NONE)
                .texOffs(252,109).addBox(-1.34f,-8.96f,7.50f,3.00f,3.24f,2.00f, CubeDeformation.NONE)
                .texOffs(262,109).addBox(-1.25f,-10.44f,9.38f,3.00f,3.10f,2.00f, CubeDeformation.NONE)
                .texOffs(110,120).addBox(-1.16f,-11.43f,11.25f,2.00f,2.96f,2.00f, CubeDeformation.NONE)
                .texOffs(118,120).addBox(-1.07f,-11.27f,13.12f,2.00f,2.82f,2.00f, CubeDeformation.NONE)
                .texOffs(126,120).addBox(-0.98f,-10.86f,15.00f,2.00f,2.68f,2.00f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f));

        // The lower lobe mirrors the upper one's idea below the pivot (Y +1). It is shorter, with
        // six boxes stepping 1.9 in Z to reach Z 11.5, against 17 for the upper lobe. Box tops
        // descend from -1.65 to 5.71, and heights drop by about 0.17 per step. The bottom of the
        // lobe is therefore at 5.71 + 2.46 = 8.17 below the lobe pivot. Because both lobes hang
        // from the cube-less caudal_fin pivot, one rotation on that pivot moves them together.
        caudalFin.addOrReplaceChild("lower_lobe", CubeListBuilder.create()
                .texOffs(272,109).addBox(-1.55f,-1.65f,0.00f,3.00f,3.30f,2.00f, CubeDeformation.NONE)
                .texOffs(282,109).addBox(-1.44f, 0.10f,1.90f,3.00f,3.13f,2.00f, CubeDeformation.NONE)
                .texOffs(76,120).addBox(-1.32f, 1.78f,3.80f,3.00f,2.96f,2.00f, CubeDeformation.NONE)
                .texOffs(134,120).addBox(-1.21f, 3.32f,5.70f,2.00f,2.80f,2.00f, CubeDeformation.NONE)
                .texOffs(142,120).addBox(-1.09f, 4.64f,7.60f,2.00f,2.63f,2.00f, CubeDeformation.NONE)
                .texOffs(150,120).addBox(-0.97f, 5.71f,9.50f,2.00f,2.46f,2.00f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f));

        // The 512 by 512 size is the texture size against which every texOffs coordinate is laid
        // out. Offsets here reach as far as V 440 for the jaw boxes. A smaller texture would need
        // all texOffs recomputed, and a texture of another size would stretch or misplace every
        // face.
        return LayerDefinition.create(maillage, 512, 512);
    }
}
