/*
 * Renders the frost arrow with the standard arrow renderer, changing only the texture.
 */
package com.fentetia.hole.faune.s8.client;

import com.fentetia.hole.faune.s8.FlecheGivre;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** La flèche de givre rendue comme une flèche ordinaire, avec sa propre texture. */
public class RenduFlecheGivre extends ArrowRenderer<FlecheGivre> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/fleche_givre.png");

    public RenduFlecheGivre(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation getTextureLocation(FlecheGivre e) { return TEXTURE; }
}
