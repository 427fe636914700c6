/*
 * Builds the cube geometry of a fish model with a long, flat, tapering bill, for the Minecraft
 * client model system, and returns it as a layer definition. One static factory fills a mesh with
 * a tree of named parts. The body hangs from the mesh root. Every other part is attached to the
 * part it should move with, so offsets chain from body to head to bill to tip, and from body to
 * rear to peduncle to tail fin. Most parts fake a rounded cross section: a wide central box is
 * stacked with narrower pairs above and below, and that slice is repeated along Z. Nothing is kept
 * between calls.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

// Geometrie de l'espadon.
// Hierarchie :
//   corps
//     tete
//       machoire
//       rostre
//         pointe
//     dorsale
//     pecto_g / pecto_d
//     arriere
//       pedoncule
//         caudale
public final class GeometrieEspadon {
    /**
     * Blocks instantiation, because the class only carries the static factory and holds no
     * instance state.
     */
    private GeometrieEspadon() {}

    /**
     * Builds a new mesh on each call. Body and rear slices start every 1.8 units along Z but are
     * 2.35 deep, so neighbouring slices overlap by 0.55; for example, 1.60 + 2.35 = 3.95 passes
     * the next start at 3.40, which leaves no visible gap. The right pectoral mirrors the left
     * across X = 0 in three ways: its X offset is +3.15 instead of -3.15, its boxes span 0 to 2.05
     * instead of -2.05 to 0, and it keeps X rotation 0.50 while its Y and Z rotations are negated
     * (radians).
     */
    public static LayerDefinition creer() {
        // Owns the whole part tree. The builders below only add to it through PartDefinition
        // handles, and this same object is wrapped by the layer returned at the end.
        MeshDefinition maille = new MeshDefinition();
        // Only the body is added to this root; racine is not used again. So every other part
        // reaches the root through the body, and the body's pose carries the head, fins and tail.
        // Offsets compound from parent to child. The head sits at (0, 15.25, -2.0), from 15.20 +
        // 0.05. The bill sits at (0, 15.57, -8.0), and its tip at (0, 15.59, -20.0). Toward the
        // back, the rear sits at Z 16, the peduncle at 30 and the tail fin at 42. Sibling names
        // must differ, because addOrReplaceChild replaces an earlier same-named child.
        PartDefinition racine = maille.getRoot();

        // --- CORPS : torpille large, la plus volumineuse, qui s'amincit vers l'arriere (Z+).
        //     Chaque tranche : une boite centrale puis des paires haut/bas de plus en plus etroites.
        PartDefinition corps = racine.addOrReplaceChild("corps",
            CubeListBuilder.create()
                .texOffs(123, 23).addBox(-3.23F, -1.64F,  1.60F,  6.47F, 3.35F, 2.35F, CubeDeformation.NONE)
                .texOffs(  0, 50).addBox(-2.99F, -2.17F,  1.60F,  5.98F, 1.26F, 2.35F, CubeDeformation.NONE)
                .texOffs( 19, 50).addBox(-2.99F,  0.99F,  1.60F,  5.98F, 1.26F, 2.35F, CubeDeformation.NONE)
                .texOffs(152, 50).addBox(-2.68F, -2.77F,  1.60F,  5.36F, 1.26F, 2.35F, CubeDeformation.NONE)
                .texOffs(170, 50).addBox(-2.68F,  1.59F,  1.60F,  5.36F, 1.26F, 2.35F, CubeDeformation.NONE)
                .texOffs( 51, 64).addBox(-2.18F, -3.41F,  1.60F,  4.35F, 1.29F, 2.35F, CubeDeformation.NONE)
                .texOffs( 67, 64).addBox(-2.18F,  2.19F,  1.60F,  4.35F, 1.29F, 2.35F, CubeDeformation.NONE)
                .texOffs(144, 12).addBox(-3.39F, -1.79F,  3.40F,  6.79F, 3.72F, 2.35F, CubeDeformation.NONE)
                .texOffs(135, 42).addBox(-3.14F, -2.39F,  3.40F,  6.28F, 1.36F, 2.35F, CubeDeformation.NONE)
                .texOffs(155, 42).addBox(-3.14F,  1.16F,  3.40F,  6.28F, 1.36F, 2.35F, CubeDeformation.NONE)
                .texOffs(188, 50).addBox(-2.81F, -3.06F,  3.40F,  5.62F, 1.36F, 2.35F, CubeDeformation.NONE)
                .texOffs(206, 50).addBox(-2.81F,  1.83F,  3.40F,  5.62F, 1.36F, 2.35F, CubeDeformation.NONE)
                .texOffs( 83, 64).addBox(-2.28F, -3.76F,  3.40F,  4.57F, 1.40F, 2.35F, CubeDeformation.NONE)
                .texOffs( 99, 64).addBox(-2.28F,  2.50F,  3.40F,  4.57F, 1.40F, 2.35F, CubeDeformation.NONE)
                .texOffs(165, 12).addBox(-3.45F, -1.84F,  5.20F,  6.89F, 3.85F, 2.35F, CubeDeformation.NONE)
                .texOffs(175, 42).addBox(-3.19F, -2.46F,  5.20F,  6.38F, 1.40F, 2.35F, CubeDeformation.NONE)
                .texOffs(195, 42).addBox(-3.19F,  1.22F,  5.20F,  6.38F, 1.40F, 2.35F, CubeDeformation.NONE)
                .texOffs( 38, 50).addBox(-2.86F, -3.15F,  5.20F,  5.71F, 1.40F, 2.35F, CubeDeformation.NONE)
                .texOffs( 57, 50).addBox(-2.86F,  1.91F,  5.20F,  5.71F, 1.40F, 2.35F, CubeDeformation.NONE)
                .texOffs(115, 64).addBox(-2.32F, -3.88F,  5.20F,  4.64F, 1.44F, 2.35F, CubeDeformation.NONE)
                .texOffs(131, 64).addBox(-2.32F,  2.61F,  5.20F,  4.64F, 1.44F, 2.35F, CubeDeformation.NONE)
                .texOffs(186, 12).addBox(-3.36F, -1.80F,  7.00F,  6.73F, 3.76F, 2.35F, CubeDeformation.NONE)
                .texOffs(215, 42).addBox(-3.11F, -2.40F,  7.00F,  6.22F, 1.37F, 2.35F, CubeDeformation.NONE)
                .texOffs(235, 42).addBox(-3.11F,  1.20F,  7.00F,  6.22F, 1.37F, 2.35F, CubeDeformation.NONE)
                .texOffs(224, 50).addBox(-2.79F, -3.07F,  7.00F,  5.57F, 1.37F, 2.35F, CubeDeformation.NONE)
                .texOffs(  0, 57).addBox(-2.79F,  1.87F,  7.00F,  5.57F, 1.37F, 2.35F, CubeDeformation.NONE)
                .texOffs(147, 64).addBox(-2.26F, -3.79F,  7.00F,  4.52F, 1.41F, 2.35F, CubeDeformation.NONE)
                .texOffs(163, 64).addBox(-2.26F,  2.55F,  7.00F,  4.52F, 1.41F, 2.35F, CubeDeformation.NONE)
                .texOffs(143, 23).addBox(-3.23F, -1.72F,  8.80F,  6.45F, 3.63F, 2.35F, CubeDeformation.NONE)
                .texOffs( 76, 50).addBox(-2.98F, -2.30F,  8.80F,  5.97F, 1.34F, 2.35F, CubeDeformation.NONE)
                .texOffs( 95, 50).addBox(-2.98F,  1.15F,  8.80F,  5.97F, 1.34F, 2.35F, CubeDeformation.NONE)
                .texOffs( 18, 57).addBox(-2.67F, -2.95F,  8.80F,  5.35F, 1.34F, 2.35F, CubeDeformation.NONE)
                .texOffs( 36, 57).addBox(-2.67F,  1.81F,  8.80F,  5.35F, 1.34F, 2.35F, CubeDeformation.NONE)
                .texOffs(179, 64).addBox(-2.17F, -3.64F,  8.80F,  4.34F, 1.37F, 2.35F, CubeDeformation.NONE)
                .texOffs(195, 64).addBox(-2.17F,  2.46F,  8.80F,  4.34F, 1.37F, 2.35F, CubeDeformation.NONE)
                .texOffs(163, 23).addBox(-3.15F, -1.68F, 10.60F,  6.30F, 3.55F, 2.35F, CubeDeformation.NONE)
                .texOffs(114, 50).addBox(-2.91F, -2.24F, 10.60F,  5.83F, 1.31F, 2.35F, CubeDeformation.NONE)
                .texOffs(133, 50).addBox(-2.91F,  1.13F, 10.60F,  5.83F, 1.31F, 2.35F, CubeDeformation.NONE)
                .texOffs( 54, 57).addBox(-2.61F, -2.88F, 10.60F,  5.22F, 1.31F, 2.35F, CubeDeformation.NONE)
                .texOffs( 72, 57).addBox(-2.61F,  1.77F, 10.60F,  5.22F, 1.31F, 2.35F, CubeDeformation.NONE)
                .texOffs(211, 64).addBox(-2.12F, -3.56F, 10.60F,  4.24F, 1.35F, 2.35F, CubeDeformation.NONE)
                .texOffs(227, 64).addBox(-2.12F,  2.41F, 10.60F,  4.24F, 1.35F, 2.35F, CubeDeformation.NONE)
                .texOffs(183, 23).addBox(-3.04F, -1.62F, 12.40F,  6.08F, 3.44F, 2.35F, CubeDeformation.NONE)
                .texOffs( 90, 57).addBox(-2.81F, -2.17F, 12.40F,  5.62F, 1.28F, 2.35F, CubeDeformation.NONE)
                .texOffs(108, 57).addBox(-2.81F,  1.08F, 12.40F,  5.62F, 1.28F, 2.35F, CubeDeformation.NONE)
                .texOffs(162, 57).addBox(-2.52F, -2.79F, 12.40F,  5.03F, 1.28F, 2.35F, CubeDeformation.NONE)
                .texOffs(179, 57).addBox(-2.52F,  1.70F, 12.40F,  5.03F, 1.28F, 2.35F, CubeDeformation.NONE)
                .texOffs(240, 71).addBox(-2.04F, -3.44F, 12.40F,  4.09F, 1.32F, 2.35F, CubeDeformation.NONE)
                .texOffs(  0, 78).addBox(-2.04F,  2.32F, 12.40F,  4.09F, 1.32F, 2.35F, CubeDeformation.NONE)
                .texOffs( 19, 33).addBox(-2.73F, -1.48F, 14.20F,  5.46F, 3.13F, 2.35F, CubeDeformation.NONE)
                .texOffs(196, 57).addBox(-2.53F, -1.98F, 14.20F,  5.05F, 1.20F, 2.35F, CubeDeformation.NONE)
                .texOffs(213, 57).addBox(-2.53F,  0.96F, 14.20F,  5.05F, 1.20F, 2.35F, CubeDeformation.NONE)
                .texOffs(  0, 71).addBox(-2.26F, -2.54F, 14.20F,  4.53F, 1.20F, 2.35F, CubeDeformation.NONE)
                .texOffs( 16, 71).addBox(-2.26F,  1.52F, 14.20F,  4.53F, 1.20F, 2.35F, CubeDeformation.NONE)
                .texOffs( 15, 78).addBox(-1.84F, -3.14F, 14.20F,  3.67F, 1.23F, 2.35F, CubeDeformation.NONE)
                .texOffs( 30, 78).addBox(-1.84F,  2.09F, 14.20F,  3.67F, 1.23F, 2.35F, CubeDeformation.NONE)
                .texOffs( 55, 33).addBox(-2.48F, -1.36F, 16.00F,  4.96F, 2.88F, 2.35F, CubeDeformation.NONE)
                .texOffs( 32, 71).addBox(-2.30F, -1.82F, 16.00F,  4.59F, 1.13F, 2.35F, CubeDeformation.NONE)
                .texOffs( 48, 71).addBox(-2.30F,  0.86F, 16.00F,  4.59F, 1.13F, 2.35F, CubeDeformation.NONE)
                .texOffs( 45, 78).addBox(-2.06F, -2.34F, 16.00F,  4.11F, 1.13F, 2.35F, CubeDeformation.NONE)
                .texOffs( 60, 78).addBox(-2.06F,  1.37F, 16.00F,  4.11F, 1.13F, 2.35F, CubeDeformation.NONE)
                .texOffs( 15, 85).addBox(-1.67F, -2.89F, 16.00F,  3.34F, 1.16F, 2.35F, CubeDeformation.NONE)
                .texOffs( 29, 85).addBox(-1.67F,  1.89F, 16.00F,  3.34F, 1.16F, 2.35F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0.0F, 15.20F, 0.0F, 0.0F, 0.0F, 0.0F));

        // --- TETE : un peu plus etroite que le corps, tranches de plus en plus fines vers l'avant (-Z).
        PartDefinition tete = corps.addOrReplaceChild("tete",
            CubeListBuilder.create()
                .texOffs(234, 113).addBox(-2.09F, -0.27F, -6.00F,  4.19F, 0.98F, 1.75F, CubeDeformation.NONE)
                .texOffs(  0, 119).addBox(-1.94F, -0.42F, -6.00F,  3.87F, 0.60F, 1.75F, CubeDeformation.NONE)
                .texOffs( 14, 119).addBox(-1.94F,  0.28F, -6.00F,  3.87F, 0.60F, 1.75F, CubeDeformation.NONE)
                .texOffs(  0, 125).addBox(-1.74F, -0.60F, -6.00F,  3.47F, 0.60F, 1.75F, CubeDeformation.NONE)
                .texOffs( 13, 125).addBox(-1.74F,  0.46F, -6.00F,  3.47F, 0.60F, 1.75F, CubeDeformation.NONE)
                .texOffs(104, 125).addBox(-1.41F, -0.79F, -6.00F,  2.82F, 0.60F, 1.75F, CubeDeformation.NONE)
                .texOffs(116, 125).addBox(-1.41F,  0.63F, -6.00F,  2.82F, 0.60F, 1.75F, CubeDeformation.NONE)
                .texOffs( 75, 78).addBox(-2.22F, -0.62F, -4.80F,  4.44F, 1.44F, 1.75F, CubeDeformation.NONE)
                .texOffs( 28, 119).addBox(-2.05F, -0.85F, -4.80F,  4.10F, 0.72F, 1.75F, CubeDeformation.NONE)
                .texOffs( 42, 119).addBox(-2.05F,  0.33F, -4.80F,  4.10F, 0.72F, 1.75F, CubeDeformation.NONE)
                .texOffs( 26, 125).addBox(-1.84F, -1.10F, -4.80F,  3.68F, 0.72F, 1.75F, CubeDeformation.NONE)
                .texOffs( 39, 125).addBox(-1.84F,  0.59F, -4.80F,  3.68F, 0.72F, 1.75F, CubeDeformation.NONE)
                .texOffs(128, 125).addBox(-1.49F, -1.38F, -4.80F,  2.98F, 0.74F, 1.75F, CubeDeformation.NONE)
                .texOffs(140, 125).addBox(-1.49F,  0.84F, -4.80F,  2.98F, 0.74F, 1.75F, CubeDeformation.NONE)
                .texOffs( 90, 78).addBox(-2.28F, -0.74F, -3.60F,  4.56F, 1.61F, 1.75F, CubeDeformation.NONE)
                .texOffs( 56, 119).addBox(-2.11F, -1.00F, -3.60F,  4.22F, 0.77F, 1.75F, CubeDeformation.NONE)
                .texOffs( 70, 119).addBox(-2.11F,  0.35F, -3.60F,  4.22F, 0.77F, 1.75F, CubeDeformation.NONE)
                .texOffs( 84, 119).addBox(-1.89F, -1.29F, -3.60F,  3.78F, 0.77F, 1.75F, CubeDeformation.NONE)
                .texOffs( 98, 119).addBox(-1.89F,  0.64F, -3.60F,  3.78F, 0.77F, 1.75F, CubeDeformation.NONE)
                .texOffs(152, 125).addBox(-1.53F, -1.60F, -3.60F,  3.07F, 0.79F, 1.75F, CubeDeformation.NONE)
                .texOffs(164, 125).addBox(-1.53F,  0.93F, -3.60F,  3.07F, 0.79F, 1.75F, CubeDeformation.NONE)
                .texOffs( 64, 71).addBox(-2.54F, -1.08F, -2.40F,  5.09F, 2.07F, 1.75F, CubeDeformation.NONE)
                .texOffs(144, 113).addBox(-2.35F, -1.41F, -2.40F,  4.71F, 0.90F, 1.75F, CubeDeformation.NONE)
                .texOffs(159, 113).addBox(-2.35F,  0.43F, -2.40F,  4.71F, 0.90F, 1.75F, CubeDeformation.NONE)
                .texOffs(112, 119).addBox(-2.11F, -1.78F, -2.40F,  4.21F, 0.90F, 1.75F, CubeDeformation.NONE)
                .texOffs(126, 119).addBox(-2.11F,  0.80F, -2.40F,  4.21F, 0.90F, 1.75F, CubeDeformation.NONE)
                .texOffs( 52, 125).addBox(-1.71F, -2.17F, -2.40F,  3.42F, 0.92F, 1.75F, CubeDeformation.NONE)
                .texOffs( 65, 125).addBox(-1.71F,  1.17F, -2.40F,  3.42F, 0.92F, 1.75F, CubeDeformation.NONE)
                .texOffs(196, 33).addBox(-2.70F, -1.28F, -1.20F,  5.40F, 2.35F, 1.75F, CubeDeformation.NONE)
                .texOffs(236, 106).addBox(-2.50F, -1.65F, -1.20F,  5.00F, 0.98F, 1.75F, CubeDeformation.NONE)
                .texOffs(  0, 113).addBox(-2.50F,  0.47F, -1.20F,  5.00F, 0.98F, 1.75F, CubeDeformation.NONE)
                .texOffs(174, 113).addBox(-2.24F, -2.07F, -1.20F,  4.47F, 0.98F, 1.75F, CubeDeformation.NONE)
                .texOffs(189, 113).addBox(-2.24F,  0.90F, -1.20F,  4.47F, 0.98F, 1.75F, CubeDeformation.NONE)
                .texOffs( 78, 125).addBox(-1.82F, -2.52F, -1.20F,  3.63F, 1.00F, 1.75F, CubeDeformation.NONE)
                .texOffs( 91, 125).addBox(-1.82F,  1.32F, -1.20F,  3.63F, 1.00F, 1.75F, CubeDeformation.NONE)
                .texOffs(213, 33).addBox(-2.84F, -1.38F,  0.00F,  5.68F, 2.60F, 1.75F, CubeDeformation.NONE)
                .texOffs( 16, 113).addBox(-2.63F, -1.79F,  0.00F,  5.25F, 1.05F, 1.75F, CubeDeformation.NONE)
                .texOffs( 32, 113).addBox(-2.63F,  0.59F,  0.00F,  5.25F, 1.05F, 1.75F, CubeDeformation.NONE)
                .texOffs(204, 113).addBox(-2.35F, -2.26F,  0.00F,  4.70F, 1.05F, 1.75F, CubeDeformation.NONE)
                .texOffs(219, 113).addBox(-2.35F,  1.06F,  0.00F,  4.70F, 1.05F, 1.75F, CubeDeformation.NONE)
                .texOffs(140, 119).addBox(-1.91F, -2.75F,  0.00F,  3.82F, 1.07F, 1.75F, CubeDeformation.NONE)
                .texOffs(154, 119).addBox(-1.91F,  1.52F,  0.00F,  3.82F, 1.07F, 1.75F, CubeDeformation.NONE)
                .texOffs(178, 33).addBox(-3.07F, -1.55F,  1.20F,  6.15F, 3.01F, 1.75F, CubeDeformation.NONE)
                .texOffs(168, 106).addBox(-2.84F, -2.03F,  1.20F,  5.68F, 1.16F, 1.75F, CubeDeformation.NONE)
                .texOffs(185, 106).addBox(-2.84F,  0.78F,  1.20F,  5.68F, 1.16F, 1.75F, CubeDeformation.NONE)
                .texOffs( 48, 113).addBox(-2.55F, -2.57F,  1.20F,  5.09F, 1.16F, 1.75F, CubeDeformation.NONE)
                .texOffs( 64, 113).addBox(-2.55F,  1.33F,  1.20F,  5.09F, 1.16F, 1.75F, CubeDeformation.NONE)
                .texOffs(168, 119).addBox(-2.07F, -3.14F,  1.20F,  4.13F, 1.19F, 1.75F, CubeDeformation.NONE)
                .texOffs(182, 119).addBox(-2.07F,  1.87F,  1.20F,  4.13F, 1.19F, 1.75F, CubeDeformation.NONE)
                .texOffs(159, 33).addBox(-3.15F, -1.61F,  2.40F,  6.30F, 3.16F, 1.75F, CubeDeformation.NONE)
                .texOffs( 60, 106).addBox(-2.92F, -2.11F,  2.40F,  5.83F, 1.20F, 1.75F, CubeDeformation.NONE)
                .texOffs( 78, 106).addBox(-2.92F,  0.85F,  2.40F,  5.83F, 1.20F, 1.75F, CubeDeformation.NONE)
                .texOffs( 80, 113).addBox(-2.61F, -2.68F,  2.40F,  5.22F, 1.20F, 1.75F, CubeDeformation.NONE)
                .texOffs( 96, 113).addBox(-2.61F,  1.42F,  2.40F,  5.22F, 1.20F, 1.75F, CubeDeformation.NONE)
                .texOffs(196, 119).addBox(-2.12F, -3.28F,  2.40F,  4.24F, 1.24F, 1.75F, CubeDeformation.NONE)
                .texOffs(210, 119).addBox(-2.12F,  1.99F,  2.40F,  4.24F, 1.24F, 1.75F, CubeDeformation.NONE)
                .texOffs(202, 23).addBox(-3.21F, -1.66F,  3.60F,  6.42F, 3.29F, 1.75F, CubeDeformation.NONE)
                .texOffs( 96, 106).addBox(-2.97F, -2.19F,  3.60F,  5.94F, 1.24F, 1.75F, CubeDeformation.NONE)
                .texOffs(114, 106).addBox(-2.97F,  0.91F,  3.60F,  5.94F, 1.24F, 1.75F, CubeDeformation.NONE)
                .texOffs(202, 106).addBox(-2.66F, -2.78F,  3.60F,  5.32F, 1.24F, 1.75F, CubeDeformation.NONE)
                .texOffs(219, 106).addBox(-2.66F,  1.50F,  3.60F,  5.32F, 1.24F, 1.75F, CubeDeformation.NONE)
                .texOffs(105, 78).addBox(-2.16F, -3.41F,  3.60F,  4.32F, 1.27F, 1.75F, CubeDeformation.NONE)
                .texOffs(120, 78).addBox(-2.16F,  2.10F,  3.60F,  4.32F, 1.27F, 1.75F, CubeDeformation.NONE)
                .texOffs(221, 23).addBox(-3.32F, -1.77F,  4.80F,  6.63F, 3.54F, 1.75F, CubeDeformation.NONE)
                .texOffs(126, 57).addBox(-3.07F, -2.33F,  4.80F,  6.14F, 1.31F, 1.75F, CubeDeformation.NONE)
                .texOffs(144, 57).addBox(-3.07F,  1.03F,  4.80F,  6.14F, 1.31F, 1.75F, CubeDeformation.NONE)
                .texOffs(230, 57).addBox(-2.75F, -2.97F,  4.80F,  5.50F, 1.31F, 1.75F, CubeDeformation.NONE)
                .texOffs(  0, 64).addBox(-2.75F,  1.66F,  4.80F,  5.50F, 1.31F, 1.75F, CubeDeformation.NONE)
                .texOffs(135, 78).addBox(-2.23F, -3.64F,  4.80F,  4.46F, 1.35F, 1.75F, CubeDeformation.NONE)
                .texOffs(150, 78).addBox(-2.23F,  2.30F,  4.80F,  4.46F, 1.35F, 1.75F, CubeDeformation.NONE)
                .texOffs(  0, 33).addBox(-3.40F, -1.85F,  6.00F,  6.80F, 3.74F, 1.35F, CubeDeformation.NONE)
                .texOffs(132, 106).addBox(-3.15F, -2.45F,  6.00F,  6.29F, 1.37F, 1.35F, CubeDeformation.NONE)
                .texOffs(150, 106).addBox(-3.15F,  1.12F,  6.00F,  6.29F, 1.37F, 1.35F, CubeDeformation.NONE)
                .texOffs(112, 113).addBox(-2.82F, -3.12F,  6.00F,  5.64F, 1.37F, 1.35F, CubeDeformation.NONE)
                .texOffs(128, 113).addBox(-2.82F,  1.79F,  6.00F,  5.64F, 1.37F, 1.35F, CubeDeformation.NONE)
                .texOffs(224, 119).addBox(-2.29F, -3.83F,  6.00F,  4.58F, 1.40F, 1.35F, CubeDeformation.NONE)
                .texOffs(238, 119).addBox(-2.29F,  2.46F,  6.00F,  4.58F, 1.40F, 1.35F, CubeDeformation.NONE)
                // yeux, un de chaque cote
                .texOffs( 40, 106).addBox(-2.85F, -0.80F, -3.42F,  0.60F, 1.60F, 1.44F, CubeDeformation.NONE)
                .texOffs( 72, 143).addBox(-2.78F, -1.15F, -3.08F,  0.50F, 0.50F, 0.76F, CubeDeformation.NONE)
                .texOffs( 77, 143).addBox(-2.78F,  0.63F, -3.08F,  0.50F, 0.50F, 0.76F, CubeDeformation.NONE)
                .texOffs(238, 137).addBox(-3.25F, -0.47F, -3.12F,  0.67F, 1.00F, 0.84F, CubeDeformation.NONE)
                .texOffs( 82, 143).addBox(-3.18F, -0.85F, -2.96F,  0.56F, 0.52F, 0.52F, CubeDeformation.NONE)
                .texOffs( 87, 143).addBox(-3.18F,  0.33F, -2.96F,  0.56F, 0.54F, 0.52F, CubeDeformation.NONE)
                .texOffs(112, 143).addBox(-3.45F, -0.57F, -3.18F,  0.53F, 0.50F, 0.46F, CubeDeformation.NONE)
                .texOffs( 47, 106).addBox( 2.25F, -0.80F, -3.42F,  0.60F, 1.60F, 1.44F, CubeDeformation.NONE)
                .texOffs( 92, 143).addBox( 2.28F, -1.15F, -3.08F,  0.50F, 0.50F, 0.76F, CubeDeformation.NONE)
                .texOffs( 97, 143).addBox( 2.28F,  0.63F, -3.08F,  0.50F, 0.50F, 0.76F, CubeDeformation.NONE)
                .texOffs(244, 137).addBox( 2.58F, -0.47F, -3.12F,  0.67F, 1.00F, 0.84F, CubeDeformation.NONE)
                .texOffs(102, 143).addBox( 2.62F, -0.85F, -2.96F,  0.56F, 0.52F, 0.52F, CubeDeformation.NONE)
                .texOffs(107, 143).addBox( 2.62F,  0.33F, -2.96F,  0.56F, 0.54F, 0.52F, CubeDeformation.NONE)
                .texOffs(116, 143).addBox( 2.92F, -0.57F, -3.18F,  0.53F, 0.50F, 0.46F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0.0F, 0.05F, -2.0F, 0.0F, 0.0F, 0.0F));
        // Machoire inferieure, sous le museau, qui s'affine vers l'avant.
        tete.addOrReplaceChild("machoire",
            CubeListBuilder.create()
                .texOffs(30,  42).addBox(-1.15F, -0.05F, -2.20F, 2.30F, 0.85F, 3.60F, CubeDeformation.NONE)
                .texOffs(100, 42).addBox(-0.72F,  0.05F, -5.00F, 1.44F, 0.65F, 3.60F, CubeDeformation.NONE)
                .texOffs(177, 99).addBox(-0.32F,  0.15F, -7.20F, 0.64F, 0.50F, 3.00F, CubeDeformation.NONE)
                .texOffs(12,  99).addBox(-0.85F, -0.18F, -1.60F, 1.70F, 0.50F, 2.80F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.85F, -5.0F, 0.0F, 0.0F, 0.0F));

        // --- ROSTRE : l'epee, plate, de plus en plus etroite vers l'avant (-Z).
        PartDefinition rostre = tete.addOrReplaceChild("rostre",
            CubeListBuilder.create()
                .texOffs( 43, 85).addBox(-1.54F, -0.42F, -10.65F,  3.08F, 0.85F, 2.90F, CubeDeformation.NONE)
                .texOffs(165, 78).addBox(-1.71F, -0.43F, -8.60F,  3.42F, 0.88F, 2.90F, CubeDeformation.NONE)
                .texOffs( 80, 71).addBox(-1.86F, -0.45F, -6.55F,  3.71F, 0.91F, 2.90F, CubeDeformation.NONE)
                .texOffs( 96, 71).addBox(-1.97F, -0.46F, -4.50F,  3.94F, 0.94F, 2.90F, CubeDeformation.NONE)
                .texOffs(112, 71).addBox(-2.05F, -0.48F, -2.45F,  4.10F, 0.97F, 2.90F, CubeDeformation.NONE)
                .texOffs(128, 71).addBox(-2.07F, -0.49F, -0.40F,  4.15F, 1.00F, 2.45F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0.0F, 0.32F, -6.0F, 0.0F, 0.0F, 0.0F));
        // --- POINTE : prolonge le rostre en s'affinant jusqu'au bout.
        rostre.addOrReplaceChild("pointe",
            CubeListBuilder.create()
                .texOffs(187, 99).addBox(-0.51F, -0.33F, -13.00F,  1.03F, 0.64F, 2.90F, CubeDeformation.NONE)
                .texOffs( 23, 99).addBox(-0.58F, -0.35F, -10.95F,  1.16F, 0.67F, 2.90F, CubeDeformation.NONE)
                .texOffs( 34, 99).addBox(-0.68F, -0.36F, -8.90F,  1.37F, 0.70F, 2.90F, CubeDeformation.NONE)
                .texOffs(104, 92).addBox(-0.83F, -0.38F, -6.85F,  1.65F, 0.73F, 2.90F, CubeDeformation.NONE)
                .texOffs(116, 92).addBox(-0.99F, -0.39F, -4.80F,  1.98F, 0.76F, 2.90F, CubeDeformation.NONE)
                .texOffs(239, 85).addBox(-1.17F, -0.41F, -2.75F,  2.34F, 0.79F, 2.90F, CubeDeformation.NONE)
                .texOffs( 57, 85).addBox(-1.36F, -0.42F, -0.70F,  2.71F, 0.82F, 2.90F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0.0F, 0.02F, -12.0F, 0.0F, 0.0F, 0.0F));

        // --- AILERON DORSAL : bandes empilees, de plus en plus hautes, fines et courtes,
        //   decalees vers l'arriere.
        corps.addOrReplaceChild("dorsale",
            CubeListBuilder.create()
                .texOffs(130,  0).addBox(-0.52F, -0.39F,  0.14F,  1.03F, 1.94F, 6.99F, CubeDeformation.NONE)
                .texOffs(149,  0).addBox(-0.50F, -1.07F,  0.43F,  1.00F, 1.94F, 6.77F, CubeDeformation.NONE)
                .texOffs(167,  0).addBox(-0.49F, -1.76F,  0.81F,  0.97F, 1.94F, 6.55F, CubeDeformation.NONE)
                .texOffs(185,  0).addBox(-0.47F, -2.44F,  1.25F,  0.94F, 1.94F, 6.31F, CubeDeformation.NONE)
                .texOffs( 82, 12).addBox(-0.45F, -3.13F,  1.74F,  0.91F, 1.94F, 6.06F, CubeDeformation.NONE)
                .texOffs( 98, 12).addBox(-0.44F, -3.81F,  2.26F,  0.88F, 1.94F, 5.80F, CubeDeformation.NONE)
                .texOffs(114, 12).addBox(-0.42F, -4.50F,  2.82F,  0.85F, 1.94F, 5.53F, CubeDeformation.NONE)
                .texOffs(129, 12).addBox(-0.41F, -5.19F,  3.41F,  0.81F, 1.94F, 5.24F, CubeDeformation.NONE)
                .texOffs( 70, 23).addBox(-0.39F, -5.87F,  4.03F,  0.78F, 1.94F, 4.93F, CubeDeformation.NONE)
                .texOffs( 98, 23).addBox(-0.38F, -6.56F,  4.67F,  0.75F, 1.94F, 4.59F, CubeDeformation.NONE)
                .texOffs(111, 23).addBox(-0.36F, -7.24F,  5.34F,  0.72F, 1.94F, 4.22F, CubeDeformation.NONE)
                .texOffs(138, 33).addBox(-0.34F, -7.93F,  6.03F,  0.69F, 1.94F, 3.79F, CubeDeformation.NONE)
                .texOffs(149, 33).addBox(-0.33F, -8.61F,  6.74F,  0.66F, 1.94F, 3.28F, CubeDeformation.NONE)
                .texOffs(126, 42).addBox(-0.31F, -9.30F,  7.48F,  0.62F, 1.94F, 2.56F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0.0F, -3.35F, 0.6F, 0.0F, 0.0F, 0.0F));
        // ----- NAGEOIRES PECTORALES G/D : bandes de plus en plus courtes vers l'exterieur,
        //   inclinees sur le flanc.
        corps.addOrReplaceChild("pecto_g",
            CubeListBuilder.create()
                .texOffs(  0,  0).addBox(-2.05F,  0.0F, -0.3F, 2.05F, 0.85F, 7.90F, CubeDeformation.NONE)
                .texOffs( 22,  0).addBox(-3.30F,  0.08F, 0.0F, 2.05F, 0.82F, 7.60F, CubeDeformation.NONE)
                .texOffs( 88,  0).addBox(-4.55F,  0.15F, 0.38F, 2.05F, 0.80F, 7.29F, CubeDeformation.NONE)
                .texOffs(202,  0).addBox(-5.80F,  0.23F, 0.78F, 2.05F, 0.77F, 6.97F, CubeDeformation.NONE)
                .texOffs( 42, 12).addBox(-7.05F,  0.31F, 1.20F, 2.05F, 0.74F, 6.62F, CubeDeformation.NONE)
                .texOffs(207, 12).addBox(-8.30F,  0.39F, 1.64F, 2.05F, 0.71F, 6.26F, CubeDeformation.NONE)
                .texOffs(  0, 23).addBox(-9.55F,  0.46F, 2.09F, 2.05F, 0.69F, 5.86F, CubeDeformation.NONE)
                .texOffs( 36, 23).addBox(-10.80F, 0.54F, 2.55F, 2.05F, 0.66F, 5.43F, CubeDeformation.NONE)
                .texOffs(106, 33).addBox(-12.05F, 0.62F, 3.03F, 2.05F, 0.63F, 4.94F, CubeDeformation.NONE)
                .texOffs(  0, 42).addBox(-13.30F, 0.70F, 3.51F, 2.05F, 0.61F, 4.37F, CubeDeformation.NONE)
                .texOffs( 44, 42).addBox(-14.55F, 0.77F, 4.00F, 2.05F, 0.58F, 3.65F, CubeDeformation.NONE)
                .texOffs(176,125).addBox(-15.80F, 0.85F, 4.50F, 2.05F, 0.55F, 2.10F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(-3.15F, 2.55F, 2.2F, 0.50F, 0.22F, 0.90F));
        // Droite : miroir X de pecto_g.
        corps.addOrReplaceChild("pecto_d",
            CubeListBuilder.create()
                .texOffs( 44,  0).addBox( 0.0F,  0.0F, -0.3F, 2.05F, 0.85F, 7.90F, CubeDeformation.NONE)
                .texOffs( 66,  0).addBox( 1.25F,  0.08F, 0.0F, 2.05F, 0.82F, 7.60F, CubeDeformation.NONE)
                .texOffs(109,  0).addBox( 2.50F,  0.15F, 0.38F, 2.05F, 0.80F, 7.29F, CubeDeformation.NONE)
                .texOffs(223,  0).addBox( 3.75F,  0.23F, 0.78F, 2.05F, 0.77F, 6.97F, CubeDeformation.NONE)
                .texOffs( 62, 12).addBox( 5.00F,  0.31F, 1.20F, 2.05F, 0.74F, 6.62F, CubeDeformation.NONE)
                .texOffs(226, 12).addBox( 6.25F,  0.39F, 1.64F, 2.05F, 0.71F, 6.26F, CubeDeformation.NONE)
                .texOffs( 18, 23).addBox( 7.50F,  0.46F, 2.09F, 2.05F, 0.69F, 5.86F, CubeDeformation.NONE)
                .texOffs( 53, 23).addBox( 8.75F,  0.54F, 2.55F, 2.05F, 0.66F, 5.43F, CubeDeformation.NONE)
                .texOffs(122, 33).addBox(10.00F,  0.62F, 3.03F, 2.05F, 0.63F, 4.94F, CubeDeformation.NONE)
                .texOffs( 15, 42).addBox(11.25F,  0.70F, 3.51F, 2.05F, 0.61F, 4.37F, CubeDeformation.NONE)
                .texOffs( 58, 42).addBox(12.50F,  0.77F, 4.00F, 2.05F, 0.58F, 3.65F, CubeDeformation.NONE)
                .texOffs(187,125).addBox(13.75F,  0.85F, 4.50F, 2.05F, 0.55F, 2.10F, CubeDeformation.NONE),
            PartPose.offsetAndRotation( 3.15F, 2.55F, 2.2F, 0.50F, -0.22F, -0.90F));

        // --- ARRIERE : prolongement du corps qui s'amincit vers le pedoncule.
        PartDefinition arriere = corps.addOrReplaceChild("arriere",
            CubeListBuilder.create()
                .texOffs( 37, 33).addBox(-2.70F, -1.52F, -1.6F, 5.39F, 3.1F, 2.35F, CubeDeformation.NONE)
                .texOffs( 17, 64).addBox(-2.49F, -2.02F, -1.6F, 4.99F, 1.19F, 2.35F, CubeDeformation.NONE)
                .texOffs( 34, 64).addBox(-2.49F,  0.88F, -1.6F, 4.99F, 1.19F, 2.35F, CubeDeformation.NONE)
                .texOffs(144, 71).addBox(-2.23F, -2.57F, -1.6F, 4.47F, 1.19F, 2.35F, CubeDeformation.NONE)
                .texOffs(160, 71).addBox(-2.23F,  1.44F, -1.6F, 4.47F, 1.19F, 2.35F, CubeDeformation.NONE)
                .texOffs( 71, 85).addBox(-1.81F, -3.16F, -1.6F, 3.63F, 1.22F, 2.35F, CubeDeformation.NONE)
                .texOffs( 85, 85).addBox(-1.81F,  2.00F, -1.6F, 3.63F, 1.22F, 2.35F, CubeDeformation.NONE)
                .texOffs( 72, 33).addBox(-2.47F, -1.41F,  0.2F, 4.94F, 2.87F, 2.35F, CubeDeformation.NONE)
                .texOffs(176, 71).addBox(-2.28F, -1.87F,  0.2F, 4.57F, 1.12F, 2.35F, CubeDeformation.NONE)
                .texOffs(192, 71).addBox(-2.28F,  0.79F,  0.2F, 4.57F, 1.12F, 2.35F, CubeDeformation.NONE)
                .texOffs(180, 78).addBox(-2.05F, -2.39F,  0.2F, 4.09F, 1.12F, 2.35F, CubeDeformation.NONE)
                .texOffs(195, 78).addBox(-2.05F,  1.31F,  0.2F, 4.09F, 1.12F, 2.35F, CubeDeformation.NONE)
                .texOffs( 99, 85).addBox(-1.66F, -2.93F,  0.2F, 3.32F, 1.15F, 2.35F, CubeDeformation.NONE)
                .texOffs(113, 85).addBox(-1.66F,  1.82F,  0.2F, 3.32F, 1.15F, 2.35F, CubeDeformation.NONE)
                .texOffs( 89, 33).addBox(-2.39F, -1.38F,  2.0F, 4.77F, 2.79F, 2.35F, CubeDeformation.NONE)
                .texOffs(208, 71).addBox(-2.21F, -1.82F,  2.0F, 4.41F, 1.10F, 2.35F, CubeDeformation.NONE)
                .texOffs(224, 71).addBox(-2.21F,  0.76F,  2.0F, 4.41F, 1.10F, 2.35F, CubeDeformation.NONE)
                .texOffs(210, 78).addBox(-1.98F, -2.32F,  2.0F, 3.95F, 1.10F, 2.35F, CubeDeformation.NONE)
                .texOffs(225, 78).addBox(-1.98F,  1.26F,  2.0F, 3.95F, 1.10F, 2.35F, CubeDeformation.NONE)
                .texOffs(127, 85).addBox(-1.60F, -2.85F,  2.0F, 3.21F, 1.13F, 2.35F, CubeDeformation.NONE)
                .texOffs(141, 85).addBox(-1.60F,  1.76F,  2.0F, 3.21F, 1.13F, 2.35F, CubeDeformation.NONE)
                .texOffs(230, 33).addBox(-2.10F, -1.25F,  3.8F, 4.21F, 2.50F, 2.35F, CubeDeformation.NONE)
                .texOffs(240, 78).addBox(-1.95F, -1.65F,  3.8F, 3.89F, 1.02F, 2.35F, CubeDeformation.NONE)
                .texOffs(  0, 85).addBox(-1.95F,  0.64F,  3.8F, 3.89F, 1.02F, 2.35F, CubeDeformation.NONE)
                .texOffs(155, 85).addBox(-1.74F, -2.10F,  3.8F, 3.49F, 1.02F, 2.35F, CubeDeformation.NONE)
                .texOffs(169, 85).addBox(-1.74F,  1.09F,  3.8F, 3.49F, 1.02F, 2.35F, CubeDeformation.NONE)
                .texOffs(  0, 92).addBox(-1.42F, -2.57F,  3.8F, 2.83F, 1.05F, 2.35F, CubeDeformation.NONE)
                .texOffs( 13, 92).addBox(-1.42F,  1.54F,  3.8F, 2.83F, 1.05F, 2.35F, CubeDeformation.NONE)
                .texOffs( 72, 42).addBox(-1.82F, -1.12F,  5.6F, 3.64F, 2.22F, 2.35F, CubeDeformation.NONE)
                .texOffs(183, 85).addBox(-1.68F, -1.47F,  5.6F, 3.37F, 0.94F, 2.35F, CubeDeformation.NONE)
                .texOffs(197, 85).addBox(-1.68F,  0.52F,  5.6F, 3.37F, 0.94F, 2.35F, CubeDeformation.NONE)
                .texOffs( 26, 92).addBox(-1.51F, -1.87F,  5.6F, 3.01F, 0.94F, 2.35F, CubeDeformation.NONE)
                .texOffs( 39, 92).addBox(-1.51F,  0.92F,  5.6F, 3.01F, 0.94F, 2.35F, CubeDeformation.NONE)
                .texOffs(128, 92).addBox(-1.22F, -2.29F,  5.6F, 2.45F, 0.96F, 2.35F, CubeDeformation.NONE)
                .texOffs(140, 92).addBox(-1.22F,  1.32F,  5.6F, 2.45F, 0.96F, 2.35F, CubeDeformation.NONE)
                .texOffs( 86, 42).addBox(-1.74F, -1.08F,  7.4F, 3.47F, 2.14F, 2.35F, CubeDeformation.NONE)
                .texOffs(211, 85).addBox(-1.61F, -1.42F,  7.4F, 3.21F, 0.92F, 2.35F, CubeDeformation.NONE)
                .texOffs(225, 85).addBox(-1.61F,  0.48F,  7.4F, 3.21F, 0.92F, 2.35F, CubeDeformation.NONE)
                .texOffs( 52, 92).addBox(-1.44F, -1.80F,  7.4F, 2.88F, 0.92F, 2.35F, CubeDeformation.NONE)
                .texOffs( 65, 92).addBox(-1.44F,  0.87F,  7.4F, 2.88F, 0.92F, 2.35F, CubeDeformation.NONE)
                .texOffs(152, 92).addBox(-1.17F, -2.21F,  7.4F, 2.34F, 0.94F, 2.35F, CubeDeformation.NONE)
                .texOffs(164, 92).addBox(-1.17F,  1.25F,  7.4F, 2.34F, 0.94F, 2.35F, CubeDeformation.NONE)
                .texOffs(113, 42).addBox(-1.55F, -0.98F,  9.2F, 3.09F, 1.93F, 2.35F, CubeDeformation.NONE)
                .texOffs( 78, 92).addBox(-1.43F, -1.29F,  9.2F, 2.86F, 0.86F, 2.35F, CubeDeformation.NONE)
                .texOffs( 91, 92).addBox(-1.43F,  0.40F,  9.2F, 2.86F, 0.86F, 2.35F, CubeDeformation.NONE)
                .texOffs(176, 92).addBox(-1.28F, -1.64F,  9.2F, 2.56F, 0.86F, 2.35F, CubeDeformation.NONE)
                .texOffs(188, 92).addBox(-1.28F,  0.74F,  9.2F, 2.56F, 0.86F, 2.35F, CubeDeformation.NONE)
                .texOffs( 45, 99).addBox(-1.04F, -2.00F,  9.2F, 2.08F, 0.88F, 2.35F, CubeDeformation.NONE)
                .texOffs( 56, 99).addBox(-1.04F,  1.09F,  9.2F, 2.08F, 0.88F, 2.35F, CubeDeformation.NONE)
                .texOffs(200, 92).addBox(-1.28F, -0.84F, 11.0F, 2.55F, 1.64F, 2.35F, CubeDeformation.NONE)
                .texOffs(212, 92).addBox(-1.18F, -1.11F, 11.0F, 2.36F, 0.78F, 2.35F, CubeDeformation.NONE)
                .texOffs(224, 92).addBox(-1.18F,  0.28F, 11.0F, 2.36F, 0.78F, 2.35F, CubeDeformation.NONE)
                .texOffs( 67, 99).addBox(-1.06F, -1.40F, 11.0F, 2.12F, 0.78F, 2.35F, CubeDeformation.NONE)
                .texOffs( 78, 99).addBox(-1.06F,  0.57F, 11.0F, 2.12F, 0.78F, 2.35F, CubeDeformation.NONE)
                .texOffs( 89, 99).addBox(-0.86F, -1.71F, 11.0F, 1.72F, 0.79F, 2.35F, CubeDeformation.NONE)
                .texOffs(100, 99).addBox(-0.86F,  0.87F, 11.0F, 1.72F, 0.79F, 2.35F, CubeDeformation.NONE)
                .texOffs(236, 92).addBox(-1.15F, -0.78F, 12.8F, 2.30F, 1.50F, 2.35F, CubeDeformation.NONE)
                .texOffs(111, 99).addBox(-1.06F, -1.02F, 12.8F, 2.13F, 0.74F, 2.35F, CubeDeformation.NONE)
                .texOffs(122, 99).addBox(-1.06F,  0.22F, 12.8F, 2.13F, 0.74F, 2.35F, CubeDeformation.NONE)
                .texOffs(133, 99).addBox(-0.95F, -1.29F, 12.8F, 1.91F, 0.74F, 2.35F, CubeDeformation.NONE)
                .texOffs(144, 99).addBox(-0.95F,  0.49F, 12.8F, 1.91F, 0.74F, 2.35F, CubeDeformation.NONE)
                .texOffs(197, 99).addBox(-0.77F, -1.58F, 12.8F, 1.55F, 0.76F, 2.35F, CubeDeformation.NONE)
                .texOffs(207, 99).addBox(-0.77F,  0.76F, 12.8F, 1.55F, 0.76F, 2.35F, CubeDeformation.NONE)
                .texOffs(217, 99).addBox(-1.10F, -0.75F, 14.6F, 2.21F, 1.44F, 1.75F, CubeDeformation.NONE)
                .texOffs( 55,131).addBox(-1.02F, -0.98F, 14.6F, 2.04F, 0.72F, 1.75F, CubeDeformation.NONE)
                .texOffs( 65,131).addBox(-1.02F,  0.19F, 14.6F, 2.04F, 0.72F, 1.75F, CubeDeformation.NONE)
                .texOffs( 75,131).addBox(-0.91F, -1.24F, 14.6F, 1.83F, 0.72F, 1.75F, CubeDeformation.NONE)
                .texOffs( 85,131).addBox(-0.91F,  0.45F, 14.6F, 1.83F, 0.72F, 1.75F, CubeDeformation.NONE)
                .texOffs( 20,137).addBox(-0.74F, -1.51F, 14.6F, 1.48F, 0.74F, 1.75F, CubeDeformation.NONE)
                .texOffs( 29,137).addBox(-0.74F,  0.71F, 14.6F, 1.48F, 0.74F, 1.75F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0.0F, 0.06F, 16.0F, 0.0F, 0.0F, 0.0F));
        // --- PEDONCULE : base fine de la queue, avec de petites cretes haut/bas
        //   et deux carenes laterales.
        PartDefinition pedoncule = arriere.addOrReplaceChild("pedoncule",
            CubeListBuilder.create()
                .texOffs(  0, 99).addBox(-1.17F, -0.75F, -1.80F, 2.34F, 1.52F, 2.25F, CubeDeformation.NONE)
                .texOffs(198,125).addBox(-1.08F, -0.99F, -1.80F, 2.16F, 0.75F, 2.25F, CubeDeformation.NONE)
                .texOffs(209,125).addBox(-1.08F,  0.27F, -1.80F, 2.16F, 0.75F, 2.25F, CubeDeformation.NONE)
                .texOffs(220,125).addBox(-0.97F, -1.27F, -1.80F, 1.94F, 0.75F, 2.25F, CubeDeformation.NONE)
                .texOffs(231,125).addBox(-0.97F,  0.54F, -1.80F, 1.94F, 0.75F, 2.25F, CubeDeformation.NONE)
                .texOffs(227, 99).addBox(-0.79F, -1.56F, -1.80F, 1.57F, 0.76F, 2.25F, CubeDeformation.NONE)
                .texOffs(237, 99).addBox(-0.79F,  0.82F, -1.80F, 1.57F, 0.76F, 2.25F, CubeDeformation.NONE)
                .texOffs(155, 99).addBox(-1.13F, -0.73F, -0.1F, 2.25F, 1.47F, 2.25F, CubeDeformation.NONE)
                .texOffs(242,125).addBox(-1.04F, -0.96F, -0.1F, 2.08F, 0.73F, 2.25F, CubeDeformation.NONE)
                .texOffs(  0,131).addBox(-1.04F,  0.25F, -0.1F, 2.08F, 0.73F, 2.25F, CubeDeformation.NONE)
                .texOffs( 11,131).addBox(-0.93F, -1.22F, -0.1F, 1.87F, 0.73F, 2.25F, CubeDeformation.NONE)
                .texOffs( 22,131).addBox(-0.93F,  0.51F, -0.1F, 1.87F, 0.73F, 2.25F, CubeDeformation.NONE)
                .texOffs( 95,131).addBox(-0.76F, -1.50F, -0.1F, 1.52F, 0.75F, 2.25F, CubeDeformation.NONE)
                .texOffs(105,131).addBox(-0.76F,  0.78F, -0.1F, 1.52F, 0.75F, 2.25F, CubeDeformation.NONE)
                .texOffs(166, 99).addBox(-1.01F, -0.65F,  1.6F,   2.02F, 1.31F, 2.25F, CubeDeformation.NONE)
                .texOffs( 33,131).addBox(-0.93F, -0.86F,  1.6F,   1.87F, 0.69F, 2.25F, CubeDeformation.NONE)
                .texOffs( 44,131).addBox(-0.93F,  0.18F,  1.6F,   1.87F, 0.69F, 2.25F, CubeDeformation.NONE)
                .texOffs(115,131).addBox(-0.84F, -1.10F,  1.6F,   1.67F, 0.69F, 2.25F, CubeDeformation.NONE)
                .texOffs(125,131).addBox(-0.84F,  0.41F,  1.6F,   1.67F, 0.69F, 2.25F, CubeDeformation.NONE)
                .texOffs(135,131).addBox(-0.68F, -1.35F,  1.6F,   1.36F, 0.70F, 2.25F, CubeDeformation.NONE)
                .texOffs(145,131).addBox(-0.68F,  0.65F,  1.6F,   1.36F, 0.70F, 2.25F, CubeDeformation.NONE)
                .texOffs(  0,106).addBox(-0.87F, -0.57F,   3.3F, 1.75F, 1.12F, 2.25F, CubeDeformation.NONE)
                .texOffs(155,131).addBox(-0.81F, -0.75F,   3.3F, 1.62F, 0.63F, 2.25F, CubeDeformation.NONE)
                .texOffs(165,131).addBox(-0.81F,  0.10F,   3.3F, 1.62F, 0.63F, 2.25F, CubeDeformation.NONE)
                .texOffs(175,131).addBox(-0.72F, -0.95F,   3.3F, 1.45F, 0.63F, 2.25F, CubeDeformation.NONE)
                .texOffs(185,131).addBox(-0.72F,  0.30F,   3.3F, 1.45F, 0.63F, 2.25F, CubeDeformation.NONE)
                .texOffs( 38,137).addBox(-0.59F, -1.16F,   3.3F, 1.17F, 0.65F, 2.25F, CubeDeformation.NONE)
                .texOffs( 47,137).addBox(-0.59F,  0.50F,   3.3F, 1.17F, 0.65F, 2.25F, CubeDeformation.NONE)
                .texOffs( 10,106).addBox(-0.82F, -0.53F,  5.0F,   1.64F, 1.05F, 2.25F, CubeDeformation.NONE)
                .texOffs(195,131).addBox(-0.76F, -0.70F,  5.0F,   1.52F, 0.61F, 2.25F, CubeDeformation.NONE)
                .texOffs(205,131).addBox(-0.76F,  0.07F,  5.0F,   1.52F, 0.61F, 2.25F, CubeDeformation.NONE)
                .texOffs(215,131).addBox(-0.68F, -0.89F,  5.0F,   1.36F, 0.61F, 2.25F, CubeDeformation.NONE)
                .texOffs(225,131).addBox(-0.68F,  0.26F,  5.0F,   1.36F, 0.61F, 2.25F, CubeDeformation.NONE)
                .texOffs( 56,137).addBox(-0.55F, -1.09F,  5.0F,   1.10F, 0.62F, 2.25F, CubeDeformation.NONE)
                .texOffs( 65,137).addBox(-0.55F,  0.45F,  5.0F,   1.10F, 0.62F, 2.25F, CubeDeformation.NONE)
                .texOffs( 20,106).addBox(-0.77F, -0.50F,  6.70F, 1.54F, 0.98F, 2.25F, CubeDeformation.NONE)
                .texOffs(235,131).addBox(-0.71F, -0.66F,  6.70F, 1.42F, 0.59F, 2.25F, CubeDeformation.NONE)
                .texOffs(245,131).addBox(-0.71F,  0.04F,  6.70F, 1.42F, 0.59F, 2.25F, CubeDeformation.NONE)
                .texOffs(  0,137).addBox(-0.64F, -0.84F,  6.70F, 1.27F, 0.59F, 2.25F, CubeDeformation.NONE)
                .texOffs( 10,137).addBox(-0.64F,  0.22F,  6.70F, 1.27F, 0.59F, 2.25F, CubeDeformation.NONE)
                .texOffs( 74,137).addBox(-0.52F, -1.02F,  6.70F, 1.03F, 0.60F, 2.25F, CubeDeformation.NONE)
                .texOffs( 83,137).addBox(-0.52F,  0.39F,  6.70F, 1.03F, 0.60F, 2.25F, CubeDeformation.NONE)
                .texOffs( 30,106).addBox(-0.67F, -0.44F,  8.4F, 1.33F, 0.84F, 2.25F, CubeDeformation.NONE)
                .texOffs( 92,137).addBox(-0.45F, -0.88F,  8.4F, 0.90F, 0.56F, 2.25F, CubeDeformation.NONE)
                .texOffs(101,137).addBox(-0.45F,  0.29F,  8.4F, 0.90F, 0.56F, 2.25F, CubeDeformation.NONE)
                .texOffs(110,137).addBox(-0.59F, -0.39F, 10.1F,  1.18F, 0.73F, 2.25F, CubeDeformation.NONE)
                .texOffs(119,137).addBox(-0.58F, -0.38F, 11.8F,  1.16F, 0.72F, 2.25F, CubeDeformation.NONE)
                .texOffs(231,137).addBox(-0.58F, -0.38F, 13.5F,  1.16F, 0.72F, 1.25F, CubeDeformation.NONE)
                .texOffs( 54,106).addBox(-0.28F, -3.06F, 3.2F, 0.56F, 2.30F, 1.25F, CubeDeformation.NONE)
                .texOffs(177,137).addBox(-0.26F,  0.85F, 3.35F, 0.52F, 1.55F, 1.05F, CubeDeformation.NONE)
                .texOffs(183,137).addBox(-0.28F, -2.29F, 4.25F, 0.56F, 1.63F, 1.25F, CubeDeformation.NONE)
                .texOffs(189,137).addBox(-0.26F,  0.75F, 4.4F, 0.52F, 1.11F, 1.05F, CubeDeformation.NONE)
                .texOffs(195,137).addBox(-0.28F, -1.56F, 5.3F, 0.56F, 0.95F, 1.25F, CubeDeformation.NONE)
                .texOffs(250,137).addBox(-0.26F,  0.69F, 5.45F, 0.52F, 0.67F, 1.05F, CubeDeformation.NONE)
                .texOffs(  0, 12).addBox(-2.55F, -0.32F,  2.4F, 2.2F, 0.6F, 7.2F, CubeDeformation.NONE)
                .texOffs( 21, 12).addBox( 0.35F, -0.32F,  2.4F, 2.2F, 0.6F, 7.2F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -0.04F, 14.0F, 0.0F, 0.0F, 0.0F));
        // --- CAUDALE : queue en croissant, un lobe vers le haut (Y-) et un vers le bas (Y+),
        //   chacun recourbe vers l'arriere.
        pedoncule.addOrReplaceChild("caudale",
            CubeListBuilder.create()
                .texOffs( 84, 23).addBox(-0.70F, -1.05F, -2.60F, 1.40F, 2.10F, 4.40F, CubeDeformation.NONE)
                .texOffs(201,137).addBox(-0.62F, -2.11F, -0.4F, 1.25F, 1.86F, 0.55F, CubeDeformation.NONE)
                .texOffs(207,137).addBox(-0.59F, -3.18F, -0.33F, 1.19F, 1.83F, 0.55F, CubeDeformation.NONE)
                .texOffs(213,137).addBox(-0.56F, -4.19F, -0.14F, 1.12F, 1.77F, 0.55F, CubeDeformation.NONE)
                .texOffs(219,137).addBox(-0.53F, -5.14F,  0.18F, 1.06F, 1.68F, 0.75F, CubeDeformation.NONE)
                .texOffs(225,137).addBox(-0.50F, -6.00F,  0.62F, 1.00F, 1.55F, 0.94F, CubeDeformation.NONE)
                .texOffs(128,137).addBox(-0.47F, -6.77F,  1.17F, 0.94F, 1.40F, 1.11F, CubeDeformation.NONE)
                .texOffs(135,137).addBox(-0.44F, -7.42F,  1.83F, 0.88F, 1.23F, 1.27F, CubeDeformation.NONE)
                .texOffs(142,137).addBox(-0.41F, -7.95F,  2.57F, 0.81F, 1.04F, 1.41F, CubeDeformation.NONE)
                .texOffs(149,137).addBox(-0.38F, -8.35F,  3.40F, 0.75F, 0.83F, 1.52F, CubeDeformation.NONE)
                .texOffs(156,137).addBox(-0.34F, -8.61F,  4.29F, 0.69F, 0.60F, 1.60F, CubeDeformation.NONE)
                .texOffs(163,137).addBox(-0.31F, -8.82F,  5.23F, 0.62F, 0.54F, 1.66F, CubeDeformation.NONE)
                .texOffs(170,137).addBox(-0.28F, -8.91F,  6.21F, 0.56F, 0.54F, 1.69F, CubeDeformation.NONE)
                .texOffs(  0,143).addBox(-0.62F,  0.25F, -0.4F, 1.25F, 1.42F, 0.55F, CubeDeformation.NONE)
                .texOffs(  6,143).addBox(-0.59F,  1.09F, -0.35F, 1.19F, 1.40F, 0.55F, CubeDeformation.NONE)
                .texOffs( 12,143).addBox(-0.56F,  1.91F, -0.19F, 1.12F, 1.35F, 0.55F, CubeDeformation.NONE)
                .texOffs( 18,143).addBox(-0.53F,  2.70F,  0.07F, 1.06F, 1.28F, 0.61F, CubeDeformation.NONE)
                .texOffs( 24,143).addBox(-0.50F,  3.45F,  0.43F, 1.00F, 1.18F, 0.77F, CubeDeformation.NONE)
                .texOffs( 30,143).addBox(-0.47F,  4.15F,  0.88F, 0.94F, 1.07F, 0.91F, CubeDeformation.NONE)
                .texOffs( 36,143).addBox(-0.44F,  4.78F,  1.42F, 0.88F, 0.94F, 1.04F, CubeDeformation.NONE)
                .texOffs( 42,143).addBox(-0.41F,  5.33F,  2.03F, 0.81F, 0.79F, 1.15F, CubeDeformation.NONE)
                .texOffs( 48,143).addBox(-0.38F,  5.79F,  2.70F, 0.75F, 0.63F, 1.24F, CubeDeformation.NONE)
                .texOffs( 54,143).addBox(-0.34F,  6.12F,  3.43F, 0.69F, 0.54F, 1.31F, CubeDeformation.NONE)
                .texOffs( 60,143).addBox(-0.31F,  6.30F,  4.20F, 0.62F, 0.54F, 1.35F, CubeDeformation.NONE)
                .texOffs( 66,143).addBox(-0.28F,  6.37F,  4.99F, 0.56F, 0.54F, 1.38F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0.0F, 0.0F, 12.0F, 0.0F, 0.0F, 0.0F));

        // The two 256 values set the texture sheet size that every texOffs pixel offset is
        // measured against. A texture of another size would need the offsets recomputed, or the
        // faces would sample the wrong pixels. Offsets here reach 250 horizontally and 143
        // vertically, so a declared 128 by 128 sheet would leave offsets such as (250, 137)
        // outside it.
        return LayerDefinition.create(maille, 256, 256);
    }
}
