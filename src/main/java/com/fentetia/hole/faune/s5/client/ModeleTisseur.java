package com.fentetia.hole.faune.s5.client;

import com.fentetia.hole.faune.s4.client.ModeleS4;
import com.fentetia.hole.faune.s5.TisseurSpores;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Modele du {@link TisseurSpores} : chelicere, gorge vocale, deux sacs de
 * spores, 4 pattes par cote. Poses de {@code GeometrieTisseur}. Etats : IMITE
 * (gorge gonflee), TISSE (filieres agitees, pattes ecartees), ATTAQUE
 * (chelicere et pattes avant brandies).
 */
public class ModeleTisseur extends ModeleS4<TisseurSpores> {

	public static final ModelLayerLocation COUCHE =
			new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_tisseur_spores"), "main");

	public ModeleTisseur(ModelPart racine) {
		super(racine, GeometrieTisseur.NOMS, GeometrieTisseur.PARENTS, null, RenderType::entityCutoutNoCull);
	}

	public static LayerDefinition creer() {
		return creer(GeometrieTisseur.NOMS, GeometrieTisseur.PARENTS,
				GeometrieTisseur.POSES, GeometrieTisseur.BOITES, GeometrieTisseur.TEX_L, GeometrieTisseur.TEX_H);
	}

	@Override
	public void setupAnim(TisseurSpores e, float pas, float vitesse, float age, float lacetTete, float tangage) {
		reinit();
		float dt = e.dt(age), t = age, ma = Mth.clamp(vitesse * 4.0f, 0.0f, 1.0f);
		final float PI = (float) Math.PI;
		e.animImite = lisser(e.animImite, e.imite() ? 1f : 0f, dt, 0.8f);
		e.animTisse = lisser(e.animTisse, e.tisse() ? 1f : 0f, dt, 0.85f);
		e.animAttaque = lisser(e.animAttaque, e.attaque() ? 1f : 0f, dt, 0.6f);
		float im = e.animImite, ti = e.animTisse, at = e.animAttaque;
		float ph = t * 0.55f;
		// This slow breathing pulse has a period of about 2π/0.08 ≈ 78 ticks.
		float respire = Mth.sin(t * 0.08f);

		// Corps : se deplace et s'incline selon l'etat.
		ModelPart corps = p("corps");
		corps.y += -1.0f * im + 1.2f * ti - 0.6f * at;
		corps.xRot += -0.12f * im + 0.15f * ti - 0.25f * at;

		// Abdomen : s'abaisse en tissant, lent pouls de respiration.
		p("abdomen").xRot += 0.03f * respire - 0.35f * ti + 0.2f * im;
		p("abdomen").zRot += 0.06f * Mth.sin(t * 2.2f) * im;
		// Filieres : tremblent quand il tisse.
		p("filieres").xRot += 0.35f * ti * (0.6f + 0.4f * Mth.sin(t * 0.7f));

		// Tete : accompagne le regard, se redresse pour l'attaque.
		ModelPart tete = p("tete");
		tete.xRot += -0.30f * im - 0.20f * at + tangage * ((float) Math.PI / 180f) * 0.3f;
		tete.yRot += lacetTete * ((float) Math.PI / 180f) * 0.4f;

		// Gorge vocale : gonfle fortement a l'imitation.
		float g = 1.0f + im * (0.35f + 0.15f * Mth.sin(t * 1.7f));
		// Scales are set, not added: g is exactly 1 when im=0 and reaches up to 1.5 at full
		// imitation. The y offset moves the throat down 0.4 at g=1.5.
		ModelPart gorge = p("gorge");
		gorge.xScale = g;
		gorge.yScale = g * 0.95f;
		gorge.zScale = g;
		gorge.y += 0.8f * (g - 1.0f);

		for (int j = 0; j < 2; j++) {
			// s is +1 on the right ("d") and -1 on the left, which mirrors the z and y rotations
			// between the sides.
			float s = j == 0 ? 1f : -1f;
			String n = j == 0 ? "d" : "g";
			// Chelicere : s'ecartent et se redressent quand il imite ou attaque.
			p("chelicere_" + n).zRot += -s * (0.45f * im + 0.5f * at);
			p("chelicere_" + n).xRot += -0.25f * at;
			// Palpes : se levent quand il imite ou attaque.
			p("palpe_" + n).xRot += -0.6f * im - 0.3f * at + 0.15f * Mth.sin(t * 0.3f + s) + 0.2f * ti;
			p("palpe_" + n).yRot += -s * 0.3f * im;
			// Sac de spores : suit la respiration, remonte quand il imite.
			p("sac_" + n).y += -0.3f * respire - 0.6f * im;
			// Franges du sac : vibrent doucement, plus a l'imitation.
			p("frange_" + n).zRot += s * (0.06f * Mth.sin(t * 0.15f + s) + 0.25f * im);
		}

		// 4 paires de pattes : marche alternee (ondulation de rangee + opposition
		// gauche/droite), ecartees en tissant, pattes avant levees en attaquant.
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 2; j++) {
				float s = j == 0 ? 1f : -1f;
				String n = j == 0 ? "d" : "g";
				ModelPart c = p("cuisse_" + i + "_" + n);
				ModelPart b = p("tibia_" + i + "_" + n);
				// Odd rows and the left side are each offset by π. So row 0 right and row 1 left
				// share the same phase (ph and ph+2π), while adjacent legs move in opposition.
				float u = ph + (i % 2) * PI + (s > 0 ? 0f : PI);
				c.yRot += -s * 0.35f * Mth.sin(u) * ma;
				// The cos value is clamped at 0, so each leg lifts for only half its cycle and
				// stays at rest for the other half.
				c.zRot += -s * 0.25f * Math.max(0f, Mth.cos(u)) * ma;
				// Pattes 0 : brandies quand il attaque.
				if (i == 0) {
					// The attack pose is added on top of the gait, so the front legs still move a
					// little while raised.
					c.zRot += -s * 0.9f * at;
					c.yRot += s * 0.4f * at;
					b.zRot += s * 0.5f * at;
				}
				// Patte 3 (arriere) : s'agite en tissant.
				if (i == 3)
					c.yRot += s * 0.25f * ti * Mth.sin(t * 0.7f + s);
				// Ecartement global : ecartees en tissant, resserrees a l'imitation.
				c.zRot += s * (0.25f * ti - 0.18f * im);
				// The tibia spreads with the opposite sign to the thigh, so the lower leg bends
				// back under the spread.
				b.zRot += -s * (0.25f * ti - 0.12f * im);
			}
	}
}
