/*
 * Draws the cornelanterne with ModeleCornelanterne and a 0.4 shadow, shrinks babies to 0.6, and
 * adds a layer that redraws the same model with the glow texture, its strength following the
 * entity's lueur value.
 */
package com.fentetia.hole.faune.plaine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.plaine.Cornelanterne;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;

/** La cornelanterne — échelle 0.6 bébé, bulbes émissifs selon sa lueur
 * chez l'adulte. */
public class RenduCornelanterne extends MobRenderer<Cornelanterne, ModeleCornelanterne> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/cornelanterne.png");
    /**
     * Glow texture drawn only by the Bulbes layer.
     */
    private static final ResourceLocation LUEUR = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/cornelanterne_lueur.png");

    public RenduCornelanterne(EntityRendererProvider.Context ctx) {
        super(ctx, new ModeleCornelanterne(ctx.bakeLayer(ModeleCornelanterne.COUCHE)), 0.4f);
        // The layer draws after the base model on each frame, using the pose already set up.
        addLayer(new Bulbes(this));
    }

    @Override
    protected void scale(Cornelanterne e, PoseStack pose, float pt) {
        // Adults keep their model size.
        if (e.isBaby()) pose.scale(0.6f, 0.6f, 0.6f);
    }

    @Override
    public ResourceLocation getTextureLocation(Cornelanterne e) { return TEXTURE; }

    /** Couche émissive des bulbes, d'intensité proportionnelle à la lueur. */
    static class Bulbes extends RenderLayer<Cornelanterne, ModeleCornelanterne> {
        /**
         * Takes the parent renderer so the layer can reuse its model and that model's current
         * pose.
         */
        Bulbes(RenderLayerParent<Cornelanterne, ModeleCornelanterne> p) { super(p); }

        @Override
        public void render(PoseStack pose, MultiBufferSource buf, int lumiere, Cornelanterne e,
                float lbs, float lbo, float pt, float age, float ry, float rx) {
            // Babies and invisible entities get no glow.
            if (e.isBaby() || e.isInvisible()) return;
            // Grey level from lueur, e.g. 0.5 gives 127; the eyes render type and full-brightness
            // light value make the glow ignore surrounding light.
            int k = (int) (255 * e.lueur(pt));
            getParentModel().renderToBuffer(pose,
                    buf.getBuffer(RenderType.eyes(LUEUR)), 15728880, OverlayTexture.NO_OVERLAY,
                    FastColor.ARGB32.color(255, k, k, k));
        }
    }
}
