// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;
import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Finds the renderer of each block entity; the renderers are made from the registered providers on first need. */
public class BlockEntityRenderDispatcher {
    private final Supplier<BlockEntityRendererProvider.Context> context;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;

    public BlockEntityRenderDispatcher(Supplier<BlockEntityRendererProvider.Context> context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        if (renderers == null) renderers = BlockEntityRenderers.createEntityRenderers(context.get());
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    /** Draws a block entity as an item: hands it to its renderer, if it has one. */
    public <E extends BlockEntity> boolean renderItem(E blockEntity, PoseStack poseStack, MultiBufferSource bufferSource,
                                                      int packedLight, int packedOverlay) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer == null) return true;
        renderer.render(blockEntity, 0.0F, poseStack, bufferSource, packedLight, packedOverlay);
        return false;
    }
}
