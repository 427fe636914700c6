package com.fentetia.hole.faune.puits.client;

import com.fentetia.hole.faune.puits.Bourrebouche;

import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Modèle de la Bourrebouche : corps rebondissant, deux oreilles, quatre pattes
 * et une queue en quatre segments. La pose se lisse vers les états « pousse »
 * et « mange » de l'entité.
 */
public class ModeleBourrebouche extends HierarchicalModel<Bourrebouche> {

	public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_bourrebouche"), "main");

	private final ModelPart racine;
	private final ModelPart corps, queue, queue2, queue3, queue4;
	private final ModelPart[] oreille = new ModelPart[2]; // 0 = d, 1 = g
	private final ModelPart[] av = new ModelPart[2];
	private final ModelPart[] ar = new ModelPart[2];

	public ModeleBourrebouche(ModelPart racine) {
		super(RenderType::entityCutoutNoCull);
		this.racine = racine;
		Map<String, ModelPart> p =
				Couches.parties(racine, GeometrieBourrebouche.NOMS, GeometrieBourrebouche.PARENTS);
		this.corps = p.get("corps");
		this.queue = p.get("queue");
		this.queue2 = p.get("queue_2");
		this.queue3 = p.get("queue_3");
		this.queue4 = p.get("queue_4");
		String[] c = {"d", "g"};
		// Index 0 is the right side (d) and 1 the left (g); s in setupAnim follows the same order.
		for (int i = 0; i < 2; i++) {
			oreille[i] = p.get("oreille_" + c[i]);
			av[i] = p.get("patte_av_" + c[i]);
			ar[i] = p.get("patte_ar_" + c[i]);
		}
	}

	/** Couche du modèle, texture 128×128. */
	public static LayerDefinition creer() {
		return Couches.creer(GeometrieBourrebouche.NOMS, GeometrieBourrebouche.PARENTS,
				GeometrieBourrebouche.BOITES, GeometrieBourrebouche.POSES,
				GeometrieBourrebouche.TEX_L, GeometrieBourrebouche.TEX_H);
	}

	@Override
	public ModelPart root() {
		return racine;
	}

	@Override
	public void setupAnim(Bourrebouche e, float pas, float am, float t, float lacetTete, float tangageTete) {
		// Every adjustment below adds to the current pose, so resetting first keeps them from
		// piling up across frames.
		root().getAllParts().forEach(ModelPart::resetPose);
		// Lissage indépendant de la cadence d'images.
		float dt = Float.isNaN(e.animAge) ? 100f : Mth.clamp(t - e.animAge, 0f, 10f);
		e.animAge = t;
		// dt = 1 gives k = 0.2, and dt = 2 gives 0.36, the same as two steps of 0.2.
		float k = 1f - (float) Math.pow(0.8, dt);
		e.animPousse = Couches.vers(e.animPousse, e.pousse() ? 1f : 0f, k);
		e.animMange = Couches.vers(e.animMange, e.mange() ? 1f : 0f, k);
		float po = e.animPousse, ma = e.animMange;
		// Per-entity phase offset, so that neighbouring entities breathe and twitch out of step.
		float tic = (e.getId() % 9) * 0.8f;
		// Amplitude de marche amplifiée, plafonnée à 1.
		am = Math.min(1f, am * 1.5f);
		// Rebond de marche et légère respiration.
		float rebond = Math.abs(Mth.sin(pas * 0.7f)) * am;
		corps.y += -1.2f * rebond + 0.25f * Mth.sin(t * 0.08f + tic);
		corps.zRot += 0.06f * Mth.sin(pas * 0.7f) * am;
		// Pousse : corps penché en avant ; mange : hochements.
		corps.xRot += 0.22f * po + 0.3f * ma * Math.abs(Mth.sin(t * 0.5f));

		for (int i = 0; i < 2; i++) {
			float s = i == 0 ? 1f : -1f;
			// Frémissements d'oreilles : pics brefs d'une sinusoïde élevée à la puissance 8.
			float tw = (float) Math.pow(Math.max(0f, Mth.sin(t * 0.07f + tic + s)), 8);
			// Pousse : oreilles rabattues en arrière ; frémissement : dressées.
			oreille[i].xRot += 0.55f * po + 0.25f * tw;
			oreille[i].zRot += s * 0.2f * tw - s * 0.25f * po;
			// Front right and rear left share a phase, half a cycle away from the other diagonal
			// pair.
			av[i].xRot += 0.9f * Mth.sin(pas * 0.7f + (s > 0 ? 0f : Mth.PI)) * am;
			ar[i].xRot += 0.9f * Mth.sin(pas * 0.7f + (s > 0 ? Mth.PI : 0f)) * am;
		}

		// Tail swing runs from 0.12 when idle to 0.24 at full stride. Each segment lags 0.7 rad
		// more and swings wider, so the wave travels toward the tip.
		float ba = 0.12f + 0.12f * am;
		queue.yRot += ba * Mth.sin(t * 0.12f + tic);
		queue2.yRot += ba * 1.2f * Mth.sin(t * 0.12f + tic - 0.7f);
		queue3.yRot += ba * 1.3f * Mth.sin(t * 0.12f + tic - 1.4f);
		queue4.yRot += ba * 1.4f * Mth.sin(t * 0.12f + tic - 2.1f);
		queue.xRot += 0.35f * po; queue2.xRot += 0.2f * po; queue3.xRot += -0.15f * po;
	}
}
