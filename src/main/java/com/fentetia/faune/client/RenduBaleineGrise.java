/*
 * Renders BaleineGrise, picking texture and uniform size from isBaby each time it is drawn.
 */
package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.faune.betes.BaleineGrise;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Rendu de la baleineau grise et de la baleine grise. */
public class RenduBaleineGrise extends MobRenderer<BaleineGrise, ModeleBaleineGrise> {

    public RenduBaleineGrise(EntityRendererProvider.Context contexte) {
        // 2.4 is a fixed shadow radius. It is the same for calf and adult, because scale leaves it
        // alone.
        super(contexte, new ModeleBaleineGrise(contexte.bakeLayer(ModeleBaleineGrise.COUCHE)), 2.4f);
    }

    @Override
    public ResourceLocation getTextureLocation(BaleineGrise baleine) {
        return baleine.isBaby() ? ModeleBaleineGrise.TEXTURE_VEAU : ModeleBaleineGrise.TEXTURE;
    }

    @Override
    protected void scale(BaleineGrise baleine, PoseStack pose, float partiel) {
        // Calves use 0.72 and adults 2.0, so a calf appears at 0.36 of adult size.
        float echelle = baleine.isBaby() ? 0.72f : 2.0f;
        pose.scale(echelle, echelle, echelle);
    }
}
