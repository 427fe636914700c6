/*
 * Builds and animates the piquemite's hierarchical model from the name, parent, pose and box
 * tables of GeometriePiquemite. creer makes the layer definition, the constructor recovers the
 * baked parts by walking names and parents, and setupAnim rebuilds the pose each frame. Hunting,
 * leap and perch blends are eased and stored on the entity; the burial amount rendEnfoui is read
 * as is. State 3 drives the leap and state 4 the perch, while an attack curve timed from
 * ticAttaque pushes out the stylet and opens the mandibles.
 */
package com.fentetia.hole.faune.fond.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.fond.Piquemite;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Modèle du piquemite : tête, abdomen, stylet, 2 mandibules, 2 antennes à bout articulé
 * et 3 paires de pattes à tibia. L'animation suit l'enfouissement, la chasse, le bond,
 * la perche et l'attaque.
 */
public class ModelePiquemite extends HierarchicalModel<Piquemite> {

	public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_piquemite"), "main");

	private final ModelPart racine;
	private final ModelPart tete;
	private final ModelPart abdomen;
	private final ModelPart stylet;
	private final ModelPart[] mandibules = new ModelPart[2]; // [d|g]
	private final ModelPart[] antennes = new ModelPart[2];
	private final ModelPart[] bouts = new ModelPart[2];
	private final ModelPart[][] pattes = new ModelPart[2][3]; // [d|g][1|2|3]
	private final ModelPart[][] tibias = new ModelPart[2][3];

	public ModelePiquemite(ModelPart racine) {
		super(RenderType::entityCutoutNoCull);
		this.racine = racine;
		Map<String, ModelPart> parties = new HashMap<>();
		parties.put("", racine);
		// Each child is found through a parent already in the map, so NOMS must list every parent
		// before its children, or getChild is called on null.
		for (int i = 0; i < GeometriePiquemite.NOMS.length; i++) {
			parties.put(GeometriePiquemite.NOMS[i],
					parties.get(GeometriePiquemite.PARENTS[i]).getChild(GeometriePiquemite.NOMS[i]));
		}
		this.tete = parties.get("tete");
		this.abdomen = parties.get("abdomen");
		this.stylet = parties.get("stylet");
		String[] cotes = {"d", "g"};
		for (int cote = 0; cote < 2; cote++) {
			this.mandibules[cote] = parties.get("mandibule_" + cotes[cote]);
			this.antennes[cote] = parties.get("antenne_" + cotes[cote]);
			this.bouts[cote] = parties.get("antenne_bout_" + cotes[cote]);
			for (int i = 0; i < 3; i++) {
				this.pattes[cote][i] = parties.get("patte_" + PATTES[i] + "_" + cotes[cote]);
				this.tibias[cote][i] = parties.get("tibia_" + PATTES[i] + "_" + cotes[cote]);
			}
		}
	}

	/**
	 * Pair numbers used to build part names and in the leg formulas, where their parity and n - 2
	 * matter.
	 */
	private static final int[] PATTES = {1, 2, 3};

	/** Géométrie tirée de {@link GeometriePiquemite}. */
	public static LayerDefinition creer() {
		MeshDefinition dessin = new MeshDefinition();
		Map<String, PartDefinition> defs = new HashMap<>();
		defs.put("", dessin.getRoot());

		for (int i = 0; i < GeometriePiquemite.NOMS.length; i++) {
			CubeListBuilder volumes = CubeListBuilder.create();
			BoitesPlates.ajouterTout(volumes, GeometriePiquemite.BOITES[i]);
			float[] pose = GeometriePiquemite.POSES[i];
			defs.put(GeometriePiquemite.NOMS[i], defs.get(GeometriePiquemite.PARENTS[i])
					.addOrReplaceChild(GeometriePiquemite.NOMS[i], volumes,
					PartPose.offsetAndRotation(pose[0], pose[1], pose[2], pose[3], pose[4], pose[5])));
		}
		return LayerDefinition.create(dessin, GeometriePiquemite.TEX_L, GeometriePiquemite.TEX_H);
	}

	@Override
	public ModelPart root() {
		return racine;
	}

	private static float vers(float x, float cible, float k) {
		return x + (cible - x) * k;
	}

