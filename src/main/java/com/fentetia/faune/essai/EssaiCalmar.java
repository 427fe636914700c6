package com.fentetia.faune.essai;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Cachalot;
import com.fentetia.faune.betes.Cachalots;
import com.fentetia.faune.betes.CalmarGeant;
import com.fentetia.faune.betes.Calmars;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Essai de déplacement du Calmar géant : descente, montée et virage posés tic
 * par tic, puis une rencontre observée avec un cachalot. Par défaut le calmar
 * posé n'a ni IA ni pesanteur, pour que seul l'essai le déplace.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EssaiCalmar {
	private EssaiCalmar() {}

	public enum Phase { RIEN, DESCENTE, MONTEE, VIRAGE }

	/** Durée d'un mouvement automatique, en tics (~3,5 s à 20 tics/s). */
	private static final int PAS = 70;
	/** Avance horizontale par tic, en blocs. */
	private static final double AVANT = 0.28;
	/** Déplacement vertical par tic, en blocs. */
	private static final double VERTICAL = 0.14;

	private static Phase phase = Phase.RIEN;
	/** Mouvement automatique en cours. */
	private static boolean auto;
	/** Les trois essais s'enchaînent dans l'ordre. */
	private static boolean chaine;
	private static int etapeChaine;
	private static int restant;
	private static int index;
	private static CalmarGeant calmar;
	private static double x0;
	private static double y0;
	private static double z0;
	/* État observé pendant le mouvement, relu à la fin pour les conclusions. */ 
	private static double sommeY;
	private static float dernierXRot;
	/** Action à lancer quand le mouvement automatique s'arrête. */
	private static Runnable aLaFin;

	private static final List<String> LIGNES = new ArrayList<>();

	public static List<String> lignes() { return LIGNES; }

	public static void vider() {
		LIGNES.clear();
		// The entities already posed stay in the world, and rCalmar and rBaleine are kept.
		phase = Phase.RIEN;
		auto = false;
		chaine = false;
		calmar = null;
		/* Une nouvelle passe repart d'un calme complet. */
		rencontre = false;
		rEchec = false;
		rReussi = false;
		rArme = false;
	}

	/** Lance les trois essais à la suite. */
	public static void enchainer() {
		chaine = true;
		etapeChaine = 0;
		commencer(Phase.DESCENTE);
	}

	/**
	 * Construit une bulle d'eau entourée d'une coque de barrière.
	 */
	public static void bassin(ServerLevel niveau, int cx, int cy, int cz) {
		bassin(niveau, cx, cy, cz, 10, 12, 22);
	}

	public static void bassin(ServerLevel niveau, int cx, int cy, int cz, int rx, int ry, int rz) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int x = cx - rx; x <= cx + rx; x++) {
			for (int y = cy - ry; y <= cy + ry; y++) {
				for (int z = cz - rz; z <= cz + rz; z++) {
					boolean bord = x == cx - rx || x == cx + rx
							|| y == cy - ry || y == cy + ry
							|| z == cz - rz || z == cz + rz;
					p.set(x, y, z);
					// Flag 2 sends the change to clients without neighbour updates.
					niveau.setBlock(p, (bord ? Blocks.BARRIER : Blocks.WATER).defaultBlockState(), 2);
				}
			}
		}
	}

	/**
	 * Grand bassin d'eau ouvert en haut, fermé de barrières sur les côtés et le fond.
	 */
	public static void grandBassin(ServerLevel niveau, int cx, int cz) {
		// The barrier floor is at 42, water fills up to 62, and the top is left open over a 65 ×
		// 65 footprint.
		int bas = 42;
		int haut = 62;
		/* Les chunks couverts par le bassin sont chargés avant d'y poser les blocs. */
		int rayon = 32;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		// Subtraction binds before >>, and the arithmetic shift floors. For example, cx = -5 gives
		// (-37) >> 4 = -3.
		for (int sx = cx - rayon >> 4; sx <= cx + rayon >> 4; sx++) {
			for (int sz = cz - rayon >> 4; sz <= cz + rayon >> 4; sz++) {
				niveau.getChunk(sx, sz);
			}
		}
		for (int x = cx - rayon; x <= cx + rayon; x++) {
			for (int z = cz - rayon; z <= cz + rayon; z++) {
				for (int y = bas; y <= haut; y++) {
					boolean bord = x == cx - rayon || x == cx + rayon
							|| z == cz - rayon || z == cz + rayon || y == bas;
					p.set(x, y, z);
					niveau.setBlock(p, (bord ? Blocks.BARRIER : Blocks.WATER).defaultBlockState(), 2);
				}
			}
		}
	}

	/** Pose un calmar sans IA ni pesanteur. */
	public static CalmarGeant poser(ServerLevel niveau, double x, double y, double z) {
		return poser(niveau, x, y, z, false);
	}

	/** Pose un calmar, avec ou non son intelligence, selon ce qu'on veut montrer. */
	public static CalmarGeant poser(ServerLevel niveau, double x, double y, double z, boolean ia) {
		return poser(niveau, x, y, z, ia, 0f, false);
	}

	public static CalmarGeant poser(ServerLevel niveau, double x, double y, double z, boolean ia, float yaw, boolean gravite) {
		CalmarGeant cree = Calmars.TYPE.get().create(niveau);
		cree.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(BlockPos.containing(x, y, z)), MobSpawnType.COMMAND, null);
		cree.moveTo(x, y, z, yaw, 0f);
		cree.setYRot(yaw);
		// Previous-tick and body/head yaw are set too, so the first tic shows no turn from an
		// older angle.
		cree.yRotO = yaw;
		cree.yBodyRot = yaw;
		cree.yHeadRot = yaw;
		cree.setPersistenceRequired();
		cree.setNoAi(!ia);
		cree.setNoGravity(!gravite);
		niveau.addFreshEntity(cree);
		// The last posed squid becomes the target of commencer, including the one from
		// commencerRencontre.
		calmar = cree;
		return cree;
	}

	/** Distance de chaque bête au centre, le long de l'axe x, au départ. */
	private static final double RENCONTRE_DEMI = 14d;
	/** Rotation cumulée tolérée sans avancer avant de conclure à une toupie. */
	private static final double TOUPIE_DEGRES = 90d;

	private static boolean rencontre;
	/** Vrai après le premier tic observé de la rencontre. */
	private static boolean rArme;
	private static boolean rEchec;
	private static boolean rReussi;
	private static int rTicks;
	private static CalmarGeant rCalmar;
	private static Cachalot rBaleine;
	private static double ancreXCalmar;
	private static double ancreZCalmar;
	private static double ancreXBaleine;
	private static double ancreZBaleine;
	private static double tourCalmar;
	private static double tourBaleine;

	public static void commencerRencontre(ServerLevel niveau, int cx, int cz) {
		vider();
		// y = 52 lies inside the water that grandBassin fills, from 43 to 62.
		double y = 52;
		double z = cz + .5d;
		/* Les deux bêtes se font face ; ensuite, seul le jeu les déplace. */
		rCalmar = poser(niveau, cx - RENCONTRE_DEMI, y, z, true, -90f, true);
		rBaleine = Cachalots.TYPE.get().create(niveau);
		rBaleine.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(
				BlockPos.containing(cx + RENCONTRE_DEMI, y, cz)), MobSpawnType.COMMAND, null);
		rBaleine.moveTo(cx + RENCONTRE_DEMI, y, z, 90f, 0f);
		rBaleine.setYRot(90f);
		rBaleine.yRotO = 90f;
		rBaleine.yBodyRot = 90f;
		rBaleine.yHeadRot = 90f;
		rBaleine.setPersistenceRequired();
		niveau.addFreshEntity(rBaleine);
		ancreXCalmar = rCalmar.getX();
		ancreZCalmar = rCalmar.getZ();
		ancreXBaleine = rBaleine.getX();
		ancreZBaleine = rBaleine.getZ();
		tourCalmar = 0;
		tourBaleine = 0;
		rTicks = 0;
		rEchec = false;
		rReussi = false;
		rArme = false;
		rencontre = true;
		FauneMod.LOGGER.info("[faune] rencontre lancée, distance " + arrondi(rCalmar.distanceTo(rBaleine)));
	}

	public static int ticksRencontre() { return rTicks; }

	public static double distanceRencontre() {
		return rCalmar == null || rBaleine == null ? -1d : rCalmar.distanceTo(rBaleine);
	}

	/** Échec constaté : toupie, rotation trop brusque, mort ou délai dépassé. */
	public static boolean echecRencontre() { return rEchec; }

	/**
	 * Contact à moins de 4 blocs pendant qu'une attaque est en cours.
	 */
	public static boolean reussiteRencontre() { return rReussi; }

	public static CalmarGeant calmarRencontre() { return rCalmar; }

	public static Cachalot baleineRencontre() { return rBaleine; }

	public static void commencer(Phase suivante) {
		// Without a posed squid nothing starts. If called from enchainer, chaine then stays true
		// with no movement.
		if (calmar == null) return;
		phase = suivante;
		auto = true;
		restant = PAS;
		index = 0;
		sommeY = 0;
		// The origin is captured once, and each tic places the squid from it by index, so rounding
		// does not accumulate.
		dernierXRot = calmar.getXRot();
		x0 = calmar.getX();
		y0 = calmar.getY();
		z0 = calmar.getZ();
	}

	public static boolean enCours() { return auto; }

	/** Lance ce qui vient après le mouvement automatique en cours. */
	public static void aLaFin(Runnable suite) {
		aLaFin = suite;
	}

	public static void conclure(String nom, boolean versLeHaut) {
		auto = false;
		phase = Phase.RIEN;
		// The expected total is 70 × 0.14 = 9.8 blocks, so requiring more than 3 leaves room for
		// lost tics.
		boolean deplace = versLeHaut ? sommeY > 3 : sommeY < -3;
		boolean pente = versLeHaut ? dernierXRot < -8 : dernierXRot > 8;
		ligne(deplace, nom + " : déplacement Y " + arrondi(sommeY) + " (attendu " + (versLeHaut ? "positif" : "négatif") + ")");
		ligne(pente, nom + " : xRot " + arrondi(dernierXRot) + " (attendu " + (versLeHaut ? "négatif, nez levé" : "positif, nez baissé") + ")");
	}

	public static void conclureVirage() {
		auto = false;
		phase = Phase.RIEN;
		// The cap is measured from 0, not from the starting yaw, so the squid is expected to start
		// near 0, as poser leaves it by default.
		float ecart = Math.abs(Mth.wrapDegrees(calmar == null ? 0 : calmar.getYRot()));
		ligne(ecart > 40, "virage : cap " + arrondi(calmar == null ? 0 : calmar.getYRot()) + " (attendu un vrai écart)");
		ligne(Math.abs(sommeY) < 1.5, "virage : Y " + arrondi(sommeY) + " (attendu presque plat)");
	}

	@SubscribeEvent
	public static void tic(ServerTickEvent.Post evenement) {
		/* La rencontre est observée à chaque tic serveur. */
		observerRencontre();
		// If the squid dies or is removed, the move stops advancing and nothing is concluded.
		if (!auto || calmar == null || !calmar.isAlive()) return;
		// This is reached on the tic after the 70th move. Chaining takes priority, and aLaFin only
		// runs outside a chain.
		if (restant <= 0) {
			auto = false;
			if (chaine) {
				suite();
			} else if (aLaFin != null) {
				Runnable suite = aLaFin;
				aLaFin = null;
				suite.run();
			}
			return;
		}
		restant--;
		index++;
		double yAvant = calmar.getY();
		switch (phase) {
			case DESCENTE -> placer(x0, y0 - index * VERTICAL, z0 + index * AVANT, 0f, pente(true));
			case MONTEE -> placer(x0, y0 + index * VERTICAL, z0 + index * AVANT, 0f, pente(false));
			case VIRAGE -> {
				// At 3° per tic over PAS = 70 tics the arc covers 210° on a radius of 6 around the
				// start point. The final cap is about -150, which is well past the 40° check in
				// conclureVirage.
				double angle = Math.toRadians(index * 3d);
				double x = x0 + Math.cos(angle) * 6d;
				double z = z0 + Math.sin(angle) * 6d;
				/* Tangente du cercle, pour que le cap suive le mouvement. */ 
				double vx = -Math.sin(angle);
				double vz = Math.cos(angle);
				// The yaw convention faces (-sin(yaw), cos(yaw)), so the tangent's atan2 angle is
				// shifted by 90°. At index 0 the tangent is (0, 1), giving atan2 = 90° and a cap
				// of 0, which faces +z. At index 30 the tangent is (-1, 0), giving a cap of 90.
				float cap = (float) (Math.toDegrees(Math.atan2(vz, vx)) - 90d);
				placer(x, y0, z, cap, 0f);
			}
			default -> {}
		}
		// This is the measured change in Y, not index × VERTICAL, so it only counts movement that
		// really happened.
		sommeY += calmar.getY() - yAvant;
		dernierXRot = calmar.getXRot();
	}

	/** Descente, puis montée, puis virage. */
	private static void suite() {
		switch (etapeChaine) {
			case 0 -> {
				conclure("descente", false);
				etapeChaine = 1;
				commencer(Phase.MONTEE);
			}
			case 1 -> {
				conclure("montée", true);
				etapeChaine = 2;
				commencer(Phase.VIRAGE);
			}
			default -> {
				conclureVirage();
				chaine = false;
			}
		}
	}

	/** Tangage du mouvement en degrés, positif (nez baissé) en descendant. */
	private static float pente(boolean descente) {
		// atan2(0.14, 0.28) is about 26.57°, so the pitch passes the ±8 check in conclure with
		// margin.
		float degres = (float) Math.toDegrees(Math.atan2(VERTICAL, AVANT));
		return descente ? degres : -degres;
	}

	private static void placer(double x, double y, double z, float cap, float tangage) {
		calmar.moveTo(x, y, z, cap, tangage);
		calmar.setYRot(cap);
		calmar.setXRot(tangage);
		calmar.yBodyRot = cap;
		calmar.yHeadRot = cap;
		/* Donne aussi la vitesse qui correspond au mouvement posé. */ 
		float yaw = cap * Mth.DEG_TO_RAD;
		// The 1° dead band keeps the flat turn at vy = 0. The horizontal velocity uses the same
		// convention as the cap.
		double vy = tangage > 1f ? -VERTICAL : tangage < -1f ? VERTICAL : 0d;
		calmar.setDeltaMovement(
				-Mth.sin(yaw) * AVANT,
				vy,
				Mth.cos(yaw) * AVANT);
	}

	/** N'observe qu'à partir du tic qui suit le lancement de la rencontre. */
	private static void observerRencontre() {
		if (!rencontre || rEchec || rCalmar == null || rBaleine == null) return;
		// The launch tic is skipped, so rTicks counts from the next tic.
		if (!rArme) {
			rArme = true;
			return;
		}
		rTicks++;
		if (!rCalmar.isAlive() || !rBaleine.isAlive()) {
			rater("une des deux bêtes est morte au tic " + rTicks);
			return;
		}
		// The limit is 4.5° per tic, which is 90° per second at 20 tics/s, measured against the
		// previous tic's yaw.
		if (angleIllegal(rCalmar.getYRot(), rCalmar.yRotO, "calmar") || angleIllegal(rBaleine.getYRot(), rBaleine.yRotO, "cachalot")) {
			return;
		}
		if (toupie(rCalmar.getX(), rCalmar.getZ(), rCalmar.getYRot(), rCalmar.yRotO, true) || toupie(rBaleine.getX(), rBaleine.getZ(), rBaleine.getYRot(), rBaleine.yRotO, false)) {
			return;
		}
		double distance = rCalmar.distanceTo(rBaleine);
		boolean attaque = rCalmar.fouet() > 0 || rCalmar.morsure() > 0 || rBaleine.phaseAnimee() == Cachalot.MORSURE;
		// Success is recorded once. Observation continues afterwards, so a later failure can still
		// set rEchec.
		if (!rReussi && distance < 4d && attaque) {
			rReussi = true;
			ligne(true, "rencontre : contact au tic " + rTicks + ", distance " + arrondi(distance) + ", attaque engagée");
		}
		if (rTicks % 20 == 0) {
			FauneMod.LOGGER.info("[faune] rencontre t=" + rTicks + " dist=" + arrondi(distance));
		}
		// 160 tics is 8 s at 20 tics/s.
		if (!rReussi && rTicks >= 160) {
			rater("pas de contact en 160 tics, distance " + arrondi(distance));
		}
	}

	private static boolean angleIllegal(float yaw, float avant, String nom) {
		// wrapDegrees makes a step from 179 to -179 count as 2°, not 358.
		float pas = Math.abs(Mth.wrapDegrees(yaw - avant));
		if (pas > 4.5f) {
			rater("angle par tic " + nom + " " + arrondi(pas));
			return true;
		}
		return false;
	}

	private static boolean toupie(double x, double z, float yaw, float avant, boolean calmar) {
		double anX = calmar ? ancreXCalmar : ancreXBaleine;
		double anZ = calmar ? ancreZCalmar : ancreZBaleine;
		// Turning accumulates until the animal moves 2 blocks from its anchor. At most 4.5° per
		// tic, exceeding 90° takes at least 21 tics without covering that distance.
		double tour = (calmar ? tourCalmar : tourBaleine) + Math.abs(Mth.wrapDegrees(yaw - avant));
		double avance = Math.hypot(x - anX, z - anZ);
		if (avance >= 2d) {
			if (calmar) {
				ancreXCalmar = x;
				ancreZCalmar = z;
				tourCalmar = 0;
			} else {
				ancreXBaleine = x;
				ancreZBaleine = z;
				tourBaleine = 0;
			}
			return false;
		}
		if (calmar) tourCalmar = tour;
		else tourBaleine = tour;
		if (tour > TOUPIE_DEGRES) {
			rater("Bug Toupie détecté : " + (calmar ? "calmar" : "cachalot"));
			return true;
		}
		return false;
	}

	private static void rater(String texte) {
		// Only the first failure is logged, because observerRencontre returns early once rEchec is
		// set.
		rEchec = true;
		rencontre = false;
		ligne(false, texte);
	}

	private static void ligne(boolean ok, String texte) {
		String ligne = (ok ? "OK " : "ECHEC ") + texte;
		LIGNES.add(ligne);
		FauneMod.LOGGER.info("[faune] " + ligne);
	}

	private static String arrondi(double valeur) {
		return String.format(Locale.ROOT, "%.2f", valeur);
	}
}
