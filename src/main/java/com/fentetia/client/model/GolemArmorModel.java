package com.fentetia.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.ModMain;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

/**
 * Armure de pierre portée autour du joueur (le Colosse) : casque, cuirasse, bras massifs et
 * jambières, aux pivots du modèle du joueur pour suivre sa marche et ses mains.
 */
public class GolemArmorModel {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ModMain.id("golem_armor"), "main");

    private final ModelPart racine;
    private final ModelPart casque;
    private final ModelPart cuirasse;
    private final ModelPart brasDroit;
    private final ModelPart brasGauche;
    private final ModelPart jambeDroite;
    private final ModelPart jambeGauche;

    /** Chaque nom doit répondre à une partie de {@link #createBodyLayer()}. */
    public GolemArmorModel(ModelPart racine) {
        this.racine = racine;
        this.casque = racine.getChild("casque");
        this.cuirasse = racine.getChild("cuirasse");
        this.brasDroit = racine.getChild("bras_droit");
        this.brasGauche = racine.getChild("bras_gauche");
        this.jambeDroite = racine.getChild("jambe_droite");
        this.jambeGauche = racine.getChild("jambe_gauche");
    }

    /** Pivots du modèle du joueur : épaules à (±5, 2), hanches à (±1.9, 12). */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Casque ouvert sur le devant : la tête du skin reste visible, abaissée dessous.
        root.addOrReplaceChild("casque", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5F, -9F, -4F, 10F, 3F, 9F)
                .texOffs(0, 12).addBox(-5F, -6F, 1F, 10F, 6F, 4F),
                PartPose.offset(0F, 0F, 0F));
        root.addOrReplaceChild("cuirasse", CubeListBuilder.create()
                .texOffs(0, 22).addBox(-6F, -1F, -3.5F, 12F, 13F, 7F),
                PartPose.offset(0F, 0F, 0F));
        root.addOrReplaceChild("bras_droit", CubeListBuilder.create()
                .texOffs(40, 0).addBox(-5F, -3F, -3F, 6F, 14F, 6F),
                PartPose.offset(-5F, 2F, 0F));
        root.addOrReplaceChild("bras_gauche", CubeListBuilder.create()
                .texOffs(40, 20).mirror().addBox(-1F, -3F, -3F, 6F, 14F, 6F),
                PartPose.offset(5F, 2F, 0F));
        root.addOrReplaceChild("jambe_droite", CubeListBuilder.create()
                .texOffs(0, 42).addBox(-2.5F, 0F, -2.5F, 5F, 12F, 5F),
                PartPose.offset(-1.9F, 12F, 0F));
        root.addOrReplaceChild("jambe_gauche", CubeListBuilder.create()
                .texOffs(20, 42).mirror().addBox(-2.5F, 0F, -2.5F, 5F, 12F, 5F),
                PartPose.offset(1.9F, 12F, 0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Pose de l'armure : jambes et bras balancés selon la marche, bras qui frappe pendant le coup,
     * casque qui suit le regard. {@code ampleur} module le balancement (1 pour la marche normale).
     */
    public void setupAnim(Player joueur, float marche, float allure, float partiel,
                          float yawTete, float pitchTete, float ampleur) {
        float balancement = Mth.cos(marche * 0.6662F) * 1.2F * allure * ampleur;
        jambeDroite.xRot = balancement;
        jambeGauche.xRot = -balancement;
        brasDroit.xRot = -balancement * 0.8F;
        brasGauche.xRot = balancement * 0.8F;
        float coup = joueur.getAttackAnim(partiel);
        if (coup > 0F) {
            // Le bras de la main principale s'abat, comme le bras du joueur.
            ModelPart frappe = joueur.getMainArm() == HumanoidArm.RIGHT ? brasDroit : brasGauche;
            frappe.xRot = -2.0F * Mth.sin(coup * (float) Math.PI);
        }
        casque.yRot = yawTete * Mth.DEG_TO_RAD;
        casque.xRot = pitchTete * Mth.DEG_TO_RAD;
        cuirasse.xRot = joueur.isCrouching() ? 0.5F : 0F;
    }

    public void renderToBuffer(PoseStack pose, VertexConsumer tampon, int lumiere, int overlay, int couleur) {
        racine.render(pose, tampon, lumiere, overlay, couleur);
    }

    /** Place la pose dans la main du bras donné, pour y rendre l'objet tenu. */
    public void translateToHand(HumanoidArm bras, PoseStack pose) {
        (bras == HumanoidArm.LEFT ? brasGauche : brasDroit).translateAndRotate(pose);
    }
}
