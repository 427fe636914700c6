package com.fentetia.hole.faune.s5.client;

import com.fentetia.hole.faune.s4.client.ModeleS4;
import com.fentetia.hole.faune.s5.Racinon;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Modele du {@link Racinon}. La geometrie (noms, parents, poses, boites) vient
 * de {@code GeometrieRacinon} ; l'animation s'ajoute aux poses de repos.
 */
public class ModeleRacinon extends ModeleS4<Racinon> {

	public static final ModelLayerLocation COUCHE =
			new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_racinon"), "main");

	public ModeleRacinon(ModelPart racine) {
		super(racine, GeometrieRacinon.NOMS, GeometrieRacinon.PARENTS, null, RenderType::entityCutoutNoCull);
	}

	public static LayerDefinition creer() {
		return creer(GeometrieRacinon.NOMS, GeometrieRacinon.PARENTS,
				GeometrieRacinon.POSES, GeometrieRacinon.BOITES, GeometrieRacinon.TEX_L, GeometrieRacinon.TEX_H);
	}

	@Override
	public void setupAnim(Racinon e, float pas, float vitesse, float age, float lacetTete, float tangage) {
		reinit();
		// Limb speed is scaled by 4 and capped, so 0.25 or more gives the full walking amplitude
		// and 0.1 gives 0.4.
		float dt = e.dt(age), t = age, ma = Mth.clamp(vitesse * 4.0f, 0.0f, 1.0f);
		final float PI = (float) Math.PI;
		// The blend is stored on the entity, so it carries over between frames and the model keeps
		// no state of its own.
		e.animFouille = lisser(e.animFouille, e.fouille() ? 1f : 0f, dt, 0.8f);
		float fo = e.animFouille;
		// This is the shared gait phase. Legs 1 and 2 are offset by π, so legs 0 and 3 swing
		// against 1 and 2.
		float ph = t * 0.8f;

		// 4 pattes (avant/arriere alternes).
		for (int i = 0; i < 4; i++)
			p("patte_" + i).xRot += 0.7f * Mth.sin(ph + (i == 1 || i == 2 ? PI : 0f)) * ma;

		// Corps vibre en marchant, baisse et s'incline quand il fouille.
		p("corps").y += -0.30f * Math.abs(Mth.sin(ph)) * ma + 0.8f * fo;
		p("corps").xRot += 0.25f * fo;

		// Tete : suit le regard ; quand il fouille, elle s'incline et dodeline.
		ModelPart tete = p("tete");
		// Look pitch is converted from degrees and fades out as fo rises. For example, 30° at fo=0
		// gives 30·π/180·0.3 ≈ 0.157 rad.
		tete.xRot += 0.45f * fo + 0.2f * fo * Mth.sin(t * 1.4f)
				+ tangage * ((float) Math.PI / 180f) * 0.3f * (1 - fo);
		tete.yRot += 0.12f * Mth.sin(t * 0.9f) * fo + lacetTete * ((float) Math.PI / 180f) * 0.4f * (1 - fo);

		// Oreilles : ondulent lentement, se replient selon la vitesse.
		p("oreille_d").zRot += 0.15f * Mth.sin(t * 0.2f + 1f) + 0.30f * ma;
		// The value is negated and phase-shifted so the left ear mirrors the right one.
		p("oreille_g").zRot += -(0.15f * Mth.sin(t * 0.2f - 1f) + 0.30f * ma);

		// Radicelles : ondulent, s'affaissent en marchant.
		for (int k = 0; k < 5; k++)
			p("radicelle_" + k).xRot += 0.12f * Mth.sin(t * 0.3f + k) + 0.30f * ma;

		// Queue qui bat doucement.
		p("queue").yRot += 0.4f * Mth.sin(t * 0.6f);
	}
}
