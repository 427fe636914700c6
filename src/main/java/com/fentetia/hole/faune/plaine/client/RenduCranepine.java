/*
 * Draws the cranepine with ModeleCranepine and a fixed texture, enlarged 1.25 times with a 1.1
 * shadow.
 */
package com.fentetia.hole.faune.plaine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.plaine.Cranepine;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Le cranepine — rendu à 1.25×, ombre de rayon 1.1. */
public class RenduCranepine extends MobRenderer<Cranepine, ModeleCranepine> {
    /**
     * Public; applied as the uniform model scale below.
     */
    public static final float ECHELLE = 1.25f;
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/cranepine.png");

    public RenduCranepine(EntityRendererProvider.Context ctx) {
        // The shadow radius is set separately from ECHELLE.
        super(ctx, new ModeleCranepine(ctx.bakeLayer(ModeleCranepine.COUCHE)), 1.1f);
    }

    @Override
    protected void scale(Cranepine e, PoseStack pose, float pt) {
        // Applies to every cranepine, babies included.
        pose.scale(ECHELLE, ECHELLE, ECHELLE);
    }

    @Override
    public ResourceLocation getTextureLocation(Cranepine e) { return TEXTURE; }
}
