/*
 * Builds the model layer for a shark with a hammer-shaped head and returns it as a LayerDefinition
 * over a 512×512 texture from one static factory. The parts form a single tree under the mesh
 * root: torso_front carries neck_joint, which leads forward along −Z to the head pivot with its
 * rostrum, wings, eye pods, underside plates and jaws, and backward along +Z through torso_mid,
 * tail_1, tail_2 and tail_3 to the caudal fin, with the fins as leaves. Every part stores its
 * pivot relative to its parent, so a rotation set on a parent carries its whole subtree. There is
 * no shared state: each call builds and returns a fresh mesh, and callers need no set-up or call
 * order.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Géométrie du Requin-marteau (texture 512×512).
 * <p>Le corps s'étend le long de Z, le céphalofoil vers −Z.
 * <p>Le céphalofoil (marteau) est porté par son propre pivot
 * ({@code cephalofoil_center}), enfant de {@code neck_joint}.
 */
public final class GeometrieRequinMarteau {

    /**
     * Private and empty so the class cannot be instantiated. It has no fields, so there is nothing
     * to hold between calls, and the static creer is its only entry point.
     */
    private GeometrieRequinMarteau() {}

    /**
     * Builds the tree top-down, because a part must exist before children can be added to it. A
     * result of addOrReplaceChild is kept in a local only when more parts hang from it. Box
     * corners are relative to their own part's pivot, and pivots are relative to the parent's. The
     * trunk is made of rings that start four units apart and are each 4.35 deep. Each ring stacks
     * seven slabs centred on X=0. In the first torso_front ring they run from y −10.05 to 10.05,
     * with heights 1.41, 2.21, 3.22, 6.43, 3.22, 2.21 and 1.41, and they are widest (16.1) in the
     * middle, so the section is close to an oval.
     */
    public static LayerDefinition creer() {
        MeshDefinition maillage = new MeshDefinition();
        PartDefinition racine = maillage.getRoot();

        // ===== TORSO FRONT (racine de la hiérarchie) =====
        PartDefinition torsoFront = racine.addOrReplaceChild("torso_front",
            CubeListBuilder.create()
                .texOffs(1, 1).addBox(-2.58F, -10.05F, -2.0F, 5.15F, 1.41F, 4.35F, CubeDeformation.NONE)
                .texOffs(24, 1).addBox(-4.51F, -8.64F, -2.0F, 9.02F, 2.21F, 4.35F, CubeDeformation.NONE)
                .texOffs(54, 1).addBox(-6.76F, -6.43F, -2.0F, 13.52F, 3.22F, 4.35F, CubeDeformation.NONE)
                .texOffs(93, 1).addBox(-8.05F, -3.22F, -2.0F, 16.1F, 6.43F, 4.35F, CubeDeformation.NONE)
                .texOffs(137, 1).addBox(-6.92F, 3.22F, -2.0F, 13.85F, 3.22F, 4.35F, CubeDeformation.NONE)
                .texOffs(177, 1).addBox(-4.83F, 6.43F, -2.0F, 9.66F, 2.21F, 4.35F, CubeDeformation.NONE)
                .texOffs(209, 1).addBox(-2.9F, 8.64F, -2.0F, 5.8F, 1.41F, 4.35F, CubeDeformation.NONE)
                // tronçon suivant (+Z)
                .texOffs(233, 1).addBox(-2.61F, -10.25F, 2.0F, 5.21F, 1.43F, 4.35F, CubeDeformation.NONE)
                .texOffs(256, 1).addBox(-4.56F, -8.81F, 2.0F, 9.13F, 2.25F, 4.35F, CubeDeformation.NONE)
                .texOffs(286, 1).addBox(-6.84F, -6.56F, 2.0F, 13.69F, 3.28F, 4.35F, CubeDeformation.NONE)
                .texOffs(326, 1).addBox(-8.15F, -3.28F, 2.0F, 16.29F, 6.56F, 4.35F, CubeDeformation.NONE)
                .texOffs(371, 1).addBox(-7.01F, 3.28F, 2.0F, 14.01F, 3.28F, 4.35F, CubeDeformation.NONE)
                .texOffs(411, 1).addBox(-4.89F, 6.56F, 2.0F, 9.78F, 2.25F, 4.35F, CubeDeformation.NONE)
                .texOffs(443, 1).addBox(-2.93F, 8.81F, 2.0F, 5.87F, 1.43F, 4.35F, CubeDeformation.NONE)
                // tronçon suivant
                .texOffs(467, 1).addBox(-2.46F, -9.54F, 6.0F, 4.93F, 1.34F, 4.35F, CubeDeformation.NONE)
                .texOffs(1, 15).addBox(-4.31F, -8.21F, 6.0F, 8.62F, 2.1F, 4.35F, CubeDeformation.NONE)
                .texOffs(30, 15).addBox(-6.46F, -6.11F, 6.0F, 12.93F, 3.05F, 4.35F, CubeDeformation.NONE)
                .texOffs(68, 15).addBox(-7.7F, -3.05F, 6.0F, 15.39F, 6.11F, 4.35F, CubeDeformation.NONE)
                .texOffs(111, 15).addBox(-6.62F, 3.05F, 6.0F, 13.24F, 3.05F, 4.35F, CubeDeformation.NONE)
                .texOffs(150, 15).addBox(-4.62F, 6.11F, 6.0F, 9.23F, 2.1F, 4.35F, CubeDeformation.NONE)
                .texOffs(181, 15).addBox(-2.77F, 8.21F, 6.0F, 5.54F, 1.34F, 4.35F, CubeDeformation.NONE)
                .texOffs(204, 15).addBox(-2.22F, -8.44F, 10.0F, 4.44F, 1.18F, 4.35F, CubeDeformation.NONE)
                .texOffs(225, 15).addBox(-3.89F, -7.26F, 10.0F, 7.78F, 1.86F, 4.35F, CubeDeformation.NONE)
                .texOffs(253, 15).addBox(-5.83F, -5.4F, 10.0F, 11.67F, 2.7F, 4.35F, CubeDeformation.NONE)
                .texOffs(289, 15).addBox(-6.94F, -2.7F, 10.0F, 13.89F, 5.4F, 4.35F, CubeDeformation.NONE)
                .texOffs(329, 15).addBox(-5.97F, 2.7F, 10.0F, 11.95F, 2.7F, 4.35F, CubeDeformation.NONE)
                .texOffs(365, 15).addBox(-4.17F, 5.4F, 10.0F, 8.33F, 1.86F, 4.35F, CubeDeformation.NONE)
                .texOffs(394, 15).addBox(-2.5F, 7.26F, 10.0F, 5F, 1.18F, 4.35F, CubeDeformation.NONE)
                // 30 petites boîtes latérales : 15 côté −X puis 15 côté +X
                .texOffs(416, 15).addBox(-6.96F, -2.45F, -6.2F, 0.42F, 2.03F, 0.38F, CubeDeformation.NONE)
                .texOffs(421, 15).addBox(-6.96F, -0.66F, -5.78F, 0.42F, 2.03F, 0.38F, CubeDeformation.NONE)
                .texOffs(426, 15).addBox(-6.96F, 1.13F, -5.36F, 0.42F, 2.03F, 0.38F, CubeDeformation.NONE)
                .texOffs(431, 15).addBox(-7.46F, -2.76F, -4.65F, 0.42F, 2.27F, 0.38F, CubeDeformation.NONE)
                .texOffs(436, 15).addBox(-7.46F, -0.74F, -4.23F, 0.42F, 2.27F, 0.38F, CubeDeformation.NONE)
                .texOffs(441, 15).addBox(-7.46F, 1.27F, -3.81F, 0.42F, 2.27F, 0.38F, CubeDeformation.NONE)
                .texOffs(446, 15).addBox(-7.63F, -2.86F, -3.1F, 0.42F, 2.35F, 0.38F, CubeDeformation.NONE)
                .texOffs(451, 15).addBox(-7.63F, -0.77F, -2.68F, 0.42F, 2.35F, 0.38F, CubeDeformation.NONE)
                .texOffs(456, 15).addBox(-7.63F, 1.32F, -2.26F, 0.42F, 2.35F, 0.38F, CubeDeformation.NONE)
                .texOffs(461, 15).addBox(-8.05F, -3.13F, -1.55F, 0.42F, 2.56F, 0.38F, CubeDeformation.NONE)
                .texOffs(466, 15).addBox(-8.05F, -0.84F, -1.13F, 0.42F, 2.56F, 0.38F, CubeDeformation.NONE)
                .texOffs(471, 15).addBox(-8.05F, 1.44F, -0.71F, 0.42F, 2.56F, 0.38F, CubeDeformation.NONE)
                .texOffs(476, 15).addBox(-8.31F, -3.29F, 0F, 0.42F, 2.69F, 0.38F, CubeDeformation.NONE)
                .texOffs(481, 15).addBox(-8.31F, -0.89F, 0.42F, 0.42F, 2.69F, 0.38F, CubeDeformation.NONE)
                .texOffs(486, 15).addBox(-8.31F, 1.52F, 0.84F, 0.42F, 2.69F, 0.38F, CubeDeformation.NONE)
                .texOffs(491, 15).addBox(6.54F, -2.45F, -6.2F, 0.42F, 2.03F, 0.38F, CubeDeformation.NONE)
                .texOffs(496, 15).addBox(6.54F, -0.66F, -5.78F, 0.42F, 2.03F, 0.38F, CubeDeformation.NONE)
                .texOffs(501, 15).addBox(6.54F, 1.13F, -5.36F, 0.42F, 2.03F, 0.38F, CubeDeformation.NONE)
                .texOffs(506, 15).addBox(7.04F, -2.76F, -4.65F, 0.42F, 2.27F, 0.38F, CubeDeformation.NONE)
                .texOffs(1, 29).addBox(7.04F, -0.74F, -4.23F, 0.42F, 2.27F, 0.38F, CubeDeformation.NONE)
                .texOffs(6, 29).addBox(7.04F, 1.27F, -3.81F, 0.42F, 2.27F, 0.38F, CubeDeformation.NONE)
                .texOffs(11, 29).addBox(7.21F, -2.86F, -3.1F, 0.42F, 2.35F, 0.38F, CubeDeformation.NONE)
                .texOffs(16, 29).addBox(7.21F, -0.77F, -2.68F, 0.42F, 2.35F, 0.38F, CubeDeformation.NONE)
                .texOffs(21, 29).addBox(7.21F, 1.32F, -2.26F, 0.42F, 2.35F, 0.38F, CubeDeformation.NONE)
                .texOffs(26, 29).addBox(7.63F, -3.13F, -1.55F, 0.42F, 2.56F, 0.38F, CubeDeformation.NONE)
                .texOffs(31, 29).addBox(7.63F, -0.84F, -1.13F, 0.42F, 2.56F, 0.38F, CubeDeformation.NONE)
                .texOffs(36, 29).addBox(7.63F, 1.44F, -0.71F, 0.42F, 2.56F, 0.38F, CubeDeformation.NONE)
                .texOffs(41, 29).addBox(7.89F, -3.29F, 0F, 0.42F, 2.69F, 0.38F, CubeDeformation.NONE)
                .texOffs(46, 29).addBox(7.89F, -0.89F, 0.42F, 0.42F, 2.69F, 0.38F, CubeDeformation.NONE)
                .texOffs(51, 29).addBox(7.89F, 1.52F, 0.84F, 0.42F, 2.69F, 0.38F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 11F, 0F, 0F, 0F, 0F));

        // ===== NECK JOINT (enfant du torso_front) =====
        PartDefinition neckJoint = torsoFront.addOrReplaceChild("neck_joint",
            CubeListBuilder.create()
                .texOffs(56, 29).addBox(-1.51F, -4.2F, -8.0F, 3.02F, 0.59F, 4.35F, CubeDeformation.NONE)
                .texOffs(74, 29).addBox(-2.64F, -3.61F, -8.0F, 5.28F, 0.92F, 4.35F, CubeDeformation.NONE)
                .texOffs(97, 29).addBox(-3.96F, -2.69F, -8.0F, 7.92F, 1.34F, 4.35F, CubeDeformation.NONE)
                .texOffs(125, 29).addBox(-4.72F, -1.34F, -8.0F, 9.43F, 2.69F, 4.35F, CubeDeformation.NONE)
                .texOffs(156, 29).addBox(-4.06F, 1.34F, -8.0F, 8.11F, 1.34F, 4.35F, CubeDeformation.NONE)
                .texOffs(184, 29).addBox(-2.83F, 2.69F, -8.0F, 5.66F, 0.92F, 4.35F, CubeDeformation.NONE)
                .texOffs(208, 29).addBox(-1.7F, 3.61F, -8.0F, 3.4F, 0.59F, 4.35F, CubeDeformation.NONE)
                .texOffs(227, 29).addBox(-1.85F, -5.9F, -4.0F, 3.69F, 0.83F, 4.35F, CubeDeformation.NONE)
                .texOffs(247, 29).addBox(-3.23F, -5.07F, -4.0F, 6.46F, 1.3F, 4.35F, CubeDeformation.NONE)
                .texOffs(272, 29).addBox(-4.85F, -3.77F, -4.0F, 9.7F, 1.89F, 4.35F, CubeDeformation.NONE)
                .texOffs(304, 29).addBox(-5.77F, -1.89F, -4.0F, 11.54F, 3.77F, 4.35F, CubeDeformation.NONE)
                .texOffs(339, 29).addBox(-4.96F, 1.89F, -4.0F, 9.93F, 1.89F, 4.35F, CubeDeformation.NONE)
                .texOffs(371, 29).addBox(-3.46F, 3.77F, -4.0F, 6.93F, 1.3F, 4.35F, CubeDeformation.NONE)
                .texOffs(397, 29).addBox(-2.08F, 5.07F, -4.0F, 4.16F, 0.83F, 4.35F, CubeDeformation.NONE)
                .texOffs(418, 29).addBox(-2.18F, -7.75F, 0F, 4.36F, 1.08F, 4.35F, CubeDeformation.NONE)
                .texOffs(439, 29).addBox(-3.82F, -6.66F, 0F, 7.63F, 1.7F, 4.35F, CubeDeformation.NONE)
                .texOffs(466, 29).addBox(-5.72F, -4.96F, 0F, 11.45F, 2.48F, 4.35F, CubeDeformation.NONE)
                .texOffs(1, 41).addBox(-6.82F, -2.48F, 0F, 13.63F, 4.96F, 4.35F, CubeDeformation.NONE)
                .texOffs(40, 41).addBox(-5.86F, 2.48F, 0F, 11.72F, 2.48F, 4.35F, CubeDeformation.NONE)
                .texOffs(76, 41).addBox(-4.09F, 4.96F, 0F, 8.18F, 1.7F, 4.35F, CubeDeformation.NONE)
                .texOffs(105, 41).addBox(-2.45F, 6.66F, 0F, 4.91F, 1.08F, 4.35F, CubeDeformation.NONE)
                .texOffs(127, 41).addBox(-2.46F, -9.4F, 4.0F, 4.93F, 1.32F, 4.35F, CubeDeformation.NONE)
                .texOffs(149, 41).addBox(-4.31F, -8.08F, 4.0F, 8.63F, 2.07F, 4.35F, CubeDeformation.NONE)
                .texOffs(178, 41).addBox(-6.47F, -6.01F, 4.0F, 12.94F, 3.01F, 4.35F, CubeDeformation.NONE)
                .texOffs(216, 41).addBox(-7.7F, -3.01F, 4.0F, 15.4F, 6.01F, 4.35F, CubeDeformation.NONE)
                .texOffs(259, 41).addBox(-6.62F, 3.01F, 4.0F, 13.25F, 3.01F, 4.35F, CubeDeformation.NONE)
                .texOffs(298, 41).addBox(-4.62F, 6.01F, 4.0F, 9.24F, 2.07F, 4.35F, CubeDeformation.NONE)
                .texOffs(329, 41).addBox(-2.77F, 8.08F, 4.0F, 5.55F, 1.32F, 4.35F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 0F, -8F, 0F, 0F, 0F));

        // ===== CEPHALOFOIL (enfant du neck_joint) — la tête / le marteau =====
        // Centre du marteau : pivot vide.
        PartDefinition cephalofoilCenter = neckJoint.addOrReplaceChild("cephalofoil_center",
            CubeListBuilder.create(),
            PartPose.offsetAndRotation(0F, -0.35F, -8F, 0F, 0F, 0F));

        // Rostre : partie centrale et lobes latéraux gauche/droit.
        cephalofoilCenter.addOrReplaceChild("rostrum_center",
            CubeListBuilder.create()
                .texOffs(352, 41).addBox(-6.2F, -2.5F, -1.4F, 12.4F, 5.05F, 7.2F, CubeDeformation.NONE)
                .texOffs(395, 41).addBox(-5F, -3.1F, -0.6F, 10F, 0.7F, 5.6F, CubeDeformation.NONE)
                .texOffs(430, 41).addBox(-4.9F, 2.4F, -0.2F, 9.8F, 0.58F, 5.2F, CubeDeformation.NONE)
                .texOffs(463, 41).addBox(-2.6F, -1.4F, -3.15F, 5.2F, 2.85F, 4.4F, CubeDeformation.NONE)
                .texOffs(486, 41).addBox(-4.15F, -1.62F, -5.15F, 2.35F, 3.25F, 5.75F, CubeDeformation.NONE)
                .texOffs(1, 57).addBox(-5.55F, -1.77F, -6.45F, 2.2F, 3.55F, 7.05F, CubeDeformation.NONE)
                .texOffs(23, 57).addBox(-6.9F, -1.9F, -7.7F, 2.15F, 3.8F, 8.3F, CubeDeformation.NONE)
                .texOffs(47, 57).addBox(2.2F, -1.62F, -5.15F, 2.35F, 3.25F, 5.75F, CubeDeformation.NONE)
                .texOffs(67, 57).addBox(3.75F, -1.77F, -6.45F, 2.2F, 3.55F, 7.05F, CubeDeformation.NONE)
                .texOffs(89, 57).addBox(5.15F, -1.9F, -7.7F, 2.15F, 3.8F, 8.3F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 0F, 0F, 0F, 0F, 0F));

        // Aile gauche du marteau
        PartDefinition hammerWingLeft = cephalofoilCenter.addOrReplaceChild("hammer_wing_left",
            CubeListBuilder.create()
                .texOffs(113, 57).addBox(-7.15F, -1.27F, -7.5F, 3.2F, 0.56F, 7.95F, CubeDeformation.NONE)
                .texOffs(139, 57).addBox(-7.15F, -0.82F, -7.5F, 3.2F, 1.53F, 7.95F, CubeDeformation.NONE)
                .texOffs(165, 57).addBox(-7.15F, 0.61F, -7.5F, 3.2F, 0.71F, 7.95F, CubeDeformation.NONE)
                .texOffs(191, 57).addBox(-9.4F, -1.12F, -7.35F, 3.1F, 0.49F, 7.55F, CubeDeformation.NONE)
                .texOffs(216, 57).addBox(-9.4F, -0.72F, -7.35F, 3.1F, 1.35F, 7.55F, CubeDeformation.NONE)
                .texOffs(241, 57).addBox(-9.4F, 0.54F, -7.35F, 3.1F, 0.63F, 7.55F, CubeDeformation.NONE)
                .texOffs(266, 57).addBox(-11.45F, -0.97F, -6.85F, 2.9F, 0.43F, 6.8F, CubeDeformation.NONE)
                .texOffs(289, 57).addBox(-11.45F, -0.62F, -6.85F, 2.9F, 1.17F, 6.8F, CubeDeformation.NONE)
                .texOffs(312, 57).addBox(-11.45F, 0.47F, -6.85F, 2.9F, 0.55F, 6.8F, CubeDeformation.NONE)
                .texOffs(335, 57).addBox(-13.05F, -0.85F, -5.9F, 2.45F, 0.37F, 5.6F, CubeDeformation.NONE)
                .texOffs(355, 57).addBox(-13.05F, -0.54F, -5.9F, 2.45F, 1.02F, 5.6F, CubeDeformation.NONE)
                .texOffs(375, 57).addBox(-13.05F, 0.41F, -5.9F, 2.45F, 0.48F, 5.6F, CubeDeformation.NONE)
                .texOffs(395, 57).addBox(-14.35F, -0.72F, -4.55F, 2.15F, 0.32F, 4.1F, CubeDeformation.NONE)
                .texOffs(411, 57).addBox(-14.35F, -0.46F, -4.55F, 2.15F, 0.87F, 4.1F, CubeDeformation.NONE)
                .texOffs(427, 57).addBox(-14.35F, 0.35F, -4.55F, 2.15F, 0.41F, 4.1F, CubeDeformation.NONE)
                .texOffs(443, 57).addBox(-8.7F, -0.1F, -7.25F, 1.45F, 0.26F, 0.55F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 0F, 0F, 0F, 0F, 0F));

        // Œil au bout de l'aile gauche
        hammerWingLeft.addOrReplaceChild("eye_pod_left",
            CubeListBuilder.create()
                .texOffs(450, 57).addBox(-0.9F, -1.15F, -0.95F, 1.8F, 2.3F, 1.9F, CubeDeformation.NONE)
                .texOffs(461, 57).addBox(-1.2F, -0.72F, -0.5F, 0.48F, 1.45F, 1.05F, CubeDeformation.NONE)
                .texOffs(468, 57).addBox(-1.45F, -0.28F, -0.12F, 0.32F, 0.72F, 0.42F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(-13.55F, 0.02F, -3.35F, 0F, 0F, 0F));

        // Aile droite du marteau
        PartDefinition hammerWingRight = cephalofoilCenter.addOrReplaceChild("hammer_wing_right",
            CubeListBuilder.create()
                .texOffs(473, 57).addBox(4.4F, -1.27F, -7.5F, 3.2F, 0.56F, 7.95F, CubeDeformation.NONE)
                .texOffs(1, 73).addBox(4.4F, -0.82F, -7.5F, 3.2F, 1.53F, 7.95F, CubeDeformation.NONE)
                .texOffs(27, 73).addBox(4.4F, 0.61F, -7.5F, 3.2F, 0.71F, 7.95F, CubeDeformation.NONE)
                .texOffs(53, 73).addBox(6.75F, -1.12F, -7.35F, 3.1F, 0.49F, 7.55F, CubeDeformation.NONE)
                .texOffs(78, 73).addBox(6.75F, -0.72F, -7.35F, 3.1F, 1.35F, 7.55F, CubeDeformation.NONE)
                .texOffs(103, 73).addBox(6.75F, 0.54F, -7.35F, 3.1F, 0.63F, 7.55F, CubeDeformation.NONE)
                .texOffs(128, 73).addBox(9F, -0.97F, -6.85F, 2.9F, 0.43F, 6.8F, CubeDeformation.NONE)
                .texOffs(151, 73).addBox(9F, -0.62F, -6.85F, 2.9F, 1.17F, 6.8F, CubeDeformation.NONE)
                .texOffs(174, 73).addBox(9F, 0.47F, -6.85F, 2.9F, 0.55F, 6.8F, CubeDeformation.NONE)
                .texOffs(197, 73).addBox(11.05F, -0.85F, -5.9F, 2.45F, 0.37F, 5.6F, CubeDeformation.NONE)
                .texOffs(217, 73).addBox(11.05F, -0.54F, -5.9F, 2.45F, 1.02F, 5.6F, CubeDeformation.NONE)
                .texOffs(237, 73).addBox(11.05F, 0.41F, -5.9F, 2.45F, 0.48F, 5.6F, CubeDeformation.NONE)
                .texOffs(257, 73).addBox(12.65F, -0.72F, -4.55F, 2.15F, 0.32F, 4.1F, CubeDeformation.NONE)
                .texOffs(273, 73).addBox(12.65F, -0.46F, -4.55F, 2.15F, 0.87F, 4.1F, CubeDeformation.NONE)
                .texOffs(289, 73).addBox(12.65F, 0.35F, -4.55F, 2.15F, 0.41F, 4.1F, CubeDeformation.NONE)
                .texOffs(305, 73).addBox(7.15F, -0.1F, -7.25F, 1.45F, 0.26F, 0.55F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 0F, 0F, 0F, 0F, 0F));

        // Mirrors eye_pod_left. Only the sign of the X offset flips (13.55 against −13.55), while
        // Y and Z stay the same. Both wing parts have a zero pose, so this pivot sits at (13.55,
        // 0.02, −3.35) in cephalofoil_center's frame. The 1.8-wide main box spans x 12.65 to
        // 14.45, inside the right wing's outermost slabs (12.65 to 14.8). The two smaller boxes
        // start at +0.75 and +1.12, so they stand out past its +X face, where the left pod's boxes
        // sit on its −X face. Keeping each pod as a child of its wing makes it follow any rotation
        // set on that wing.
        hammerWingRight.addOrReplaceChild("eye_pod_right",
            CubeListBuilder.create()
                .texOffs(312, 73).addBox(-0.9F, -1.15F, -0.95F, 1.8F, 2.3F, 1.9F, CubeDeformation.NONE)
                .texOffs(323, 73).addBox(0.75F, -0.72F, -0.5F, 0.48F, 1.45F, 1.05F, CubeDeformation.NONE)
                .texOffs(330, 73).addBox(1.12F, -0.28F, -0.12F, 0.32F, 0.72F, 0.42F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(13.55F, 0.02F, -3.35F, 0F, 0F, 0F));

        // Ampoules de Lorenzini (dessous du céphalofoil)
        cephalofoilCenter.addOrReplaceChild("lorenzini_underside",
            CubeListBuilder.create()
                .texOffs(335, 73).addBox(-4.8F, 0F, -3.2F, 9.6F, 0.32F, 6.4F, CubeDeformation.NONE)
                .texOffs(370, 73).addBox(-11.8F, 0.06F, -5.6F, 6.6F, 0.28F, 6.6F, CubeDeformation.NONE)
                .texOffs(400, 73).addBox(5.2F, 0.06F, -5.6F, 6.6F, 0.28F, 6.6F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 2.05F, -2.2F, 0F, 0F, 0F));

        // ===== BOUCHE — mâchoires regroupées sous le pivot intermédiaire "mouth_assembly" =====
        PartDefinition mouthAssembly = cephalofoilCenter.addOrReplaceChild("mouth_assembly",
            CubeListBuilder.create(),
            PartPose.offsetAndRotation(0F, 2.45F, 1.1F, 0F, 0F, 0F));

        // Both jaws hang from the empty mouth_assembly pivot, so rotating that pivot moves them
        // together while each jaw keeps its own tilt. No part on the path torso_front → neck_joint
        // → cephalofoil_center → mouth_assembly is rotated, so the offsets simply add: (0,11,0) +
        // (0,0,−8) + (0,−0.35,−8) + (0,2.45,1.1) puts this jaw's pivot at (0, 13.1, −14.9). The
        // jaw sits on that pivot, tilted 0.04 rad about X. Its six teeth are 0.38 wide and step
        // 0.72 in X from −2.05 to 1.55, alternating between z −2.55 and −2.37. They reach from y
        // 0.78 to 1.4, below the plate that ends at 0.95.
        mouthAssembly.addOrReplaceChild("upper_jaw",
            CubeListBuilder.create()
                .texOffs(430, 73).addBox(-3.3F, 0F, -3.5F, 6.6F, 0.95F, 3.9F, CubeDeformation.NONE)
                .texOffs(454, 73).addBox(-2.4F, 0.15F, -1.7F, 4.8F, 0.7F, 2.15F, CubeDeformation.NONE)
                .texOffs(471, 73).addBox(-2.05F, 0.78F, -2.55F, 0.38F, 0.62F, 0.34F, CubeDeformation.NONE)
                .texOffs(476, 73).addBox(-1.33F, 0.78F, -2.37F, 0.38F, 0.62F, 0.34F, CubeDeformation.NONE)
                .texOffs(481, 73).addBox(-0.61F, 0.78F, -2.55F, 0.38F, 0.62F, 0.34F, CubeDeformation.NONE)
                .texOffs(486, 73).addBox(0.11F, 0.78F, -2.37F, 0.38F, 0.62F, 0.34F, CubeDeformation.NONE)
                .texOffs(491, 73).addBox(0.83F, 0.78F, -2.55F, 0.38F, 0.62F, 0.34F, CubeDeformation.NONE)
                .texOffs(496, 73).addBox(1.55F, 0.78F, -2.37F, 0.38F, 0.62F, 0.34F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 0F, 0F, 0.04F, 0F, 0F));

        // The pivot sits 1.05 below and 0.35 behind the upper jaw's, at (0, 14.15, −14.55) once
        // the chain of offsets is summed. The jaw is tilted 0.08 rad about X, about 4.6°, twice
        // the upper jaw's tilt. A change to this part's X rotation swings it about this pivot, not
        // about mouth_assembly's. The five teeth are 0.36 wide and step 0.72 from x −1.7 to 1.18,
        // alternating between z −2.05 and −1.89. They span y −0.48 to 0.02, so they rise above the
        // plate top at 0.05, toward the upper teeth, which point the other way.
        mouthAssembly.addOrReplaceChild("lower_jaw",
            CubeListBuilder.create()
                .texOffs(1, 86).addBox(-3F, 0.05F, -2.9F, 6F, 0.85F, 3.5F, CubeDeformation.NONE)
                .texOffs(23, 86).addBox(-2.15F, -0.12F, -1.15F, 4.3F, 0.5F, 1.9F, CubeDeformation.NONE)
                .texOffs(39, 86).addBox(-1.7F, -0.48F, -2.05F, 0.36F, 0.5F, 0.32F, CubeDeformation.NONE)
                .texOffs(44, 86).addBox(-0.98F, -0.48F, -1.89F, 0.36F, 0.5F, 0.32F, CubeDeformation.NONE)
                .texOffs(49, 86).addBox(-0.26F, -0.48F, -2.05F, 0.36F, 0.5F, 0.32F, CubeDeformation.NONE)
                .texOffs(54, 86).addBox(0.46F, -0.48F, -1.89F, 0.36F, 0.5F, 0.32F, CubeDeformation.NONE)
                .texOffs(59, 86).addBox(1.18F, -0.48F, -2.05F, 0.36F, 0.5F, 0.32F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 1.05F, 0.35F, 0.08F, 0F, 0F));

        // ===== NAGEOIRES (enfants du torso_front) =====
        torsoFront.addOrReplaceChild("sickle_dorsal_fin",
            CubeListBuilder.create()
                .texOffs(64, 86).addBox(-1.07F, -1.85F, 0F, 2.15F, 2.79F, 7.4F, CubeDeformation.NONE)
                .texOffs(87, 86).addBox(-1.01F, -4.29F, 0.16F, 2.01F, 2.69F, 7.25F, CubeDeformation.NONE)
                .texOffs(109, 86).addBox(-0.94F, -6.64F, 0.52F, 1.87F, 2.58F, 6.86F, CubeDeformation.NONE)
                .texOffs(130, 86).addBox(-0.87F, -8.87F, 1.01F, 1.73F, 2.48F, 6.26F, CubeDeformation.NONE)
                .texOffs(149, 86).addBox(-0.8F, -11.01F, 1.62F, 1.59F, 2.38F, 5.52F, CubeDeformation.NONE)
                .texOffs(167, 86).addBox(-0.73F, -13.04F, 2.34F, 1.45F, 2.27F, 4.7F, CubeDeformation.NONE)
                .texOffs(183, 86).addBox(-0.66F, -14.97F, 3.16F, 1.32F, 2.17F, 3.85F, CubeDeformation.NONE)
                .texOffs(197, 86).addBox(-0.59F, -16.79F, 4.08F, 1.18F, 2.06F, 3.03F, CubeDeformation.NONE)
                .texOffs(209, 86).addBox(-0.52F, -18.52F, 5.17F, 1.04F, 1.96F, 2.29F, CubeDeformation.NONE)
                .texOffs(219, 86).addBox(-0.45F, -20.13F, 6.9F, 0.9F, 1.86F, 1.69F, CubeDeformation.NONE)
                .texOffs(228, 86).addBox(-0.38F, -21.65F, 7.95F, 0.76F, 3.15F, 2.68F, CubeDeformation.NONE)
                .texOffs(236, 86).addBox(-0.31F, -23.06F, 9.9F, 0.62F, 2.4F, 3.72F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, -9.8F, 0.6F, 0F, 0F, 0F));

        // Seven segments, each starting further out in −X (from −2.55 to −10.62) and slightly
        // further back in Z (from 0 to 3.63). Each is also thinner and shorter than the one
        // before: height goes from 1.35 to 0.38 and depth from 6.6 to 2, so the fin tapers toward
        // its tip. The pose puts the pivot at (−6.4, 4.2, −1) relative to torso_front, which is
        // below its centre because positive Y points down in this model space. It turns the fin by
        // 0.16, 0.55 and −0.42 rad about X, Y and Z, and every box is turned with it.
        torsoFront.addOrReplaceChild("left_pectoral_fin",
            CubeListBuilder.create()
                .texOffs(243, 86).addBox(-2.55F, -0.68F, 0F, 3.25F, 1.35F, 6.6F, CubeDeformation.NONE)
                .texOffs(266, 86).addBox(-4.17F, -0.59F, 0.17F, 3.09F, 1.19F, 6.26F, CubeDeformation.NONE)
                .texOffs(288, 86).addBox(-5.68F, -0.51F, 0.56F, 2.93F, 1.03F, 5.41F, CubeDeformation.NONE)
                .texOffs(308, 86).addBox(-7.08F, -0.43F, 1.12F, 2.77F, 0.86F, 4.3F, CubeDeformation.NONE)
                .texOffs(326, 86).addBox(-8.38F, -0.35F, 1.82F, 2.61F, 0.7F, 3.19F, CubeDeformation.NONE)
                .texOffs(341, 86).addBox(-9.55F, -0.27F, 2.66F, 2.45F, 0.54F, 2.34F, CubeDeformation.NONE)
                .texOffs(354, 86).addBox(-10.62F, -0.19F, 3.63F, 2.29F, 0.38F, 2F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(-6.4F, 4.2F, -1F, 0.16F, 0.55F, -0.42F));

        // Mirror of left_pectoral_fin across the X=0 plane. The X offset changes sign, the X
        // rotation stays at 0.16, and the Y and Z rotations change sign (−0.55 and 0.42). The
        // boxes grow toward +X instead, from 0 out to 9.03+2.29=11.32. If either fin's pose is
        // edited, the other needs the same edit with these sign flips, or the pair will stop
        // matching.
        torsoFront.addOrReplaceChild("right_pectoral_fin",
            CubeListBuilder.create()
                .texOffs(366, 86).addBox(0F, -0.68F, 0F, 3.25F, 1.35F, 6.6F, CubeDeformation.NONE)
                .texOffs(389, 86).addBox(1.78F, -0.59F, 0.17F, 3.09F, 1.19F, 6.26F, CubeDeformation.NONE)
                .texOffs(411, 86).addBox(3.45F, -0.51F, 0.56F, 2.93F, 1.03F, 5.41F, CubeDeformation.NONE)
                .texOffs(431, 86).addBox(5.01F, -0.43F, 1.12F, 2.77F, 0.86F, 4.3F, CubeDeformation.NONE)
                .texOffs(449, 86).addBox(6.46F, -0.35F, 1.82F, 2.61F, 0.7F, 3.19F, CubeDeformation.NONE)
                .texOffs(464, 86).addBox(7.8F, -0.27F, 2.66F, 2.45F, 0.54F, 2.34F, CubeDeformation.NONE)
                .texOffs(477, 86).addBox(9.03F, -0.19F, 3.63F, 2.29F, 0.38F, 2F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(6.4F, 4.2F, -1F, 0.16F, -0.55F, 0.42F));

        // ===== TORSO MID (enfant du torso_front) =====
        PartDefinition torsoMid = torsoFront.addOrReplaceChild("torso_mid",
            CubeListBuilder.create()
                .texOffs(489, 86).addBox(-1.93F, -7.14F, 0F, 3.87F, 1F, 4.35F, CubeDeformation.NONE)
                .texOffs(1, 100).addBox(-3.39F, -6.14F, 0F, 6.77F, 1.57F, 4.35F, CubeDeformation.NONE)
                .texOffs(27, 100).addBox(-5.08F, -4.57F, 0F, 10.16F, 2.29F, 4.35F, CubeDeformation.NONE)
                .texOffs(60, 100).addBox(-6.04F, -2.29F, 0F, 12.09F, 4.57F, 4.35F, CubeDeformation.NONE)
                .texOffs(96, 100).addBox(-5.2F, 2.29F, 0F, 10.4F, 2.29F, 4.35F, CubeDeformation.NONE)
                .texOffs(129, 100).addBox(-3.63F, 4.57F, 0F, 7.25F, 1.57F, 4.35F, CubeDeformation.NONE)
                .texOffs(156, 100).addBox(-2.18F, 6.14F, 0F, 4.35F, 1F, 4.35F, CubeDeformation.NONE)
                .texOffs(177, 100).addBox(-1.65F, -5.95F, 4.0F, 3.29F, 0.83F, 4.35F, CubeDeformation.NONE)
                .texOffs(196, 100).addBox(-2.88F, -5.11F, 4.0F, 5.77F, 1.31F, 4.35F, CubeDeformation.NONE)
                .texOffs(220, 100).addBox(-4.32F, -3.81F, 4.0F, 8.65F, 1.9F, 4.35F, CubeDeformation.NONE)
                .texOffs(249, 100).addBox(-5.15F, -1.9F, 4.0F, 10.29F, 3.81F, 4.35F, CubeDeformation.NONE)
                .texOffs(282, 100).addBox(-4.43F, 1.9F, 4.0F, 8.85F, 1.9F, 4.35F, CubeDeformation.NONE)
                .texOffs(312, 100).addBox(-3.09F, 3.81F, 4.0F, 6.18F, 1.31F, 4.35F, CubeDeformation.NONE)
                .texOffs(337, 100).addBox(-1.85F, 5.11F, 4.0F, 3.71F, 0.83F, 4.35F, CubeDeformation.NONE)
                .texOffs(357, 100).addBox(-1.4F, -4.98F, 8.0F, 2.8F, 0.7F, 4.35F, CubeDeformation.NONE)
                .texOffs(375, 100).addBox(-2.45F, -4.28F, 8.0F, 4.9F, 1.09F, 4.35F, CubeDeformation.NONE)
                .texOffs(397, 100).addBox(-3.67F, -3.19F, 8.0F, 7.34F, 1.59F, 4.35F, CubeDeformation.NONE)
                .texOffs(424, 100).addBox(-4.37F, -1.59F, 8.0F, 8.74F, 3.19F, 4.35F, CubeDeformation.NONE)
                .texOffs(454, 100).addBox(-3.76F, 1.59F, 8.0F, 7.52F, 1.59F, 4.35F, CubeDeformation.NONE)
                .texOffs(481, 100).addBox(-2.62F, 3.19F, 8.0F, 5.25F, 1.09F, 4.35F, CubeDeformation.NONE)
                .texOffs(1, 112).addBox(-1.57F, 4.28F, 8.0F, 3.15F, 0.7F, 4.35F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 0.15F, 14F, 0F, 0F, 0F));

        // torso_mid's pivot is (0,11,0) + (0,0.15,14) = (0, 11.15, 14), and its three rings at z
        // 0, 4 and 8 are narrower than torso_front's (widest slab 12.09 against 16.1). This fin's
        // pivot (−3.2, 3.6, 4.2) therefore lands at (−3.2, 14.75, 18.2) in model space. Its five
        // segments step outward from x −1.84 to −5.58 and back from z 0 to 2.31, while depth
        // shrinks from 4.2 to 1.35. The fin is turned 0.22, 0.42 and −0.22 rad about X, Y and Z.
        // Being a child of torso_mid, it moves with the mid body and not with torso_front.
        torsoMid.addOrReplaceChild("left_pelvic_fin",
            CubeListBuilder.create()
                .texOffs(19, 112).addBox(-1.84F, -0.45F, 0F, 2.54F, 0.9F, 4.2F, CubeDeformation.NONE)
                .texOffs(36, 112).addBox(-2.96F, -0.38F, 0.22F, 2.37F, 0.76F, 3.75F, CubeDeformation.NONE)
                .texOffs(52, 112).addBox(-3.95F, -0.3F, 0.71F, 2.2F, 0.61F, 2.78F, CubeDeformation.NONE)
                .texOffs(65, 112).addBox(-4.83F, -0.23F, 1.42F, 2.02F, 0.46F, 1.8F, CubeDeformation.NONE)
                .texOffs(76, 112).addBox(-5.58F, -0.16F, 2.31F, 1.85F, 0.32F, 1.35F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(-3.2F, 3.6F, 4.2F, 0.22F, 0.42F, -0.22F));

        // Mirror of left_pelvic_fin, using the same rule as the pectoral pair. The X offset is
        // +3.2, the X rotation stays at 0.22, and the Y and Z rotations flip to −0.42 and 0.22.
        // The boxes grow toward +X from 0 out to 4.43+1.85=6.28, keeping the same heights and
        // depths as the left fin, so editing one fin's boxes means editing the other's too.
        torsoMid.addOrReplaceChild("right_pelvic_fin",
            CubeListBuilder.create()
                .texOffs(86, 112).addBox(0F, -0.45F, 0F, 2.54F, 0.9F, 4.2F, CubeDeformation.NONE)
                .texOffs(103, 112).addBox(1.29F, -0.38F, 0.22F, 2.37F, 0.76F, 3.75F, CubeDeformation.NONE)
                .texOffs(119, 112).addBox(2.46F, -0.3F, 0.71F, 2.2F, 0.61F, 2.78F, CubeDeformation.NONE)
                .texOffs(132, 112).addBox(3.5F, -0.23F, 1.42F, 2.02F, 0.46F, 1.8F, CubeDeformation.NONE)
                .texOffs(143, 112).addBox(4.43F, -0.16F, 2.31F, 1.85F, 0.32F, 1.35F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(3.2F, 3.6F, 4.2F, 0.22F, -0.42F, 0.22F));

        // ===== QUEUE — torso_mid → tail_1 → tail_2 → tail_3 → caudal_fin (et nageoires de tail_1) =====
        PartDefinition tail1 = torsoMid.addOrReplaceChild("tail_1",
            CubeListBuilder.create()
                .texOffs(153, 112).addBox(-1.24F, -4.39F, 0F, 2.48F, 0.61F, 4.35F, CubeDeformation.NONE)
                .texOffs(170, 112).addBox(-2.17F, -3.77F, 0F, 4.35F, 0.96F, 4.35F, CubeDeformation.NONE)
                .texOffs(191, 112).addBox(-3.26F, -2.81F, 0F, 6.52F, 1.4F, 4.35F, CubeDeformation.NONE)
                .texOffs(216, 112).addBox(-3.88F, -1.4F, 0F, 7.76F, 2.81F, 4.35F, CubeDeformation.NONE)
                .texOffs(244, 112).addBox(-3.34F, 1.4F, 0F, 6.68F, 1.4F, 4.35F, CubeDeformation.NONE)
                .texOffs(270, 112).addBox(-2.33F, 2.81F, 0F, 4.66F, 0.96F, 4.35F, CubeDeformation.NONE)
                .texOffs(292, 112).addBox(-1.4F, 3.77F, 0F, 2.79F, 0.61F, 4.35F, CubeDeformation.NONE)
                .texOffs(310, 112).addBox(-1.04F, -3.65F, 4.0F, 2.08F, 0.51F, 4.35F, CubeDeformation.NONE)
                .texOffs(326, 112).addBox(-1.82F, -3.14F, 4.0F, 3.64F, 0.8F, 4.35F, CubeDeformation.NONE)
                .texOffs(345, 112).addBox(-2.73F, -2.33F, 4.0F, 5.46F, 1.17F, 4.35F, CubeDeformation.NONE)
                .texOffs(368, 112).addBox(-3.25F, -1.17F, 4.0F, 6.5F, 2.33F, 4.35F, CubeDeformation.NONE)
                .texOffs(393, 112).addBox(-2.79F, 1.17F, 4.0F, 5.59F, 1.17F, 4.35F, CubeDeformation.NONE)
                .texOffs(416, 112).addBox(-1.95F, 2.33F, 4.0F, 3.9F, 0.8F, 4.35F, CubeDeformation.NONE)
                .texOffs(436, 112).addBox(-1.17F, 3.14F, 4.0F, 2.34F, 0.51F, 4.35F, CubeDeformation.NONE)
                .texOffs(453, 112).addBox(-0.85F, -2.95F, 8.0F, 1.71F, 0.41F, 4.35F, CubeDeformation.NONE)
                .texOffs(469, 112).addBox(-1.49F, -2.54F, 8.0F, 2.99F, 0.65F, 4.35F, CubeDeformation.NONE)
                .texOffs(487, 112).addBox(-2.24F, -1.89F, 8.0F, 4.48F, 0.94F, 4.35F, CubeDeformation.NONE)
                .texOffs(1, 123).addBox(-2.67F, -0.94F, 8.0F, 5.33F, 1.89F, 4.35F, CubeDeformation.NONE)
                .texOffs(24, 123).addBox(-2.29F, 0.94F, 8.0F, 4.59F, 0.94F, 4.35F, CubeDeformation.NONE)
                .texOffs(45, 123).addBox(-1.6F, 1.89F, 8.0F, 3.2F, 0.65F, 4.35F, CubeDeformation.NONE)
                .texOffs(64, 123).addBox(-0.96F, 2.54F, 8.0F, 1.92F, 0.41F, 4.35F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 0.05F, 12F, 0F, 0F, 0F));

        // tail_1's pivot is (0, 11.15+0.05, 14+12) = (0, 11.2, 26), so this fin's pivot falls at
        // (0, 6.97, 27.2). That lies 0.16 below the top of tail_1's first ring, whose upper slab
        // starts at y −4.39, so the fin's base is buried slightly in the body. Its seven boxes
        // climb to y −10.11 while narrowing in X from 1.45 to 0.5, and the last box reaches back
        // to z 4.55+3.31=7.86. As a child of tail_1 it bends with the first tail segment, not with
        // tail_2.
        tail1.addOrReplaceChild("second_dorsal_fin",
            CubeListBuilder.create()
                .texOffs(80, 123).addBox(-0.72F, -1.5F, 0F, 1.45F, 2.19F, 4.4F, CubeDeformation.NONE)
                .texOffs(95, 123).addBox(-0.65F, -3.3F, 0.25F, 1.29F, 2.04F, 4.14F, CubeDeformation.NONE)
                .texOffs(109, 123).addBox(-0.57F, -4.96F, 0.78F, 1.13F, 1.9F, 3.49F, CubeDeformation.NONE)
                .texOffs(122, 123).addBox(-0.49F, -6.47F, 1.53F, 0.97F, 1.75F, 2.65F, CubeDeformation.NONE)
                .texOffs(133, 123).addBox(-0.41F, -7.83F, 2.46F, 0.82F, 1.6F, 1.81F, CubeDeformation.NONE)
                .texOffs(142, 123).addBox(-0.33F, -9.04F, 3.5F, 0.66F, 2.15F, 1.71F, CubeDeformation.NONE)
                .texOffs(149, 123).addBox(-0.25F, -10.11F, 4.55F, 0.5F, 2.35F, 3.31F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, -4.23F, 1.2F, 0F, 0F, 0F));

        // The pivot (0, 3.62, 2.4) lies inside the bottom of tail_1's first ring, whose lowest
        // slab ends at 3.77+0.61=4.38. The six boxes descend toward +Y, down to 6.35+2.05=8.4
        // below the pivot, and trail back to z 3.7+3.24=6.94. Each box is narrower in X than the
        // one above, from 1.25 to 0.45. Like the second dorsal fin, it follows tail_1's pose only.
        tail1.addOrReplaceChild("anal_fin",
            CubeListBuilder.create()
                .texOffs(155, 123).addBox(-0.62F, -0.32F, 0F, 1.25F, 2.07F, 3.8F, CubeDeformation.NONE)
                .texOffs(169, 123).addBox(-0.54F, 1.51F, 0.3F, 1.09F, 1.9F, 3.49F, CubeDeformation.NONE)
                .texOffs(182, 123).addBox(-0.46F, 3.17F, 0.93F, 0.93F, 1.74F, 2.76F, CubeDeformation.NONE)
                .texOffs(193, 123).addBox(-0.39F, 4.67F, 1.81F, 0.77F, 1.57F, 1.89F, CubeDeformation.NONE)
                .texOffs(202, 123).addBox(-0.3F, 6F, 3.17F, 0.61F, 1.4F, 1.16F, CubeDeformation.NONE)
                .texOffs(209, 123).addBox(-0.22F, 6.35F, 3.7F, 0.45F, 2.05F, 3.24F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 3.62F, 2.4F, 0F, 0F, 0F));

        // tail_1's three rings start at z 0, 4 and 8 and each is 4.35 deep, so they end at 12.35.
        // Placing tail_2's pivot at 12 leaves a 0.35 overlap with no gap at the seam. The same
        // rule joins torso_front (its last ring ends at 14.35, with torso_mid at 14) and torso_mid
        // (ends at 12.35, with tail_1 at 12). Adding or removing a ring means moving the child's Z
        // offset by 4 to keep the overlap. This segment has two rings, shrinking from a section
        // 5.12 tall and 4.64 wide to 4.18 by 3.8. With every pose in the chain unrotated, its
        // pivot is at (0, 11.2, 38).
        PartDefinition tail2 = tail1.addOrReplaceChild("tail_2",
            CubeListBuilder.create()
                .texOffs(215, 123).addBox(-0.74F, -2.56F, 0F, 1.49F, 0.36F, 4.35F, CubeDeformation.NONE)
                .texOffs(230, 123).addBox(-1.3F, -2.2F, 0F, 2.6F, 0.56F, 4.35F, CubeDeformation.NONE)
                .texOffs(247, 123).addBox(-1.95F, -1.64F, 0F, 3.9F, 0.82F, 4.35F, CubeDeformation.NONE)
                .texOffs(267, 123).addBox(-2.32F, -0.82F, 0F, 4.64F, 1.64F, 4.35F, CubeDeformation.NONE)
                .texOffs(288, 123).addBox(-2F, 0.82F, 0F, 3.99F, 0.82F, 4.35F, CubeDeformation.NONE)
                .texOffs(308, 123).addBox(-1.39F, 1.64F, 0F, 2.78F, 0.56F, 4.35F, CubeDeformation.NONE)
                .texOffs(326, 123).addBox(-0.84F, 2.2F, 0F, 1.67F, 0.36F, 4.35F, CubeDeformation.NONE)
                .texOffs(342, 123).addBox(-0.61F, -2.1F, 4.0F, 1.22F, 0.29F, 4.35F, CubeDeformation.NONE)
                .texOffs(357, 123).addBox(-1.06F, -1.8F, 4.0F, 2.13F, 0.46F, 4.35F, CubeDeformation.NONE)
                .texOffs(373, 123).addBox(-1.6F, -1.34F, 4.0F, 3.19F, 0.67F, 4.35F, CubeDeformation.NONE)
                .texOffs(392, 123).addBox(-1.9F, -0.67F, 4.0F, 3.8F, 1.34F, 4.35F, CubeDeformation.NONE)
                .texOffs(412, 123).addBox(-1.63F, 0.67F, 4.0F, 3.27F, 0.67F, 4.35F, CubeDeformation.NONE)
                .texOffs(431, 123).addBox(-1.14F, 1.34F, 4.0F, 2.28F, 0.46F, 4.35F, CubeDeformation.NONE)
                .texOffs(448, 123).addBox(-0.68F, 1.8F, 4.0F, 1.37F, 0.29F, 4.35F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 0F, 12F, 0F, 0F, 0F));

        // Two more rings at z 0 and 4 end at 8.35, so the Z offset of 8 here, and again on
        // caudal_fin, keeps the 0.35 overlap. Summing the offsets gives tail_3's pivot at (0,
        // 11.2, 46) and caudal_fin's at (0, 11.2, 54) in model space. The first ring spans y −1.71
        // to 1.71 and is 3.1 wide at the middle slab, and the second shrinks to 2.98 by 2.7. That
        // leaves the thinnest section of the body just ahead of the tail fin.
        PartDefinition tail3 = tail2.addOrReplaceChild("tail_3",
            CubeListBuilder.create()
                .texOffs(463, 123).addBox(-0.5F, -1.71F, 0F, 0.99F, 0.24F, 4.35F, CubeDeformation.NONE)
                .texOffs(477, 123).addBox(-0.87F, -1.47F, 0F, 1.74F, 0.38F, 4.35F, CubeDeformation.NONE)
                .texOffs(493, 123).addBox(-1.3F, -1.09F, 0F, 2.6F, 0.55F, 4.35F, CubeDeformation.NONE)
                .texOffs(1, 133).addBox(-1.55F, -0.55F, 0F, 3.1F, 1.09F, 4.35F, CubeDeformation.NONE)
                .texOffs(19, 133).addBox(-1.33F, 0.55F, 0F, 2.67F, 0.55F, 4.35F, CubeDeformation.NONE)
                .texOffs(37, 133).addBox(-0.93F, 1.09F, 0F, 1.86F, 0.38F, 4.35F, CubeDeformation.NONE)
                .texOffs(53, 133).addBox(-0.56F, 1.47F, 0F, 1.12F, 0.24F, 4.35F, CubeDeformation.NONE)
                .texOffs(67, 133).addBox(-0.43F, -1.49F, 4.0F, 0.86F, 0.21F, 4.35F, CubeDeformation.NONE)
                .texOffs(81, 133).addBox(-0.76F, -1.28F, 4.0F, 1.51F, 0.33F, 4.35F, CubeDeformation.NONE)
                .texOffs(96, 133).addBox(-1.14F, -0.96F, 4.0F, 2.27F, 0.48F, 4.35F, CubeDeformation.NONE)
                .texOffs(113, 133).addBox(-1.35F, -0.48F, 4.0F, 2.7F, 0.96F, 4.35F, CubeDeformation.NONE)
                .texOffs(131, 133).addBox(-1.16F, 0.48F, 4.0F, 2.32F, 0.48F, 4.35F, CubeDeformation.NONE)
                .texOffs(148, 133).addBox(-0.81F, 0.96F, 4.0F, 1.62F, 0.33F, 4.35F, CubeDeformation.NONE)
                .texOffs(163, 133).addBox(-0.49F, 1.28F, 4.0F, 0.97F, 0.21F, 4.35F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 0F, 8F, 0F, 0F, 0F));

        // Nageoire caudale (caudal_fin, pivot vide) — lobe supérieur + lobe inférieur.
        PartDefinition caudalFin = tail3.addOrReplaceChild("caudal_fin",
            CubeListBuilder.create(),
            PartPose.offsetAndRotation(0F, 0F, 8F, 0F, 0F, 0F));

        // With a pivot of (0, −0.2, 0) under caudal_fin, this lobe hangs from (0, 11.0, 54). Its
        // eighteen boxes each step back in Z and up toward −Y, while their X width narrows from
        // 1.7 to 0.45. The topmost box starts at y −19.35, and the lobe reaches back to z
        // 22+1.15=23.15. Both lobes share caudal_fin's pivot, so rotating caudal_fin swings the
        // whole tail fin, while each lobe can still be posed on its own.
        caudalFin.addOrReplaceChild("upper_lobe",
            CubeListBuilder.create()
                .texOffs(177, 133).addBox(-0.85F, -2.56F, 0F, 1.7F, 4.49F, 2.57F, CubeDeformation.NONE)
                .texOffs(189, 133).addBox(-0.81F, -4.25F, 1.72F, 1.63F, 4.46F, 2.34F, CubeDeformation.NONE)
                .texOffs(200, 133).addBox(-0.78F, -5.91F, 3.21F, 1.55F, 4.4F, 2.26F, CubeDeformation.NONE)
                .texOffs(211, 133).addBox(-0.74F, -7.53F, 4.62F, 1.48F, 4.3F, 2.21F, CubeDeformation.NONE)
                .texOffs(222, 133).addBox(-0.7F, -9.1F, 5.98F, 1.41F, 4.17F, 2.18F, CubeDeformation.NONE)
                .texOffs(233, 133).addBox(-0.67F, -10.59F, 7.31F, 1.33F, 4.02F, 2.15F, CubeDeformation.NONE)
                .texOffs(243, 133).addBox(-0.63F, -12F, 8.62F, 1.26F, 3.84F, 2.13F, CubeDeformation.NONE)
                .texOffs(253, 133).addBox(-0.59F, -13.31F, 9.9F, 1.19F, 3.65F, 2.11F, CubeDeformation.NONE)
                .texOffs(263, 133).addBox(-0.56F, -14.52F, 11.16F, 1.11F, 3.43F, 2.1F, CubeDeformation.NONE)
                .texOffs(273, 133).addBox(-0.52F, -15.61F, 12.41F, 1.04F, 3.21F, 2.08F, CubeDeformation.NONE)
                .texOffs(283, 133).addBox(-0.48F, -16.58F, 13.65F, 0.96F, 2.98F, 2.07F, CubeDeformation.NONE)
                .texOffs(293, 133).addBox(-0.45F, -17.41F, 14.87F, 0.89F, 2.74F, 2.06F, CubeDeformation.NONE)
                .texOffs(302, 133).addBox(-0.41F, -18.1F, 16.08F, 0.82F, 2.51F, 2.05F, CubeDeformation.NONE)
                .texOffs(311, 133).addBox(-0.37F, -18.64F, 17.28F, 0.74F, 1.5F, 1.02F, CubeDeformation.NONE)
                .texOffs(318, 133).addBox(-0.34F, -19.04F, 17.65F, 0.67F, 1.34F, 1.84F, CubeDeformation.NONE)
                .texOffs(325, 133).addBox(-0.3F, -19.27F, 18.8F, 0.6F, 1.85F, 2.89F, CubeDeformation.NONE)
                .texOffs(334, 133).addBox(-0.26F, -19.35F, 20.83F, 0.52F, 1.66F, 2.02F, CubeDeformation.NONE)
                .texOffs(343, 133).addBox(-0.22F, -19.35F, 22F, 0.45F, 1.56F, 1.15F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, -0.2F, 0F, 0F, 0F, 0F));

        // The pivot (0, 0.35, 0.15) places this lobe at (0, 11.55, 54.15), just below and behind
        // upper_lobe's. Its eight boxes descend toward +Y and back in Z, narrowing in X from 1.35
        // to 0.42. They reach y 7.71+1.52=9.23 and z 10.5+1.15=11.65, so this lobe is about half
        // the height and length of the upper one, which climbs to −19.35 and 23.15.
        caudalFin.addOrReplaceChild("lower_lobe",
            CubeListBuilder.create()
                .texOffs(350, 133).addBox(-0.68F, -0.72F, 0F, 1.35F, 4.82F, 2.67F, CubeDeformation.NONE)
                .texOffs(362, 133).addBox(-0.61F, 0.34F, 1.82F, 1.22F, 4.76F, 2.43F, CubeDeformation.NONE)
                .texOffs(373, 133).addBox(-0.54F, 1.51F, 3.4F, 1.08F, 4.47F, 2.35F, CubeDeformation.NONE)
                .texOffs(383, 133).addBox(-0.48F, 2.74F, 4.9F, 0.95F, 4.05F, 2.3F, CubeDeformation.NONE)
                .texOffs(393, 133).addBox(-0.41F, 3.99F, 6.35F, 0.82F, 3.58F, 2.26F, CubeDeformation.NONE)
                .texOffs(403, 133).addBox(-0.34F, 5.24F, 7.76F, 0.69F, 3.16F, 2.23F, CubeDeformation.NONE)
                .texOffs(412, 133).addBox(-0.28F, 6.49F, 9.14F, 0.55F, 2.84F, 2.21F, CubeDeformation.NONE)
                .texOffs(421, 133).addBox(-0.21F, 7.71F, 10.5F, 0.42F, 1.52F, 1.15F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0F, 0.35F, 0.15F, 0F, 0F, 0F));

        // The 512 by 512 size given here sets the texture space in which every texOffs value is
        // read, so it must match the texture image. Under the standard box unwrap, a box needs
        // about 2×(width+depth) pixels across and depth+height down. The first torso box at (1,1)
        // uses about 2×(5.15+4.35)=19 pixels across, ending before the next box at u=24. The
        // tallest box in that row needs 4.35+6.43=10.78 rows, which fits before the next row at
        // v=15. Growing any box means checking that its patch still clears the next texOffs.
        return LayerDefinition.create(maillage, 512, 512);
    }
}
