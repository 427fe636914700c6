// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.model;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** A model made of head parts and body parts. */
public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
    protected AgeableListModel() {
        this(RenderType::entityCutoutNoCull);
    }

    protected AgeableListModel(Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
    }

    /**
     * Always draws at full size, even when young is set; Minecraft's version shrinks and shifts
     * the parts of young models.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        headParts().forEach(p -> p.render(poseStack, buffer, packedLight, packedOverlay, color));
        bodyParts().forEach(p -> p.render(poseStack, buffer, packedLight, packedOverlay, color));
    }

    protected abstract Iterable<ModelPart> headParts();

    protected abstract Iterable<ModelPart> bodyParts();
}
