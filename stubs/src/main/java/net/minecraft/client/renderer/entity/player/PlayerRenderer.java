// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Draws a player with the wide or slim model. */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        // Adds no layers; the game's player renderer adds armor, held items, a cape and others.
        super(context, new PlayerModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer entity) {
        return entity.getSkin().texture();
    }

    public void renderRightHand(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player) {
        model.rightArm.xRot = 0.0F;
        model.rightSleeve.copyFrom(model.rightArm);
        // Draws only the arm; the game also resets the model's pose and draws the sleeve.
        model.rightArm.render(poseStack, buffer.getBuffer(model.renderType(getTextureLocation(player))), packedLight, OverlayTexture.NO_OVERLAY);
    }

    public void renderLeftHand(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player) {
        model.leftArm.xRot = 0.0F;
        model.leftSleeve.copyFrom(model.leftArm);
        model.leftArm.render(poseStack, buffer.getBuffer(model.renderType(getTextureLocation(player))), packedLight, OverlayTexture.NO_OVERLAY);
    }
}
