/*
 * Renders BaleineBoreale, choosing texture and size from isBaby each time it is drawn; both
 * textures come from constants on ModeleBaleineBoreale.
 */
package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.faune.betes.BaleineBoreale;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Rendu de la baleine boréale et de son baleineau. */
public class RenduBaleineBoreale extends MobRenderer<BaleineBoreale, ModeleBaleineBoreale> {

    public RenduBaleineBoreale(EntityRendererProvider.Context contexte) {
        // 3.0 is the shadow radius. scale below never changes it, so a calf and an adult cast the
        // same shadow.
        super(contexte, new ModeleBaleineBoreale(contexte.bakeLayer(ModeleBaleineBoreale.COUCHE)), 3.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(BaleineBoreale baleine) {
        return baleine.isBaby() ? ModeleBaleineBoreale.TEXTURE_VEAU : ModeleBaleineBoreale.TEXTURE;
    }

    @Override
    protected void scale(BaleineBoreale baleine, PoseStack pose, float partiel) {
        // A calf is drawn at 0.56 and an adult at 2.0, so a calf is 0.28 of adult size.
        float echelle = baleine.isBaby() ? 0.56f : 2.0f;
        pose.scale(echelle, echelle, echelle);
    }
}
