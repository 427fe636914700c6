/*
 * Renders Cachalot, picking the calf or adult texture and size from isBaby each time it is drawn.
 */
package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.faune.betes.Cachalot;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Rendu du cachalot et de son veau. */
public class RenduCachalot extends MobRenderer<Cachalot, ModeleCachalot> {

    public RenduCachalot(EntityRendererProvider.Context contexte) {
        // The shadow radius is a constant 2.6 and does not follow the calf scale.
        super(contexte, new ModeleCachalot(contexte.bakeLayer(ModeleCachalot.COUCHE)), 2.6f);
    }

    @Override
    public ResourceLocation getTextureLocation(Cachalot cachalot) {
        return cachalot.isBaby() ? ModeleCachalot.TEXTURE_VEAU : ModeleCachalot.TEXTURE;
    }

    @Override
    protected void scale(Cachalot cachalot, PoseStack pose, float partiel) {
        // 0.64 against 2.0 draws a calf at 0.32 of adult size.
        float echelle = cachalot.isBaby() ? 0.64f : 2.0f;
        pose.scale(echelle, echelle, echelle);
    }
}
