/*
 * Renders the carbunclo with a base texture and a glow layer that both follow the same furieux()
 * flag, so the two switch together when its mood changes. The constructor bakes the model layer,
 * sets a 0.35 shadow radius and attaches the glow layer, which draws the parent model again over
 * the base render each frame.
 */
package com.fentetia.hole.faune.s6.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.s6.Carbunclo;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Le rendu du carbunclo : une texture par attitude (calme et furieuse),
 * et une lueur assortie.
 */
public class RenduCarbunclo extends MobRenderer<Carbunclo, ModeleCarbunclo> {
	private static final ResourceLocation CALME = ResourceLocation.fromNamespaceAndPath(
			"fentetia_hole", "textures/entity/hole/carbunclo.png");
	private static final ResourceLocation FURIEUX = ResourceLocation.fromNamespaceAndPath(
			"fentetia_hole", "textures/entity/hole/carbunclo_furieux.png");
	/**
	 * Both glow types are built once as eyes render types, and the layer picks one per frame when
	 * it asks the buffer source for a buffer.
	 */
	private static final RenderType LUEUR_CALME = RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
			"fentetia_hole", "textures/entity/hole/carbunclo_lueur.png"));
	private static final RenderType LUEUR_FURIEUX = RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
			"fentetia_hole", "textures/entity/hole/carbunclo_furieux_lueur.png"));

	public RenduCarbunclo(EntityRendererProvider.Context contexte) {
		super(contexte, new ModeleCarbunclo(contexte.bakeLayer(ModeleCarbunclo.COUCHE)), 0.35f);
		// La couche de lueur, selon l'humeur de la bête.
		addLayer(new RenderLayer<Carbunclo, ModeleCarbunclo>(this) {
			@Override
			public void render(PoseStack pose, MultiBufferSource tampons, int lumiere, Carbunclo entite,
							   float marche, float vitesse, float partial, float age, float yRot, float xRot) {
				// An invisible carbunclo gets no glow, or the glow would be drawn alone where the
				// hidden body is.
				if (entite.isInvisible()) {
					return;
				}
				getParentModel().renderToBuffer(pose, tampons.getBuffer(entite.furieux() ? LUEUR_FURIEUX : LUEUR_CALME),
						15728640, OverlayTexture.NO_OVERLAY);
			}
		});
	}

	@Override
	public ResourceLocation getTextureLocation(Carbunclo entite) {
		return entite.furieux() ? FURIEUX : CALME;
	}

	@Override
	protected float getFlipDegrees(Carbunclo entite) {
		// Tips the dying body over through 180 degrees, onto its back.
		return 180.0f;
	}
}
