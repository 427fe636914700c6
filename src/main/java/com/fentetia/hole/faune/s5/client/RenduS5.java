/*
 * Renders any mob from a model factory, a layer location and a texture base name, and adds a glow
 * layer drawn through an eyes render type. For RampeurS4 entities, OrientationRampeur.appliquer
 * gets the pose first; when it returns true, RenduTisseuse.mort takes the place of the vanilla
 * rotation.
 */
package com.fentetia.hole.faune.s5.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.s4.RampeurS4;
import com.fentetia.hole.faune.s4.client.OrientationRampeur;
import com.fentetia.hole.faune.s4.client.RenduTisseuse;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/**
 * Rendu generique des faunes 5 : modele + texture + calque lumineux.
 * Oriente les rampeurs S4 selon leur paroi.
 */
public class RenduS5<T extends Mob, M extends EntityModel<T>> extends MobRenderer<T, M> {

	private final ResourceLocation texture;

	public RenduS5(EntityRendererProvider.Context ctx, Function<ModelPart, M>
			modele, ModelLayerLocation couche, String nom, float ombre) {
		// The factory receives the part baked from couche; ombre is the shadow radius.
		super(ctx, modele.apply(ctx.bakeLayer(couche)), ombre);
		// With nom "x", the base texture is textures/entity/hole/x.png and the glow texture is
		// x_lueur.png, both in the fentetia_hole namespace.
		this.texture = ResourceLocation.fromNamespaceAndPath("fentetia_hole",
				"textures/entity/hole/" + nom + ".png");
		RenderType lueur = RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
				"fentetia_hole", "textures/entity/hole/" + nom + "_lueur.png"));
		this.addLayer(new EyesLayer<T, M>(this) {
			@Override
			public RenderType renderType() {
				return lueur;
			}
		});
	}

	@Override
	public ResourceLocation getTextureLocation(T e) {
		return texture;
	}

	@Override
	protected void setupRotations(T e, PoseStack pose, float bob, float lacetCorps,
			float pt, float echelle) {
		// Rampeur oriente sur sa paroi : pas de rotation vanille, seulement la pose de mort.
		if (e instanceof RampeurS4 r && OrientationRampeur.appliquer(r, pose, echelle)) {
			RenduTisseuse.mort(e, pose, pt);
			return;
		}
		// Other mobs, and rampeurs for which appliquer returns false, get the vanilla yaw and
		// death roll.
		super.setupRotations(e, pose, bob, lacetCorps, pt, echelle);
	}

	@Override
	protected float getFlipDegrees(T e) {
		// The death roll is a half-turn instead of 90 degrees.
		return 180.0f;
	}
}
