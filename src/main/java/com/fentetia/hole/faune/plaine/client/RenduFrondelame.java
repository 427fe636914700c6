/*
 * Draws the frondelame with ModeleFrondelame and a fixed texture at half size, with a 0.15 shadow.
 */
package com.fentetia.hole.faune.plaine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.plaine.Frondelame;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** La frondelame — rendue à 0.5×. */
public class RenduFrondelame extends MobRenderer<Frondelame, ModeleFrondelame> {
    /**
     * Public; the uniform scale applied in scale().
     */
    public static final float ECHELLE = 0.5f;
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/frondelame.png");

    public RenduFrondelame(EntityRendererProvider.Context ctx) {
        // A small shadow radius of 0.15, set apart from ECHELLE.
        super(ctx, new ModeleFrondelame(ctx.bakeLayer(ModeleFrondelame.COUCHE)), 0.15f);
    }

    @Override
    protected void scale(Frondelame e, PoseStack pose, float pt) {
        // Halves every frondelame, babies included, with no separate baby scale.
        pose.scale(ECHELLE, ECHELLE, ECHELLE);
    }

    @Override
    public ResourceLocation getTextureLocation(Frondelame e) { return TEXTURE; }
}
