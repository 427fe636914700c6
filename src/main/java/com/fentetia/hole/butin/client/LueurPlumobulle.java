/*
 * Draws a full-bright emissive overlay on humanoid entities wearing Plumobulle pieces. A separate
 * model baked from the Plumobulle outer layer copies the parent model's pose each frame. Only the
 * parts that match the worn helmet, chestplate or boots are then made visible, and they are drawn
 * with the LUEUR render type.
 */
package com.fentetia.hole.butin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.butin.Peaux;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Lueur plumobulle : les parties du modèle humanoïde portant une pièce de l'ensemble
 * Plumobulle sont redessinées avec une texture d'émission en pleine lumière.
 */
public final class LueurPlumobulle<T extends LivingEntity, M extends HumanoidModel<T>>
        extends RenderLayer<T, M> {

    /** Texture d'émission de l'ensemble plumobulle. */
    private static final RenderType LUEUR = RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/models/armor/hole_plumobulle_layer_1_lueur.png"));

    /**
     * A separate model instance, so changing part visibility here leaves the parent model
     * untouched.
     */
    private final HumanoidModel<T> modele;

    public LueurPlumobulle(RenderLayerParent<T, M> parent, EntityModelSet modeles) {
        super(parent);
        this.modele = new HumanoidModel<>(modeles.bakeLayer(ModelesArmure.PLUMOBULLE_EXT));
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource tampons, int lumiere, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Only the head, chest and feet slots are checked; leggings never make any part glow.
        boolean tete = entity.getItemBySlot(EquipmentSlot.HEAD)
                .is(Peaux.J_PLUMOBULLE.casque().get());
        boolean corps = entity.getItemBySlot(EquipmentSlot.CHEST)
                .is(Peaux.J_PLUMOBULLE.plastron().get());
        boolean pieds = entity.getItemBySlot(EquipmentSlot.FEET)
                .is(Peaux.J_PLUMOBULLE.bottes().get());
        // Returns early when none of the three pieces is worn, which skips the pose copy and the
        // draw.
        if (!tete && !corps && !pieds) return;

        // Recopie la pose du modèle parent.
        getParentModel().copyPropertiesTo(modele);
        // All parts are hidden first, so any part not set below stays hidden; the chestplate
        // lights the body and both arms, and the boots light both legs.
        modele.setAllVisible(false);
        modele.head.visible = tete;
        modele.hat.visible = tete;
        modele.body.visible = corps;
        modele.rightArm.visible = corps;
        modele.leftArm.visible = corps;
        modele.rightLeg.visible = pieds;
        modele.leftLeg.visible = pieds;
        // LightTexture.pack(15, 15) gives maximum block and sky light, so the glow ignores the
        // lumiere value passed in.
        modele.renderToBuffer(pose, tampons.getBuffer(LUEUR),
                LightTexture.pack(15, 15), OverlayTexture.NO_OVERLAY);
    }
}
