/*
 * Renders the sylvemousse with one fixed texture and a 1.0 shadow radius. The enlargement is
 * applied in the render pass, not in the model. scale takes ECHELLE for an adult and half of it
 * for a baby.
 */
package com.fentetia.hole.faune.plaine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.plaine.Sylvemousse;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

// Rendu de la sylvemousse, agrandie via la passe de rendu.
public class RenduSylvemousse extends MobRenderer<Sylvemousse, ModeleSylvemousse> {

    /** Échelle du rendu de l'adulte. */
    public static final float ECHELLE = 1.25F;

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/sylvemousse.png");

    public RenduSylvemousse(EntityRendererProvider.Context ctx) {
        super(ctx, new ModeleSylvemousse(ctx.bakeLayer(ModeleSylvemousse.COUCHE)), 1.0F);
    }

    @Override
    protected void scale(Sylvemousse e, PoseStack pose, float pt) {
        // Adult: 1.25. Baby: 1.25 × 0.5 = 0.625, so a baby stays below the model's own size.
        float k = ECHELLE * (e.isBaby() ? 0.5F : 1F);
        pose.scale(k, k, k);
    }

    @Override
    public ResourceLocation getTextureLocation(Sylvemousse e) {
        return TEXTURE;
    }
}
