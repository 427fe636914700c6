package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.faune.betes.Orque;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Rendu de l'orque. L'échelle est réduite pour les petits et pour les femelles;
 * l'ombre suit l'échelle finale de l'orque.
 */
public class RenduOrque extends MobRenderer<Orque, ModeleOrque> {

    public static final float ECHELLE = 1.408f;

    public RenduOrque(EntityRendererProvider.Context contexte) {
        super(contexte, new ModeleOrque(contexte.bakeLayer(ModeleOrque.COUCHE)), 1.8f);
    }

    @Override
    protected void scale(Orque orque, PoseStack pose, float partiel) {
        float echelle = ECHELLE;
        if (orque.isBaby()) {
            // A baby gets 1.408 × 0.38 ≈ 0.535 and an adult female 1.408 × 0.82 ≈ 1.155. An adult
            // male keeps 1.408.
            echelle *= 0.38f;
        } else if (!orque.isMale()) {
            echelle *= 0.82f;
        }
        // L'ombre ne subit pas automatiquement le scale de pose.
        shadowRadius = 1.8f * (echelle / ECHELLE);
        pose.scale(echelle, echelle, echelle);
    }

    @Override
    public ResourceLocation getTextureLocation(Orque orque) {
        return orque.isBaby() ? ModeleOrque.TEXTURE_VEAU : ModeleOrque.TEXTURE;
    }
}
