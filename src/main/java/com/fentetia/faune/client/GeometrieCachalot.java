/*
 * Builds a box mesh for a sperm-whale entity model and returns it as a layer definition with a 512
 * by 512 texture size, using one static factory. The factory attaches a single trunk part to the
 * mesh root and hangs every other part beneath it. One branch carries the head with its bevel,
 * jaw, mouth, teeth, eyes and blowhole; another carries the rear torso, three tail segments and
 * the fluke lobes; the pectoral fins hang off the trunk directly. Each pose offset is measured
 * from the parent's pivot, so turning a parent moves its whole subtree. Nothing is kept between
 * calls, and each call builds a fresh definition from the same constants.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Modèle du cachalot.
 *
 * Nez vers -Z, queue vers +Z. Corps trapu, tête massive à façade verticale,
 * mâchoire inférieure étroite, queue à 2 lobes (flukes) horizontaux.
 *
 * Structure :
 * <ul>
 *   <li>{@code body_main} → tronc moyen, porte la tête, l'arrière du tronc et les pectorales</li>
 *   <li>{@code head_melon} → la tête spermaceti avec mâchoire inférieure (lower_jaw)</li>
 *   <li>{@code torso_rear} → transition dos/queue</li>
 *   <li>{@code tail_1..3} → pédoncule caudal (3 segments dégressifs)</li>
 *   <li>{@code flukes} → lobes gauche/droite de la queue</li>
 *   <li>{@code left_pectoral_fin} / {@code right_pectoral_fin} → nageoires pectorales basses</li>
 * </ul>
 *
 * Texture 512×512.
 */
public final class GeometrieCachalot {

    /**
     * Private so the class cannot be instantiated; its only use is the static creer factory, which
     * needs no instance state.
     */
    private GeometrieCachalot() {}

