// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws items: nothing is drawn, but an item with a custom renderer is handed to it. */
public class ItemRenderer {
    private final BlockEntityWithoutLevelRenderer blockEntityRenderer;

    public ItemRenderer(BlockEntityWithoutLevelRenderer blockEntityRenderer) {
        this.blockEntityRenderer = blockEntityRenderer;
    }

    public BlockEntityWithoutLevelRenderer getBlockEntityRenderer() {
        return blockEntityRenderer;
    }

    /**
     * Draws nothing in this stub; the game draws the model's quads or passes the item to a custom
     * renderer.
     */
    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay, BakedModel model) {
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
                             PoseStack poseStack, MultiBufferSource bufferSource, Level level, int seed) {
    }

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                             PoseStack poseStack, MultiBufferSource bufferSource, Level level, int packedLight,
                             int packedOverlay, int seed) {
    }

    public void renderModelLists(BakedModel model, ItemStack stack, int packedLight, int packedOverlay,
                                 PoseStack poseStack, VertexConsumer buffer) {
    }

    /**
     * Ignores hasFoil; the game combines the glint buffer with the base one when the item has
     * foil.
     */
    public static VertexConsumer getArmorFoilBuffer(MultiBufferSource bufferSource, RenderType renderType, boolean hasFoil) {
        return bufferSource.getBuffer(renderType);
    }

    /**
     * Ignores hasFoil in the same way.
     */
    public static VertexConsumer getFoilBufferDirect(MultiBufferSource bufferSource, RenderType renderType,
                                                     boolean noEntity, boolean hasFoil) {
        return bufferSource.getBuffer(renderType);
    }
}
