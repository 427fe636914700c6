package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.details.SacADos;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Rendu du sac porté : accroché sur le dos du joueur par une couche
 * de rendu. Client seul, d'où le {@code value = Dist.CLIENT}.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class SacADosClient {

    private SacADosClient() {
    }

    /**
     * Couche « sac à dos » : le sac équipé sur la poitrine est dessiné
     * sur le dos et suit le corps du modèle.
     */
    public static final class Couche
            extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

        public Couche(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack p, MultiBufferSource buf, int lumiere,
                           AbstractClientPlayer e, float pas, float vit,
                           float pt, float age, float lacet, float tangage) {
            ItemStack s = e.getItemBySlot(EquipmentSlot.CHEST);
            // Only a SacADos in the chest slot is drawn, and nothing for invisible players.
            if (!(s.getItem() instanceof SacADos) || e.isInvisible()) {
                return;
            }
            p.pushPose();
            // Follows the body part's pose, so the bag moves with the torso.
            getParentModel().body.translateAndRotate(p);
            p.translate(0.0, 0.4, 0.3); // plaqué au dos
            p.mulPose(Axis.YP.rotationDegrees(180f)); // le modèle regarde le joueur, par le dos
            // Negating y and z together is a 180° turn about X, which rights the item in the
            // upside-down model space; 0.625 draws it at five eighths size.
            p.scale(0.625f, -0.625f, -0.625f);
            // The entity id seeds the render so a given player's bag draws the same each frame.
            Minecraft.getInstance().getItemRenderer().renderStatic(e, s, ItemDisplayContext.FIXED,
                    false, p, buf, e.level(), lumiere, OverlayTexture.NO_OVERLAY, e.getId());
            p.popPose();
        }
    }

    @SubscribeEvent
    public static void couches(EntityRenderersEvent.AddLayers e) {
        // One layer per player model type, so players with either skin model show the bag.
        for (PlayerSkin.Model modele : e.getSkins()) {
            if (e.getSkin(modele) instanceof PlayerRenderer joueur) {
                joueur.addLayer(new Couche(joueur));
            }
        }
    }
}
