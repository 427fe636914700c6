/*
 * Draws the EchoOrgueil entity with the vanilla player model and no shadow (radius 0). It always
 * uses one fixed texture in a translucent render type. A second layer overlays an eye texture
 * through the eyes render type, which draws it at full brightness.
 */
package com.fentetia.hole.oeuf.client;

import com.fentetia.hole.oeuf.EchoOrgueil;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * L'Écho de l'Orgueil, incarné : un reflet porté par le modèle de joueur, rendu translucide, avec
 * des yeux lumineux.
 */
public class RenduEchoOrgueil extends HumanoidMobRenderer<EchoOrgueil, HumanoidModel<EchoOrgueil>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/echo_orgueil.png");
    /**
     * Built once and shared by every renderer instance and layer.
     */
    private static final RenderType YEUX = RenderType.eyes(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/echo_orgueil_yeux.png"));

    public RenduEchoOrgueil(EntityRendererProvider.Context ctx) {
        // The shadow radius of 0 removes the ground shadow under the figure.
        super(ctx, new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER)), 0f);
        this.addLayer(new Yeux(this));
    }

    @Override
    public ResourceLocation getTextureLocation(EchoOrgueil entity) {
        return TEXTURE;
    }

    /**
     * The visible, translucent and glow flags are ignored, so the same type is returned in every
     * case.
     */
    @Override
    protected @Nullable RenderType getRenderType(EchoOrgueil entity, boolean visible, boolean translucent, boolean glow) {
        // Toujours translucide : un reflet, pas une peau pleine.
        return RenderType.entityTranslucent(TEXTURE);
    }

    /** Le masque des yeux, rendu en brillance. */
    static final class Yeux extends EyesLayer<EchoOrgueil, HumanoidModel<EchoOrgueil>> {
        /**
         * Draws over the parent's model with the YEUX render type, so the eyes follow the body's
         * pose.
         */
        Yeux(RenderLayerParent<EchoOrgueil, HumanoidModel<EchoOrgueil>> parent) {
            super(parent);
        }

        @Override
        public RenderType renderType() {
            return YEUX;
        }
    }
}
