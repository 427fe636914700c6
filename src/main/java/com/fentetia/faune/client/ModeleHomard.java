package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Homard;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Modèle du homard, construit pièce par pièce (un cube par pièce). Les noms de pièces
 * servent à retrouver le squelette dans le constructeur.
 */
public class ModeleHomard extends HierarchicalModel<Homard> {

	/** Localisation de la couche du modèle. */
	public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("homard"), "main");

	/* Angles de repos des quatre paires de pattes, de l'avant vers l'arrière. */
	private static final float[] PATTE_X = {-0.26f, -0.04f, 0.18f, 0.4f};
	/* Angles de repos des segments de la queue. Chaque segment est enfant du précédent,
	   les rotations s'additionnent donc le long de la queue. */
	private static final float[] QUEUE_X = {0.2f, 0.22f, 0.24f, 0.2f, 0.12f};

	private final ModelPart racine, corps;
	private final ModelPart antenneG, antenneG2, antenneD, antenneD2;
	private final ModelPart brasG, brasD, doigtG, pouceG, doigtD, pouceD;
	private final ModelPart[] queue;
	private final ModelPart[] pattesG, pattesD, tibiasG, tibiasD;

	/**
	 * Every lookup name here must match exactly a name given in creer(), and each must be looked
	 * up under the same parent as there, or the part is not found.
	 */
	public ModeleHomard(ModelPart racine) {
		this.racine = racine;
		this.corps = racine.getChild("corps");
		this.antenneG = corps.getChild("ant_g");
		this.antenneG2 = antenneG.getChild("ant2_g");
		this.antenneD = corps.getChild("ant_d");
		this.antenneD2 = antenneD.getChild("ant2_d");
		this.brasG = corps.getChild("epaule_g");
		this.brasD = corps.getChild("epaule_d");
		// The palms are not stored, so the path epaule, then bras, then palme must stay as built.
		ModelPart paumeG = brasG.getChild("bras_g").getChild("palme_g");
		ModelPart paumeD = brasD.getChild("bras_d").getChild("palme_d");
		this.doigtG = paumeG.getChild("doigt_g");
		this.pouceG = paumeG.getChild("pouce_g");
		this.doigtD = paumeD.getChild("doigt_d");
		this.pouceD = paumeD.getChild("pouce_d");
		this.queue = new ModelPart[5];
		this.queue[0] = corps.getChild("a0");
		// Each tail segment is a child of the previous one, so a1 is looked up under a0, and so
		// on. The length 5 must match the segments a0 to a4 and QUEUE_X.
		for (int i = 1; i < queue.length; i++) this.queue[i] = queue[i - 1].getChild("a" + i);
		this.pattesG = new ModelPart[4];
		this.pattesD = new ModelPart[4];
		this.tibiasG = new ModelPart[4];
		this.tibiasD = new ModelPart[4];
		// Four pairs, matching PATTE_X and the loop in creer(). Each tibia is a child of its own
		// thigh.
		for (int i = 0; i < pattesG.length; i++) {
			pattesG[i] = corps.getChild("p" + i + "g");
			pattesD[i] = corps.getChild("p" + i + "d");
			tibiasG[i] = pattesG[i].getChild("q" + i + "g");
			tibiasD[i] = pattesD[i].getChild("q" + i + "d");
		}
	}

	/** Définition complète du modèle. */
	public static LayerDefinition creer() {
		MeshDefinition maille = new MeshDefinition();
		PartDefinition racine = maille.getRoot();
		// This rest pose is repeated in setupAnim.
		PartDefinition corps = racine.addOrReplaceChild("corps", CubeListBuilder.create(),
				PartPose.offsetAndRotation(0, 18.55f, 0.15f, -0.1f, 0, 0));

		/* ── Tête et carapace. ── */
		piece(corps, "tete", 0, 0, -1.55f, -2.15f, -2.55f, 3.1f, 2.05f, 2.9f, 0, -0.15f, -3.55f, 0.06f, 0, 0);
		piece(corps, "dos", 14, 0, -2.05f, -2.15f, -2.35f, 4.1f, 1.9f, 4.15f, 0, -0.15f, -0.85f, 0, 0, 0);
		piece(corps, "arriere", 33, 0, -1.85f, -2.15f, -1.15f, 3.7f, 2.05f, 2.55f, 0, 0.20f, 1.85f, 0.08f, 0, 0);
		piece(corps, "jonc", 48, 0, -2.05f, -0.55f, -2.15f, 4.1f, 1.15f, 4.7f, 0, 0.85f, -0.70f, 0, 0, 0);
		piece(corps, "calotte", 68, 0, -1.25f, -0.62f, -1.70f, 2.50f, 0.70f, 3.30f, 0, -2.20f, -0.95f, 0, 0, 0);
		// The two cheeks mirror each other: opposite x offset and opposite tilt.
		piece(corps, "joue_g", 82, 0, 0.00f, -0.65f, -1.55f, 1.20f, 1.45f, 3.10f, 1.55f, 0.15f, -1.15f, 0, 0, 0.42f);
		piece(corps, "joue_d", 93, 0, -1.20f, -0.65f, -1.55f, 1.20f, 1.45f, 3.10f, -1.55f, 0.15f, -1.15f, 0, 0, -0.42f);
		piece(corps, "ventre", 104, 0, -1.70f, -0.20f, -1.90f, 3.40f, 1.35f, 4.40f, 0, 1.15f, -0.35f, 0, 0, 0);
		/* Rostre médian prolongeant la tête vers l'avant, et petite épine dorsale. */
		piece(corps, "rostre", 122, 0, -0.28f, -0.22f, -2.15f, 0.56f, 0.40f, 2.35f, 0, -1.85f, -5.55f, 0.15f, 0, 0);
		piece(corps, "epine", 130, 0, -0.16f, -0.55f, -0.16f, 0.32f, 0.70f, 0.32f, 0, -2.55f, -1.10f, 0.40f, 0, 0);

		/* ── Yeux pédonculés : une tige par œil, l'œil au bout de la tige. ── */
		PartDefinition tigeG = piece(corps, "tige_g", 134, 0, -0.14f, -0.85f, -0.14f, 0.28f, 0.95f, 0.28f, -0.72f, -1.95f, -4.15f, -0.35f, 0.25f, 0.20f);
		PartDefinition tigeD = piece(corps, "tige_d", 138, 0, -0.14f, -0.85f, -0.14f, 0.28f, 0.95f, 0.28f, 0.72f, -1.95f, -4.15f, -0.35f, -0.25f, -0.20f);
		piece(tigeG, "oeil_g", 142, 0, -0.32f, -0.62f, -0.32f, 0.64f, 0.64f, 0.64f, 0, -0.72f, 0, 0, 0, 0);
		piece(tigeD, "oeil_d", 147, 0, -0.32f, -0.62f, -0.32f, 0.64f, 0.64f, 0.64f, 0, -0.72f, 0, 0, 0, 0);

		/* ── Antennes longues en deux segments. ── */
		PartDefinition antG = piece(corps, "ant_g", 152, 0, -0.12f, -0.12f, -4.40f, 0.24f, 0.24f, 4.60f, -0.42f, -1.55f, -4.55f, -0.62f, 0.42f, 0.05f);
		piece(antG, "ant2_g", 164, 0, -0.10f, -0.10f, -5.60f, 0.20f, 0.20f, 5.80f, 0, 0.02f, -4.15f, 0.38f, 0.12f, 0);
		PartDefinition antD = piece(corps, "ant_d", 178, 0, -0.12f, -0.12f, -4.40f, 0.24f, 0.24f, 4.60f, 0.42f, -1.55f, -4.55f, -0.62f, -0.42f, -0.05f);
		piece(antD, "ant2_d", 190, 0, -0.10f, -0.10f, -5.60f, 0.20f, 0.20f, 5.80f, 0, 0.02f, -4.15f, 0.38f, -0.12f, 0);

		/* ── Pince gauche — paume plus lourde que la droite, avec une dent sur le doigt mobile. ── */
		PartDefinition epauleG = piece(corps, "epaule_g", 0, 32, -1.30f, -0.75f, -2.55f, 1.80f, 1.45f, 4.50f, 1.55f, 0.55f, -1.85f, 0.22f, -0.95f, 0.12f);
		PartDefinition brasG = piece(epauleG, "bras_g", 204, 0, -0.40f, -0.40f, -3.40f, 0.80f, 0.80f, 3.55f, -0.90f, -0.17f, -1.67f, 0, 0, 0);
		PartDefinition paumeG = piece(brasG, "palme_g", 215, 0, -1.25f, -1.05f, -3.55f, 2.50f, 1.95f, 3.75f, 0.05f, 0.15f, -3.05f, 0.08f, -0.38f, 0.12f);
		PartDefinition doigtG = piece(paumeG, "doigt_g", 230, 0, -0.26f, -0.58f, -2.55f, 0.58f, 0.52f, 2.85f, 0.58f, -0.42f, -2.55f, -0.12f, 0.04f, 0);
		piece(paumeG, "pouce_g", 239, 0, -0.26f, 0.02f, -2.25f, 0.55f, 0.46f, 2.50f, -0.52f, 0.48f, -2.40f, 0.16f, -0.04f, 0);
		piece(doigtG, "dent_g", 248, 0, -0.10f, 0.02f,-0.18f, 0.26f, 0.34f, 0.48f, 0.05f, 0.40f, -1.70f, 0, 0, 0);

		/* ── Pince droite — légèrement plus fine. ── */
		PartDefinition epauleD = piece(corps, "epaule_d", 16, 32, -0.50f, -0.75f, -2.50f, 1.70f, 1.45f, 4.45f, -1.55f, 0.55f, -1.85f, 0.22f, 0.95f, -0.10f);
		PartDefinition brasD = piece(epauleD, "bras_d", 0, 9, -0.34f, -0.34f, -3.05f, 0.68f, 0.68f, 3.20f, 0.82f, -0.14f, -1.61f, 0, 0, 0);
		PartDefinition paumeD = piece(brasD, "palme_d", 10, 9, -0.95f, -0.78f, -3.05f, 1.90f, 1.45f, 3.20f, -0.02f, 0.10f, -2.75f, 0.08f, 0.38f, -0.10f);
		piece(paumeD, "doigt_d", 23, 9, -0.22f, -0.50f, -2.30f, 0.46f, 0.44f, 2.50f, 0.40f, -0.35f, -2.25f, -0.10f, -0.03f, 0);
		piece(paumeD, "pouce_d", 31, 9, -0.20f, 0.02f, -2.05f, 0.42f, 0.38f, 2.20f, -0.38f, 0.40f, -2.10f, 0.14f, 0.03f, 0);

		/* ── Queue segmentée terminée par le telson et les uropodes. ── */
		PartDefinition a0 = piece(corps, "a0", 39, 9, -1.55f, -1.55f, -0.40f, 3.10f, 1.70f, 2.35f, 0, 0.70f, 2.85f, 0.20f, 0, 0);
		piece(a0, "va0", 52, 9, -1.25f, -0.10f, -0.20f, 2.50f, 0.62f, 1.90f, 0, 0.22f, 0.10f, 0, 0, 0);
		PartDefinition a1 = piece(a0, "a1", 63, 9, -1.38f, -1.38f, -0.35f, 2.76f, 1.50f, 2.15f, 0, 0.10f, 1.80f, 0.22f, 0, 0);
		PartDefinition a2 = piece(a1, "a2", 75, 9, -1.18f, -1.20f, -0.30f, 2.36f, 1.32f, 1.95f, 0, 0.08f, 1.65f, 0.24f, 0, 0);
		piece(a2, "va2", 86, 9, -0.95f, -0.08f, -0.12f, 1.90f, 0.50f, 1.55f, 0, 0.18f, 0.10f, 0, 0, 0);
		PartDefinition a3 = piece(a2, "a3", 95, 9, -0.98f, -1.02f, -0.25f, 1.96f, 1.12f, 1.75f, 0, 0.06f, 1.50f, 0.20f, 0, 0);
		PartDefinition a4 = piece(a3, "a4", 105, 9, -0.78f, -0.82f, -0.20f, 1.56f, 0.92f, 1.50f, 0, 0.06f, 1.35f, 0.12f, 0, 0);
		piece(a4, "telson", 114, 9, -0.72f, -0.18f, -0.20f, 1.44f, 0.32f, 2.40f, 0, 0.10f, 1.15f, -0.35f, 0, 0);
		piece(a4, "uropode_g", 124, 9, -1.45f, -0.14f, -0.25f, 1.70f, 0.26f, 2.40f, 0.20f, 0.12f, 1.05f, -0.20f, 0.85f, 0.08f);
		piece(a4, "uropode_d", 135, 9, -0.25f, -0.14f, -0.25f, 1.70f, 0.26f, 2.40f, -0.20f, 0.12f, 1.05f, -0.20f, -0.85f, -0.08f);

		/* ── Pattes : cuisse articulée latéralement et tibia rabattu vers le sol. ── */
		final float[] zPattes = {-2.05f, -0.45f, 1.05f, 2.35f};
		for (int i = 0; i < 4; i++) {
			float y = 0.85f, z = zPattes[i];
			// Each leg index moves the texture by 18. The thigh and tibia of each side sit at
			// fixed offsets within that stride.
			PartDefinition pg = piece(corps, "p" + i + "g", 146 + i * 18, 9,
					-0.26f, 0, -0.26f, 0.52f, 2.55f, 0.52f, 1.55f, y, z, PATTE_X[i], 0, -0.95f);
			piece(pg, "q" + i + "g", 151 + i * 18, 9, -0.20f, 0, -0.20f, 0.40f, 3.65f, 0.40f, 0.15f, 2.35f, 0, 0.05f, 0, 0.85f);
			PartDefinition pd = piece(corps, "p" + i + "d", 155 + i * 18, 9,
					-0.26f, 0, -0.26f, 0.52f, 2.55f, 0.52f, -1.55f, y, z, PATTE_X[i], 0, 0.95f);
			piece(pd, "q" + i + "d", 160 + i * 18, 9, -0.20f, 0, -0.20f, 0.40f, 3.65f, 0.40f, -0.15f, 2.35f, 0, 0.05f, 0, -0.85f);
		}
		// Texture size 256 by 128. Every texOffs above, with its box unfolded, must fit inside it.
		// The widest reach is the legs at 160 + 3 * 18 = 214.
		return LayerDefinition.create(maille, 256, 128);
	}

	@Override
	public ModelPart root() {
		return racine;
	}

	@Override
	public void setupAnim(Homard entite, float pattesMouvement, float vitessePattes, float age,
						  float yawTete, float pitchTete) {
		// When not walking, the sway runs slower (0.16 instead of 0.62) and at 0.28 of the
		// amplitude.
		float marche = entite.marche() ? 1.0f : 0.28f;
		float vague = Mth.sin(age * (entite.marche() ? 0.62f : 0.16f)) * marche;
		// 18.55 and -0.10 repeat the rest pose of corps in creer(). Change both together.
		corps.y = 18.55f + vague * 0.08f;
		corps.xRot = -0.10f + vague * 0.025f;
		corps.zRot = Mth.sin(age * 0.62f) * 0.018f * marche;
		corps.yRot = 0;

		/* Pattes : phase alternée d'une patte à l'autre et entre gauche et droite. */
		for (int i = 0; i < 4; i++) {
			// Neighbouring legs swing in opposite directions, and the right side mirrors the left.
			// Each tibia counter-rotates against its thigh.
			float signe = i % 2 == 0 ? 1f : -1f;
			float marcheP = vague * 0.28f * signe;
			pattesG[i].xRot = PATTE_X[i] + marcheP;
			pattesD[i].xRot = PATTE_X[i] - marcheP;
			// These are the same side angles as in creer(), with the sign flipped between left and
			// right.
			pattesG[i].zRot = -0.95f; pattesD[i].zRot = 0.95f;
			pattesG[i].yRot = 0; pattesD[i].yRot = 0;
			tibiasG[i].xRot = 0.05f - marcheP; tibiasD[i].xRot = 0.05f + marcheP;
			tibiasG[i].zRot = 0.85f; tibiasD[i].zRot = -0.85f;
			tibiasG[i].yRot = 0; tibiasD[i].yRot = 0;
		}

		/* Antennes : lent balancement latéral, flagelles légèrement décalés l'un de l'autre. */
		float balancement = Mth.sin(age * 0.16f) * 0.1f;
		antenneG.xRot = -0.62f;
		antenneD.xRot = -0.62f;
		antenneG.yRot = 0.42f + balancement; antenneD.yRot = -0.42f - balancement;
		antenneG.zRot = 0.05f;
		antenneD.zRot = -0.05f;
		antenneG2.xRot = 0.38f + Mth.sin(age * 0.22f) * 0.06f;
		antenneD2.xRot = 0.38f + Mth.sin(age * 0.22f + 0.8f) * 0.06f;
		antenneG2.yRot = 0.12f; antenneD2.yRot = -0.12f;
		antenneG2.zRot = 0;
		antenneD2.zRot = 0;

		/* Pinces : les bras se tendent pendant le geste et les doigts se ferment ; au repos,
		   les doigts s'entrouvrent et se referment doucement. */
		float geste = entite.geste();
		// For geste from 0 to 1, this goes from 0 up to 1 at 0.5 and back to 0.
		float contact = Mth.sin(geste * (float) Math.PI);
		/* La pince droite se ferme avec un léger retard sur la gauche. */
		float fermetureG = ferrage(geste);
		// geste counts down from 1, so the right claw reads the earlier geste + 0.16 to lag, and
		// opens again with the left one so it rests open at 0.
		float fermetureD = ferrage(geste + 0.16f) * Mth.clamp(geste / 0.18f, 0, 1);
		// The idle twitch plays only when geste is 0 or below.
		float poseRepos = geste > 0 ? 0 : Mth.sin(age * 0.18f) * 0.06f;
		brasG.xRot = 0.22f + contact * 0.72f;
		brasD.xRot = brasG.xRot;
		brasG.yRot = -0.95f + contact * 0.62f;
		brasD.yRot = 0.95f - contact * 0.62f;
		brasG.zRot = 0.12f; brasD.zRot = -0.10f;
		doigtG.xRot = -0.12f - poseRepos + 0.85f * fermetureG;
		pouceG.xRot = 0.16f + poseRepos - 0.62f * fermetureG;
		doigtD.xRot = -0.10f - poseRepos + 0.75f * fermetureD;
		pouceD.xRot = 0.14f + poseRepos - 0.55f * fermetureD;
		doigtG.yRot = 0.04f; pouceG.yRot = -0.04f;
		doigtD.yRot = -0.03f; pouceD.yRot = 0.03f;
		doigtG.zRot = 0;
		pouceG.zRot = 0;
		doigtD.zRot = 0;
		pouceD.zRot = 0;

		/* Queue : ondulation légère, repliée sous l'abdomen pendant un coup de queue. */
		float battement = 0;
		if (entite.coupDeQueue() > 0) {
			// Progression is 0 when coupDeQueue is 7 and grows as the counter drops. At 1 it is
			// 6/7, so battement is about 0.43.
			float progression = (7 - entite.coupDeQueue()) / 7f;
			battement = Mth.sin(progression * (float) Math.PI);
		}
		for (int i = 0; i < queue.length; i++) {
			// The phase lag of 0.7 per segment runs the ripple down the tail. The fold weight
			// grows from 0.4 to 1.04. Because rotations add along the chain, a full stroke folds
			// the tip by 0.4 + 0.56 + 0.72 + 0.88 + 1.04 = 3.6 radians.
			queue[i].xRot = QUEUE_X[i] + Mth.sin(age * 0.35f - i * 0.7f) * 0.04f * marche + battement * (0.4f + i * 0.16f);
			queue[i].yRot = 0;
			queue[i].zRot = 0;
		}
	}

	/** Fermeture de la pince pendant le geste : monte au début, puis retombe vers la fin. */
	private static float ferrage(float geste) {
		float prise = Mth.clamp((0.72f - geste) / 0.14f, 0, 1);
		float retour = Mth.clamp(geste / 0.18f, 0, 1);
		return prise * retour;
	}

	/**
	 * Builds one cube per part: texture offset, box corner and size relative to the pivot, then
	 * pivot and rotation in radians. Reusing a name under the same parent replaces the earlier
	 * part.
	 */
	private static PartDefinition piece(PartDefinition parent, String nom, int u, int v,
										float x, float y, float z, float sx, float sy, float sz,
										float px, float py, float pz, float xr, float yr, float zr) {
		return parent.addOrReplaceChild(nom,
				CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, sx, sy, sz, CubeDeformation.NONE),
				PartPose.offsetAndRotation(px, py, pz, xr, yr, zr));
	}
}
