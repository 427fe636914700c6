// Stand-in for GeckoLib 4 for 1.21.1 (host): only the members that the mod uses.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** Draws an animated entity through its GeckoLib model and layers; the vertices go nowhere. */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected float scaleWidth = 1.0F;
    protected float scaleHeight = 1.0F;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    public GeoEntityRenderer<T> withScale(float scale) {
        this.scaleWidth = scale;
        this.scaleHeight = scale;
        return this;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        float bodyYaw = entity instanceof LivingEntity living ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot) : entityYaw;
        applyRotations(entity, poseStack, entity.tickCount + partialTick, bodyYaw, partialTick, 1.0F);
        poseStack.scale(scaleWidth, scaleHeight, scaleWidth);
        // No animation controllers run before drawing here, unlike GeckoLib, which updates the
        // animatable's animations on the baked model first.
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(entity));
        RenderType type = getRenderType(entity, getTextureLocation(entity), bufferSource, partialTick);
        int overlay = entity instanceof LivingEntity living ? LivingEntityRenderer.getOverlayCoords(living, 0.0F) : OverlayTexture.NO_OVERLAY;
        if (type != null) {
            reRender(baked, poseStack, bufferSource, entity, type, bufferSource.getBuffer(type), partialTick, packedLight,
                    overlay, getRenderColor(entity, partialTick, packedLight).argbInt());
        }
        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.render(poseStack, entity, baked, type, bufferSource, type == null ? null : bufferSource.getBuffer(type),
                    partialTick, packedLight, overlay);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - rotationYaw));
    }
}
