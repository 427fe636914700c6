package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.faune.betes.Baleine;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Choisit la toison (adulte ou jeune) et la taille du veau.
 */
public class RenduBaleine extends MobRenderer<Baleine, ModeleBaleine> {

    public RenduBaleine(EntityRendererProvider.Context contexte) {
        // Adulte taillé pour le GRAND format : le bébé rétrécit AU RENDU (PoseStack.scale).
        super(contexte, new ModeleBaleine(contexte.bakeLayer(ModeleBaleine.COUCHE)), 1.6f);
    }

    @Override
    public ResourceLocation getTextureLocation(Baleine baleine) {
        return baleine.isBaby() ? ModeleBaleine.TEXTURE_VEAU : ModeleBaleine.TEXTURE;
    }

    @Override
    protected void scale(Baleine baleine, PoseStack pose, float partiel) {
        // Adults draw at model size and calves shrink to 0.4 on every axis. Texture and size are
        // both read per frame, so growing up swaps both at once.
        if (baleine.isBaby()) {
            pose.scale(0.4f, 0.4f, 0.4f);
        }
    }
}
