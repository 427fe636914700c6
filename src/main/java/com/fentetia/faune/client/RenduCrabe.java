/*
 * Renders Crabe with one fixed texture and its baked model, with no size or pose changes.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Crabe;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Rendu du crabe. */
public class RenduCrabe extends MobRenderer<Crabe, ModeleCrabe> {

    /**
     * Resolved once through FauneMod.id and returned for every crab.
     */
    private static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/crabe.png");

    public RenduCrabe(EntityRendererProvider.Context contexte) {
        // 0.35 is the shadow radius passed to the parent.
        super(contexte, new ModeleCrabe(contexte.bakeLayer(ModeleCrabe.COUCHE)), 0.35f);
    }

    @Override
    public ResourceLocation getTextureLocation(Crabe crabe) {
        return TEXTURE;
    }
}
