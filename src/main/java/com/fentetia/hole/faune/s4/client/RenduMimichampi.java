/*
 * Renders the Mimichampi with a model baked from ModeleMimichampi.COUCHE, a 0.6 shadow radius and
 * one fixed texture. An EyesLayer redraws the model with the lueur texture through
 * RenderType.eyes, unaffected by world light. getFlipDegrees returns 180, so on death the body
 * rolls fully over rather than the default quarter turn.
 */
package com.fentetia.hole.faune.s4.client;

import com.fentetia.hole.faune.s4.Mimichampi;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class RenduMimichampi extends MobRenderer<Mimichampi, ModeleMimichampi> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/mimichampi.png");
    private static final RenderType LUEUR = RenderType.eyes(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/mimichampi_lueur.png"));

    public RenduMimichampi(EntityRendererProvider.Context ctx) {
        super(ctx, new ModeleMimichampi(ctx.bakeLayer(ModeleMimichampi.COUCHE)), 0.6f);
        addLayer(new EyesLayer<Mimichampi, ModeleMimichampi>(this) {
            @Override public RenderType renderType() { return LUEUR; }
        });
    }

    @Override public ResourceLocation getTextureLocation(Mimichampi e) { return TEXTURE; }
    @Override protected float getFlipDegrees(Mimichampi e) { return 180f; }
}
