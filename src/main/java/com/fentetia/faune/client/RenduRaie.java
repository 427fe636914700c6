/*
 * Renders Raie with a texture picked from its species. When the ray is buried, it is drawn lower.
 */
package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Raie;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class RenduRaie extends MobRenderer<Raie, ModeleRaie> {
    public RenduRaie(EntityRendererProvider.Context contexte) {
        super(contexte, new ModeleRaie(contexte.bakeLayer(ModeleRaie.COUCHE)), 0.4f);
    }

    @Override
    public ResourceLocation getTextureLocation(Raie raie) {
        // The path is "textures/entity/raie_" + the species id + ".png". A new ResourceLocation is
        // built on each call.
        return FauneMod.id("textures/entity/raie_" + raie.espece().id() + ".png");
    }

    @Override
    protected void setupRotations(Raie raie, PoseStack pose, float balancement, float lacet, float partiel, float echelle) {
        super.setupRotations(raie, pose, balancement, lacet, partiel, echelle);
        if (raie.enfouie()) {
            // Applied after the parent's rotations and before any scaling, so the 0.22 drop is in
            // blocks.
            pose.translate(0, -0.22f, 0);
        }
    }
}
