/*
 * Draws the mob-head item by handing its stored mob id and variant to HeadModelRenderer with a
 * fixed half-turn yaw, centred in the item's unit cube. The client-extensions registration returns
 * get() as the item's custom renderer, so every head item shares one lazily created instance.
 */
package com.fentetia.mobhead.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.mobhead.MobHeadData;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Rendu de la tête en item : modèle du mob au centre, tourné d'un demi-tour.
 */
public final class MobHeadItemRenderer extends BlockEntityWithoutLevelRenderer {

    private static final float ITEM_YAW = 180.0f;

    @Nullable
    private static MobHeadItemRenderer instance;

    private MobHeadItemRenderer(Minecraft minecraft) {
        super(minecraft.getBlockEntityRenderDispatcher(), minecraft.getEntityModels());
    }

    /**
     * Built from the running Minecraft client on first call, so it must not be called before the
     * client exists; later calls return the same object.
     */
    public static MobHeadItemRenderer get() {
        if (instance == null) instance = new MobHeadItemRenderer(Minecraft.getInstance());
        return instance;
    }

    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay) {
        var entityId = MobHeadData.entityId(stack);
        // Stacks without a mob id draw nothing; otherwise the push/pop pair keeps the caller's
        // pose unchanged after the translation.
        if (entityId == null) return; // pas de mob : rien à rendre
        poseStack.pushPose();
        poseStack.translate(0.5f, 0.0f, 0.5f);
        HeadModelRenderer.render(entityId, MobHeadData.variant(stack), ITEM_YAW, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
