/*
 * Draws the mob with one fixed texture and the baked ModeleBourrebouche layer, sizing it uniformly
 * in scale.
 */
package com.fentetia.hole.faune.puits.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.puits.Bourrebouche;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Bourrebouche : rendu mis à l'échelle, réduit pour les petits ; l'animation
 * vit dans le modèle.
 */
public class RenduBourrebouche extends MobRenderer<Bourrebouche, ModeleBourrebouche> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/bourrebouche.png");
    static final float ECHELLE = 1.5F;

    public RenduBourrebouche(EntityRendererProvider.Context ctx) {
        // 0.8 is the shadow radius passed to MobRenderer.
        super(ctx, new ModeleBourrebouche(ctx.bakeLayer(ModeleBourrebouche.COUCHE)), 0.8F);
    }

    @Override
    public ResourceLocation getTextureLocation(Bourrebouche e) {
        return TEXTURE;
    }

    @Override
    protected void scale(Bourrebouche e, PoseStack pose, float pt) {
        // Babies use 0.75 outright, which is half of ECHELLE, not a fraction computed from it.
        float s = e.isBaby() ? 0.75F : ECHELLE;
        pose.scale(s, s, s);
    }
}
