/*
 * Renders a BaleineBleue with the calf or adult texture chosen by isBaby(), and sets its size on
 * the pose stack: calves at 0.6, adults at 2.0.
 */
package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.faune.betes.BaleineBleue;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Jeune rendu à 0.6, adulte agrandi à 2.0.
 */
public class RenduBaleineBleue extends MobRenderer<BaleineBleue, ModeleBaleineBleue> {

    public RenduBaleineBleue(EntityRendererProvider.Context contexte) {
        // La taille est ajustée AU RENDU (scale), pas dans le modèle (cf. RenduBaleine).
        super(contexte, new ModeleBaleineBleue(contexte.bakeLayer(ModeleBaleineBleue.COUCHE)), 3.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(BaleineBleue baleine) {
        return baleine.isBaby() ? ModeleBaleineBleue.TEXTURE_VEAU : ModeleBaleineBleue.TEXTURE;
    }

    @Override
    protected void scale(BaleineBleue baleine, PoseStack pose, float partiel) {
        // Adults are scaled as well, so a drawn adult is 2.0 / 0.6 ≈ 3.3 times the size of a calf.
        float e = baleine.isBaby() ? 0.6f : 2.0f;
        pose.scale(e, e, e);
    }
}
