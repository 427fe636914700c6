package com.fentetia.hole.faune.s6.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.s4.RampeurS4;
import com.fentetia.hole.faune.s4.client.OrientationRampeur;
import com.fentetia.hole.faune.s4.client.RenduTisseuse;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/**
 * Le rendu des créatures de la tranche 6 : le modèle d'allure ({@link ModeleS6}) tiré de la table nommée,
 * la texture au nom de la créature, et une couche de lueur au même nom.
 *
 * @param <T> l'entité concernée
 */
public class RenduS6<T extends Mob> extends MobRenderer<T, ModeleS6<T>> {
	private final Function<T, String> nom;
	private final float echelle;
	// Le cache des textures et lueurs par nom, créées au premier usage.
	private final Map<String, ResourceLocation> textures = new HashMap<>();
	/**
	 * Entries are never removed. There is one per distinct name returned by nom.
	 */
	private final Map<String, RenderType> lueurs = new HashMap<>();

	/**
	 * @param fabrique la fabrique du modèle d'allure, sur la table géométrique tirée
	 * @param couche la couche sous laquelle est cuite la table
	 * @param nom le nom (texture et lueur) de la créature, selon l'entité
	 * @param ombre le rayon d'ombre
	 * @param echelle l'échelle de la créature
	 */
	public RenduS6(EntityRendererProvider.Context contexte, Function<ModelPart, ModeleS6<T>> fabrique,
				   ModelLayerLocation couche, Function<T, String> nom, float ombre, float echelle) {
		// The shadow scales with the body: ombre 0.5 and echelle 2 give a radius of 1.0.
		super(contexte, fabrique.apply(contexte.bakeLayer(couche)), ombre * echelle);
		this.nom = nom;
		this.echelle = echelle;
		addLayer(new RenderLayer<T, ModeleS6<T>>(this) {
			@Override
			public void render(PoseStack pose, MultiBufferSource tampons, int lumiere, T entite,
							   float marche, float vitesse, float partial, float age, float yRot, float xRot) {
				// Layers still run when the body is hidden, so without this an invisible creature
				// would show its glow.
				if (entite.isInvisible()) return;
				String n = nom.apply(entite);
				// "axolave" maps to textures/entity/hole/axolave_lueur.png.
				RenderType r = lueurs.computeIfAbsent(n, k -> RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
						"fentetia_hole", "textures/entity/hole/" + k + "_lueur.png")));
				getParentModel().renderToBuffer(pose, tampons.getBuffer(r), 15728640, OverlayTexture.NO_OVERLAY);
			}
		});
	}

	/**
	 * Raccourci pour une créature au nom de fichier unique (texture et lueur), quel que soit l'état de l'entité.
	 */
	public static <T extends Mob> RenduS6<T> de(EntityRendererProvider.Context contexte,
												Function<ModelPart, ModeleS6<T>> fabrique, ModelLayerLocation couche,
												String nom, float ombre, float echelle) {
		// The name never depends on the entity, so each cache holds a single entry.
		return new RenduS6<>(contexte, fabrique, couche, e -> nom, ombre, echelle);
	}

	@Override
	public ResourceLocation getTextureLocation(T entite) {
		return textures.computeIfAbsent(nom.apply(entite),
				k -> ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/" + k + ".png"));
	}

	@Override
	protected void scale(T entite, PoseStack pose, float partial) {
		if (echelle != 1.0f) pose.scale(echelle, echelle, echelle);
	}

	@Override
	protected void setupRotations(T entite, PoseStack pose, float age, float yRot, float partial, float echelleCorps) {
		// When appliquer returns true for a crawler, the rotations of super are skipped, including
		// the usual death tilt. Only RenduTisseuse.mort runs after it.
		if (entite instanceof RampeurS4 rampeur && OrientationRampeur.appliquer(rampeur, pose, echelleCorps)) {
			RenduTisseuse.mort(entite, pose, partial);
			return;
		}
		super.setupRotations(entite, pose, age, yRot, partial, echelleCorps);
	}

	@Override
	protected float getFlipDegrees(T entite) {
		// The death flip turns 180 degrees instead of the default 90.
		return 180.0f;
	}
}
