/*
 * Defines the stone Colosse's mesh and its hand-driven pose: createBodyLayer builds seven named
 * parts on a 128x128 texture, and the constructor looks each one up by the same names, so the two
 * lists must stay in step. animer sets rotations from age, gait and strike progress, setupAnim
 * does nothing, and renderToBuffer draws the root with every part under it.
 */
package com.fentetia.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

/**
 * Le Colosse de pierre : sept parties nommées sous la racine (tete, torse,
 * bras_droit, bras_gauche, jambe_droite, jambe_gauche, veine).
 */
public class ColosseModel extends EntityModel<Entity> {

    public final ModelPart tete;
    public final ModelPart torse;
    public final ModelPart brasDroit;
    public final ModelPart brasGauche;
    public final ModelPart jambeDroite;
    public final ModelPart jambeGauche;
    public final ModelPart veine;
    private final ModelPart racine;

    /**
     * Expects a root baked from createBodyLayer; a name missing from that layer makes construction
     * fail.
     */
    public ColosseModel(ModelPart racine) {
        this.racine = racine;
        this.tete = racine.getChild("tete");
        this.torse = racine.getChild("torse");
        this.brasDroit = racine.getChild("bras_droit");
        this.brasGauche = racine.getChild("bras_gauche");
        this.jambeDroite = racine.getChild("jambe_droite");
        this.jambeGauche = racine.getChild("jambe_gauche");
        this.veine = racine.getChild("veine");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // tête et petit bloc devant
        root.addOrReplaceChild("tete", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4F, -10F, -5F, 8F, 8F, 8F)
                .texOffs(0, 16).addBox(-1.5F, -4F, -7F, 3F, 4F, 2F),
                PartPose.offset(0F, -6F, -1F));
        // torse et bloc inférieur
        root.addOrReplaceChild("torse", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-9F, -2F, -5F, 18F, 12F, 10F)
                .texOffs(0, 54).addBox(-5F, 10F, -3F, 10F, 5F, 6F),
                PartPose.offset(0F, -6F, 0F));
        // Both arms pivot at the torso's height (y = -6) and hang 28 units down from just above
        // it, so xRot swings them from the shoulder line.
        root.addOrReplaceChild("bras_droit", CubeListBuilder.create()
                .texOffs(56, 0).addBox(-13F, -2F, -3F, 4F, 28F, 6F),
                PartPose.offset(0F, -6F, 0F));
        root.addOrReplaceChild("bras_gauche", CubeListBuilder.create()
                .texOffs(76, 0).addBox(9F, -2F, -3F, 4F, 28F, 6F),
                PartPose.offset(0F, -6F, 0F));
        // Legs pivot at the hips, 4 units either side of centre at y = 10.
        root.addOrReplaceChild("jambe_droite", CubeListBuilder.create()
                .texOffs(32, 64).addBox(-3F, 0F, -2.5F, 6F, 14F, 5F),
                PartPose.offset(-4F, 10F, 0F));
        root.addOrReplaceChild("jambe_gauche", CubeListBuilder.create()
                .texOffs(54, 64).addBox(-3F, 0F, -2.5F, 6F, 14F, 5F),
                PartPose.offset(4F, 10F, 0F));
        // plaque de la veine, sur le devant de la poitrine
        root.addOrReplaceChild("veine", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3F, 0F, -6.2F, 6F, 8F, 1F),
                PartPose.offset(0F, -4F, 0F));
        // Every texOffs plus box size must fit within this 128x128 texture.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Animation propre au Colosse : marche selon l'allure, et frappe du bras
     * droit tant que coup est positif.
     */
    public void animer(float age, float allure, float coup) {
        // Legs swing in opposite phase with amplitude 0.9 times allure; at allure 1 and age 0, the
        // right leg is at 0.9 rad, the left at -0.9, and the left arm at 0.54.
        float pas = (float) Math.cos(age * 0.55F) * 0.9F * allure;
        jambeDroite.xRot = pas;
        jambeGauche.xRot = -pas;
        brasGauche.xRot = pas * 0.6F;
        // le bras droit s'abat pendant la frappe
        float frappe = coup <= 0F ? 0F : (float) Math.sin((1F - coup) * Math.PI);
        // As coup falls from 1 to 0, frappe rises from 0 to 1 at coup 0.5 and back, so the right
        // arm lifts to -2.4 rad and returns; at or below zero it idles near -0.15 with a slight
        // sway.
        brasDroit.xRot = coup <= 0F ? -0.15F + (float) Math.sin(age * 0.08F) * 0.05F
                : -2.4F * frappe;
        // The head nods forward with the strike, up to 0.35 rad.
        tete.xRot = coup <= 0F ? 0.05F : 0.35F * frappe;
        // The torso leans forward in proportion to gait.
        torse.xRot = allure * 0.08F;
    }

    /**
     * Kept empty so the rotations set by animer are not overwritten when this is called.
     */
    public void setupAnim(Entity entite, float limbSwing, float limbSwingAmount, float age, float yaw, float pitch) {
        // l'animation passe par animer(...)
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer tampon, int lumiere, int overlay, int couleur) {
        // Rendering the root draws all seven child parts with their current rotations.
        racine.render(pose, tampon, lumiere, overlay, couleur);
    }
}
