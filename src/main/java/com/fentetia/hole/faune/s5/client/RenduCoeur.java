/*
 * Draws a Coeur with ModeleCoeur baked from its layer and one fixed texture, plus a glow layer
 * that repaints the model with a second texture through an eyes render type, which draws at full
 * brightness.
 */
package com.fentetia.hole.faune.s5.client;

import com.fentetia.hole.faune.s5.Coeur;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Rendu du {@link Coeur} : texture plus un calque lumineux.
 */
public class RenduCoeur extends MobRenderer<Coeur, ModeleCoeur> {

	private static final ResourceLocation TEXTURE =
			ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/coeur.png");
	private static final RenderType LUEUR = RenderType.eyes(
			ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/coeur_lueur.png"));

	public RenduCoeur(EntityRendererProvider.Context ctx) {
		// 1.4 is the shadow radius.
		super(ctx, new ModeleCoeur(ctx.bakeLayer(ModeleCoeur.COUCHE)), 1.4f);
		this.addLayer(new EyesLayer<Coeur, ModeleCoeur>(this) {
			@Override
			public RenderType renderType() {
				return LUEUR;
			}
		});
	}

	@Override
	public ResourceLocation getTextureLocation(Coeur e) {
		return TEXTURE;
	}

	@Override
	protected float getFlipDegrees(Coeur e) {
		// This is the death tilt angle: the dying body rolls a half-turn instead of the default 90
		// degrees.
		return 180.0f;
	}
}