	@Override
	public void setupAnim(Piquemite e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
		// Every rotation and offset below is added, so the pose must start from rest each frame.
		this.root().getAllParts().forEach(ModelPart::resetPose);

		// Temps écoulé depuis le rendu précédent, borné après une pause ;
		// k = 1 - c^dt rend le lissage indépendant de la cadence d'image.
		float dt = Float.isNaN(e.animAge) ? 100.0f : Mth.clamp(t - e.animAge, 0.0f, 10.0f);
		e.animAge = t;
		float k = 1.0f - (float) Math.pow(0.72, dt);
		byte etat = e.etat();
		e.animChasse = vers(e.animChasse, e.chasse() ? 1.0f : 0.0f, k);
		// The leap eases with 1 - 0.5^dt, 0.5 per tick against about 0.28 for k, so it takes hold
		// faster.
		e.animBond = vers(e.animBond, etat == 3 ? 1.0f : 0.0f, 1.0f - (float) Math.pow(0.5, dt));
		e.animPerche = vers(e.animPerche, etat == 4 ? 1.0f : 0.0f, k);
		// As en rises, libre falls toward 0 and fades head look, walking and hunting motion.
		float en = e.rendEnfoui;
		float ch = e.animChasse;
		float bo = e.animBond;
		float pe = e.animPerche;
		// Attaque : montée rapide puis retour lent.
		float d = t - e.ticAttaque;
		// Attack curve: 0 to 1 over 1.5 ticks, then back to 0 over 4.5 ticks; d = 0.75 and d =
		// 3.75 both give 0.5.
		float at = d < 0 ? 0.0f : d < 1.5f ? d / 1.5f : d < 6.0f ? 1.0f - (d - 1.5f) / 4.5f : 0.0f;

		float am = Math.min(1.0f, ampl * 1.5f);
		float la = lacetTete * (float) (Math.PI / 180.0);
		float ta = tangageTete * (float) (Math.PI / 180.0);
		float tic = (e.getId() % 7) * 0.9f;
		float libre = 1.0f - en;

		this.tete.yRot += 0.5f * la * libre;
		this.tete.xRot += 0.5f * ta * libre + 0.30f * at;

		this.abdomen.xRot += 0.03f * Mth.sin(t * 0.15f + tic) * libre - 0.2f * ch * libre + 0.15f * bo;

		// Stylet : extension pendant l'attaque.
		this.stylet.z -= 3.0f * at;
		this.stylet.y += 0.4f * at;

		// Mandibules : claquement en chasse, ouverture à l'attaque.
		float claq = 0.18f * ch * libre * Math.max(0.0f, Mth.sin(t * 1.3f + tic));
		for (int cote = 0; cote < 2; cote++) {
			float s = cote == 0 ? 1.0f : -1.0f;
			this.mandibules[cote].yRot += s * (-0.65f * at - claq);
			// Antennes : frémissement, repliées en enfouissement.
			float fr = 0.08f * Mth.sin(t * 0.35f + tic + s) + 0.05f * Mth.sin(t * 1.7f + s * 2.0f);
			this.antennes[cote].xRot += -0.62f * en + 0.25f * ch * libre + fr;
			this.antennes[cote].zRot += s * (-0.18f * en) + 0.04f * Mth.sin(t * 0.23f + s);
			this.bouts[cote].xRot += -0.45f * en + 0.12f * Mth.sin(t * 0.5f + tic + s);

			// Pattes : marche en diagonales alternées, pliées en enfouissement, serrées au
			// bond, écartées en perche.
			for (int i = 0; i < 3; i++) {
				int n = PATTES[i];
				// On the right (s > 0) pairs 1 and 3 join group 1, on the left only pair 2 does,
				// so right 1, right 3 and left 2 swing together, opposite the other three legs.
				int groupe = (n % 2 == 1) == (s > 0.0f) ? 1 : -1;
				float ph = pas * 1.6f + (groupe > 0 ? 0.0f : (float) Math.PI);
				ModelPart pa = this.pattes[cote][i];
				pa.yRot += s * 0.38f * Mth.sin(ph) * am * libre;
				pa.zRot += s * (-0.35f * Math.max(0.0f, Mth.cos(ph)) * am * libre);
				pa.zRot += s * (-0.75f * en + 0.30f * pe + 0.20f * bo);
				pa.yRot += s * (-0.45f * bo) * (n > 1 ? 1.0f : 0.3f); // serrage au bond, moindre pour la 1re paire
				this.tibias[cote][i].zRot += s * (0.60f * en + 0.35f * pe - 0.50f * bo);
				// n - 2 is -1, 0 and 1 for pairs 1 to 3, so the middle pair gets no perch yaw.
				pa.yRot += s * (-0.35f * pe * (n - 2)); // en perche, 1re et 3e paires en sens opposés
			}
		}
	}
}
