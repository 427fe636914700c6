/*
 * Draws each Anguille with a ModeleAnguille baked from its COUCHE layer and one texture, whatever
 * the eel's state.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Anguille;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Rendu de l'anguille, avec une seule texture.
 */
public class RenduAnguille extends MobRenderer<Anguille, ModeleAnguille> {

    private static final ResourceLocation TEXTURE =
            FauneMod.id("textures/entity/anguille_electrique.png");

    public RenduAnguille(EntityRendererProvider.Context contexte) {
        // 0.35 is the shadow radius MobRenderer draws under the eel.
        super(contexte, new ModeleAnguille(contexte.bakeLayer(ModeleAnguille.COUCHE)), 0.35f);
    }

    @Override
    public ResourceLocation getTextureLocation(Anguille anguille) {
        return TEXTURE;
    }
}
