/*
 * Builds the client-side model for this creature as a Minecraft part tree and returns it as a
 * LayerDefinition over a 256 by 256 texture. A single static method creates every part with
 * addOrReplaceChild. Each part gets a list of textured boxes and a pose relative to its parent, so
 * moving or rotating a part carries all its descendants with it. The torso parts are stacks of
 * slabs made of thin rows whose widths swell toward the middle and shrink at the ends, which
 * rounds their cross-section. The two defense parts and their tips, the front limbs and the rear
 * fins are posed as mirror pairs by negating the x offset and the y and z rotations. No state is
 * kept between calls.
 */
package com.fentetia.faune.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Morse : géométrie du modèle (poitrail, cou, tête à défenses, abdomen, croupe, palettes). */
public final class GeometrieMorse {
    /**
     * The private constructor blocks instantiation, because the class only serves its static
     * builder and has no instance state to set up or share.
     */
    private GeometrieMorse() {}

    /**
     * Takes no input and builds a new LayerDefinition from a fresh MeshDefinition on each call, so
     * callers do not share one mutable part tree through this method. Each parent must be created
     * before its children, because every child is added through the PartDefinition that its
     * parent's call returned. The order runs from poitrail to cou and abdomen, then tete under cou
     * and croupe under abdomen, and on down to the pointe and palette leaves. Pose offsets are
     * model units relative to the parent pivot and rotations are radians, so every number below is
     * local to its own part.
     */
    public static LayerDefinition creer() {
        // The mesh owns the whole part tree. addOrReplaceChild keys children by name under one
        // parent, so reusing a name under the same parent would replace the earlier part. The same
        // name under different parents is allowed, as with the two pointe parts. The texture size
        // is not set here; it is given at the end, when the mesh is wrapped into the layer.
        MeshDefinition maille = new MeshDefinition();
        // Only poitrail hangs directly from the root, at offset y 15.6, and every other part
        // descends from it, so changing that one offset shifts the whole body. Its first slab
        // shows the pattern the torso parts reuse. Eight rows have widths of 9.01, 14.53, 17.25,
        // 18.46, 18.46, 17.25, 14.53 and 9.01, and each is centred by an x origin of minus half
        // its width (-9.01 / 2 ≈ -4.5). Rows start every 1.82 units and are 1.71 tall, leaving
        // 0.11 between them. Slabs advance 3.4 in z and are 3.4 deep, so consecutive slabs touch
        // without overlapping.
        PartDefinition racine = maille.getRoot();

        // Poitrail central.
        PartDefinition poitrail = racine.addOrReplaceChild("poitrail", CubeListBuilder.create()
                .texOffs(2, 2).addBox(-4.5F, -7.65F, -2f, 9.01F, 1.71F, 3.4F, CubeDeformation.NONE)
                .texOffs(13, 9).addBox(-7.26F, -5.83F, -2f, 14.53F, 1.71F, 3.4F, CubeDeformation.NONE)
                .texOffs(24, 16).addBox(-8.63F, -4.01F, -2f, 17.25F, 1.71F, 3.4F, CubeDeformation.NONE)
                .texOffs(35, 23).addBox(-9.23F, -2.19F, -2f, 18.46F, 1.71F, 3.4F, CubeDeformation.NONE)
                .texOffs(46, 30).addBox(-9.23F, -0.37F, -2f, 18.46F, 1.71F, 3.4F, CubeDeformation.NONE)
                .texOffs(57, 37).addBox(-8.63F, 1.45F, -2f, 17.25F, 1.71F, 3.4F, CubeDeformation.NONE)
                .texOffs(56, 138).addBox(-7.26F, 3.27F, -2f, 14.53F, 1.71F, 3.4F, CubeDeformation.NONE)
                .texOffs(65, 143).addBox(-4.5F, 5.09F, -2f, 9.01F, 1.71F, 3.4F, CubeDeformation.NONE)
                .texOffs(20, 6).addBox(-5.4F, -10.25F, 1.4F, 10.8F, 2.04F, 3.4F, CubeDeformation.NONE)
                .texOffs(31, 13).addBox(-8.71F, -8.09F, 1.4F, 17.42F, 2.04F, 3.4F, CubeDeformation.NONE)
                .texOffs(42, 20).addBox(-10.34F, -5.92F, 1.4F, 20.69F, 2.04F, 3.4F, CubeDeformation.NONE)
                .texOffs(53, 27).addBox(-11.07F, -3.75F, 1.4F, 22.14F, 2.04F, 3.4F, CubeDeformation.NONE)
                .texOffs(64, 34).addBox(-11.07F, -1.58F, 1.4F, 22.14F, 2.04F, 3.4F, CubeDeformation.NONE)
                .texOffs(5, 41).addBox(-10.34F, 0.58F, 1.4F, 20.69F, 2.04F, 3.4F, CubeDeformation.NONE)
                .texOffs(58, 142).addBox(-8.71F, 2.75F, 1.4F, 17.42F, 2.04F, 3.4F, CubeDeformation.NONE)
                .texOffs(67, 111).addBox(-5.4F, 4.92F, 1.4F, 10.8F, 2.04F, 3.4F, CubeDeformation.NONE)
                .texOffs(38, 10).addBox(-5.89F, -12.35F, 4.8F, 11.79F, 2.26F, 3.4F, CubeDeformation.NONE)
                .texOffs(49, 17).addBox(-9.5F, -9.94F, 4.8F, 19.01F, 2.26F, 3.4F, CubeDeformation.NONE)
                .texOffs(60, 24).addBox(-11.03F, -7.53F, 4.8F, 22.07F, 2.08F, 3.4F, CubeDeformation.NONE)
                .texOffs(71, 31).addBox(-11.43F, -5.12F, 4.8F, 22.85F, 2.08F, 3.4F, CubeDeformation.NONE)
                .texOffs(12, 38).addBox(-11.43F, -2.71F, 4.8F, 22.85F, 2.08F, 3.4F, CubeDeformation.NONE)
                .texOffs(23, 45).addBox(-11.03F, -0.3F, 4.8F, 22.07F, 2.08F, 3.4F, CubeDeformation.NONE)
                .texOffs(60, 110).addBox(-9.5F, 2.1F, 4.8F, 19.01F, 2.26F, 3.4F, CubeDeformation.NONE)
                .texOffs(69, 115).addBox(-5.89F, 4.51F, 4.8F, 11.79F, 2.26F, 3.4F, CubeDeformation.NONE)
                .texOffs(56, 14).addBox(-6.37F, -14.22F, 8.2F, 12.74F, 2.48F, 3.4F, CubeDeformation.NONE)
                .texOffs(67, 21).addBox(-10.27F, -11.58F, 8.2F, 20.54F, 2.48F, 3.4F, CubeDeformation.NONE)
                .texOffs(8, 28).addBox(-11.93F, -8.94F, 8.2F, 23.85F, 2.28F, 3.4F, CubeDeformation.NONE)
                .texOffs(19, 35).addBox(-12.35F, -6.3F, 8.2F, 24.7F, 2.28F, 3.4F, CubeDeformation.NONE)
                .texOffs(30, 42).addBox(-12.35F, -3.66F, 8.2F, 24.7F, 2.28F, 3.4F, CubeDeformation.NONE)
                .texOffs(41, 49).addBox(-11.93F, -1.01F, 8.2F, 23.85F, 2.28F, 3.4F, CubeDeformation.NONE)
                .texOffs(62, 114).addBox(-10.27F, 1.63F, 8.2F, 20.54F, 2.48F, 3.4F, CubeDeformation.NONE)
                .texOffs(71, 119).addBox(-6.37F, 4.27F, 8.2F, 12.74F, 2.48F, 3.4F, CubeDeformation.NONE),
                PartPose.offset(0.0F, 15.6F, 0.0F));

        // Cou (prolongation avant du poitrail).
        PartDefinition cou = poitrail.addOrReplaceChild("cou", CubeListBuilder.create()
                .texOffs(2, 2).addBox(-4.53F, -6.55F, -1.6F, 9.07F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(13, 9).addBox(-7.22F, -4.72F, -1.6F, 14.44F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(24, 16).addBox(-8.43F, -2.89F, -1.6F, 16.87F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(35, 23).addBox(-8.8F, -1.06F, -1.6F, 17.6F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(46, 30).addBox(-8.43F, 0.77F, -1.6F, 16.87F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(57, 37).addBox(-7.22F, 2.6F, -1.6F, 14.44F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(56, 138).addBox(-4.53F, 4.43F, -1.6F, 9.07F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(9, 51).addBox(-4.17F, -5.55F, 0.2F, 8.34F, 1.58F, 1.15F, CubeDeformation.NONE)
                .texOffs(20, 6).addBox(-6.65F, -3.86F, 0.2F, 13.29F, 1.58F, 1.15F, CubeDeformation.NONE)
                .texOffs(31, 13).addBox(-6.72F, -2.18F, 0.2F, 13.44F, 1.46F, 1.15F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(-5.83F, -0.49F, 0.2F, 11.66F, 1.46F, 1.15F, CubeDeformation.NONE)
                .texOffs(53, 27).addBox(-6.72F, 1.19F, 0.2F, 13.44F, 1.46F, 1.15F, CubeDeformation.NONE)
                .texOffs(64, 34).addBox(-6.65F, 2.88F, 0.2F, 13.29F, 1.58F, 1.15F, CubeDeformation.NONE)
                .texOffs(49, 137).addBox(-4.17F, 4.56F, 0.2F, 8.34F, 1.58F, 1.15F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(-7.45F, -0.9F, 0.2F, 14.9F, 1.05F, 0.85F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(-7.45F, 2.7F, 0.2F, 14.9F, 1.05F, 0.85F, CubeDeformation.NONE)
                .texOffs(38, 10).addBox(-4.53F, -6.55F, 2f, 9.07F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(49, 17).addBox(-7.22F, -4.72F, 2f, 14.44F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(60, 24).addBox(-8.43F, -2.89F, 2f, 16.87F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(71, 31).addBox(-8.8F, -1.06F, 2f, 17.6F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(12, 38).addBox(-8.43F, 0.77F, 2f, 16.87F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(23, 45).addBox(-7.22F, 2.6F, 2f, 14.44F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(60, 110).addBox(-4.53F, 4.43F, 2f, 9.07F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(45, 7).addBox(-4.17F, -5.55F, 3.8F, 8.34F, 1.58F, 1.15F, CubeDeformation.NONE)
                .texOffs(56, 14).addBox(-6.65F, -3.86F, 3.8F, 13.29F, 1.58F, 1.15F, CubeDeformation.NONE)
                .texOffs(67, 21).addBox(-6.72F, -2.18F, 3.8F, 13.44F, 1.46F, 1.15F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(-5.83F, -0.49F, 3.8F, 11.66F, 1.46F, 1.15F, CubeDeformation.NONE)
                .texOffs(19, 35).addBox(-6.72F, 1.19F, 3.8F, 13.44F, 1.46F, 1.15F, CubeDeformation.NONE)
                .texOffs(30, 42).addBox(-6.65F, 2.88F, 3.8F, 13.29F, 1.58F, 1.15F, CubeDeformation.NONE)
                .texOffs(53, 109).addBox(-4.17F, 4.56F, 3.8F, 8.34F, 1.58F, 1.15F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(-7.45F, -0.9F, 3.8F, 14.9F, 1.05F, 0.85F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(-7.45F, 2.7F, 3.8F, 14.9F, 1.05F, 0.85F, CubeDeformation.NONE)
                .texOffs(4, 18).addBox(-4.53F, -6.55F, 5.6F, 9.07F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(15, 25).addBox(-7.22F, -4.72F, 5.6F, 14.44F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(26, 32).addBox(-8.43F, -2.89F, 5.6F, 16.87F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(37, 39).addBox(-8.8F, -1.06F, 5.6F, 17.6F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(48, 46).addBox(-8.43F, 0.77F, 5.6F, 16.87F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(59, 53).addBox(-7.22F, 2.6F, 5.6F, 14.44F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(64, 118).addBox(-4.53F, 4.43F, 5.6F, 9.07F, 1.72F, 1.55F, CubeDeformation.NONE)
                .texOffs(11, 15).addBox(-4.17F, -5.55F, 7.2F, 8.34F, 1.58F, 1.15F, CubeDeformation.NONE)
                .texOffs(22, 22).addBox(-6.65F, -3.86F, 7.2F, 13.29F, 1.58F, 1.15F, CubeDeformation.NONE)
                .texOffs(33, 29).addBox(-6.72F, -2.18F, 7.2F, 13.44F, 1.46F, 1.15F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(-5.83F, -0.49F, 7.2F, 11.66F, 1.46F, 1.15F, CubeDeformation.NONE)
                .texOffs(55, 43).addBox(-6.72F, 1.19F, 7.2F, 13.44F, 1.46F, 1.15F, CubeDeformation.NONE)
                .texOffs(66, 50).addBox(-6.65F, 2.88F, 7.2F, 13.29F, 1.58F, 1.15F, CubeDeformation.NONE)
                .texOffs(57, 117).addBox(-4.17F, 4.56F, 7.2F, 8.34F, 1.58F, 1.15F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(-7.45F, -0.9F, 7.2F, 14.9F, 1.05F, 0.85F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(-7.45F, 2.7F, 7.2F, 14.9F, 1.05F, 0.85F, CubeDeformation.NONE),
                PartPose.offset(0.0F, -0.4F, -8.4F));

        // Tête, légèrement inclinée vers le bas.
        PartDefinition tete = cou.addOrReplaceChild("tete", CubeListBuilder.create()
                .texOffs(2, 2).addBox(-4.02F, -6.05F, -1.2F, 8.04F, 1.54F, 5.6F, CubeDeformation.NONE)
                .texOffs(13, 9).addBox(-6.4F, -4.41F, -1.2F, 12.8F, 1.54F, 5.6F, CubeDeformation.NONE)
                .texOffs(24, 16).addBox(-7.47F, -2.76F, -1.2F, 14.95F, 1.54F, 5.6F, CubeDeformation.NONE)
                .texOffs(35, 23).addBox(-7.8F, -1.12F, -1.2F, 15.6F, 1.54F, 5.6F, CubeDeformation.NONE)
                .texOffs(46, 30).addBox(-7.47F, 0.52F, -1.2F, 14.95F, 1.54F, 5.6F, CubeDeformation.NONE)
                .texOffs(57, 37).addBox(-6.4F, 2.16F, -1.2F, 12.8F, 1.54F, 5.6F, CubeDeformation.NONE)
                .texOffs(56, 138).addBox(-4.02F, 3.81F, -1.2F, 8.04F, 1.54F, 5.6F, CubeDeformation.NONE)
                // Petites oreilles/front.
                .texOffs(168, 6).addBox(-2.2F, -4.6F, -3.2F, 1.5F, 0.7F, 1.1F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(0.7F, -4.6F, -3.2F, 1.5F, 0.7F, 1.1F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -1.1F, -7.4F, 0.28F, 0.0F, 0.0F));

        // Museau.
        tete.addOrReplaceChild("museau", CubeListBuilder.create()
                .texOffs(168, 46).addBox(-6.6F, 0.8F, -6.6F, 6.0F, 4.8F, 5.0F, CubeDeformation.NONE)
                .texOffs(168, 46).addBox(0.6F, 0.8F, -6.6F, 6.0F, 4.8F, 5.0F, CubeDeformation.NONE)
                .texOffs(168, 46).addBox(-5.2F, 1.5F, -9.0F, 4.6F, 3.8F, 3.0F, CubeDeformation.NONE)
                .texOffs(168, 46).addBox(0.6F, 1.5F, -9.0F, 4.6F, 3.8F, 3.0F, CubeDeformation.NONE)
                .texOffs(232, 6).addBox(-1.7F, -0.4F, -7.6F, 1.15F, 0.7F, 1.5F, CubeDeformation.NONE)
                .texOffs(232, 6).addBox(0.55F, -0.4F, -7.6F, 1.15F, 0.7F, 1.5F, CubeDeformation.NONE),
                PartPose.ZERO);

        // Moustaches gauches : 6 rangées de 4 picots.
        tete.addOrReplaceChild("moustaches_g", CubeListBuilder.create()
                .texOffs(170, 92).addBox(-6.0F, 2.2F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-4.3F, 2.2F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-2.6F, 2.2F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-0.9F, 2.2F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-6.0F, 2.62F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-4.3F, 2.62F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-2.6F, 2.62F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-0.9F, 2.62F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-6.0F, 3.04F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-4.3F, 3.04F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-2.6F, 3.04F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-0.9F, 3.04F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-6.0F, 3.46F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-4.3F, 3.46F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-2.6F, 3.46F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-0.9F, 3.46F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-6.0F, 3.88F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-4.3F, 3.88F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-2.6F, 3.88F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-0.9F, 3.88F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-6.0F, 4.3F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-4.3F, 4.3F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-2.6F, 4.3F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(-0.9F, 4.3F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE),
                PartPose.ZERO);
        // Moustaches droites : 6 rangées de 4 picots.
        tete.addOrReplaceChild("moustaches_d", CubeListBuilder.create()
                .texOffs(170, 92).addBox(0.8F, 2.2F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(2.5F, 2.2F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(4.2F, 2.2F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(5.9F, 2.2F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(0.8F, 2.62F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(2.5F, 2.62F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(4.2F, 2.62F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(5.9F, 2.62F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(0.8F, 3.04F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(2.5F, 3.04F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(4.2F, 3.04F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(5.9F, 3.04F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(0.8F, 3.46F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(2.5F, 3.46F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(4.2F, 3.46F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(5.9F, 3.46F, -9.2F, 0.36F, 0.36F, 1.35F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(0.8F, 3.88F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(2.5F, 3.88F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(4.2F, 3.88F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(5.9F, 3.88F, -9.2F, 0.36F, 0.36F, 1.55F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(0.8F, 4.3F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(2.5F, 4.3F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(4.2F, 4.3F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE)
                .texOffs(170, 92).addBox(5.9F, 4.3F, -9.2F, 0.36F, 0.36F, 1.75F, CubeDeformation.NONE),
                PartPose.ZERO);

        // Lèvre/barbe large sous le museau.
        tete.addOrReplaceChild("barbe", CubeListBuilder.create()
                .texOffs(170, 92).addBox(-5.6F, 5.0F, -8.4F, 11.2F, 1.3F, 2.6F, CubeDeformation.NONE),
                PartPose.ZERO);

        // Oeil gauche.
        tete.addOrReplaceChild("oeil_g", CubeListBuilder.create()
                .texOffs(232, 6).addBox(6.4F, -3.8F, -1.2F, 1.55F, 1.15F, 1.25F, CubeDeformation.NONE),
                PartPose.ZERO);
        // Oeil droit.
        tete.addOrReplaceChild("oeil_d", CubeListBuilder.create()
                .texOffs(232, 6).addBox(-7.95F, -3.8F, -1.2F, 1.55F, 1.15F, 1.25F, CubeDeformation.NONE),
                PartPose.ZERO);

        // Défenses : segments empilés de plus en plus fins, prolongés par une pointe.
        PartDefinition defense_g = tete.addOrReplaceChild("defense_g", CubeListBuilder.create()
                .texOffs(210, 122).addBox(-1.27F, 0.0F, 0.0F, 2.55F, 1.65F, 1.7F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-1.18F, 1.55F, 0.12F, 2.37F, 1.65F, 1.6F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-1.09F, 3.1F, 0.24F, 2.19F, 1.65F, 1.5F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-1.0F, 4.65F, 0.36F, 2.01F, 1.65F, 1.4F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-0.91F, 6.2F, 0.48F, 1.83F, 1.65F, 1.3F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-0.82F, 7.75F, 0.6F, 1.65F, 1.65F, 1.2F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-2.8F, 4.6F, -8.4F, 0.38F, 0.04F, 0.12F));
        // defense_d repeats the six boxes of defense_g. Its pose puts x at 2.8 instead of -2.8 and
        // negates yRot and zRot (-0.04 and -0.12), while the shared xRot of 0.38 tilts both parts
        // the same way about x. Each segment starts 1.55 below the previous one but is 1.65 tall,
        // so neighbours overlap by 0.1 and no gap opens. Widths shrink by 0.18 per step, from 2.55
        // down to 1.65, and the x origin moves in by 0.09, which keeps each segment centred near x
        // = 0. The z origin steps 0.12 as the depth drops by 0.1.
        PartDefinition defense_d = tete.addOrReplaceChild("defense_d", CubeListBuilder.create()
                .texOffs(210, 122).addBox(-1.27F, 0.0F, 0.0F, 2.55F, 1.65F, 1.7F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-1.18F, 1.55F, 0.12F, 2.37F, 1.65F, 1.6F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-1.09F, 3.1F, 0.24F, 2.19F, 1.65F, 1.5F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-1.0F, 4.65F, 0.36F, 2.01F, 1.65F, 1.4F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-0.91F, 6.2F, 0.48F, 1.83F, 1.65F, 1.3F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-0.82F, 7.75F, 0.6F, 1.65F, 1.65F, 1.2F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(2.8F, 4.6F, -8.4F, 0.38F, -0.04F, -0.12F));
        // The tip is a child of defense_g, so it inherits that part's pose and adds its own. Its
        // pivot at y 9.4 and z 0.6 is exactly where the last segment above ends (7.75 + 1.65 =
        // 9.4) and where that segment's z origin sits, so the tip continues from the end of the
        // stack. Changing the segment sizes means recomputing this offset. Its own xRot of 0.12
        // applies on top of the parent's rotation and bends the tip further. The four segments
        // keep the 1.55 step and 1.65 height, their widths drop 0.14 each from 1.45 to 1.03, and
        // their z origins advance 0.28.
        defense_g.addOrReplaceChild("pointe", CubeListBuilder.create()
                .texOffs(210, 122).addBox(-0.72F, 0.0F, 0.0F, 1.45F, 1.65F, 1.05F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-0.66F, 1.55F, 0.28F, 1.31F, 1.65F, 0.95F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-0.58F, 3.1F, 0.56F, 1.17F, 1.65F, 0.85F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-0.51F, 4.65F, 0.84F, 1.03F, 1.65F, 0.75F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.08F, 9.4F, 0.6F, 0.12F, 0.0F, 0.03F));
        // This part reuses the name of the tip above, which works because it is added under
        // defense_d, a different parent. Adding it twice under one parent would replace the first.
        // The pose mirrors the left tip by negating x (0.08 to -0.08) and zRot (0.03 to -0.03). It
        // keeps y 9.4, z 0.6 and xRot 0.12, so this tip also starts flush with the end of its
        // parent's last segment at 7.75 + 1.65.
        defense_d.addOrReplaceChild("pointe", CubeListBuilder.create()
                .texOffs(210, 122).addBox(-0.72F, 0.0F, 0.0F, 1.45F, 1.65F, 1.05F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-0.66F, 1.55F, 0.28F, 1.31F, 1.65F, 0.95F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-0.58F, 3.1F, 0.56F, 1.17F, 1.65F, 0.85F, CubeDeformation.NONE)
                .texOffs(210, 122).addBox(-0.51F, 4.65F, 0.84F, 1.03F, 1.65F, 0.75F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-0.08F, 9.4F, 0.6F, 0.12F, 0.0F, -0.03F));

        // Abdomen (prolongation arrière du poitrail).
        PartDefinition abdomen = poitrail.addOrReplaceChild("abdomen", CubeListBuilder.create()
                .texOffs(2, 2).addBox(-6.57F, -14.92F, -2.4F, 13.14F, 2.56F, 3.4F, CubeDeformation.NONE)
                .texOffs(13, 9).addBox(-10.6F, -12.2F, -2.4F, 21.19F, 2.56F, 3.4F, CubeDeformation.NONE)
                .texOffs(24, 16).addBox(-12.3F, -9.47F, -2.4F, 24.61F, 2.36F, 3.4F, CubeDeformation.NONE)
                .texOffs(35, 23).addBox(-12.74F, -6.75F, -2.4F, 25.48F, 2.36F, 3.4F, CubeDeformation.NONE)
                .texOffs(46, 30).addBox(-12.74F, -4.02F, -2.4F, 25.48F, 2.36F, 3.4F, CubeDeformation.NONE)
                .texOffs(57, 37).addBox(-12.3F, -1.3F, -2.4F, 24.61F, 2.36F, 3.4F, CubeDeformation.NONE)
                .texOffs(56, 138).addBox(-10.6F, 1.43F, -2.4F, 21.19F, 2.56F, 3.4F, CubeDeformation.NONE)
                .texOffs(65, 143).addBox(-6.57F, 4.16F, -2.4F, 13.14F, 2.56F, 3.4F, CubeDeformation.NONE)
                .texOffs(20, 6).addBox(-6.26F, -14.11F, 1.0F, 12.52F, 2.44F, 3.4F, CubeDeformation.NONE)
                .texOffs(31, 13).addBox(-10.1F, -11.51F, 1.0F, 20.19F, 2.44F, 3.4F, CubeDeformation.NONE)
                .texOffs(42, 20).addBox(-11.72F, -8.91F, 1.0F, 23.45F, 2.25F, 3.4F, CubeDeformation.NONE)
                .texOffs(53, 27).addBox(-12.14F, -6.31F, 1.0F, 24.28F, 2.25F, 3.4F, CubeDeformation.NONE)
                .texOffs(64, 34).addBox(-12.14F, -3.7F, 1.0F, 24.28F, 2.25F, 3.4F, CubeDeformation.NONE)
                .texOffs(5, 41).addBox(-11.72F, -1.1F, 1.0F, 23.45F, 2.25F, 3.4F, CubeDeformation.NONE)
                .texOffs(58, 142).addBox(-10.1F, 1.5F, 1.0F, 20.19F, 2.44F, 3.4F, CubeDeformation.NONE)
                .texOffs(67, 111).addBox(-6.26F, 4.1F, 1.0F, 12.52F, 2.44F, 3.4F, CubeDeformation.NONE)
                .texOffs(38, 10).addBox(-6.02F, -13.05F, 4.4F, 12.04F, 2.33F, 3.4F, CubeDeformation.NONE)
                .texOffs(49, 17).addBox(-9.7F, -10.57F, 4.4F, 19.41F, 2.33F, 3.4F, CubeDeformation.NONE)
                .texOffs(60, 24).addBox(-11.27F, -8.1F, 4.4F, 22.54F, 2.14F, 3.4F, CubeDeformation.NONE)
                .texOffs(71, 31).addBox(-11.67F, -5.62F, 4.4F, 23.33F, 2.14F, 3.4F, CubeDeformation.NONE)
                .texOffs(12, 38).addBox(-11.67F, -3.15F, 4.4F, 23.33F, 2.14F, 3.4F, CubeDeformation.NONE)
                .texOffs(23, 45).addBox(-11.27F, -0.67F, 4.4F, 22.54F, 2.14F, 3.4F, CubeDeformation.NONE)
                .texOffs(60, 110).addBox(-9.7F, 1.81F, 4.4F, 19.41F, 2.33F, 3.4F, CubeDeformation.NONE)
                .texOffs(69, 115).addBox(-6.02F, 4.28F, 4.4F, 12.04F, 2.33F, 3.4F, CubeDeformation.NONE)
                .texOffs(56, 14).addBox(-5.67F, -11.57F, 7.8F, 11.34F, 2.16F, 3.4F, CubeDeformation.NONE)
                .texOffs(67, 21).addBox(-9.14F, -9.27F, 7.8F, 18.29F, 2.16F, 3.4F, CubeDeformation.NONE)
                .texOffs(8, 28).addBox(-10.62F, -6.97F, 7.8F, 21.24F, 1.99F, 3.4F, CubeDeformation.NONE)
                .texOffs(19, 35).addBox(-10.99F, -4.66F, 7.8F, 21.99F, 1.99F, 3.4F, CubeDeformation.NONE)
                .texOffs(30, 42).addBox(-10.99F, -2.36F, 7.8F, 21.99F, 1.99F, 3.4F, CubeDeformation.NONE)
                .texOffs(41, 49).addBox(-10.62F, -0.06F, 7.8F, 21.24F, 1.99F, 3.4F, CubeDeformation.NONE)
                .texOffs(62, 114).addBox(-9.14F, 2.25F, 7.8F, 18.29F, 2.16F, 3.4F, CubeDeformation.NONE)
                .texOffs(71, 119).addBox(-5.67F, 4.55F, 7.8F, 11.34F, 2.16F, 3.4F, CubeDeformation.NONE)
                .texOffs(4, 18).addBox(-4.94F, -9.32F, 11.2F, 9.88F, 1.88F, 3.4F, CubeDeformation.NONE)
                .texOffs(15, 25).addBox(-7.97F, -7.33F, 11.2F, 15.93F, 1.88F, 3.4F, CubeDeformation.NONE)
                .texOffs(26, 32).addBox(-9.25F, -5.33F, 11.2F, 18.5F, 1.73F, 3.4F, CubeDeformation.NONE)
                .texOffs(37, 39).addBox(-9.58F, -3.34F, 11.2F, 19.16F, 1.73F, 3.4F, CubeDeformation.NONE)
                .texOffs(48, 46).addBox(-9.58F, -1.34F, 11.2F, 19.16F, 1.73F, 3.4F, CubeDeformation.NONE)
                .texOffs(59, 53).addBox(-9.25F, 0.65F, 11.2F, 18.5F, 1.73F, 3.4F, CubeDeformation.NONE)
                .texOffs(64, 118).addBox(-7.97F, 2.65F, 11.2F, 15.93F, 1.88F, 3.4F, CubeDeformation.NONE)
                .texOffs(3, 123).addBox(-4.94F, 4.64F, 11.2F, 9.88F, 1.88F, 3.4F, CubeDeformation.NONE),
                PartPose.offset(0.0F, 0.1F, 14.0F));

        // Croupe (faisceau court arrière).
        PartDefinition croupe = abdomen.addOrReplaceChild("croupe", CubeListBuilder.create()
                .texOffs(2, 2).addBox(-4.18F, -6.81F, 0.6F, 8.36F, 1.56F, 3.4F, CubeDeformation.NONE)
                .texOffs(13, 9).addBox(-6.74F, -5.15F, 0.6F, 13.48F, 1.56F, 3.4F, CubeDeformation.NONE)
                .texOffs(24, 16).addBox(-7.82F, -3.49F, 0.6F, 15.65F, 1.44F, 3.4F, CubeDeformation.NONE)
                .texOffs(35, 23).addBox(-8.1F, -1.83F, 0.6F, 16.2F, 1.44F, 3.4F, CubeDeformation.NONE)
                .texOffs(46, 30).addBox(-8.1F, -0.17F, 0.6F, 16.2F, 1.44F, 3.4F, CubeDeformation.NONE)
                .texOffs(57, 37).addBox(-7.82F, 1.49F, 0.6F, 15.65F, 1.44F, 3.4F, CubeDeformation.NONE)
                .texOffs(56, 138).addBox(-6.74F, 3.15F, 0.6F, 13.48F, 1.56F, 3.4F, CubeDeformation.NONE)
                .texOffs(65, 143).addBox(-4.18F, 4.81F, 0.6F, 8.36F, 1.56F, 3.4F, CubeDeformation.NONE)
                .texOffs(20, 6).addBox(-3.33F, -4.12F, 4.0F, 6.66F, 1.24F, 3.4F, CubeDeformation.NONE)
                .texOffs(31, 13).addBox(-5.37F, -2.81F, 4.0F, 10.73F, 1.24F, 3.4F, CubeDeformation.NONE)
                .texOffs(42, 20).addBox(-6.23F, -1.49F, 4.0F, 12.46F, 1.14F, 3.4F, CubeDeformation.NONE)
                .texOffs(53, 27).addBox(-6.45F, -0.18F, 4.0F, 12.9F, 1.14F, 3.4F, CubeDeformation.NONE)
                .texOffs(64, 34).addBox(-6.45F, 1.14F, 4.0F, 12.9F, 1.14F, 3.4F, CubeDeformation.NONE)
                .texOffs(5, 41).addBox(-6.23F, 2.46F, 4.0F, 12.46F, 1.14F, 3.4F, CubeDeformation.NONE)
                .texOffs(58, 142).addBox(-5.37F, 3.77F, 4.0F, 10.73F, 1.24F, 3.4F, CubeDeformation.NONE)
                .texOffs(67, 111).addBox(-3.33F, 5.09F, 4.0F, 6.66F, 1.24F, 3.4F, CubeDeformation.NONE)
                .texOffs(38, 10).addBox(-2.31F, -1.33F, 7.4F, 4.61F, 0.88F, 3.4F, CubeDeformation.NONE)
                .texOffs(49, 17).addBox(-3.72F, -0.39F, 7.4F, 7.44F, 0.88F, 3.4F, CubeDeformation.NONE)
                .texOffs(60, 24).addBox(-4.32F, 0.54F, 7.4F, 8.64F, 0.81F, 3.4F, CubeDeformation.NONE)
                .texOffs(71, 31).addBox(-4.47F, 1.48F, 7.4F, 8.95F, 0.81F, 3.4F, CubeDeformation.NONE)
                .texOffs(12, 38).addBox(-4.47F, 2.42F, 7.4F, 8.95F, 0.81F, 3.4F, CubeDeformation.NONE)
                .texOffs(23, 45).addBox(-4.32F, 3.35F, 7.4F, 8.64F, 0.81F, 3.4F, CubeDeformation.NONE)
                .texOffs(60, 110).addBox(-3.72F, 4.29F, 7.4F, 7.44F, 0.88F, 3.4F, CubeDeformation.NONE)
                .texOffs(69, 115).addBox(-2.31F, 5.23F, 7.4F, 4.61F, 0.88F, 3.4F, CubeDeformation.NONE)
                .texOffs(56, 14).addBox(-1.68F, 0.43F, 10.8F, 3.36F, 0.66F, 1.2F, CubeDeformation.NONE)
                .texOffs(67, 21).addBox(-2.71F, 1.13F, 10.8F, 5.41F, 0.66F, 1.2F, CubeDeformation.NONE)
                .texOffs(8, 28).addBox(-3.14F, 1.83F, 10.8F, 6.29F, 0.61F, 1.2F, CubeDeformation.NONE)
                .texOffs(19, 35).addBox(-3.25F, 2.53F, 10.8F, 6.51F, 0.61F, 1.2F, CubeDeformation.NONE)
                .texOffs(30, 42).addBox(-3.25F, 3.23F, 10.8F, 6.51F, 0.61F, 1.2F, CubeDeformation.NONE)
                .texOffs(41, 49).addBox(-3.14F, 3.93F, 10.8F, 6.29F, 0.61F, 1.2F, CubeDeformation.NONE)
                .texOffs(62, 114).addBox(-2.71F, 4.63F, 10.8F, 5.41F, 0.66F, 1.2F, CubeDeformation.NONE)
                .texOffs(71, 119).addBox(-1.68F, 5.33F, 10.8F, 3.36F, 0.66F, 1.2F, CubeDeformation.NONE),
                PartPose.offset(0.0F, 0.08F, 14.0F));

        // Membres avant, chacun portant une palette.
        PartDefinition avant_g = poitrail.addOrReplaceChild("avant_g", CubeListBuilder.create()
                .texOffs(2, 186).addBox(-0.6F, -2.0F, -2.0F, 5.2F, 4.2F, 5.4F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(13.4F, 4.2F, 3.0F, 0.15F, -1.15F, 0.08F));
        // avant_d mirrors avant_g about x = 0. The left box spans x -0.6 to 4.6 (origin -0.6 plus
        // width 5.2) and the right box spans -4.6 to 0.6, which is the exact reflection. The pose
        // negates x (13.4 to -13.4), yRot (-1.15 to 1.15) and zRot (0.08 to -0.08) and keeps xRot
        // 0.15. Each palette then attaches at x +2.0 or -2.0 with the same y 0.4 and z 1.6. An
        // edit to one side needs the matching sign-flipped edit on the other to keep the pair
        // symmetric.
        PartDefinition avant_d = poitrail.addOrReplaceChild("avant_d", CubeListBuilder.create()
                .texOffs(2, 186).addBox(-4.6F, -2.0F, -2.0F, 5.2F, 4.2F, 5.4F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-13.4F, 4.2F, 3.0F, 0.15F, 1.15F, -0.08F));
        // Palette gauche.
        avant_g.addOrReplaceChild("palette", CubeListBuilder.create()
                .texOffs(2, 186).addBox(0.0F, -0.42F, -5.45F, 1.67F, 0.84F, 6.81F, CubeDeformation.NONE)
                .texOffs(10, 186).addBox(1.74F, -0.42F, -8.96F, 1.67F, 0.84F, 11.2F, CubeDeformation.NONE)
                .texOffs(18, 186).addBox(3.47F, -0.76F, -11.82F, 1.67F, 1.51F, 14.78F, CubeDeformation.NONE)
                .texOffs(26, 186).addBox(5.21F, -0.76F, -13.69F, 1.67F, 1.51F, 17.11F, CubeDeformation.NONE)
                .texOffs(34, 186).addBox(6.94F, -0.76F, -14.34F, 1.67F, 1.51F, 17.92F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(6.94F, -0.53F, -8.06F, 1.22F, 0.68F, 0.78F, CubeDeformation.NONE)
                .texOffs(2, 186).addBox(8.68F, -0.76F, -13.69F, 1.67F, 1.51F, 17.11F, CubeDeformation.NONE)
                .texOffs(10, 186).addBox(10.42F, -0.76F, -11.82F, 1.67F, 1.51F, 14.78F, CubeDeformation.NONE)
                .texOffs(18, 186).addBox(12.15F, -0.42F, -8.96F, 1.67F, 0.84F, 11.2F, CubeDeformation.NONE)
                .texOffs(26, 186).addBox(13.89F, -0.42F, -5.45F, 1.67F, 0.84F, 6.81F, CubeDeformation.NONE)
                .texOffs(120, 190).addBox(2.81F, -0.22F, -9.57F, 0.69F, 0.54F, 1.74F, CubeDeformation.NONE)
                .texOffs(120, 190).addBox(5.16F, -0.22F, -13.06F, 0.69F, 0.54F, 1.74F, CubeDeformation.NONE)
                .texOffs(120, 190).addBox(7.5F, -0.22F, -14.54F, 0.69F, 0.54F, 1.74F, CubeDeformation.NONE)
                .texOffs(120, 190).addBox(9.84F, -0.22F, -13.68F, 0.69F, 0.54F, 1.74F, CubeDeformation.NONE)
                .texOffs(120, 190).addBox(12.19F, -0.22F, -10.66F, 0.69F, 0.54F, 1.74F, CubeDeformation.NONE),
                PartPose.offset(2.0F, 0.4F, 1.6F));
        // Palette droite (miroir).
        avant_d.addOrReplaceChild("palette", CubeListBuilder.create()
                .texOffs(2, 186).addBox(-1.74F, -0.42F, -5.45F, 1.67F, 0.84F, 6.81F, CubeDeformation.NONE)
                .texOffs(10, 186).addBox(-3.47F, -0.42F, -8.96F, 1.67F, 0.84F, 11.2F, CubeDeformation.NONE)
                .texOffs(18, 186).addBox(-5.21F, -0.76F, -11.82F, 1.67F, 1.51F, 14.78F, CubeDeformation.NONE)
                .texOffs(26, 186).addBox(-6.94F, -0.76F, -13.69F, 1.67F, 1.51F, 17.11F, CubeDeformation.NONE)
                .texOffs(34, 186).addBox(-8.68F, -0.76F, -14.34F, 1.67F, 1.51F, 17.92F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(-8.68F, -0.53F, -8.06F, 1.22F, 0.68F, 0.78F, CubeDeformation.NONE)
                .texOffs(2, 186).addBox(-10.42F, -0.76F, -13.69F, 1.67F, 1.51F, 17.11F, CubeDeformation.NONE)
                .texOffs(10, 186).addBox(-12.15F, -0.76F, -11.82F, 1.67F, 1.51F, 14.78F, CubeDeformation.NONE)
                .texOffs(18, 186).addBox(-13.89F, -0.42F, -8.96F, 1.67F, 0.84F, 11.2F, CubeDeformation.NONE)
                .texOffs(26, 186).addBox(-15.62F, -0.42F, -5.45F, 1.67F, 0.84F, 6.81F, CubeDeformation.NONE)
                .texOffs(120, 190).addBox(-3.37F, -0.22F, -9.57F, 0.69F, 0.54F, 1.74F, CubeDeformation.NONE)
                .texOffs(120, 190).addBox(-5.72F, -0.22F, -13.06F, 0.69F, 0.54F, 1.74F, CubeDeformation.NONE)
                .texOffs(120, 190).addBox(-8.06F, -0.22F, -14.54F, 0.69F, 0.54F, 1.74F, CubeDeformation.NONE)
                .texOffs(120, 190).addBox(-10.4F, -0.22F, -13.68F, 0.69F, 0.54F, 1.74F, CubeDeformation.NONE)
                .texOffs(120, 190).addBox(-12.75F, -0.22F, -10.66F, 0.69F, 0.54F, 1.74F, CubeDeformation.NONE),
                PartPose.offset(-2.0F, 0.4F, 1.6F));

        // Nageoires arrière, par paire.
        croupe.addOrReplaceChild("arriere_g", CubeListBuilder.create()
                .texOffs(2, 186).addBox(0.0F, -0.23F, -3.02F, 0.92F, 0.46F, 3.77F, CubeDeformation.NONE)
                .texOffs(10, 186).addBox(0.96F, -0.23F, -4.96F, 0.92F, 0.46F, 6.2F, CubeDeformation.NONE)
                .texOffs(18, 186).addBox(1.92F, -0.42F, -6.54F, 0.92F, 0.84F, 8.18F, CubeDeformation.NONE)
                .texOffs(26, 186).addBox(2.88F, -0.42F, -7.58F, 0.92F, 0.84F, 9.47F, CubeDeformation.NONE)
                .texOffs(34, 186).addBox(3.84F, -0.42F, -7.94F, 0.92F, 0.84F, 9.92F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(3.84F, -0.29F, -4.46F, 0.67F, 0.38F, 0.43F, CubeDeformation.NONE)
                .texOffs(2, 186).addBox(4.8F, -0.42F, -7.58F, 0.92F, 0.84F, 9.47F, CubeDeformation.NONE)
                .texOffs(10, 186).addBox(5.77F, -0.42F, -6.54F, 0.92F, 0.84F, 8.18F, CubeDeformation.NONE)
                .texOffs(18, 186).addBox(6.73F, -0.23F, -4.96F, 0.92F, 0.46F, 6.2F, CubeDeformation.NONE)
                .texOffs(26, 186).addBox(7.69F, -0.23F, -3.02F, 0.92F, 0.46F, 3.77F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(2.6F, 2.4F, 10.5F, 0.25F, 0.55F, 0.04F));
        // arriere_d pairs with arriere_g under croupe. The pose negates x (2.6 to -2.6), yRot
        // (0.55 to -0.55) and zRot (0.04 to -0.04), while y 2.4, z 10.5 and xRot 0.25 stay the
        // same. Its nine slats step about 0.96 apart in x and are 0.92 wide, which leaves roughly
        // 0.04 between neighbours. The five middle slats are 0.84 tall and the two outer slats on
        // each side are 0.46. Depth rises to 9.92 at the middle slat and falls again. The z
        // origins put the back edges at 0.75 for the end slats (-3.02 + 3.77) and at 1.98 for the
        // middle one (-7.94 + 9.92).
        croupe.addOrReplaceChild("arriere_d", CubeListBuilder.create()
                .texOffs(2, 186).addBox(-0.96F, -0.23F, -3.02F, 0.92F, 0.46F, 3.77F, CubeDeformation.NONE)
                .texOffs(10, 186).addBox(-1.92F, -0.23F, -4.96F, 0.92F, 0.46F, 6.2F, CubeDeformation.NONE)
                .texOffs(18, 186).addBox(-2.88F, -0.42F, -6.54F, 0.92F, 0.84F, 8.18F, CubeDeformation.NONE)
                .texOffs(26, 186).addBox(-3.84F, -0.42F, -7.58F, 0.92F, 0.84F, 9.47F, CubeDeformation.NONE)
                .texOffs(34, 186).addBox(-4.8F, -0.42F, -7.94F, 0.92F, 0.84F, 9.92F, CubeDeformation.NONE)
                .texOffs(168, 6).addBox(-4.8F, -0.29F, -4.46F, 0.67F, 0.38F, 0.43F, CubeDeformation.NONE)
                .texOffs(2, 186).addBox(-5.77F, -0.42F, -7.58F, 0.92F, 0.84F, 9.47F, CubeDeformation.NONE)
                .texOffs(10, 186).addBox(-6.73F, -0.42F, -6.54F, 0.92F, 0.84F, 8.18F, CubeDeformation.NONE)
                .texOffs(18, 186).addBox(-7.69F, -0.23F, -4.96F, 0.92F, 0.46F, 6.2F, CubeDeformation.NONE)
                .texOffs(26, 186).addBox(-8.65F, -0.23F, -3.02F, 0.92F, 0.46F, 3.77F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-2.6F, 2.4F, 10.5F, 0.25F, -0.55F, -0.04F));

        // Wraps the mesh with a 256 by 256 texture size, the space in which every texOffs value is
        // measured. A box at texOffs (u, v) uses a region 2 × (width + depth) wide and depth +
        // height tall. The furthest v reach is the palette slat at (34, 186), whose depth 17.92
        // plus height 1.51 ends near 205.4. The furthest u reach is the eye box at 232 + 2 × (1.55
        // + 1.25) = 237.6. Shrinking the size below these reaches would map those boxes past the
        // texture edge.
        return LayerDefinition.create(maille, 256, 256);
    }
}
