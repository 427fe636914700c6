/*
 * Renders Morse with one texture, scaling each instance by the factor its own echelle method
 * returns.
 */
package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Morse;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Rendu du morse; l'échelle est fournie par le morse lui-même. */
public class RenduMorse extends MobRenderer<Morse, ModeleMorse> {

    private static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/morse.png");

    public RenduMorse(EntityRendererProvider.Context contexte) {
        // The shadow radius stays 0.7 whatever echelle returns, since scale only changes the pose
        // stack.
        super(contexte, new ModeleMorse(contexte.bakeLayer(ModeleMorse.COUCHE)), 0.7f);
    }

    @Override
    public ResourceLocation getTextureLocation(Morse morse) {
        return TEXTURE;
    }

    @Override
    protected void scale(Morse morse, PoseStack pose, float partiel) {
        // Read on every frame, so a change in the entity's value shows at once. For example, 1.2
        // makes the model 20% larger on each axis.
        float echelle = morse.echelle();
        pose.scale(echelle, echelle, echelle);
    }
}
