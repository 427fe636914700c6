/*
 * Draws the floracaille with ModeleFloracaille, a fixed texture and a 0.5 shadow, halving babies.
 */
package com.fentetia.hole.faune.plaine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.plaine.Floracaille;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Le floracaille — bébé rendu à 0.5. */
public class RenduFloracaille extends MobRenderer<Floracaille, ModeleFloracaille> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/floracaille.png");

    public RenduFloracaille(EntityRendererProvider.Context ctx) {
        // Shadow radius 0.5.
        super(ctx, new ModeleFloracaille(ctx.bakeLayer(ModeleFloracaille.COUCHE)), 0.5f);
    }

    @Override
    protected void scale(Floracaille e, PoseStack pose, float pt) {
        // Adults keep model size; babies are drawn at half size on all three axes.
        if (e.isBaby()) pose.scale(0.5f, 0.5f, 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(Floracaille e) { return TEXTURE; }
}
