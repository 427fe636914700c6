/*
 * Draws the plumobulle with one fixed texture and adds an overlay layer that redraws the same
 * model with a glow texture through the eyes render type. The constructor bakes the model layer
 * and attaches the overlay. Before each draw, scale sets both the model size and the shadow size
 * from whether the entity is a baby.
 */
package com.fentetia.hole.faune.plumobulle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.plumobulle.Plumobulle;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

/** Rendu du plumobulle + couche "lueur" par-dessus (RenderType eyes). Tient compte de
 *  {@code isBaby()} (matrice mise à l'échelle). */
public class RenduPlumobulle extends MobRenderer<Plumobulle, ModelePlumobulle> {

    /** Taille adulte. */
    public static final float ECHELLE = 1.85f;

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/plumobulle.png");
    /**
     * Built once and shared by every overlay instance; the eyes render type draws its texture at
     * full brightness, whatever the world light.
     */
    private static final RenderType LUEUR =
            RenderType.eyes(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/plumobulle_lueur.png"));

    public RenduPlumobulle(EntityRendererProvider.Context ctx) {
        // The 2.5 shadow radius passed here is the adult value; scale overwrites it on every
        // frame.
        super(ctx, new ModelePlumobulle(ctx.bakeLayer(ModelePlumobulle.COUCHE)), 2.5f);
        addLayer(new Lueur(this));
    }

    @Override
    public ResourceLocation getTextureLocation(Plumobulle e) { return TEXTURE; }

    @Override
    protected void scale(Plumobulle e, PoseStack pose, float pt) {
        // A baby is drawn at 1.85 × 0.4 = 0.74, and an adult at 1.85.
        float s = e.isBaby() ? ECHELLE * 0.4f : ECHELLE;   // bébé=adulte×0,4 (≈0,74)
        // The shadow radius is a field of this renderer, which draws every plumobulle, so it is
        // set again on each call to match the entity being drawn.
        this.shadowRadius = e.isBaby() ? 1.0f : 2.5f;
        pose.scale(s, s, s);
    }

    /** Couche lueur. */
    private static final class Lueur extends EyesLayer<Plumobulle, ModelePlumobulle> {
        Lueur(RenderLayerParent<Plumobulle, ModelePlumobulle> parent) { super(parent); }
        /**
         * Returns the shared glow render type, so the layer draws the model a second time with the
         * glow texture.
         */
        @Override public RenderType renderType() { return LUEUR; }
    }
}
