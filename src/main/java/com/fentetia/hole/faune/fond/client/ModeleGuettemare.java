/*
 * Builds and animates the guettemare's hierarchical model from the parallel name, parent, pose and
 * box tables of GeometrieGuettemare. creer turns those tables into a layer definition, and the
 * constructor walks the same tables to find each baked part and keep the animated ones in fields.
 * setupAnim runs per frame: it resets the pose, eases blend values stored on the Guettemare toward
 * targets taken from its state byte, water and speed, then adds rotations built from them. Because
 * the blends live on the entity, one model instance can serve many guettemares without their
 * animations mixing.
 */
package com.fentetia.hole.faune.fond.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.fond.Guettemare;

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
 * Modèle du guettemare : corps, tête à mâchoire et leurre, branchies, quatre pattes
 * articulées et queue à trois segments. L'animation lisse les états guet, nage, bond
 * et secousse.
 */
public class ModeleGuettemare extends HierarchicalModel<Guettemare> {

	public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_guettemare"), "main");

	private final ModelPart racine;
	private final ModelPart corps;
	private final ModelPart queue;
	private final ModelPart queue2;
	private final ModelPart queue3;
	private final ModelPart tete;
	private final ModelPart machoire;
	private final ModelPart leurre;
	private final ModelPart leurreBout;
	private final ModelPart[] branchies = new ModelPart[2];
	/** [d|g][av|ar] — bras et avant-bras des pattes. */
	private final ModelPart[][] bras = new ModelPart[2][2];
	private final ModelPart[][] avant = new ModelPart[2][2];

	public ModeleGuettemare(ModelPart racine) {
		super(RenderType::entityCutoutNoCull);
		this.racine = racine;
		// Seeded with the root under "" so that parts whose parent is "" resolve to it. Each
		// parent lookup must find an entry already put, so NOMS has to list every parent before
		// its children; otherwise get returns null and getChild throws.
		Map<String, ModelPart> parties = new HashMap<>();
		parties.put("", racine);
		for (int i = 0; i < GeometrieGuettemare.NOMS.length; i++) {
			parties.put(GeometrieGuettemare.NOMS[i],
					parties.get(GeometrieGuettemare.PARENTS[i]).getChild(GeometrieGuettemare.NOMS[i]));
		}
		this.corps = parties.get("corps");
		this.tete = parties.get("tete");
		this.machoire = parties.get("machoire");
		this.leurre = parties.get("leurre");
		this.leurreBout = parties.get("leurre_bout");
		this.queue = parties.get("queue");
		this.queue2 = parties.get("queue_2");
		this.queue3 = parties.get("queue_3");
		String[] cotes = {"d", "g"};
		for (int c = 0; c < 2; c++) {
			this.branchies[c] = parties.get("branchies_" + cotes[c]);
			for (int k = 0; k < 2; k++) {
				this.bras[c][k] = parties.get("bras_" + PATTES[k] + "_" + cotes[c]);
				this.avant[c][k] = parties.get("avant_" + PATTES[k] + "_" + cotes[c]);
			}
		}
	}

	/**
	 * Being static, this is initialised before any constructor runs, even though it is declared
	 * after the constructor that reads it.
	 */
	private static final String[] PATTES = {"av", "ar"};

	/** Géométrie tirée de {@link GeometrieGuettemare}. */
	public static LayerDefinition creer() {
		MeshDefinition dessin = new MeshDefinition();
		Map<String, PartDefinition> defs = new HashMap<>();
		defs.put("", dessin.getRoot());

		// Parts are added in table order, so here too each parent must already be in defs; a pose
		// holds the x, y, z offset followed by the rotations about x, y and z.
		for (int i = 0; i < GeometrieGuettemare.NOMS.length; i++) {
			CubeListBuilder volumes = CubeListBuilder.create();
			BoitesPlates.ajouterTout(volumes, GeometrieGuettemare.BOITES[i]);
			float[] pose = GeometrieGuettemare.POSES[i];
			defs.put(GeometrieGuettemare.NOMS[i], defs.get(GeometrieGuettemare.PARENTS[i])
					.addOrReplaceChild(GeometrieGuettemare.NOMS[i], volumes,
					PartPose.offsetAndRotation(pose[0], pose[1], pose[2], pose[3], pose[4], pose[5])));
		}
		return LayerDefinition.create(dessin, GeometrieGuettemare.TEX_L, GeometrieGuettemare.TEX_H);
	}

