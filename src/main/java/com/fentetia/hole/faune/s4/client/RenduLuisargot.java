package com.fentetia.hole.faune.s4.client;

import com.fentetia.hole.faune.s4.Luisargot;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class RenduLuisargot extends MobRenderer<Luisargot, ModeleLuisargot> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/luisargot.png");
    private static final RenderType LUEUR = RenderType.eyes(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/luisargot_lueur.png"));

    public RenduLuisargot(EntityRendererProvider.Context ctx) {
        // 0.4f is the shadow radius.
        super(ctx, new ModeleLuisargot(ctx.bakeLayer(ModeleLuisargot.COUCHE)), 0.4f);
        addLayer(new EyesLayer<Luisargot, ModeleLuisargot>(this) {
            @Override public RenderType renderType() { return LUEUR; }
        });
    }

    @Override public ResourceLocation getTextureLocation(Luisargot e) { return TEXTURE; }
    /**
     * The death roll is 180 degrees instead of the default 90.
     */
    @Override protected float getFlipDegrees(Luisargot e) { return 180f; }
}
