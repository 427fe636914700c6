/*
 * Renders Hippocampe with a single fixed texture and its baked model at its own size, with no
 * extra pose or scale.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Hippocampe;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Rendu de l'hippocampe. */
public class RenduHippocampe extends MobRenderer<Hippocampe, ModeleHippocampe> {

    /**
     * Built once and returned for every instance.
     */
    private static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/hippocampe.png");

    public RenduHippocampe(EntityRendererProvider.Context contexte) {
        // 0.3 is the shadow radius passed to the parent.
        super(contexte, new ModeleHippocampe(contexte.bakeLayer(ModeleHippocampe.COUCHE)), 0.3f);
    }

    @Override
    public ResourceLocation getTextureLocation(Hippocampe hippocampe) {
        return TEXTURE;
    }
}