    /**
     * Creates the mesh, attaches each part through addOrReplaceChild on its parent, and wraps the
     * mesh in a LayerDefinition at the end. The model faces negative z: head boxes reach z -45
     * from their pivot, while the tail chain runs toward positive z. Each addBox takes a minimum
     * corner and a size in model units. texOffs picks the top-left pixel of that box's unfolded
     * texture strip, which is 2*(depth+width) wide and depth+height tall. A parent PartDefinition
     * must exist before its children can be added, so the head comes before the jaw and the jaw
     * before the teeth rows.
     */
    public static LayerDefinition creer() {
        // Holds the whole part tree. Parts reach it only through its root, and this same object is
        // passed to LayerDefinition.create at the end, so boxes added to any other mesh would not
        // appear in the returned layer.
        MeshDefinition groupe = new MeshDefinition();
        // Only body_main is attached here, at y 9, so every other part inherits that offset.
        // Offsets add up along each chain: torso_rear sits at z 26 from body_main, tail_1 at 46,
        // tail_2 at 62, tail_3 at 74 and flukes at 83. Toward the front, head_melon is at z -12,
        // and its bevel is another -50, which puts the bevel at -62. The head's front slice starts
        // at head z -45, and the bevel is 5 deep (1.6+1.6+1.6+0.2), so the two meet exactly at
        // head z -45.
        PartDefinition root = groupe.getRoot();

        // ============================================================
        // body_main : tronc moyen — porte la tête, l'arrière et les flancs.
        // ============================================================
        PartDefinition body_main = root.addOrReplaceChild("body_main",
                CubeListBuilder.create()
                        // Tronc avant — flancs
                        .texOffs(78, 66).addBox(-14.85F, -6.09F, -14.0F, 29.7F, 12.24F, 8.0F, CubeDeformation.NONE)
                        // Dos
                        .texOffs(70, 106).addBox(-12.77F, -10.73F, -14.0F, 25.54F, 4.93F, 8.0F, CubeDeformation.NONE)
                        // Ventre
                        .texOffs(139, 106).addBox(-12.77F, 5.86F, -14.0F, 25.54F, 4.98F, 8.0F, CubeDeformation.NONE)
                        // Lignes intermédiaires (lissage des transitions)
                        .texOffs(0, 134).addBox(-9.21F, -13.49F, -14.0F, 18.41F, 3.05F, 8.0F, CubeDeformation.NONE)
                        .texOffs(54, 134).addBox(-9.21F, 10.55F, -14.0F, 18.41F, 3.08F, 8.0F, CubeDeformation.NONE)
                        // Bandes extrêmes haut/bas
                        .texOffs(194, 159).addBox(-5.05F, -14.5F, -14.0F, 10.1F, 1.3F, 8.0F, CubeDeformation.NONE)
                        .texOffs(232, 159).addBox(-5.05F, 13.33F, -14.0F, 10.1F, 1.32F, 8.0F, CubeDeformation.NONE)

                        .texOffs(371, 40).addBox(-15.14F, -6.1F, -6.0F, 30.28F, 12.37F, 8.0F, CubeDeformation.NONE)
                        .texOffs(427, 88).addBox(-13.02F, -10.75F, -6.0F, 26.04F, 4.94F, 8.0F, CubeDeformation.NONE)
                        .texOffs(222, 88).addBox(-13.02F, 5.98F, -6.0F, 26.04F, 5.08F, 8.0F, CubeDeformation.NONE)
                        .texOffs(245, 120).addBox(-9.39F, -13.51F, -6.0F, 18.77F, 3.05F, 8.0F, CubeDeformation.NONE)
                        .texOffs(300, 120).addBox(-9.39F, 10.76F, -6.0F, 18.77F, 3.14F, 8.0F, CubeDeformation.NONE)
                        .texOffs(270, 159).addBox(-5.15F, -14.52F, -6.0F, 10.29F, 1.31F, 8.0F, CubeDeformation.NONE)
                        .texOffs(308, 159).addBox(-5.15F, 13.59F, -6.0F, 10.29F, 1.34F, 8.0F, CubeDeformation.NONE)

                        .texOffs(0, 66).addBox(-15.13F, -6.01F, 2.0F, 30.27F, 12.27F, 8.0F, CubeDeformation.NONE)
                        .texOffs(0, 106).addBox(-13.01F, -10.6F, 2.0F, 26.03F, 4.87F, 8.0F, CubeDeformation.NONE)
                        .texOffs(292, 88).addBox(-13.01F, 5.96F, 2.0F, 26.03F, 5.06F, 8.0F, CubeDeformation.NONE)
                        .texOffs(355, 120).addBox(-9.38F, -13.32F, 2.0F, 18.76F, 3.01F, 8.0F, CubeDeformation.NONE)
                        .texOffs(410, 120).addBox(-9.38F, 10.72F, 2.0F, 18.76F, 3.13F, 8.0F, CubeDeformation.NONE)
                        .texOffs(346, 159).addBox(-5.15F, -14.32F, 2.0F, 10.29F, 1.29F, 8.0F, CubeDeformation.NONE)
                        .texOffs(384, 159).addBox(-5.15F, 13.55F, 2.0F, 10.29F, 1.34F, 8.0F, CubeDeformation.NONE)

                        .texOffs(205, 66).addBox(-14.77F, -5.83F, 10.0F, 29.53F, 11.84F, 8.0F, CubeDeformation.NONE)
                        .texOffs(208, 106).addBox(-12.7F, -10.27F, 10.0F, 25.4F, 4.72F, 8.0F, CubeDeformation.NONE)
                        .texOffs(276, 106).addBox(-12.7F, 5.72F, 10.0F, 25.4F, 4.86F, 8.0F, CubeDeformation.NONE)
                        .texOffs(0, 147).addBox(-9.16F, -12.91F, 10.0F, 18.31F, 2.91F, 8.0F, CubeDeformation.NONE)
                        .texOffs(108, 134).addBox(-9.16F, 10.3F, 10.0F, 18.31F, 3.0F, 8.0F, CubeDeformation.NONE)
                        .texOffs(422, 159).addBox(-5.02F, -13.88F, 10.0F, 10.04F, 1.25F, 8.0F, CubeDeformation.NONE)
                        .texOffs(460, 159).addBox(-5.02F, 13.02F, 10.0F, 10.04F, 1.29F, 8.0F, CubeDeformation.NONE)

                        .texOffs(282, 66).addBox(-14.21F, -5.56F, 18.0F, 28.41F, 11.24F, 8.0F, CubeDeformation.NONE)
                        .texOffs(344, 106).addBox(-12.22F, -9.8F, 18.0F, 24.44F, 4.5F, 8.0F, CubeDeformation.NONE)
                        .texOffs(410, 106).addBox(-12.22F, 5.41F, 18.0F, 24.44F, 4.6F, 8.0F, CubeDeformation.NONE)
                        .texOffs(54, 147).addBox(-8.81F, -12.32F, 18.0F, 17.62F, 2.78F, 8.0F, CubeDeformation.NONE)
                        .texOffs(107, 147).addBox(-8.81F, 9.74F, 18.0F, 17.62F, 2.84F, 8.0F, CubeDeformation.NONE)
                        .texOffs(0, 170).addBox(-4.83F, -13.24F, 18.0F, 9.66F, 1.19F, 8.0F, CubeDeformation.NONE)
                        .texOffs(37, 170).addBox(-4.83F, 12.3F, 18.0F, 9.66F, 1.22F, 8.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 9.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // ============================================================
        // head_melon : la tête spermaceti — façade verticale caractéristique.
        // Mâchoire inférieure (lower_jaw) sous la tête, étroite.
        // 9 tranches Z, de l'avant (plus étroit) vers l'arrière (plus large).
        // ============================================================
        PartDefinition head_melon = body_main.addOrReplaceChild("head_melon",
                CubeListBuilder.create()
                        // Tranche avant
                        .texOffs(151, 0).addBox(-13.19F, -11.69F, -45.0F, 26.38F, 22.5F, 5.0F, CubeDeformation.NONE)
                        .texOffs(119, 181).addBox(-11.61F, -14.43F, -45.0F, 23.21F, 3.35F, 5.0F, CubeDeformation.NONE)
                        .texOffs(48, 210).addBox(-8.71F, -15.95F, -45.0F, 17.41F, 2.13F, 5.0F, CubeDeformation.NONE)
                        .texOffs(60, 181).addBox(-11.87F, 10.2F, -45.0F, 23.74F, 3.04F, 5.0F, CubeDeformation.NONE)
                        .texOffs(251, 227).addBox(-9.23F, 12.64F, -45.0F, 18.47F, 1.82F, 5.0F, CubeDeformation.NONE)

                        .texOffs(84, 0).addBox(-13.86F, -12.21F, -40.0F, 27.73F, 22.4F, 5.0F, CubeDeformation.NONE)
                        .texOffs(0, 181).addBox(-12.2F, -14.94F, -40.0F, 24.4F, 3.33F, 5.0F, CubeDeformation.NONE)
                        .texOffs(0, 210).addBox(-9.15F, -16.45F, -40.0F, 18.3F, 2.12F, 5.0F, CubeDeformation.NONE)
                        .texOffs(424, 170).addBox(-12.48F, 9.58F, -40.0F, 24.95F, 3.03F, 5.0F, CubeDeformation.NONE)
                        .texOffs(102, 227).addBox(-9.7F, 12.0F, -40.0F, 19.41F, 1.82F, 5.0F, CubeDeformation.NONE)

                        .texOffs(215, 0).addBox(-14.38F, -12.72F, -35.0F, 28.75F, 20.5F, 5.0F, CubeDeformation.NONE)
                        .texOffs(362, 170).addBox(-12.65F, -15.22F, -35.0F, 25.3F, 3.05F, 5.0F, CubeDeformation.NONE)
                        .texOffs(202, 227).addBox(-9.49F, -16.6F, -35.0F, 18.98F, 1.94F, 5.0F, CubeDeformation.NONE)
                        .texOffs(384, 201).addBox(-12.94F, 7.22F, -35.0F, 25.88F, 2.77F, 5.0F, CubeDeformation.NONE)
                        .texOffs(212, 219).addBox(-10.06F, 9.44F, -35.0F, 20.12F, 1.66F, 5.0F, CubeDeformation.NONE)

                        .texOffs(0, 40).addBox(-14.62F, -12.93F, -30.0F, 29.25F, 19.39F, 5.0F, CubeDeformation.NONE)
                        .texOffs(447, 201).addBox(-12.87F, -15.29F, -30.0F, 25.74F, 2.88F, 5.0F, CubeDeformation.NONE)
                        .texOffs(152, 227).addBox(-9.65F, -16.6F, -30.0F, 19.3F, 1.83F, 5.0F, CubeDeformation.NONE)
                        .texOffs(0, 201).addBox(-13.16F, 5.93F, -30.0F, 26.32F, 2.62F, 5.0F, CubeDeformation.NONE)
                        .texOffs(264, 219).addBox(-10.24F, 8.03F, -30.0F, 20.47F, 1.57F, 5.0F, CubeDeformation.NONE)

                        .texOffs(284, 0).addBox(-14.88F, -12.93F, -25.0F, 29.75F, 19.39F, 5.0F, CubeDeformation.NONE)
                        .texOffs(64, 201).addBox(-13.09F, -15.29F, -25.0F, 26.18F, 2.88F, 5.0F, CubeDeformation.NONE)
                        .texOffs(316, 219).addBox(-9.82F, -16.6F, -25.0F, 19.64F, 1.83F, 5.0F, CubeDeformation.NONE)
                        .texOffs(130, 191).addBox(-13.39F, 5.93F, -25.0F, 26.78F, 2.62F, 5.0F, CubeDeformation.NONE)
                        .texOffs(415, 210).addBox(-10.41F, 8.03F, -25.0F, 20.82F, 1.57F, 5.0F, CubeDeformation.NONE)

                        .texOffs(355, 0).addBox(-14.93F, -12.79F, -20.0F, 29.86F, 19.26F, 5.0F, CubeDeformation.NONE)
                        .texOffs(128, 201).addBox(-13.14F, -15.13F, -20.0F, 26.28F, 2.86F, 5.0F, CubeDeformation.NONE)
                        .texOffs(367, 219).addBox(-9.86F, -16.43F, -20.0F, 19.71F, 1.82F, 5.0F, CubeDeformation.NONE)
                        .texOffs(195, 191).addBox(-13.44F, 5.96F, -20.0F, 26.88F, 2.6F, 5.0F, CubeDeformation.NONE)
                        .texOffs(0, 219).addBox(-10.45F, 8.04F, -20.0F, 20.9F, 1.56F, 5.0F, CubeDeformation.NONE)

                        .texOffs(426, 0).addBox(-14.97F, -12.5F, -15.0F, 29.94F, 19.02F, 5.0F, CubeDeformation.NONE)
                        .texOffs(192, 201).addBox(-13.17F, -14.82F, -15.0F, 26.34F, 2.83F, 5.0F, CubeDeformation.NONE)
                        .texOffs(418, 219).addBox(-9.88F, -16.1F, -15.0F, 19.76F, 1.8F, 5.0F, CubeDeformation.NONE)
                        .texOffs(260, 191).addBox(-13.47F, 6.0F, -15.0F, 26.94F, 2.57F, 5.0F, CubeDeformation.NONE)
                        .texOffs(53, 219).addBox(-10.48F, 8.06F, -15.0F, 20.95F, 1.54F, 5.0F, CubeDeformation.NONE)

                        .texOffs(70, 40).addBox(-14.99F, -12.19F, -10.0F, 29.98F, 18.75F, 5.0F, CubeDeformation.NONE)
                        .texOffs(256, 201).addBox(-13.19F, -14.47F, -10.0F, 26.38F, 2.79F, 5.0F, CubeDeformation.NONE)
                        .texOffs(0, 227).addBox(-9.89F, -15.74F, -10.0F, 19.78F, 1.77F, 5.0F, CubeDeformation.NONE)
                        .texOffs(325, 191).addBox(-13.49F, 6.05F, -10.0F, 26.98F, 2.53F, 5.0F, CubeDeformation.NONE)
                        .texOffs(106, 219).addBox(-10.49F, 8.08F, -10.0F, 20.98F, 1.52F, 5.0F, CubeDeformation.NONE)

                        .texOffs(141, 40).addBox(-14.86F, -11.6F, -5.0F, 29.73F, 18.56F, 5.0F, CubeDeformation.NONE)
                        .texOffs(320, 201).addBox(-13.08F, -13.86F, -5.0F, 26.16F, 2.76F, 5.0F, CubeDeformation.NONE)
                        .texOffs(51, 227).addBox(-9.81F, -15.11F, -5.0F, 19.62F, 1.76F, 5.0F, CubeDeformation.NONE)
                        .texOffs(390, 191).addBox(-13.38F, 6.46F, -5.0F, 26.75F, 2.51F, 5.0F, CubeDeformation.NONE)
                        .texOffs(159, 219).addBox(-10.4F, 8.47F, -5.0F, 20.81F, 1.51F, 5.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, -12.0F, 0.0F, 0.0F, 0.0F));

        // Biseau de la façade avant de la tête (tranches minces)
        head_melon.addOrReplaceChild("melon_front_bevel",
                CubeListBuilder.create()
                        .texOffs(155, 66).addBox(-11.32F, -9.83F, 0.0F, 22.64F, 18.44F, 1.6F, CubeDeformation.NONE)
                        .texOffs(192, 243).addBox(-9.96F, -12.07F, 0.0F, 19.92F, 2.74F, 1.6F, CubeDeformation.NONE)
                        .texOffs(279, 249).addBox(-7.47F, -13.32F, 0.0F, 14.94F, 1.74F, 1.6F, CubeDeformation.NONE)
                        .texOffs(237, 243).addBox(-10.19F, 8.11F, 0.0F, 20.38F, 2.49F, 1.6F, CubeDeformation.NONE)
                        .texOffs(207, 249).addBox(-7.92F, 10.1F, 0.0F, 15.85F, 1.5F, 1.6F, CubeDeformation.NONE)
                        .texOffs(266, 40).addBox(-11.96F, -10.69F, 1.6F, 23.92F, 20.35F, 1.6F, CubeDeformation.NONE)
                        .texOffs(145, 243).addBox(-10.52F, -13.16F, 1.6F, 21.05F, 3.03F, 1.6F, CubeDeformation.NONE)
                        .texOffs(243, 249).addBox(-7.89F, -14.54F, 1.6F, 15.79F, 1.92F, 1.6F, CubeDeformation.NONE)
                        .texOffs(49, 243).addBox(-10.76F, 9.11F, 1.6F, 21.53F, 2.75F, 1.6F, CubeDeformation.NONE)
                        .texOffs(132, 249).addBox(-8.37F, 11.31F, 1.6F, 16.74F, 1.65F, 1.6F, CubeDeformation.NONE)
                        .texOffs(212, 40).addBox(-12.42F, -11.08F, 3.2F, 24.84F, 21.24F, 1.6F, CubeDeformation.NONE)
                        .texOffs(97, 243).addBox(-10.93F, -13.66F, 3.2F, 21.86F, 3.16F, 1.6F, CubeDeformation.NONE)
                        .texOffs(170, 249).addBox(-8.2F, -15.1F, 3.2F, 16.39F, 2.01F, 1.6F, CubeDeformation.NONE)
                        .texOffs(0, 243).addBox(-11.18F, 9.58F, 3.2F, 22.36F, 2.87F, 1.6F, CubeDeformation.NONE)
                        .texOffs(93, 249).addBox(-8.69F, 11.88F, 3.2F, 17.39F, 1.72F, 1.6F, CubeDeformation.NONE)
                        .texOffs(319, 40).addBox(-12.62F, -11.3F, 4.8F, 25.24F, 21.74F, 0.2F, CubeDeformation.NONE)
                        .texOffs(47, 249).addBox(-11.1F, -13.95F, 4.8F, 22.21F, 3.23F, 0.2F, CubeDeformation.NONE)
                        .texOffs(38, 254).addBox(-8.33F, -15.41F, 4.8F, 16.66F, 2.06F, 0.2F, CubeDeformation.NONE)
                        .texOffs(0, 249).addBox(-11.36F, 9.85F, 4.8F, 22.71F, 2.94F, 0.2F, CubeDeformation.NONE)
                        .texOffs(214, 254).addBox(-8.83F, 12.2F, 4.8F, 17.67F, 1.76F, 0.2F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, -50.0F, 0.0F, 0.0F, 0.0F));

        // ============================================================
        // lower_jaw : mâchoire inférieure — étroite, descend sous la tête.
        // ============================================================
        PartDefinition lower_jaw = head_melon.addOrReplaceChild("lower_jaw",
                CubeListBuilder.create()
                        .texOffs(339, 170).addBox(-2.42F, 0.0F, -41.0F, 4.85F, 3.6F, 6.0F, CubeDeformation.NONE)
                        .texOffs(296, 235).addBox(-1.7F, 3.6F, -40.5F, 3.39F, 0.8F, 5.5F, CubeDeformation.NONE)
                        .texOffs(451, 147).addBox(-2.84F, 0.0F, -35.0F, 5.67F, 4.6F, 6.0F, CubeDeformation.NONE)
                        .texOffs(276, 235).addBox(-1.99F, 4.6F, -34.5F, 3.97F, 0.8F, 5.5F, CubeDeformation.NONE)
                        .texOffs(425, 147).addBox(-3.06F, 0.0F, -29.0F, 6.12F, 4.6F, 6.0F, CubeDeformation.NONE)
                        .texOffs(213, 235).addBox(-2.14F, 4.6F, -28.5F, 4.29F, 0.8F, 5.5F, CubeDeformation.NONE)
                        .texOffs(371, 147).addBox(-3.29F, 0.0F, -23.0F, 6.57F, 4.6F, 6.0F, CubeDeformation.NONE)
                        .texOffs(169, 235).addBox(-2.3F, 4.6F, -22.5F, 4.6F, 0.8F, 5.5F, CubeDeformation.NONE)
                        .texOffs(398, 147).addBox(-3.48F, 0.0F, -17.0F, 6.95F, 4.6F, 6.0F, CubeDeformation.NONE)
                        .texOffs(191, 235).addBox(-2.43F, 4.6F, -16.5F, 4.87F, 0.8F, 5.5F, CubeDeformation.NONE)
                        .texOffs(343, 147).addBox(-3.62F, 0.0F, -11.0F, 7.25F, 4.6F, 6.0F, CubeDeformation.NONE)
                        .texOffs(123, 235).addBox(-2.54F, 4.6F, -10.5F, 5.07F, 0.8F, 5.5F, CubeDeformation.NONE)
                        .texOffs(314, 147).addBox(-3.77F, 0.0F, -5.0F, 7.55F, 4.6F, 6.0F, CubeDeformation.NONE)
                        .texOffs(146, 235).addBox(-2.64F, 4.6F, -4.5F, 5.28F, 0.8F, 5.5F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 9.6F, -3.0F, 0.0F, 0.0F, 0.0F));

        // ============================================================
        // Bouche intérieure
        // ============================================================
        lower_jaw.addOrReplaceChild("inner_mouth",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.7F, -0.2F, -38.0F, 3.4F, 0.4F, 38.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // ============================================================
        // teeth_row_left / right — 10 dents par rangée, rangées en miroir
        // ============================================================
        PartDefinition teeth_row_left = lower_jaw.addOrReplaceChild("teeth_row_left",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(2.2F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Each tooth is two boxes centred on its pivot: a 1.6-wide base from y -2.0 to 0.2 and a
        // 1.0-wide tip from -3.3 to -1.9. The tip overlaps the base by 0.1 and is inset 0.3 on
        // each side. The base sinks 0.2 below the jaw's top face at y 0, and the tooth rises 3.3
        // toward negative y, the same direction the blowhole and dorsal hump use for the top of
        // the body. This first tooth lands at x 2.2-0.49 = 1.71 in jaw space. From body_main it
        // sits at z -12-3-35.5 = -50.5.
        teeth_row_left.addOrReplaceChild("teeth_row_left_0",
                CubeListBuilder.create()
                        .texOffs(375, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(114, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.49F, 0.0F, -35.5F, 0.0F, 0.0F, 0.0F));
        // Tooth pivots step 3.25 along z from -35.5 to -6.25. Nine steps of 3.25 give 29.25, and
        // -35.5+29.25 = -6.25, so ten teeth fill each row. This second tooth sits at jaw z -32.25,
        // inside the jaw box spanning -35 to -29. That box has a half-width of 2.84, against the
        // tooth's combined x of 2.2-0.27 = 1.93.
        teeth_row_left.addOrReplaceChild("teeth_row_left_1",
                CubeListBuilder.create()
                        .texOffs(383, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(119, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.27F, 0.0F, -32.25F, 0.0F, 0.0F, 0.0F));
        // The per-tooth x offsets rise from -0.49 to 0.57 from front to back, so teeth move
        // outward as the jaw boxes widen, from half-width 2.42 at the front to 3.77 at the rear.
        // This tooth sits at combined x 2.2-0.15 = 2.05, exactly on the jaw-box boundary at z -29.
        teeth_row_left.addOrReplaceChild("teeth_row_left_2",
                CubeListBuilder.create()
                        .texOffs(391, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(124, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.15F, 0.0F, -29.0F, 0.0F, 0.0F, 0.0F));
        // Left-row bases take texture u values 375, 383, 391 and so on at v 249, stepping by 8. A
        // base strip is 2*(1.6+1.6) = 6.4 wide and 1.6+2.2 = 3.8 tall, so each strip ends before
        // the next starts. For this tooth the strip runs from u 399 to 405.4. Its pivot offset of
        // -0.03 gives combined x 2.17 at jaw z -25.75.
        teeth_row_left.addOrReplaceChild("teeth_row_left_3",
                CubeListBuilder.create()
                        .texOffs(399, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(129, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.03F, 0.0F, -25.75F, 0.0F, 0.0F, 0.0F));
        // Tips step by 5 from u 114 at v 254. A tip strip is 2*(1.0+1.0) = 4 wide and 1.0+1.4 =
        // 2.4 tall, so this tip covers u 134 to 138. This is the first left tooth with a positive
        // offset, 0.09, which puts it at combined x 2.29, jaw z -22.5.
        teeth_row_left.addOrReplaceChild("teeth_row_left_4",
                CubeListBuilder.create()
                        .texOffs(407, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(134, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.09F, 0.0F, -22.5F, 0.0F, 0.0F, 0.0F));
        // At jaw z -19.25 this tooth lies in the jaw box from -23 to -17, which has a half-width
        // of 3.29. Its combined x is 2.2+0.22 = 2.42, so its centre is 0.87 in from the jaw side
        // and its 1.6-wide base reaches x 3.22. From body_main the tooth is at z -34.25.
        teeth_row_left.addOrReplaceChild("teeth_row_left_5",
                CubeListBuilder.create()
                        .texOffs(415, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(139, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.22F, 0.0F, -19.25F, 0.0F, 0.0F, 0.0F));
        // Jaw z -16 falls in the box from -17 to -11, with half-width 3.48. The combined x is
        // 2.52, and the position from body_main is z -31. The base strip starts at u 423 and the
        // tip strip at u 144.
        teeth_row_left.addOrReplaceChild("teeth_row_left_6",
                CubeListBuilder.create()
                        .texOffs(423, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(144, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.32F, 0.0F, -16.0F, 0.0F, 0.0F, 0.0F));
        // addOrReplaceChild keys children by name within a parent, so each tooth needs a distinct
        // name in its row. Reusing a name would replace the earlier tooth rather than add a second
        // one. The index in the names follows z order from front to back. This tooth is at
        // combined x 2.61, jaw z -12.75.
        teeth_row_left.addOrReplaceChild("teeth_row_left_7",
                CubeListBuilder.create()
                        .texOffs(431, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(149, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.41F, 0.0F, -12.75F, 0.0F, 0.0F, 0.0F));
        // Jaw z -9.5 lies in the box from -11 to -5, with half-width 3.62. The combined x of 2.69
        // leaves 0.93 between the tooth centre and the jaw side. The texture strips start at u 439
        // for the base and u 154 for the tip.
        teeth_row_left.addOrReplaceChild("teeth_row_left_8",
                CubeListBuilder.create()
                        .texOffs(439, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(154, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.49F, 0.0F, -9.5F, 0.0F, 0.0F, 0.0F));
        // This is the rearmost left tooth, at jaw z -6.25 and combined x 2.77. Its base spans z
        // -7.05 to -5.45, stopping just ahead of the jaw's last box, which starts at -5. From
        // body_main it sits at z -21.25.
        teeth_row_left.addOrReplaceChild("teeth_row_left_9",
                CubeListBuilder.create()
                        .texOffs(447, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(159, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.57F, 0.0F, -6.25F, 0.0F, 0.0F, 0.0F));

        // This holder has no boxes of its own and only moves the pivot to x -2.2, the mirror of
        // the left row's 2.2. The row can be posed as one unit, and the teeth below it are placed
        // relative to that pivot.
        PartDefinition teeth_row_right = lower_jaw.addOrReplaceChild("teeth_row_right",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(-2.2F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The right row mirrors the left: each pivot uses the negated x of the left tooth with the
        // same index and the same z. This one lands at combined x -2.2+0.49 = -1.71, jaw z -35.5.
        // The box shapes are identical, but the texture regions are separate, starting here at u
        // 455 for the base and u 164 for the tip.
        teeth_row_right.addOrReplaceChild("teeth_row_right_0",
                CubeListBuilder.create()
                        .texOffs(455, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(164, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.49F, 0.0F, -35.5F, 0.0F, 0.0F, 0.0F));
        // The combined x is -2.2+0.27 = -1.93, the exact negative of left tooth 1, so the two rows
        // are symmetric about jaw x 0. The tip strip is at u 169 to 173.
        teeth_row_right.addOrReplaceChild("teeth_row_right_1",
                CubeListBuilder.create()
                        .texOffs(463, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(169, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.27F, 0.0F, -32.25F, 0.0F, 0.0F, 0.0F));
        // At jaw z -29 the pivot lies exactly on the boundary between the jaw boxes from -35 to
        // -29 and from -29 to -23. The combined x is -2.05, and the base strip runs from u 471 to
        // 477.4.
        teeth_row_right.addOrReplaceChild("teeth_row_right_2",
                CubeListBuilder.create()
                        .texOffs(471, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(174, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.15F, 0.0F, -29.0F, 0.0F, 0.0F, 0.0F));
        // The offset of 0.03 puts this tooth at combined x -2.17, at jaw z -25.75. From the next
        // tooth on, the right-row offsets turn negative, pushing the teeth further from the centre
        // line as the jaw widens.
        teeth_row_right.addOrReplaceChild("teeth_row_right_3",
                CubeListBuilder.create()
                        .texOffs(479, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(179, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.03F, 0.0F, -25.75F, 0.0F, 0.0F, 0.0F));
        // The combined x is -2.2-0.09 = -2.29 and the jaw z is -22.5, which is z -37.5 from
        // body_main. The base strip starts at u 487 and the tip at u 184.
        teeth_row_right.addOrReplaceChild("teeth_row_right_4",
                CubeListBuilder.create()
                        .texOffs(487, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(184, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.09F, 0.0F, -22.5F, 0.0F, 0.0F, 0.0F));
        // The base strip at u 495 ends at 501.4 on v 249. The tooth sits at combined x -2.42, jaw
        // z -19.25, inside the jaw box with half-width 3.29.
        teeth_row_right.addOrReplaceChild("teeth_row_right_5",
                CubeListBuilder.create()
                        .texOffs(495, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(189, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.22F, 0.0F, -19.25F, 0.0F, 0.0F, 0.0F));
        // u 503 is the last base position that fits on v 249: 503+6.4 = 509.4 stays under the
        // texture width of 512. The tooth is at combined x -2.52, jaw z -16.
        teeth_row_right.addOrReplaceChild("teeth_row_right_6",
                CubeListBuilder.create()
                        .texOffs(503, 249).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(194, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.32F, 0.0F, -16.0F, 0.0F, 0.0F, 0.0F));
        // Continuing the step of 8 would start this base at u 511 and need 6.4 more pixels, ending
        // at 517.4, past the 512-wide texture. The base therefore moves to u 0 on v 254, below the
        // upper bases, which end at v 252.8. The tooth is at combined x -2.61, jaw z -12.75.
        teeth_row_right.addOrReplaceChild("teeth_row_right_7",
                CubeListBuilder.create()
                        .texOffs(0, 254).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(199, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.41F, 0.0F, -12.75F, 0.0F, 0.0F, 0.0F));
        // The base strip runs from u 8 to 14.4 on v 254, right after the previous one. The pivot
        // is the mirror of left tooth 8: combined x -2.69, jaw z -9.5.
        teeth_row_right.addOrReplaceChild("teeth_row_right_8",
                CubeListBuilder.create()
                        .texOffs(8, 254).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(204, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.49F, 0.0F, -9.5F, 0.0F, 0.0F, 0.0F));
        // This base strip covers u 16 to 22.4 and ends before the left-eye strip, which starts at
        // u 24 on the same v. This is the last right tooth, at combined x -2.77, jaw z -6.25,
        // which is z -21.25 from body_main.
        teeth_row_right.addOrReplaceChild("teeth_row_right_9",
                CubeListBuilder.create()
                        .texOffs(16, 254).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 2.2F, 1.6F, CubeDeformation.NONE)
                        .texOffs(209, 254).addBox(-0.5F, -3.3F, -0.5F, 1.0F, 1.4F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.57F, 0.0F, -6.25F, 0.0F, 0.0F, 0.0F));

        // Évent — bourrelet sur le dessus de la tête
        head_melon.addOrReplaceChild("blowhole_ridge",
                CubeListBuilder.create()
                        .texOffs(350, 210).addBox(-2.4F, -1.4F, 0.0F, 4.8F, 1.6F, 6.0F, CubeDeformation.NONE)
                        .texOffs(360, 243).addBox(-1.6F, -2.1F, 1.0F, 3.2F, 0.9F, 4.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(6.0F, -16.4F, -45.0F, 0.0F, 0.0F, 0.0F));

        // Yeux latéraux
        head_melon.addOrReplaceChild("eyes_left",
                CubeListBuilder.create()
                        .texOffs(24, 254).addBox(-0.2F, -0.8F, -1.0F, 1.0F, 1.6F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(14.95F, 6.8F, -6.0F, 0.0F, 0.0F, 0.0F));
        // The eyes mirror each other: this box spans x -0.8 to 0.2 around a pivot at -14.95, while
        // the left eye spans -0.2 to 0.8 around 14.95. Each eye therefore sticks 0.8 outward and
        // 0.2 inward. At head z -6 the eyes fall in the head slice from -10 to -5, whose main box
        // has a half-width of 14.99, so each eye's outer face stands about 0.76 proud of it. The
        // strip starts at u 31, right after the left eye's 6-wide strip from u 24.
        head_melon.addOrReplaceChild("eyes_right",
                CubeListBuilder.create()
                        .texOffs(31, 254).addBox(-0.8F, -0.8F, -1.0F, 1.0F, 1.6F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-14.95F, 6.8F, -6.0F, 0.0F, 0.0F, 0.0F));

        // ============================================================
        // torso_rear : transition tronc/queue, plus étroit.
        // ============================================================
        PartDefinition torso_rear = body_main.addOrReplaceChild("torso_rear",
                CubeListBuilder.create()
                        .texOffs(356, 66).addBox(-12.58F, -4.91F, -3.0F, 25.15F, 9.88F, 10.0F, CubeDeformation.NONE)
                        .texOffs(362, 88).addBox(-10.81F, -8.66F, -3.0F, 21.63F, 3.98F, 10.0F, CubeDeformation.NONE)
                        .texOffs(56, 88).addBox(-10.81F, 4.73F, -3.0F, 21.63F, 4.02F, 10.0F, CubeDeformation.NONE)
                        .texOffs(0, 120).addBox(-7.8F, -10.88F, -3.0F, 15.59F, 2.46F, 10.0F, CubeDeformation.NONE)
                        .texOffs(53, 120).addBox(-7.8F, 8.51F, -3.0F, 15.59F, 2.48F, 10.0F, CubeDeformation.NONE)
                        .texOffs(213, 134).addBox(-4.28F, -11.7F, -3.0F, 8.55F, 1.05F, 10.0F, CubeDeformation.NONE)
                        .texOffs(252, 134).addBox(-4.28F, 10.76F, -3.0F, 8.55F, 1.06F, 10.0F, CubeDeformation.NONE)

                        .texOffs(428, 66).addBox(-12.23F, -4.81F, 7.0F, 24.46F, 9.61F, 7.0F, CubeDeformation.NONE)
                        .texOffs(361, 134).addBox(-10.52F, -8.47F, 7.0F, 21.04F, 3.89F, 7.0F, CubeDeformation.NONE)
                        .texOffs(419, 134).addBox(-10.52F, 4.57F, 7.0F, 21.04F, 3.89F, 7.0F, CubeDeformation.NONE)
                        .texOffs(102, 159).addBox(-7.58F, -10.64F, 7.0F, 15.17F, 2.4F, 7.0F, CubeDeformation.NONE)
                        .texOffs(148, 159).addBox(-7.58F, 8.23F, 7.0F, 15.17F, 2.4F, 7.0F, CubeDeformation.NONE)
                        .texOffs(341, 181).addBox(-4.16F, -11.44F, 7.0F, 8.32F, 1.03F, 7.0F, CubeDeformation.NONE)
                        .texOffs(373, 181).addBox(-4.16F, 10.4F, 7.0F, 8.32F, 1.03F, 7.0F, CubeDeformation.NONE)
                        .texOffs(121, 88).addBox(-10.84F, -4.34F, 14.0F, 21.68F, 8.56F, 6.0F, CubeDeformation.NONE)
                        .texOffs(0, 159).addBox(-9.32F, -7.65F, 14.0F, 18.65F, 3.51F, 6.0F, CubeDeformation.NONE)
                        .texOffs(51, 159).addBox(-9.32F, 4.02F, 14.0F, 18.65F, 3.41F, 6.0F, CubeDeformation.NONE)
                        .texOffs(261, 181).addBox(-6.72F, -9.61F, 14.0F, 13.44F, 2.17F, 6.0F, CubeDeformation.NONE)
                        .texOffs(301, 181).addBox(-6.72F, 7.23F, 14.0F, 13.44F, 2.11F, 6.0F, CubeDeformation.NONE)
                        .texOffs(397, 227).addBox(-3.69F, -10.33F, 14.0F, 7.37F, 0.93F, 6.0F, CubeDeformation.NONE)
                        .texOffs(425, 227).addBox(-3.69F, 9.14F, 14.0F, 7.37F, 0.9F, 6.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 26.0F, 0.0F, 0.0F, 0.0F));

        // ============================================================
        // tail_1 : pédoncule caudal proximal — base qui s'amincit progressivement.
        // ============================================================
        PartDefinition tail_1 = torso_rear.addOrReplaceChild("tail_1",
                CubeListBuilder.create()
                        .texOffs(0, 88).addBox(-9.08F, -3.74F, -3.0F, 18.16F, 7.27F, 9.0F, CubeDeformation.NONE)
                        .texOffs(106, 120).addBox(-7.81F, -6.59F, -3.0F, 15.62F, 3.03F, 9.0F, CubeDeformation.NONE)
                        .texOffs(162, 134).addBox(-7.81F, 3.36F, -3.0F, 15.62F, 2.85F, 9.0F, CubeDeformation.NONE)
                        .texOffs(160, 147).addBox(-5.63F, -8.28F, -3.0F, 11.26F, 1.87F, 9.0F, CubeDeformation.NONE)
                        .texOffs(202, 147).addBox(-5.63F, 6.05F, -3.0F, 11.26F, 1.76F, 9.0F, CubeDeformation.NONE)
                        .texOffs(181, 170).addBox(-3.09F, -8.91F, -3.0F, 6.18F, 0.8F, 9.0F, CubeDeformation.NONE)
                        .texOffs(213, 170).addBox(-3.09F, 7.64F, -3.0F, 6.18F, 0.76F, 9.0F, CubeDeformation.NONE)

                        .texOffs(157, 120).addBox(-8.35F, -3.61F, 6.0F, 16.69F, 6.87F, 6.0F, CubeDeformation.NONE)
                        .texOffs(177, 181).addBox(-7.18F, -6.35F, 6.0F, 14.36F, 2.92F, 6.0F, CubeDeformation.NONE)
                        .texOffs(219, 181).addBox(-7.18F, 3.11F, 6.0F, 14.36F, 2.64F, 6.0F, CubeDeformation.NONE)
                        .texOffs(94, 210).addBox(-5.17F, -7.98F, 6.0F, 10.35F, 1.8F, 6.0F, CubeDeformation.NONE)
                        .texOffs(128, 210).addBox(-5.17F, 5.59F, 6.0F, 10.35F, 1.63F, 6.0F, CubeDeformation.NONE)
                        .texOffs(453, 227).addBox(-2.84F, -8.58F, 6.0F, 5.68F, 0.77F, 6.0F, CubeDeformation.NONE)
                        .texOffs(478, 227).addBox(-2.84F, 7.07F, 6.0F, 5.68F, 0.7F, 6.0F, CubeDeformation.NONE)

                        .texOffs(244, 147).addBox(-7.25F, -3.26F, 12.0F, 14.5F, 6.12F, 4.0F, CubeDeformation.NONE)
                        .texOffs(299, 227).addBox(-6.23F, -5.74F, 12.0F, 12.47F, 2.64F, 4.0F, CubeDeformation.NONE)
                        .texOffs(333, 227).addBox(-6.23F, 2.72F, 12.0F, 12.47F, 2.31F, 4.0F, CubeDeformation.NONE)
                        .texOffs(315, 235).addBox(-4.49F, -7.22F, 12.0F, 8.99F, 1.63F, 4.0F, CubeDeformation.NONE)
                        .texOffs(342, 235).addBox(-4.49F, 4.9F, 12.0F, 8.99F, 1.43F, 4.0F, CubeDeformation.NONE)
                        .texOffs(322, 243).addBox(-2.46F, -7.76F, 12.0F, 4.93F, 0.7F, 4.0F, CubeDeformation.NONE)
                        .texOffs(341, 243).addBox(-2.46F, 6.19F, 12.0F, 4.93F, 0.61F, 4.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 20.0F, 0.0F, 0.0F, 0.0F));

        // ============================================================
        // tail_2 : pédoncule médial
        // ============================================================
        PartDefinition tail_2 = tail_1.addOrReplaceChild("tail_2",
                CubeListBuilder.create()
                        .texOffs(204, 120).addBox(-6.03F, -2.8F, -2.5F, 12.06F, 5.21F, 7.5F, CubeDeformation.NONE)
                        .texOffs(74, 170).addBox(-5.19F, -4.94F, -2.5F, 10.38F, 2.27F, 7.5F, CubeDeformation.NONE)
                        .texOffs(111, 170).addBox(-5.19F, 2.29F, -2.5F, 10.38F, 1.95F, 7.5F, CubeDeformation.NONE)
                        .texOffs(405, 181).addBox(-3.74F, -6.2F, -2.5F, 7.48F, 1.4F, 7.5F, CubeDeformation.NONE)
                        .texOffs(436, 181).addBox(-3.74F, 4.13F, -2.5F, 7.48F, 1.2F, 7.5F, CubeDeformation.NONE)
                        .texOffs(55, 191).addBox(-2.05F, -6.67F, -2.5F, 4.1F, 0.6F, 7.5F, CubeDeformation.NONE)
                        .texOffs(80, 191).addBox(-2.05F, 5.22F, -2.5F, 4.1F, 0.52F, 7.5F, CubeDeformation.NONE)

                        .texOffs(148, 170).addBox(-5.48F, -2.64F, 5.0F, 10.97F, 4.86F, 5.0F, CubeDeformation.NONE)
                        .texOffs(162, 210).addBox(-4.72F, -4.65F, 5.0F, 9.43F, 2.14F, 5.0F, CubeDeformation.NONE)
                        .texOffs(367, 227).addBox(-4.72F, 2.11F, 5.0F, 9.43F, 1.8F, 5.0F, CubeDeformation.NONE)
                        .texOffs(0, 235).addBox(-3.4F, -5.84F, 5.0F, 6.8F, 1.32F, 5.0F, CubeDeformation.NONE)
                        .texOffs(25, 235).addBox(-3.4F, 3.8F, 5.0F, 6.8F, 1.11F, 5.0F, CubeDeformation.NONE)
                        .texOffs(409, 235).addBox(-1.86F, -6.28F, 5.0F, 3.73F, 0.57F, 5.0F, CubeDeformation.NONE)
                        .texOffs(428, 235).addBox(-1.86F, 4.81F, 5.0F, 3.73F, 0.48F, 5.0F, CubeDeformation.NONE)

                        .texOffs(50, 235).addBox(-4.83F, -2.37F, 10.0F, 9.67F, 4.31F, 2.0F, CubeDeformation.NONE)
                        .texOffs(314, 249).addBox(-4.16F, -4.17F, 10.0F, 8.31F, 1.92F, 2.0F, CubeDeformation.NONE)
                        .texOffs(336, 249).addBox(-4.16F, 1.85F, 10.0F, 8.31F, 1.58F, 2.0F, CubeDeformation.NONE)
                        .texOffs(358, 249).addBox(-3.0F, -5.24F, 10.0F, 5.99F, 1.18F, 2.0F, CubeDeformation.NONE)
                        .texOffs(73, 254).addBox(-3.0F, 3.34F, 10.0F, 5.99F, 0.97F, 2.0F, CubeDeformation.NONE)
                        .texOffs(90, 254).addBox(-1.64F, -5.63F, 10.0F, 3.29F, 0.51F, 2.0F, CubeDeformation.NONE)
                        .texOffs(102, 254).addBox(-1.64F, 4.22F, 10.0F, 3.29F, 0.42F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 16.0F, 0.0F, 0.0F, 0.0F));

        // ============================================================
        // tail_3 : pédoncule distal
        // ============================================================
        PartDefinition tail_3 = tail_2.addOrReplaceChild("tail_3",
                CubeListBuilder.create()
                        .texOffs(282, 147).addBox(-4.04F, -1.97F, -2.0F, 8.08F, 3.59F, 7.0F, CubeDeformation.NONE)
                        .texOffs(467, 181).addBox(-3.48F, -3.48F, -2.0F, 6.95F, 1.6F, 7.0F, CubeDeformation.NONE)
                        .texOffs(0, 191).addBox(-3.48F, 1.54F, -2.0F, 6.95F, 1.31F, 7.0F, CubeDeformation.NONE)
                        .texOffs(246, 210).addBox(-2.51F, -4.37F, -2.0F, 5.01F, 0.99F, 7.0F, CubeDeformation.NONE)
                        .texOffs(272, 210).addBox(-2.51F, 2.77F, -2.0F, 5.01F, 0.81F, 7.0F, CubeDeformation.NONE)
                        .texOffs(373, 210).addBox(-1.37F, -4.7F, -2.0F, 2.75F, 0.42F, 7.0F, CubeDeformation.NONE)
                        .texOffs(394, 210).addBox(-1.37F, 3.51F, -2.0F, 2.75F, 0.35F, 7.0F, CubeDeformation.NONE)

                        .texOffs(29, 191).addBox(-3.6F, -1.72F, 5.0F, 7.2F, 3.15F, 5.0F, CubeDeformation.NONE)
                        .texOffs(75, 235).addBox(-3.1F, -3.03F, 5.0F, 6.19F, 1.39F, 5.0F, CubeDeformation.NONE)
                        .texOffs(99, 235).addBox(-3.1F, 1.36F, 5.0F, 6.19F, 1.16F, 5.0F, CubeDeformation.NONE)
                        .texOffs(369, 235).addBox(-2.23F, -3.81F, 5.0F, 4.46F, 0.86F, 5.0F, CubeDeformation.NONE)
                        .texOffs(389, 235).addBox(-2.23F, 2.45F, 5.0F, 4.46F, 0.71F, 5.0F, CubeDeformation.NONE)
                        .texOffs(465, 235).addBox(-1.22F, -4.1F, 5.0F, 2.45F, 0.37F, 5.0F, CubeDeformation.NONE)
                        .texOffs(481, 235).addBox(-1.22F, 3.09F, 5.0F, 2.45F, 0.31F, 5.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 12.0F, 0.0F, 0.0F, 0.0F));

        // ============================================================
        // flukes : base de la nageoire caudale, porte les deux lobes.
        // ============================================================
        PartDefinition flukes = tail_3.addOrReplaceChild("flukes",
                CubeListBuilder.create()
                        .texOffs(105, 191).addBox(-3.0F, -1.4F, -1.5F, 6.0F, 2.8F, 6.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F));

        // Les 2 lobes — 4 segments aplatis chacun
        flukes.addOrReplaceChild("fluke_left",
                CubeListBuilder.create()
                        .texOffs(291, 134).addBox(0.0F, -0.85F, -2.0F, 7.0F, 1.7F, 10.0F, CubeDeformation.NONE)
                        .texOffs(245, 170).addBox(6.0F, -0.7F, -0.6F, 7.0F, 1.4F, 8.5F, CubeDeformation.NONE)
                        .texOffs(298, 210).addBox(12.0F, -0.55F, 1.0F, 6.0F, 1.1F, 6.4F, CubeDeformation.NONE)
                        .texOffs(282, 243).addBox(17.0F, -0.4F, 2.6F, 5.0F, 0.8F, 4.2F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(1.8F, 0.0F, 2.0F, 0.0F, -0.08F, 0.0F));
        // This lobe mirrors fluke_left: the boxes use negated x ranges, the pivot is at x -1.8
        // instead of 1.8, and the yaw is +0.08 instead of -0.08 radians, so both lobes angle
        // symmetrically. The four segments span x -7 to 0, -13 to -6, -18 to -12 and -22 to -17.
        // Each joint overlaps by 1, and the tip ends 22 from the pivot, 23.8 from the flukes
        // centre. Thickness tapers from 1.7 to 0.8, centred on y 0. The starts move back along z
        // while the depths shrink, so the trailing edges stay near z 7 to 8.
        flukes.addOrReplaceChild("fluke_right",
                CubeListBuilder.create()
                        .texOffs(326, 134).addBox(-7.0F, -0.85F, -2.0F, 7.0F, 1.7F, 10.0F, CubeDeformation.NONE)
                        .texOffs(277, 170).addBox(-13.0F, -0.7F, -0.6F, 7.0F, 1.4F, 8.5F, CubeDeformation.NONE)
                        .texOffs(324, 210).addBox(-18.0F, -0.55F, 1.0F, 6.0F, 1.1F, 6.4F, CubeDeformation.NONE)
                        .texOffs(302, 243).addBox(-22.0F, -0.4F, 2.6F, 5.0F, 0.8F, 4.2F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-1.8F, 0.0F, 2.0F, 0.0F, 0.08F, 0.0F));

        // knuckles_2 / knuckles_1 : tubercules sur le pédoncule caudal
        tail_2.addOrReplaceChild("knuckles_2",
                CubeListBuilder.create()
                        .texOffs(402, 243).addBox(-1.3F, -8.58F, 1.5F, 2.6F, 1.6F, 2.6F, CubeDeformation.NONE)
                        .texOffs(426, 243).addBox(-1.18F, -7.92F, 5.1F, 2.35F, 1.6F, 2.6F, CubeDeformation.NONE)
                        .texOffs(437, 243).addBox(-1.05F, -7.36F, 8.7F, 2.1F, 1.6F, 2.6F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // With a zero pose, these boxes are placed directly in tail_1's own space and move with
        // tail_1. There are four bumps, 3.6 apart along z (2.0, 5.6, 9.2, 12.8), whose widths
        // shrink by 0.25 each from 2.6 to 1.85. They sit lower toward the rear, from a top of y
        // -10.94 to -9.26, following tail_1's tapering back. knuckles_2 repeats the same spacing
        // and shrink on tail_2 with three bumps.
        tail_1.addOrReplaceChild("knuckles_1",
                CubeListBuilder.create()
                        .texOffs(414, 243).addBox(-1.3F, -10.94F, 2.0F, 2.6F, 1.6F, 2.6F, CubeDeformation.NONE)
                        .texOffs(448, 243).addBox(-1.18F, -10.32F, 5.6F, 2.35F, 1.6F, 2.6F, CubeDeformation.NONE)
                        .texOffs(459, 243).addBox(-1.05F, -9.86F, 9.2F, 2.1F, 1.6F, 2.6F, CubeDeformation.NONE)
                        .texOffs(470, 243).addBox(-0.93F, -9.26F, 12.8F, 1.85F, 1.6F, 2.6F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // ============================================================
        // dorsal_hump : bosse dorsale sur l'arrière du tronc
        // ============================================================
        torso_rear.addOrReplaceChild("dorsal_hump",
                CubeListBuilder.create()
                        .texOffs(178, 88).addBox(-4.6F, -2.2F, -4.0F, 9.2F, 2.6F, 12.0F, CubeDeformation.NONE)
                        .texOffs(309, 170).addBox(-3.2F, -3.8F, -1.5F, 6.4F, 1.8F, 8.0F, CubeDeformation.NONE)
                        .texOffs(447, 235).addBox(-1.8F, -4.8F, 0.5F, 3.6F, 1.2F, 4.5F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -11.0F, 9.0F, 0.0F, 0.0F, 0.0F));

        // ============================================================
        // Nageoires pectorales basses, en miroir
        // ============================================================
        body_main.addOrReplaceChild("left_pectoral_fin",
                CubeListBuilder.create()
                        .texOffs(192, 210).addBox(0.0F, -1.1F, -2.6F, 7.0F, 2.2F, 5.6F, CubeDeformation.NONE)
                        .texOffs(234, 235).addBox(6.0F, -0.8F, -2.2F, 4.6F, 1.6F, 5.2F, CubeDeformation.NONE)
                        .texOffs(376, 243).addBox(10.0F, -0.6F, -1.4F, 2.4F, 1.2F, 3.6F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(13.51F, 8.0F, -6.0F, 0.12F, -0.45F, 0.55F));
        // This fin mirrors left_pectoral_fin across the x = 0 plane. Mirroring negates the x
        // offset (-13.51), the yaw (0.45) and the roll (-0.55), but keeps the pitch (0.12),
        // because a reflection in x leaves rotation about the x axis unchanged. The segments span
        // x -7 to 0, -10.6 to -6 and -12.4 to -10, so the joints overlap by 1 and 0.6. As on the
        // left fin, the segments get thinner and narrower toward the tip.
        body_main.addOrReplaceChild("right_pectoral_fin",
                CubeListBuilder.create()
                        .texOffs(219, 210).addBox(-7.0F, -1.1F, -2.6F, 7.0F, 2.2F, 5.6F, CubeDeformation.NONE)
                        .texOffs(255, 235).addBox(-10.6F, -0.8F, -2.2F, 4.6F, 1.6F, 5.2F, CubeDeformation.NONE)
                        .texOffs(389, 243).addBox(-12.4F, -0.6F, -1.4F, 2.4F, 1.2F, 3.6F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-13.51F, 8.0F, -6.0F, 0.12F, 0.45F, -0.55F));

        // The 512 by 512 size is the texture space that every texOffs position and strip must fit
        // inside. The highest u used is 503, for a strip ending at 509.4, and the highest v is
        // 254. Any box added later needs u+2*(depth+width) and v+depth+height to stay within 512,
        // or its texture will reach outside this space.
        return LayerDefinition.create(groupe, 512, 512);
    }
}
