// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.SkullModelBase;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.SkullBlock;

/** Draws mob heads. */
public class SkullBlockRenderer {
    /**
     * Every type gets an empty Head; Minecraft bakes real models from the model set.
     */
    public static Map<SkullBlock.Type, SkullModelBase> createSkullRenderers(EntityModelSet modelSet) {
        Map<SkullBlock.Type, SkullModelBase> models = new HashMap<>();
        for (SkullBlock.Types type : SkullBlock.Types.values()) models.put(type, new Head());
        return models;
    }

    public static void renderSkull(Direction direction, float yRot, float mouthAnimation, PoseStack poseStack,
                                   MultiBufferSource bufferSource, int packedLight, SkullModelBase model, RenderType renderType) {
        poseStack.pushPose();
        poseStack.translate(0.5F, direction == null ? 0.0F : 0.25F, 0.5F);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        model.setupAnim(mouthAnimation, yRot, 0.0F);
        model.renderToBuffer(poseStack, bufferSource.getBuffer(renderType), packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    /**
     * The profile is ignored; Minecraft draws player heads with the profile's skin.
     */
    public static RenderType getRenderType(SkullBlock.Type type, ResolvableProfile profile) {
        return RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace(
                "textures/entity/skull/" + type.getSerializedName() + ".png"));
    }

    /** A head with no parts: nothing to draw. */
    private static final class Head extends SkullModelBase {
        @Override
        public void setupAnim(float mouthAnimation, float yRot, float xRot) {
        }

        @Override
        public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        }
    }
}
