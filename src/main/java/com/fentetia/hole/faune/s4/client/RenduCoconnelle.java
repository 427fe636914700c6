/*
 * Renders the Coconnelle with a model baked from ModeleCoconnelle.COUCHE, a 0.35 shadow radius and
 * one fixed texture. An added EyesLayer redraws the model with the lueur texture through
 * RenderType.eyes, which ignores world lighting, so those texels glow in the dark.
 */
package com.fentetia.hole.faune.s4.client;

import com.fentetia.hole.faune.s4.Coconnelle;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class RenduCoconnelle extends MobRenderer<Coconnelle, ModeleCoconnelle> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/coconnelle.png");
    private static final RenderType LUEUR = RenderType.eyes(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/coconnelle_lueur.png"));

    public RenduCoconnelle(EntityRendererProvider.Context ctx) {
        super(ctx, new ModeleCoconnelle(ctx.bakeLayer(ModeleCoconnelle.COUCHE)), 0.35f);
        addLayer(new EyesLayer<Coconnelle, ModeleCoconnelle>(this) {
            @Override public RenderType renderType() { return LUEUR; }
        });
    }

    @Override public ResourceLocation getTextureLocation(Coconnelle e) { return TEXTURE; }
    /**
     * The death tilt is scaled by this value, so 180 turns the body fully over instead of the
     * default 90-degree fall onto its side.
     */
    @Override protected float getFlipDegrees(Coconnelle e) { return 180f; }
}
