/*
 * Renders Crevette with a single texture and swaps the parent's render type for a cutout type that
 * draws both faces of each quad.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Crevette;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Rendu de la crevette. */
public class RenduCrevette extends MobRenderer<Crevette, ModeleCrevette> {

    /**
     * Shared by getTextureLocation and getRenderType, so both bind the same file.
     */
    private static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/shrimp.png");

    public RenduCrevette(EntityRendererProvider.Context contexte) {
        // 0.08 is the shadow radius passed to the parent.
        super(contexte, new ModeleCrevette(contexte.bakeLayer(ModeleCrevette.COUCHE)), 0.08f);
    }

    @Override
    public ResourceLocation getTextureLocation(Crevette crevette) {
        return TEXTURE;
    }

    @Override
    // Rendu découpé sans élimination des faces arrière : les pixels transparents
    // de la texture sont laissés vides.
    protected RenderType getRenderType(Crevette crevette, boolean visible,
            boolean translucide, boolean brillant) {
        // The visible, translucent and glowing flags are not consulted. Every call returns the
        // cutout type built on TEXTURE.
        return RenderType.entityCutoutNoCull(TEXTURE);
    }
}
