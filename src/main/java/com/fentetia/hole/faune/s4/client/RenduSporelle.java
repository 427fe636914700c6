/*
 * Renders the Sporelle with a model baked from ModeleSporelle.COUCHE, a small 0.3 shadow radius
 * and one fixed texture. An EyesLayer redraws it with the lueur texture through RenderType.eyes,
 * so those parts stay bright in darkness. getFlipDegrees returns 180, so the death tilt turns it
 * upside down instead of the default 90 degrees.
 */
package com.fentetia.hole.faune.s4.client;

import com.fentetia.hole.faune.s4.Sporelle;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class RenduSporelle extends MobRenderer<Sporelle, ModeleSporelle> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/sporelle.png");
    private static final RenderType LUEUR = RenderType.eyes(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/sporelle_lueur.png"));

    public RenduSporelle(EntityRendererProvider.Context ctx) {
        super(ctx, new ModeleSporelle(ctx.bakeLayer(ModeleSporelle.COUCHE)), 0.3f);
        addLayer(new EyesLayer<Sporelle, ModeleSporelle>(this) {
            @Override public RenderType renderType() { return LUEUR; }
        });
    }

    @Override public ResourceLocation getTextureLocation(Sporelle e) { return TEXTURE; }
    @Override protected float getFlipDegrees(Sporelle e) { return 180f; }
}
