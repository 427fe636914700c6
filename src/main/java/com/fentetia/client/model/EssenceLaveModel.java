/*
 * A small animated model of a lava blob, built from a code-defined mesh: a 6-unit cube shell
 * carrying four 3-unit lobes, plus a separate shrunken 4-unit core. createBodyLayer defines the
 * mesh, which is registered under LAYER and baked into the ModelPart that the constructor
 * receives. Callers run animer(age) to set rotations and scales on the parts, then call
 * renderContour and renderCentre separately, so each can get its own colour. The pose set by
 * animer stays on the parts until the next call, so it should be called before each render.
 */
package com.fentetia.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.ModMain;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Goutte de lave de l'Essence de Feu : une enveloppe de blocs mouvants (le contour) autour d'un
 * cœur plus clair (le centre). Les deux se rendent séparément, chacun avec sa teinte.
 */
public class EssenceLaveModel {

    /**
     * The key that pairs this model with createBodyLayer at layer registration and when the part
     * is baked.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ModMain.id("essence_lave"), "main");

    private final ModelPart contour;
    private final ModelPart centre;
    /**
     * The lobes are looked up once here so that animer does not search the children by name on
     * every frame.
     */
    private final ModelPart[] lobes;

    public EssenceLaveModel(ModelPart racine) {
        this.contour = racine.getChild("contour");
        this.centre = racine.getChild("centre");
        // The child names must match those created in createBodyLayer. The lobes are children of
        // the contour, so they inherit its rotation.
        this.lobes = new ModelPart[] {
                contour.getChild("lobe_0"), contour.getChild("lobe_1"),
                contour.getChild("lobe_2"), contour.getChild("lobe_3") };
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // A 6×6×6 box centred on the pivot, spanning -3 to 3 on each axis, from texture offset (0,
        // 0).
        PartDefinition contour = root.addOrReplaceChild("contour", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3F, -3F, -3F, 6F, 6F, 6F),
                PartPose.ZERO);
        // Quatre lobes qui débordent de l'enveloppe, un par côté.
        contour.addOrReplaceChild("lobe_0", CubeListBuilder.create()
                .texOffs(0, 12).addBox(-1.5F, -1.5F, -1.5F, 3F, 3F, 3F), PartPose.offset(3F, 1F, 0F));
        // The lobe pivots sit on the shell faces, x = ±3 or z = ±3, with y alternating +1 and -1.
        // Each 3-unit box is centred on its pivot, so 1.5 units of it stick out of the shell.
        contour.addOrReplaceChild("lobe_1", CubeListBuilder.create()
                .texOffs(0, 12).addBox(-1.5F, -1.5F, -1.5F, 3F, 3F, 3F), PartPose.offset(-3F, -1F, 0F));
        contour.addOrReplaceChild("lobe_2", CubeListBuilder.create()
                .texOffs(0, 12).addBox(-1.5F, -1.5F, -1.5F, 3F, 3F, 3F), PartPose.offset(0F, 1F, 3F));
        contour.addOrReplaceChild("lobe_3", CubeListBuilder.create()
                .texOffs(0, 12).addBox(-1.5F, -1.5F, -1.5F, 3F, 3F, 3F), PartPose.offset(0F, -1F, -3F));
        // A 4-unit box shrunk by 0.2 on each side, so about 3.6 units across. It stays well inside
        // the 6-unit shell and turns independently of it, since it is a child of the root, not of
        // the contour.
        root.addOrReplaceChild("centre", CubeListBuilder.create()
                .texOffs(0, 18).addBox(-2F, -2F, -2F, 4F, 4F, 4F, new CubeDeformation(-0.2F)),
                PartPose.ZERO);
        // The texture is 32×32: the shell from (0, 0), the lobes share (0, 12), and the core uses
        // (0, 18).
        return LayerDefinition.create(mesh, 32, 32);
    }

    /** L'enveloppe tourne lentement et ses lobes respirent ; le cœur pulse à contretemps. */
    public void animer(float age) {
        // Rotations are in radians, so at 0.05 per unit of age the shell makes a full turn every
        // 2π / 0.05 ≈ 126 units.
        contour.yRot = age * 0.05F;
        // The shell also rocks around the x axis by at most ±0.2 rad.
        contour.xRot = Mth.sin(age * 0.03F) * 0.2F;
        for (int i = 0; i < lobes.length; i++) {
            // The scale swings between 0.75 and 1.25. The 1.57 offset is roughly a quarter period,
            // so each lobe peaks a quarter cycle after the one before. Since each box is centred
            // on its pivot, it swells in place.
            float souffle = 1F + 0.25F * Mth.sin(age * 0.12F + i * 1.57F);
            lobes[i].xScale = souffle;
            lobes[i].yScale = souffle;
            lobes[i].zScale = souffle;
        }
        // The 3.14 offset puts the core about half a period out of phase with a plain sine. Its
        // scale runs from 0.88 to 1.12.
        float coeur = 1F + 0.12F * Mth.sin(age * 0.2F + 3.14F);
        centre.xScale = coeur;
        centre.yScale = coeur;
        centre.zScale = coeur;
        // A negative sign and a faster rate than the shell's 0.05, so the core spins the opposite
        // way.
        centre.yRot = -age * 0.08F;
    }

    /**
     * Rendering the contour also draws its four lobe children with the same colour, so the core
     * can receive a different tint.
     */
    public void renderContour(PoseStack pose, VertexConsumer tampon, int lumiere, int overlay, int couleur) {
        contour.render(pose, tampon, lumiere, overlay, couleur);
    }

    public void renderCentre(PoseStack pose, VertexConsumer tampon, int lumiere, int overlay, int couleur) {
        centre.render(pose, tampon, lumiere, overlay, couleur);
    }
}
