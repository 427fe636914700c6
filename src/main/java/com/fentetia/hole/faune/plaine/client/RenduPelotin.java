/*
 * Renders the pelotin with one fixed texture and a 0.3 shadow radius. scale multiplies ECHELLE by
 * 0.55 for a baby and by 1 for an adult. With ECHELLE at 1, a baby is drawn at 0.55 and an adult
 * at model size.
 */
package com.fentetia.hole.faune.plaine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.plaine.Pelotin;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Rendu du pelotin, à l'échelle {@link #ECHELLE}. */
public class RenduPelotin extends MobRenderer<Pelotin, ModelePelotin> {

    /** Échelle du rendu de l'adulte. */
    public static final float ECHELLE = 1F;

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/pelotin.png");

    public RenduPelotin(EntityRendererProvider.Context ctx) {
        super(ctx, new ModelePelotin(ctx.bakeLayer(ModelePelotin.COUCHE)), 0.3F);
    }

    @Override
    protected void scale(Pelotin e, PoseStack pose, float pt) {
        // Bébé : 0,55 de la taille adulte.
        float k = ECHELLE * (e.isBaby() ? 0.55F : 1F);
        // The same factor on all three axes keeps the model's proportions.
        pose.scale(k, k, k);
    }

    @Override
    public ResourceLocation getTextureLocation(Pelotin e) {
        return TEXTURE;
    }
}