	@Override
	public ModelPart root() {
		return racine;
	}

	private static float vers(float x, float cible, float k) {
		return x + (cible - x) * k;
	}

	@Override
	public void setupAnim(Guettemare e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
		// Every line below adds to the pose with +=, so without this reset the rotations would
		// pile up from frame to frame.
		this.root().getAllParts().forEach(ModelPart::resetPose);

		// dt is the time in ticks since this entity's previous frame. NaN marks the first frame:
		// dt 100 makes k nearly 1, so the blends jump to their targets. The clamp makes a backward
		// step change nothing and caps k near 0.89 after a pause. One tick gives k = 0.2 and kv =
		// 0.45, the quicker ease used for leap and mouth.
		float dt = Float.isNaN(e.animAge) ? 100.0f : Mth.clamp(t - e.animAge, 0.0f, 10.0f);
		e.animAge = t;
		float k = 1.0f - (float) Math.pow(0.80, dt);
		float kv = 1.0f - (float) Math.pow(0.55, dt);

		byte etat = e.etat();
		boolean eau = e.isInWater();
		boolean guet = etat == 0 || etat == 1;
		double vh = e.getDeltaMovement().horizontalDistanceSqr();
		// Swimming needs water, no watching and no leap, plus horizontal speed above 0.02 blocks
		// per tick (0.0004 is its square); state 3 counts as swimming even when still.
		boolean nage = !guet && eau && etat != 2
				&& (vh > 0.0004 || etat == 3);
		e.animGuet = vers(e.animGuet, guet ? 1.0f : 0.0f, k);
		e.animNage = vers(e.animNage, nage ? 1.0f : 0.0f, k);
		e.animBond = vers(e.animBond, etat == 2 ? 1.0f : 0.0f, kv);
		e.animSecoue = vers(e.animSecoue, etat == 3 ? (eau ? 0.55f : 1.0f) : 0.0f, k);
		// Morsure : la gueule s'ouvre puis se referme juste après l'attaque.
		float d = t - e.ticAttaque;
		// Bite curve after ticAttaque: rises from 0 to 1 over 2 ticks, falls back over the next
		// 1.5, then stays 0; d = 1 and d = 2.75 both give 0.5, and a negative d gives 0.
		float morsure = d < 0 ? 0.0f : d < 2.0f ? d / 2.0f : d < 3.5f ? 1.0f - (d - 2.0f) / 1.5f : 0.0f;
		// Ouverture de la gueule selon l'état.
		float ouvert = etat == 2 ? 1.0f
				: etat == 1 ? 0.35f : etat == 3 ? 0.30f : 0.0f;
		e.animOuvert = vers(e.animOuvert, ouvert, kv);
		// Taking the larger value lets a bite open the mouth fully even while the state keeps it
		// closed.
		float ou = Math.max(e.animOuvert, morsure);

		float gu = e.animGuet;
		float na = e.animNage;
		float bo = e.animBond;
		float se = e.animSecoue;
		float am = Math.min(1.0f, ampl * 1.5f);
		float la = lacetTete * (float) (Math.PI / 180.0);
		float ta = tangageTete * (float) (Math.PI / 180.0);
		// Per-entity phase, one of seven steps of 0.9 taken from the id, so nearby guettemares do
		// not idle in step.
		float tic = (e.getId() % 7) * 0.9f;
		// Weight of the walking gait, full only when the swimming and watching blends are both 0.
		float terre = 1.0f - Math.max(na, gu);

		float sec = Mth.sin(t * 1.1f);
		this.corps.yRot += 0.12f * Mth.sin(pas * 0.9f) * am * terre - 0.22f * se * sec;
		this.corps.y += 0.30f * Mth.sin(t * 0.08f + tic) * gu;

		this.tete.yRot += 0.5f * la * (1.0f - se) + 0.5f * se * sec;
		this.tete.xRot += 0.5f * ta * (1.0f - gu) - 0.32f * ou - 0.15f * bo;

		this.machoire.xRot += 0.95f * ou + 0.07f * Math.max(0.0f, Mth.sin(t * 0.05f + tic)) * gu;
		this.leurre.xRot += 0.12f * Mth.sin(t * 0.09f + tic) - 0.45f * ou - 1.0f * bo;
		this.leurreBout.xRot += 0.20f * Mth.sin(t * 0.13f + tic + 1.0f) - 1.2f * bo;

		// Branchies : battement lent, plus ample au guet, écartées quand la gueule s'ouvre.
		float repli = Math.max(na, bo); // pattes repliées le long du corps
		for (int c = 0; c < 2; c++) {
			float signe = c == 0 ? 1.0f : -1.0f;
			this.branchies[c].yRot += signe * (0.16f * Mth.sin(t * 0.3f + signe) * (0.5f + gu)
					- 0.35f * bo + 0.30f * ou);
			this.branchies[c].xRot += 0.08f * Mth.sin(t * 0.21f + signe * 2);

			// Pattes : marche au sol, repliées en nage et au bond, serrées au guet.
			for (int n = 0; n < 2; n++) {
				boolean av = n == 0;
				// Right front and left rear get phase 0, right rear and left front phase π.
				boolean diag = av == (signe > 0.0f); // diagonales battent en opposition
				float ph = pas * 0.90f + (diag ? 0.0f : (float) Math.PI);
				ModelPart b = this.bras[c][n];
				b.yRot += signe * 0.55f * Mth.sin(ph) * am * terre;
				b.zRot += signe * -0.35f * Math.max(0.0f, Mth.cos(ph)) * am * terre;
				b.yRot += -signe * (av ? 1.15f : 0.80f) * repli; // repli en nage et au bond
				b.zRot += -signe * 0.35f * gu;                   // serré au guet
				this.avant[c][n].zRot += -signe * (1.30f * repli + 0.90f * gu);
				this.avant[c][n].xRot += 0.12f * Mth.sin(t * 0.17f + signe + (av ? 1 : 0)) * (gu + na);
			}
		}

		// Queue ondulante : amplitude et fréquence croissent en nage, onde décalée d'un
		// segment à l'autre, figée au bond.
		float amplitudeQueue = 0.06f + 0.32f * na + 0.16f * am * terre + 0.05f * gu;
		float frequence = 0.12f + 0.33f * na;
		// On land the tail wave also follows the walk cycle, and the two later segments lag by 0.9
		// and 1.8 radians.
		float ph = t * frequence + pas * 0.90f * terre;
		this.queue.yRot += amplitudeQueue * Mth.sin(ph) * (1.0f - bo)
				+ 0.35f * se * Mth.sin(t * 1.1f + 1.0f);
		this.queue2.yRot += 1.3f * amplitudeQueue * Mth.sin(ph - 0.9f) * (1.0f - bo)
				+ 0.30f * se * Mth.sin(t * 1.1f + 0.2f);
		this.queue3.yRot += 1.6f * amplitudeQueue * Mth.sin(ph - 1.8f) * (1.0f - bo)
				+ 0.30f * se * Mth.sin(t * 1.1f - 0.6f);
		this.queue.xRot += 0.15f * bo - 0.05f * gu;
		this.queue2.xRot += 0.10f * bo;
		this.queue3.xRot += 0.10f * bo;
	}
}
