package com.fentetia.mobhead.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.mobhead.MobHeadBlock;
import com.fentetia.mobhead.MobHeadBlockEntity;
import com.fentetia.mobhead.MobWallHeadBlock;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RotationSegment;

/** Rendu de la tête posée (sol ou mur) : modèle du mob, orienté selon le bloc. */
public final class MobHeadBlockRenderer implements BlockEntityRenderer<MobHeadBlockEntity> {

    /** Recul de la tête murale depuis le mur, et sa hauteur dans le bloc. */
    private static final float WALL_OFFSET = 0.25f;

    public MobHeadBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            MobHeadBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay) {
        var entityId = blockEntity.entityId();
        if (entityId == null) return; // bloc vide : rien à rendre

        BlockState blockState = blockEntity.getBlockState();
        // The translate below must stay inside this push/pop pair, or it would leak into the next
        // block entity rendered.
        poseStack.pushPose();
        float yaw;
        if (blockState.getBlock() instanceof MobWallHeadBlock) {
            // Mur : centrée sur l'axe du mur, posée en bas et en retrait du mur.
            Direction facing = blockState.getValue(MobWallHeadBlock.FACING);
            // Example: facing NORTH (stepX 0, stepZ -1) translates to (0.5, 0.25, 0.75).
            poseStack.translate(
                    0.5f - facing.getStepX() * WALL_OFFSET, WALL_OFFSET, 0.5f - facing.getStepZ() * WALL_OFFSET);
            // Tournée vers la face opposée au mur.
            yaw = RotationSegment.convertToDegrees(RotationSegment.convertToSegment(facing.getOpposite()));
        } else {
            // Sol : centré sur le bloc, orienté par les 16 crans du placement.
            poseStack.translate(0.5f, 0.0f, 0.5f);
            // ROTATION holds 16 steps of 22.5°, so step 4 gives 90°.
            yaw = RotationSegment.convertToDegrees(blockState.getValue(MobHeadBlock.ROTATION));
        }
        HeadModelRenderer.render(entityId, blockEntity.variant(), yaw, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
