/*
 * Renders the fire essence item as an animated model instead of a flat icon. A single shared
 * renderer is handed out by getInstance. It bakes its model on first use. Each draw sets up a
 * centred, flipped and scaled pose and advances the model's animation from world time. It then
 * draws the contour and the centre at full brightness with a translucent texture.
 */
package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.ModMain;
import com.fentetia.client.model.EssenceLaveModel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Rendu de l'Essence de Feu en item : modèle de lave animé, en pleine lumière.
 */
public class EssenceFeuItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Shared renderer; the constructor and getInstance both assign it.
     */
    private static EssenceFeuItemRenderer instance;

    private final EntityModelSet modelSet;
    private EssenceLaveModel model;

    public EssenceFeuItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
        this.modelSet = modelSet;
        // Each construction replaces the shared instance with the newest renderer.
        instance = this;
    }

    /**
     * Creates the renderer lazily from the client's dispatcher and model set if none exists yet.
     */
    public static EssenceFeuItemRenderer getInstance() {
        if (instance == null) {
            Minecraft client = Minecraft.getInstance();
            instance = new EssenceFeuItemRenderer(client.getBlockEntityRenderDispatcher(), client.getEntityModels());
        }
        return instance;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffer, int packedLight, int packedOverlay) {
        pose.pushPose();

        // Agrandi dans l'inventaire.
        float echelle = 0.1875f;
        // In inventory slots the scale becomes 0.1875 × 2.9 = 0.54375.
        if (context == ItemDisplayContext.GUI) {
            echelle *= 2.9f;
        }
        pose.translate(0.5f, 0.5f, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(30f));
        // Flipping Y and Z turns the model upright in item space after the move to the block
        // centre and the 30° turn.
        pose.scale(1f, -1f, -1f);
        pose.scale(echelle, echelle, echelle);

        // The layer is baked once on the first render and reused afterwards.
        if (model == null) {
            model = new EssenceLaveModel(modelSet.bakeLayer(EssenceLaveModel.LAYER));
        }

        // Game time plus partial tick keeps the animation smooth; with no loaded level the
        // animation is held at 0.
        float age = Minecraft.getInstance().level == null ? 0f
                : (Minecraft.getInstance().level.getGameTime()
                + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
        model.animer(age);

        RenderType type = RenderType.entityTranslucent(ModMain.id("textures/spell/feu.png"));
        // The foil buffer adds the enchantment glint only when the stack has foil.
        VertexConsumer sommets = ItemRenderer.getArmorFoilBuffer(buffer, type, stack.hasFoil());
        int lumiere = LightTexture.FULL_BRIGHT;
        // Both parts use full-bright light and ARGB colours, a golden contour then a paler centre.
        model.renderContour(pose, sommets, lumiere, OverlayTexture.NO_OVERLAY, 0xFFFFC040);
        model.renderCentre(pose, sommets, lumiere, OverlayTexture.NO_OVERLAY, 0xFFFFF2C0);

        // With an immediate buffer source the translucent batch is flushed right away.
        if (buffer instanceof MultiBufferSource.BufferSource immediat) {
            immediat.endBatch(type);
        }

        pose.popPose();
    }
}
