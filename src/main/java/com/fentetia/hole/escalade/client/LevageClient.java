/*
 * Client-side setup for the lifting gear. It registers extra item models ("pose" models for the
 * basket and bag variants, and one plomb model per weight rank), the renderers for Nacelle and
 * PlombLest, and the screen for MENU_72. Both renderers go through dessiner, which looks up a
 * baked model and renders the given stack with it, or draws nothing if the model is missing.
 * RenduNacelle shows the carried item turned with the entity's yaw. RenduPlomb shows a shrunken
 * weight and a string up to its top point. Ecran72 sizes a chest screen to the menu's row count.
 */
package com.fentetia.hole.escalade.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.escalade.Levage;
import com.fentetia.hole.escalade.Nacelle;
import com.fentetia.hole.escalade.PlombLest;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Côté client : la nacelle, le plomb et l'écran de coffre à rangées variables.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class LevageClient {
    private LevageClient() {}

    /**
     * Builds the location item/escalade/<id>_pose. RenduNacelle passes the carried item's registry
     * path here.
     */
    public static ModelResourceLocation pose(String id) {
        return ModelResourceLocation.standalone(HoleMod.id("item/escalade/" + id + "_pose"));
    }

    /**
     * Rank 2 gives item/escalade/plomb_2.
     */
    public static ModelResourceLocation plomb(int rang) {
        return ModelResourceLocation.standalone(HoleMod.id("item/escalade/plomb_" + rang));
    }

    @SubscribeEvent
    public static void modeles(ModelEvent.RegisterAdditional e) {
        for (String v : Levage.V_PANIER) e.register(pose(v));
        for (String v : Levage.V_SAC) e.register(pose(v));
        // Registers ranks 0 to V_LEST.length - 1, one model per rank.
        for (int r = 0; r < Levage.V_LEST.length; r++) e.register(plomb(r));
    }

    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(Levage.NACELLE.get(), RenduNacelle::new);
        e.registerEntityRenderer(Levage.PLOMB.get(), RenduPlomb::new);
    }

    @SubscribeEvent
    public static void ecrans(RegisterMenuScreensEvent e) {
        e.register(Levage.MENU_72.get(),
                (menu, inventory, title) -> new Ecran72(menu, inventory, title));
    }

    /**
     * When the model is missing, it returns before translating and leaves poseStack untouched.
     * Otherwise it moves the origin up half a block in the caller's pose, so callers wrap it in
     * push/pop.
     */
    static void dessiner(PoseStack poseStack, MultiBufferSource buf, int lumiere, ItemStack stack,
            ModelResourceLocation location) {
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(location);
        if (model == Minecraft.getInstance().getModelManager().getMissingModel()) return;
        poseStack.translate(0, 0.5D, 0);
        Minecraft.getInstance().getItemRenderer().render(stack, ItemDisplayContext.NONE, false,
                poseStack, buf, lumiere, OverlayTexture.NO_OVERLAY, model);
    }

    /**
     * La nacelle : l'objet qu'elle porte, dessiné avec son modèle « posé ».
     */
    public static final class RenduNacelle extends EntityRenderer<Nacelle> {
        public RenduNacelle(EntityRendererProvider.Context context) {
            super(context);
            // Gives the basket a ground shadow of radius 0.4.
            this.shadowRadius = 0.4F;
        }

        @Override
        public void render(Nacelle nacelle, float yaw, float partialTick, PoseStack poseStack,
                MultiBufferSource buf, int lumiere) {
            ItemStack stack = nacelle.objet();
            if (!stack.isEmpty()) {
                poseStack.pushPose();
                // rotLerp interpolates across the ±180 seam. For yRotO 170, getYRot -170 and
                // partialTick 0.5, it yields 180, so the rotation is 0 with no full spin.
                poseStack.mulPose(Axis.YP.rotationDegrees(180F
                        - Mth.rotLerp(partialTick, nacelle.yRotO, nacelle.getYRot())));
                // An item whose path has no registered pose model (not in V_PANIER or V_SAC)
                // resolves to the missing model and is skipped.
                dessiner(poseStack, buf, lumiere, stack,
                        pose(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()));
                poseStack.popPose();
            }
            // Called after the pop, so the base renderer runs in the entity's untouched pose.
            super.render(nacelle, yaw, partialTick, poseStack, buf, lumiere);
        }

        @Override
        public ResourceLocation getTextureLocation(Nacelle nacelle) {
            return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
        }
    }

    /**
     * Le plomb : dessiné pendu par une ficelle qui monte jusqu'à son point haut.
     */
    static final ResourceLocation FICELLE = HoleMod.id("textures/entity/ficelle_lest.png");

    public static final class RenduPlomb extends EntityRenderer<PlombLest> {
        public RenduPlomb(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public boolean shouldRender(PlombLest plomb, Frustum frustum,
                double x, double y, double z) {
            // Bypasses frustum culling, so the weight and its string are drawn even when the
            // entity's own box is off screen while its string is still in view.
            return true;
        }

        @Override
        public void render(PlombLest plomb, float yaw, float partialTick, PoseStack poseStack,
                MultiBufferSource buf, int lumiere) {
            poseStack.pushPose();
            // Together with the 0.5 scale and dessiner's +0.5 lift (0.25 once scaled), the model's
            // origin ends 0.125 above the entity's position.
            poseStack.translate(0, -0.125D, 0);
            poseStack.scale(0.5F, 0.5F, 0.5F);
            // The item index is clamped to 0..2, so rank -1 uses entry 0 and rank 7 uses entry 2.
            // The model lookup still uses the unclamped rank.
            dessiner(poseStack, buf, lumiere, new ItemStack(Levage.LESTS.get(
                    Math.max(0, Math.min(2, plomb.rang()))).get()), plomb(plomb.rang()));
            poseStack.popPose();

            // The height is measured from the interpolated position, so the string's top stays
            // fixed while the weight moves. For haut() 10 and y 6.5, h is 3.5.
            double y = Mth.lerp(partialTick, plomb.yo, plomb.getY());
            double h = plomb.haut() - y;
            // The quads start 0.2 above the origin, so a string is drawn only when there is length
            // above that.
            if (h > 0.2D) {
                VertexConsumer vc = buf.getBuffer(RenderType.entityCutoutNoCull(FICELLE));
                PoseStack.Pose ps = poseStack.last();
                float halfWidth = 0.025F;
                float topY = (float) h;
                // V grows by one per block of string, with a minimum of 1. For h 3.5, the texture
                // spans 0 to 3.5.
                float v = (float) Math.max(1, h);
                // Deux quads croisés pour que la ficelle se voie de tous les côtés
                for (int k = 0; k < 2; k++) {
                    // Quad 0 is 0.05 wide along X and quad 1 along Z, crossing at the centre. The
                    // render type does not cull faces, so each quad shows from both sides.
                    float ax = k == 0 ? halfWidth : 0;
                    float az = k == 0 ? 0 : halfWidth;
                    // Vertices go bottom-left, bottom-right, top-right, top-left, with u running 0
                    // to 1 across the width.
                    point(vc, ps, -ax, 0.2F, -az, 0, 0, lumiere);
                    point(vc, ps, ax, 0.2F, az, 1, 0, lumiere);
                    point(vc, ps, ax, topY, az, 1, v, lumiere);
                    point(vc, ps, -ax, topY, -az, 0, v, lumiere);
                }
            }
            super.render(plomb, yaw, partialTick, poseStack, buf, lumiere);
        }

        /**
         * Every vertex is opaque white, with no overlay, the entity's light and a +Z normal
         * transformed by the pose.
         */
        private static void point(VertexConsumer vc, PoseStack.Pose ps, float x, float y, float z,
                float u, float v, int l) {
            vc.addVertex(ps, x, y, z).setColor(255, 255, 255, 255).setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(l).setNormal(ps, 0, 0, 1);
        }

        @Override
        public ResourceLocation getTextureLocation(PlombLest plomb) {
            return FICELLE;
        }
    }

    /**
     * Écran de coffre dont la hauteur suit le nombre de rangées du menu.
     */
    public static final class Ecran72 extends AbstractContainerScreen<ChestMenu> {
        /**
         * This vanilla chest texture is cut into a top strip, one row strip repeated as often as
         * needed, and the player-inventory part.
         */
        private static final ResourceLocation FOND =
                ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
        private final int rangees;

        public Ecran72(ChestMenu m, Inventory inv, Component titre) {
            super(m, inv, titre);
            this.rangees = m.getRowCount();
            // Four rows give a height of 186 and a label at 92. Six rows give 222, the height of
            // the vanilla six-row chest screen.
            this.imageHeight = 114 + rangees * 18;
            this.inventoryLabelY = imageHeight - 94;
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.render(graphics, mouseX, mouseY, partialTick);
            // Drawn after super.render, so the tooltip sits above the slots.
            this.renderTooltip(graphics, mouseX, mouseY);
        }

        @Override
        protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
            int x = (width - imageWidth) / 2;
            int y = (height - imageHeight) / 2;
            // Draws the 17-pixel header, then one 18-pixel copy of the texture's first row slice
            // per row, then the 96-pixel inventory part taken from v 126. Any row count therefore
            // works.
            graphics.blit(FOND, x, y, 0, 0, imageWidth, 17);
            for (int r = 0; r < rangees; r++) {
                graphics.blit(FOND, x, y + 17 + r * 18, 0, 17, imageWidth, 18);
            }
            graphics.blit(FOND, x, y + 17 + rangees * 18, 0, 126, imageWidth, 96);
        }
    }
}
