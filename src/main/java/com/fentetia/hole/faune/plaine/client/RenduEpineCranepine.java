/*
 * Draws the cranepine's spine projectile through the standard arrow renderer, swapping only the
 * texture.
 */
package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.faune.plaine.EpineCranepine;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** L'épine du cranepine — rendue comme une flèche, avec sa propre texture. */
public class RenduEpineCranepine extends ArrowRenderer<EpineCranepine> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/cranepine_piquant.png");

    /**
     * Arrow geometry and orientation come entirely from ArrowRenderer.
     */
    public RenduEpineCranepine(EntityRendererProvider.Context ctx) { super(ctx); }

    /**
     * Every instance shares the same texture.
     */
    @Override
    public ResourceLocation getTextureLocation(EpineCranepine e) { return TEXTURE; }
}
