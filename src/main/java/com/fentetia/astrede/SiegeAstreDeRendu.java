package com.fentetia.astrede;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Le rendu de l'assise : le siege n'a pas de modele propre, seulement une texture de bois.
 */
public class SiegeAstreDeRendu extends EntityRenderer<SiegeAstreDe> {

    /**
     * This is the only texture the seat reports; the renderer draws no model of its own.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia",
            "textures/block/astral/bois.png");

    public SiegeAstreDeRendu(EntityRendererProvider.Context contexte) {
        super(contexte);
    }

    @Override
    public ResourceLocation getTextureLocation(SiegeAstreDe siege) {
        return TEXTURE;
    }
}
