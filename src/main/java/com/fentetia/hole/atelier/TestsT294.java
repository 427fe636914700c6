/*
 * Runs the t294 checks for the well that joins stratum 13 to stratum 14. lancer gets both terrains
 * and levels, then calls the checks in a fixed order; placement comes first, so a missing well
 * stops the run before any later step reads it. Most checks read generator columns directly,
 * through arrays indexed from y -64, and map an S13 height u to S14 height y by y = u + 356. The
 * world section forces the chunks around the well in both levels, walks a TestsT266.Marche down
 * and back up with tomber and basculer, and unforces the chunks in a finally block. The static
 * amortieMax is shared between monde and tomber.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.Trou13;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;

/**
 * Soutien du test t294 : la fulgurite de la strate 13 et le passage vers la strate 14.
 *
 * <p>Verifie le placement du puits, le raccord S13/S14, la forme du puits dans les deux
 * generateurs, que S13 reste inchangee hors de l'emprise, les ancres de l'Orage, le cout de
 * generation, les textes et les apercus, puis, dans le monde, la bande, la descente a pied,
 * l'arrivee sur la terrasse et la montee.
 */
final class TestsT294 {

	/**
	 * Holds only static checks; the private constructor keeps it from being instantiated.
	 */
	private TestsT294() {}

	/**
	 * Any RuntimeException thrown by a step is logged and recorded as one failed check, so the
	 * rest of that run is skipped and nothing propagates to the caller.
	 */
	static void lancer(net.minecraft.server.MinecraftServer s) {
		// actuel() and the Strates getters can yield null; all four values are tested together
		// below before any of them is used.
		var t13 = com.fentetia.hole.strate13.TerrainStrate13.actuel();
		var t14 = com.fentetia.hole.strate14.TerrainStrate14.actuel();
		net.minecraft.server.level.ServerLevel s13 = com.fentetia.hole.strate.Strates.strate13(s);
		net.minecraft.server.level.ServerLevel s14 = com.fentetia.hole.strate.Strates.strate14(s);

		// This check runs before the null guard, so a missing S14 still gets its own message; the
		// null test comes first in the && chain, so s14 is never dereferenced when absent. A min
		// of -64 with height 400 gives the top build y of 335 quoted in the message.
		CommandesAtelier.verif(s14 != null && s14.getChunkSource().getGenerator()
				instanceof com.fentetia.hole.strate14.GenerateurStrate14
				&& s14.getMinBuildHeight() == -64
				&& s14.getHeight() == 400
				&& com.fentetia.hole.strate.Strates.estGouffre(s14)
				&& com.fentetia.hole.strate.Strates.estS14(s14),
				"t294 : dimension fentetia_hole:strate_14 enregistree et chargee (generateur strate_14, y -64..335, gouffre)");
		// If any of the four is missing, every later step would fail, so a single failure is
		// recorded and the run ends.
		if (t13 == null || t14 == null || s13 == null || s14 == null) {
			CommandesAtelier.verif(false, "t294 : terrain ou dimension S13/S14 absent");
			return;
		}
		// The same Fulgurite14 instance is passed to every step; its ok flag says whether a well
		// site was found.
		var f = t13.orage.fulgurite();
		try {
			placement(t13, f);
			if (!f.ok) return; // pas de puits, inutile d'aller plus loin
			raccord(s, s13, s14);
			forme(t13, t14, f);
			s13Inchangee(t13, f);
			cicatrices(s13, t13, f);
			cout(t13, t14, f);
			textes();
			apercus(t14);
			monde(s, s13, s14, t13, t14, f);
		} catch (RuntimeException e) {
			com.fentetia.hole.HoleMod.LOGGER.error("t294", e);
			CommandesAtelier.verif(false, "t294 : exception " + e);
		}
	}

	/** Place de la fulgurite : fond de ravine, loin du plateau d'arrivee et de la faille. */
	static void placement(com.fentetia.hole.strate13.TerrainStrate13 t,
			com.fentetia.hole.strate14.Fulgurite14 f) {
		var o = t.orage;
		// With no site, only the try count can be reported, because the checks below need fx, fz
		// and fsol.
		if (!f.ok) {
			CommandesAtelier.verif(false, "t294 placement : aucune ravine assez creuse et plate (" + f.essais
					+ " essais)");
			return;
		}
		// c is the Orage column record at the well axis; a positive ravine value is what marks the
		// site as a ravine floor.
		var c = o.col(Mth.floor(f.fx), Mth.floor(f.fz));
		// dp measures the horizontal distance to the arrival plateau (px, pz) and dc the distance
		// to the Orage centre (cx, cz); only dp and dfa are bounded, while dc is only printed.
		double dp = Math.hypot(f.fx - o.px, f.fz - o.pz);
		double dfa = f.distanceFaille(t.faille);
		double dc = Math.hypot(f.fx - o.cx, f.fz - o.cz);
		// The site needs a ravine floor below y 252, at least 70 blocks from both the plateau and
		// the fault exit, a floor spread (ecart) of at most 10, and a search under 1500 ms.
		CommandesAtelier.verif(c.ravine > 0 && f.fsol < 252
						&& dp >= 70 && dfa >= 70 && f.ecart <= 10 && f.ms < 1500,
				String.format(java.util.Locale.ROOT, "t294 placement : fulgurite en %.0f %.0f, fond de ravine S13 y %d "
						+ "(ravine %.2f), passe %d, %d tirages dont %d fonds notes, %.0f ms, ecart du fond %d ; "
						+ "a %.0f du centre de l'Orage, %.0f du plateau d'arrivee, %.0f de la sortie de la faille",
						f.fx, f.fz, f.fsol, c.ravine, f.passe, f.essais, f.notes, f.ms, f.ecart, dc, dp, dfa));
		// determine par la graine : recalcul identique
		var g = new com.fentetia.hole.strate14.Fulgurite14(f.graine, o);
		// The == comparisons on doubles require bit-identical results. A fresh Fulgurite14 built
		// from the same seed and Orage must give the same axis, floor height and rung count, not
		// merely close values.
		CommandesAtelier.verif(g.fx == f.fx && g.fz == f.fz && g.fsol == f.fsol
				&& g.coteY.length == f.coteY.length, "t294 placement determine par la graine (recalcul identique)");
	}

	/** Le raccord R1314 entre S13 et S14. */
	static void raccord(MinecraftServer s, net.minecraft.server.level.ServerLevel s13,
			net.minecraft.server.level.ServerLevel s14) {
		var r = com.fentetia.hole.strate.Raccord.R1314;
		// Checks R1314 from several sides. It must be the last entry of tous() and sit at its own
		// indice. Lookups must pick it from S13 near the bottom (-60, -30) and from S14 near the
		// top (300, 306), while S13 near its top still resolves to R1213 and S14 at y 200 has no
		// link. autre must swap the two levels in both directions.
		CommandesAtelier.verif(r.haut == com.fentetia.hole.strate.Strates.STRATE_13
				&& r.bas == com.fentetia.hole.strate.Strates.STRATE_14
				&& com.fentetia.hole.strate.Raccord.tous()[com.fentetia.hole.strate.Raccord.tous().length - 1] == r
				&& com.fentetia.hole.strate.Raccord.tous()[r.indice] == r && "S13/S14".equals(r.toString())
				&& com.fentetia.hole.strate.Raccord.proche(s13, -60.0) == r
				&& com.fentetia.hole.strate.Raccord.proche(s13, 306.0) == com.fentetia.hole.strate.Raccord.R1213
				&& com.fentetia.hole.strate.Raccord.proche(s14, 306.0) == r
				&& com.fentetia.hole.strate.Raccord.de(s13, -30) == r
				&& com.fentetia.hole.strate.Raccord.de(s14, 300) == r
				&& com.fentetia.hole.strate.Raccord.de(s13, 300) == com.fentetia.hole.strate.Raccord.R1213
				&& com.fentetia.hole.strate.Raccord.de(s14, 200) == null
				&& r.autre(s13) == s14 && r.autre(s14) == s13,
				"t294 raccord : R1314 (S13/S14) enregistre en bout de chaine ; S13 : montee vers S12, descente "
						+ "vers S14 ; bande de S14 y 292..335");
		// le nuage se reforme en S14, rayon de preparation 2 en bas
		CommandesAtelier.verif(com.fentetia.hole.ile.RegenNuage.couvert(s14)
				&& com.fentetia.hole.strate.PassageStrate.rayonPret(r, s14) == 2
				&& com.fentetia.hole.strate.PassageStrate.rayonPret(r, s13) == 1,
				"t294 raccord : reformation du nuage en S14, rayon de preparation 2 en bas (comme les raccords "
						+ "profonds)");
	}

	/**
	 * Forme du puits dans les generateurs S13 et S14 : air au-dessus du nuage, cotes de l'aide,
	 * paroi, bouchon de nuage en S14, bande identique a l'Orage et terrasse d'arrivee.
	 */
	static void forme(com.fentetia.hole.strate13.TerrainStrate13 t,
			com.fentetia.hole.strate14.TerrainStrate14 t14, com.fentetia.hole.strate14.Fulgurite14 f) {
		var o = t.orage;
		// Later code compares against these default states with ==, so any other state of the same
		// block counts as "other" in the tallies.
		var nuage = com.fentetia.hole.FentetiaHole.NUAGE.get().defaultBlockState();
		var vit = com.fentetia.hole.strate13.Strate13.VITRIFIEE.get().defaultBlockState();

		// emprise 17x17 autour de l'axe du puits
		int vide = 0;
		int nuages = 0;
		int cotes = 0;
		int cotesHors = 0;
		int solidesDessus = 0;
		int autres = 0;
		int socle = 0;
		int paroi = 0;
		int fenetres = 0;
		int nuageS14 = 0;
		int autresS14 = 0;
		int fondS14 = 0;
		int fondManque = 0;
		int ouvertS14 = 0;
		int bouchonSousVoute = 0;
		int cotesS14 = 0;
		int prises13 = 0;
		int prises14 = 0;
		String det = "";
		// x0 and z0 are the block coordinates of the well axis; the loops cover x0-8..x0+8 on each
		// axis.
		int x0 = Mth.floor(f.fx);
		int z0 = Mth.floor(f.fz);
		for (int x = x0 - 8; x <= x0 + 8; x++) {
			for (int z = z0 - 8; z <= z0 + 8; z++) {
				var c = o.colonne(x, z);
				var c14 = t14.colonne(x, z);
				// nh is the cloud top in this column. Well cells above it must be air; cells at or
				// below it must be cloud or a rung.
				int nh = f.nuageHaut(x, z);
				// u runs in S13 heights from the build floor to the ravine floor; c[u + 64] turns
				// a height into an index, so u = -64 reads index 0.
				for (int u = -64; u <= f.fsol; u++) {
					var b = c[u + 64];
					// The branches are exclusive and taken in order. A root or node in the well is
					// a grip. Outside the well, only wall cells are looked at, when the cell is
					// not a rung spot or lies above nh. Rung spots outside the well at or below nh
					// fall through and are classed like well cells. Remaining cells above nh must
					// be air; below, they must be cloud or vitrified at a rung spot.
					if (f.dansPuits(x, u, z) && prise(b)) {
						prises13++;
					} else if (!f.dansPuits(x, u, z) && (f.cote(x, u, z) < 0 || u > nh)) {
						// Cells within 2 of the ravine floor are left out, so the lip is not
						// counted as wall. The later check allows at most one open cell per 50
						// wall cells (fenetres * 50 <= paroi).
						if (f.paroi(x, u, z) && u < f.fsol - 2) {
							paroi++;
							if (b.isAir()) fenetres++;
						}
					} else if (u > nh) {
						vide++;
						if (!b.isAir()) {
							solidesDessus++;
							// The detail text stops growing once it reaches 120 characters, so
							// only the first offending cells appear in the message.
							if (det.length() < 120)
								det += String.format(java.util.Locale.ROOT, " [%d %d %d %s]", x, u, z,
										b.getBlock().getDescriptionId());
						}
					} else if (b == nuage) nuages++;
					else if (b == vit && f.cote(x, u, z) >= 0) cotes++;
					else autres++;
					// Bedrock within the local radius plus 4 of the axis at height u counts as
					// socle, which must stay zero. The axis cx(u), cz(u) moves with height, and
					// rayon depends on both angle and height, so the cross-section can lean and
					// vary by direction.
					if (b.is(Blocks.BEDROCK) && Math.hypot(x + 0.5 - f.cx(u), z + 0.5 - f.cz(u))
							< f.rayon(Math.atan2(z + 0.5 - f.cz(u), x + 0.5 - f.cx(u)), u) + 4) socle++;
				}
				// au-dessus du nuage, aucune cote vitrifiee
				for (int u = nh + 1; u <= f.fsol; u++)
					if (f.cote(x, u, z) >= 0 && c[u + 64] == vit) cotesHors++;
				// S14 sous la bande : y 281..291
				for (int y = 281; y < 292; y++) {
					// S14 heights are turned back into S13 heights with u = y - 356, so the same
					// shape methods apply: y 281 is u -75 and y 291 is u -65.
					int u = y - 356;
					var b = c14[y + 64];
					if (f.cote(x, u, z) >= 0 && b == vit) cotesS14++;
					// Grips are excluded first. At y 290 and 291 a well cell must be cloud, with a
					// vitrified rung accepted silently. At y 281..289 air counts as open and
					// anything else counts as a plug under the vault.
					if (f.dansPuits(x, u, z) && prise(b)) prises14++;
					else if (f.dansPuits(x, u, z)) {
						if (y >= 290) {
							if (b == nuage) nuageS14++;
							else if (f.cote(x, u, z) < 0 || b != vit) autresS14++;
						} else if (b.isAir()) ouvertS14++;
						else bouchonSousVoute++;
					}
				}
				// sol plein sous le puits en S14
				if (f.dansPuits(x, -75, z)) {
					// dansPuits is asked at u -75 (S14 y 281), while c14[344] is y 280, the block
					// under that cell. It must have a full collision shape in every such column.
					var b = c14[344];
					if (b.isCollisionShapeFullBlock(net.minecraft.world.level.EmptyBlockGetter.INSTANCE,
							net.minecraft.core.BlockPos.ZERO)) fondS14++;
					else fondManque++;
				}
			}
		}
		// l'aide : espacement entre cotes du mur
		int pas0 = Integer.MAX_VALUE;
		int pas1 = 0;
		for (int i = 1; i < f.coteY.length; i++) {
			int d = f.coteY[i - 1] - f.coteY[i];
			pas0 = Math.min(pas0, d);
			pas1 = Math.max(pas1, d);
		}
		// Requires no solid or foreign block in the well, no bedrock under the hole, more than 100
		// air cells above the cloud and more than 1000 cloud cells; the grip count is only
		// reported.
		CommandesAtelier.verif(solidesDessus == 0 && autres == 0 && socle == 0 && vide > 100 && nuages > 1000,
				String.format(java.util.Locale.ROOT, "t294 puits : %d cases d'air entre le fond de ravine (y %d) "
						+ "et le haut du nuage (~%d), %d de nuage jusqu'au bas de l'Orage, %d autres, %d solides "
						+ "au-dessus du nuage%s, %d socle sous le trou ; t297 : %d prises (racines, noeuds) dans le puits",
						vide, f.fsol, -40, nuages, autres, solidesDessus, det, socle, prises13));
		// l'aide ne sert que dans le nuage du puits
		CommandesAtelier.verif(cotes > 0 && cotesHors == 0 && f.coteY.length >= 8 && pas0 >= 2 && pas1 <= 3
				&& f.coteY[0] <= -43
				&& f.coteY[f.coteY.length - 1] > -66,
				String.format(java.util.Locale.ROOT, "t294/t296 aide : %d cotes vitrifiees (%d cases en S13, %d "
						+ "sous la bande de S14) de S13 y %d a y %d (S14 y %d), espacees de %d a %d blocs, %d hors "
						+ "du nuage, aucune sous son bas (S14 y %d) : l'aide ne sert qu'a traverser le nuage",
						f.coteY.length, cotes, cotesS14, f.coteY[0], f.coteY[f.coteY.length - 1],
						f.coteY[f.coteY.length - 1] + 356, pas0, pas1, cotesHors,
						290));
		// la paroi n'est presque jamais ouverte sur l'Orage
		CommandesAtelier.verif(fenetres * 50 <= paroi, String.format(java.util.Locale.ROOT,
				"t294 paroi : %d cases d'anneau sous la levre, %d ouvertes sur l'Orage", paroi, fenetres));
		// emprise 53x53 en S14 : pas de nuage sous la voute, pied du puits ferme par le nuage
		int nuageSous = 0;
		// Second pass over 53x53 S14 columns. nuageSous counts cloud at y 281..289 anywhere in the
		// area. For columns inside the well at u -66 (S14 y 290), nuageVoute counts cloud at index
		// 354 (y 290). piedOuvert counts those columns where every cell from y 281 to 289 is air
		// or has no full collision shape.
		int nuageVoute = 0;
		int colonnesPied = 0;
		int piedOuvert = 0;
		for (int x = x0 - 26; x <= x0 + 26; x++) {
			for (int z = z0 - 26; z <= z0 + 26; z++) {
				var c14 = t14.colonne(x, z);
				for (int y = 281; y < 290; y++) if (c14[y + 64] == nuage) nuageSous++;
				if (f.dansPuits(x, -66, z)) {
					colonnesPied++;
					nuageVoute += c14[354] == nuage ? 1 : 0;
					boolean libre = true;
					for (int y = 281; y < 290; y++)
						libre &= c14[y + 64].isAir()
								|| !c14[y + 64].isCollisionShapeFullBlock(
										net.minecraft.world.level.EmptyBlockGetter.INSTANCE,
										net.minecraft.core.BlockPos.ZERO);
					piedOuvert += libre ? 1 : 0;
				}
			}
		}
		// nuageVoute * 10 >= colonnesPied * 9 asks for cloud at y 290 in at least nine tenths of
		// the foot columns, for example 45 of 50. The other conditions are exact: no plug, no
		// stray cloud, every foot column free and a full floor.
		CommandesAtelier.verif(nuageS14 > 40 && autresS14 == 0 && bouchonSousVoute == 0 && ouvertS14 > 200
						&& nuageSous == 0 && nuageVoute * 10 >= colonnesPied * 9 && piedOuvert == colonnesPied
						&& fondS14 > 20 && fondManque == 0,
				String.format(java.util.Locale.ROOT, "t296 S14 : bouchon de nuage seulement a la transition, "
						+ "jusqu'a la voute (S14 y %d..291 : %d cases, %d autres) ; dessous, puits ouvert (%d cases "
						+ "d'air, %d pleines) et 0 nuage attendu sous la voute dans l'emprise 53x53 (%d) ; "
						+ "%d/%d colonnes du pied fermees par le nuage a y %d, %d/%d libres jusqu'au sol ; sol "
						+ "plein sous tout le puits (%d cases, %d manquantes) ; t297 : %d prises sous la bande",
						290, nuageS14, autresS14, ouvertS14, bouchonSousVoute, nuageSous,
						nuageVoute, colonnesPied, 290, piedOuvert, colonnesPied, fondS14, fondManque, prises14));
		// bande des generateurs : S14 y 292..335 contre l'Orage y -64..-21
		int ecarts = 0;
		int cases = 0;
		for (int x = x0 - 30; x <= x0 + 30; x++)
			for (int z = z0 - 30; z <= z0 + 30; z++) {
				var c = o.colonne(x, z);
				var c14 = t14.colonne(x, z);
				for (int y = 292; y < 336; y++) {
					cases++;
					// Over 61x61 columns, S14 y 292..335 must equal Orage u -64..-21 state for
					// state; index y - 356 + 64 reads u = y - 356. That is 61 * 61 * 44 = 163724
					// cells.
					if (c14[y + 64] != c[y - 356 + 64]) ecarts++;
				}
			}
		CommandesAtelier.verif(ecarts == 0, "t294 bande (generateurs) : " + cases
				+ " cases S14 y 292..335 contre l'Orage y -64..-21, " + ecarts + " ecarts");
		// terrasse d'arrivee et pied du puits
		var gp = Trou13.grotte(t14);
		// gg[0] is the S14 floor and gg[1] the vault at the arrival spot from Trou13.grotte; the
		// check wants the floor at exactly y 280 and at least 7 blocks between floor and vault.
		int[] gg = t14.grotte(gp.getX(), gp.getZ());
		double[] pied = t14.pied();
		// S14 hors de l'arrivee : colonnes tirees au hasard sous la bande
		int vides = 0;
		int pleines = 0;
		int ouvertes = 0;
		// Seeded from the well seed, so the 300 sample columns repeat for a given seed. Each
		// sample lies 40 to 340 blocks from the axis in a random direction.
		java.util.Random rr = new java.util.Random(f.graine ^ 0x586);
		for (int i = 0; i < 300; i++) {
			double a = rr.nextDouble() * Math.PI * 2;
			double d = 40 + rr.nextDouble() * 300;
			int x = Mth.floor(f.fx + Math.cos(a) * d);
			int z = Mth.floor(f.fz + Math.sin(a) * d);
			var c14 = t14.colonne(x, z);
			boolean air = false;
			// Scans y -62..291, which is index 2..355. A column is open if any of these cells is
			// air. The check needs at least 150 of the 300 columns open and more solid cells than
			// air cells overall.
			for (int y = -62; y < 292; y++)
				if (c14[y + 64].isAir()) {
					vides++;
					air = true;
				} else pleines++;
			ouvertes += air ? 1 : 0;
		}
		CommandesAtelier.verif(ouvertes >= 150 && pleines > vides, "t294/t295 S14 hors arrivee : l'Estran est "
				+ "creuse, " + ouvertes + "/300 colonnes ouvertes (" + vides + " cases d'air, " + pleines
				+ " de roche et de sol sous la bande)");
		// couloir du pied du puits vers la plaine : hauteur libre minimale
		int couloirBas = Integer.MAX_VALUE;
		// Samples every half block along (f.ax, f.az) for 13 blocks from the well foot, 27 samples
		// in all. couloirBas keeps the smallest vault-minus-floor gap, which must be at least 3.
		for (double k = 0; k <= 13; k += 0.5) {
			int x = Mth.floor(pied[0] + f.ax * k);
			int z = Mth.floor(pied[2] + f.az * k);
			int[] q = t14.grotte(x, z);
			couloirBas = Math.min(couloirBas, q[1] - q[0]);
		}
		CommandesAtelier.verif(gg[0] == 280
						&& gg[1] - gg[0] >= 7 && couloirBas >= 3,
				String.format(java.util.Locale.ROOT, "t294/t295 arrivee : terrasse naturelle sous le puits "
						+ "(sol S14 y %d, voute y %d au centre), couloir du pied du puits vers la plaine : "
						+ "hauteur libre min %d", gg[0], gg[1], couloirBas));
	}

	/**
	 * Any state of a RacineFoudroyee or NoeudFoudroye block counts. Grips are kept out of the
	 * shape tallies in forme and tallied on their own.
	 */
	static boolean prise(net.minecraft.world.level.block.state.BlockState b) {
		return b.getBlock() instanceof com.fentetia.hole.strate14.RacineFoudroyee
				|| b.getBlock() instanceof com.fentetia.hole.strate14.NoeudFoudroye;
	}

	/** La fulgurite ne change S13 que dans le puits, sa paroi et les trainees au sol. */
	static void s13Inchangee(com.fentetia.hole.strate13.TerrainStrate13 t,
			com.fentetia.hole.strate14.Fulgurite14 f) {
		var o = t.orage;
		int x0 = Mth.floor(f.fx);
		int z0 = Mth.floor(f.fz);
		int changees = 0;
		int hors = 0;
		int haut = 0;
		int colonnes = 0;
		int trainees = 0;
		String det = "";
		// Compares each of 69x69 columns with and without the well, cell by cell, by identity. A
		// changed cell is accepted if it is a trail on the column's existing ground (u == c.sol)
		// or lies within the local radius plus 4.3 of the axis. Every change must also be no
		// higher than fsol + 4, otherwise it counts in haut.
		for (int x = x0 - 34; x <= x0 + 34; x++)
			for (int z = z0 - 34; z <= z0 + 34; z++) {
				var a = o.colonne(x, z);
				var b = o.colonneSansFulgurite(x, z);
				boolean ch = false;
				var c = o.col(x, z);
				for (int i = 0; i < a.length; i++) {
					if (a[i] == b[i]) continue;
					ch = true;
					changees++;
					int u = i - 64;
					// Heights above the ravine floor are clamped to fsol, so changes above the lip
					// are measured against the lip's axis and radius.
					double d = Math.hypot(x + 0.5 - f.cx(Math.min(u, f.fsol)),
							z + 0.5 - f.cz(Math.min(u, f.fsol)));
					boolean trainee = u == c.sol && f.trainee(x, z);
					if (trainee) trainees++;
					if (u > f.fsol + 4) haut++;
					if (!trainee && d > f.rayon(Math.atan2(z + 0.5 - f.cz(Math.min(u, f.fsol)),
							x + 0.5 - f.cx(Math.min(u, f.fsol))),
							Math.min(u, f.fsol)) + 4.3) {
						hors++;
						if (det.length() < 160)
							det += String.format(java.util.Locale.ROOT, " [%d %d %d]", x, u, z);
					}
				}
				colonnes += ch ? 1 : 0;
			}
		// loin, rien ne change
		java.util.Random r = new java.util.Random(f.graine ^ 0x126);
		int loin = 0;
		for (int i = 0; i < 400; i++) {
			// x lands 30 to 329 blocks east or west of the axis, and z within 330 either side. All
			// 400 columns must be identical with and without the well.
			int x = x0 + (r.nextBoolean() ? 1 : -1) * (30 + r.nextInt(300));
			int z = z0 + r.nextInt(661) - 330;
			if (!java.util.Arrays.equals(o.colonne(x, z), o.colonneSansFulgurite(x, z))) loin++;
		}
		// trainees > 20 requires the well to leave trails on the ground; the other three counts
		// must be zero.
		CommandesAtelier.verif(hors == 0 && haut == 0 && loin == 0 && trainees > 20,
				String.format(java.util.Locale.ROOT, "t294 S13 inchangee hors emprise : %d cases changees sur "
						+ "%d colonnes (dont %d trainees sur le sol existant), %d hors du puits et de sa paroi%s, "
						+ "%d au-dessus du fond de ravine + 4, %d colonnes lointaines touchees sur 400",
						changees, colonnes, trainees, hors, det, haut, loin));
	}

	/** Les ancres de l'Orage restent loin de la fulgurite et identiques au calcul sans elle. */
	static void cicatrices(net.minecraft.server.level.ServerLevel n,
			com.fentetia.hole.strate13.TerrainStrate13 t, com.fentetia.hole.strate14.Fulgurite14 f) {
		var site = com.fentetia.hole.strate13.GenerateurStrate13.site(t);
		// an holds the anchors computed with the real terrain and the stratum seed. dmin is the
		// smallest horizontal distance from an anchor centre to the well axis, and must be at
		// least 14.
		var an = com.fentetia.hole.details.ScenesStrate.ancres(13, site, t,
				com.fentetia.hole.details.ScenesStrate.graine(n.getChunkSource().randomState(), 13));
		double dmin = Double.MAX_VALUE;
		for (var a : an) dmin = Math.min(dmin, Math.hypot(a.x() + 0.5 - f.fx, a.z() + 0.5 - f.fz));
		int scenes = com.fentetia.hole.details.DonneesLaisses.scenes(13).size();
		// le meme calcul sans la fulgurite ni la garde
		long g = com.fentetia.hole.details.ScenesStrate.graine(n.getChunkSource().randomState(), 13);
		// SANS_GARDE is a static flag set only for this recomputation; the finally clears it even
		// if the supplier throws, so it is never left set after this block.
		com.fentetia.hole.details.SitesStrates.SANS_GARDE = true;
		java.util.List<com.fentetia.hole.details.ScenesStrate.Ancre> sans;
		try {
			// The anchors are computed again through Orage.sansFulgurite, with a plain Object in
			// place of the terrain and the same seed g, and then compared with an index by index.
			sans = com.fentetia.hole.strate13.Orage.sansFulgurite(() -> com.fentetia.hole.details.ScenesStrate
					.ancres(13, site, new Object(), g));
		} finally {
			com.fentetia.hole.details.SitesStrates.SANS_GARDE = false;
		}
		int memes = 0;
		String diff = "";
		// Anchors are paired up to the shorter list, matching on position and indice. A length
		// difference is caught by the size tests in the check, and each mismatched index is
		// appended to diff.
		for (int i = 0; i < Math.min(an.size(), sans.size()); i++) {
			var a = an.get(i);
			var b = sans.get(i);
			if (a.x() == b.x() && a.y() == b.y() && a.z() == b.z() && a.indice() == b.indice()) memes++;
			else diff += String.format(java.util.Locale.ROOT, " [%d : %d %d %d au lieu de %d %d %d]", i,
					a.x(), a.y(), a.z(), b.x(), b.y(), b.z());
		}
		com.fentetia.hole.details.ScenesStrate.ancres(13, site, t, g); // recalcul avec le terrain reel
		// an, sans and the matches must all equal the scene count from DonneesLaisses, so every
		// anchor is unchanged. 28.0 is printed as the guard, and REJETS_FULGURITE gives the number
		// of places it set aside.
		CommandesAtelier.verif(an.size() == scenes && dmin >= 14.0
						&& memes == scenes && sans.size() == scenes,
				String.format(java.util.Locale.ROOT, "t294 cicatrices : %d/%d ancres de l'Orage, la plus proche "
						+ "a %.0f blocs de la fulgurite (garde %.0f) ; %d lieu(x) ecarte(s) par la garde, %d/%d "
						+ "ancres identiques au calcul d'avant t294 (sans fulgurite ni garde : cicatrices de t292 "
						+ "inchangees)%s", an.size(), scenes, dmin, 28.0,
						com.fentetia.hole.details.SitesStrates.REJETS_FULGURITE.get(), memes, scenes, diff));
	}

	/** Cout de generation d'un troncon 16x16 : bouche S13 avec et sans fulgurite, S14 au pied et loin. */
	static void cout(com.fentetia.hole.strate13.TerrainStrate13 t,
			com.fentetia.hole.strate14.TerrainStrate14 t14, com.fentetia.hole.strate14.Fulgurite14 f) {
		var o = t.orage;
		// & ~15 rounds down to the chunk origin, for example 37 -> 32 and -5 -> -16, so the timed
		// 16x16 area is the chunk holding the axis.
		int bx = Mth.floor(f.fx) & ~15;
		int bz = Mth.floor(f.fz) & ~15;
		// chauffe avant la mesure
		for (int k = 0; k < 2; k++) {
			o.colonne(bx + k, bz);
			t14.colonne(bx + k, bz);
		}
		// Four timed blocks in a row: S13 with the well, S13 without it, S14 at the foot, and S14
		// 160 blocks east and 160 north. Each nanoTime difference is divided by 1e6 to give
		// milliseconds.
		long a = System.nanoTime();
		for (int i = 0; i < 16; i++)
			for (int j = 0; j < 16; j++) o.colonne(bx + i, bz + j);
		long b = System.nanoTime();
		for (int i = 0; i < 16; i++)
			for (int j = 0; j < 16; j++) o.colonneSansFulgurite(bx + i, bz + j);
		long c = System.nanoTime();
		for (int i = 0; i < 16; i++)
			for (int j = 0; j < 16; j++) t14.colonne(bx + i, bz + j);
		long d = System.nanoTime();
		int lx = bx + 160;
		int lz = bz - 160;
		for (int i = 0; i < 16; i++)
			for (int j = 0; j < 16; j++) t14.colonne(lx + i, lz + j);
		long e = System.nanoTime();
		double avec = (b - a) / 1e6;
		double sans = (c - b) / 1e6;
		double s14 = (d - c) / 1e6;
		double loin = (e - d) / 1e6;
		// Limits are 400 ms for the S13 chunk with the well and 500 ms for each S14 chunk; the S13
		// time without the well is only reported.
		CommandesAtelier.verif(avec < 400 && s14 < 500 && loin < 500,
				String.format(java.util.Locale.ROOT, "t294 cout : tron\u00e7on S13 de la bouche %.1f ms "
						+ "(%.1f ms sans fulgurite), tron\u00e7on S14 du pied %.1f ms, tron\u00e7on S14 loin "
						+ "%.1f ms (bande = colonnes de l'Orage)", avec, sans, s14, loin));
	}

	/** Cles de traduction FR et EN de la strate 14. */
	static void textes() {
		String[] cles = {
				"message.fentetia_hole.montre.strate14",
				"dimension.fentetia_hole.strate_14",
				"biome.fentetia_hole.strate14_estran",
				"commands.fentetia_hole.maree.regle",
				"commands.fentetia_hole.trou13.tp",
				"commands.fentetia_hole.s14.tp",
				"commands.fentetia_hole.trou13.proche",
				"commands.fentetia_hole.strate14.apercu.debut"};
		int manque = 0;
		String det = "";
		// Each language file is read from the classpath as UTF-8 JSON. A key is missing when
		// absent or blank. Any exception, such as a missing file or bad JSON, adds one failure for
		// that language.
		for (String l : new String[]{"fr_fr", "en_us"}) {
			try (var in = TestsT294.class.getResourceAsStream(
					"/assets/fentetia_hole/lang/" + l + ".json")) {
				var j = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(
						in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
				for (String k : cles)
					if (!j.has(k) || j.get(k).getAsString().isBlank()) {
						manque++;
						det += " " + l + ":" + k;
					}
				// The FR biome name is put in front and the EN name appended, so the message shows
				// both around the list of missing keys. If the biome key is absent, get returns
				// null and the call throws into the catch.
				if (l.equals("fr_fr"))
					det = " FR \u00ab " + j.get("biome.fentetia_hole.strate14_estran").getAsString() + " \u00bb" + det;
				else det += " / EN \u00ab " + j.get("biome.fentetia_hole.strate14_estran").getAsString() + " \u00bb";
			} catch (Exception e) {
				manque++;
				det += " " + l + " : " + e;
			}
		}
		CommandesAtelier.verif(manque == 0, "t294 textes FR et EN (" + cles.length + " cles, " + manque
				+ " manquantes) :" + det);
	}

	/** Ecrit les apercus de la strate 14 dans apercu_strate14/graine. */
	static void apercus(com.fentetia.hole.strate14.TerrainStrate14 t) {
		// Writes the previews under apercu_strate14/<seed>, relative to the working directory, and
		// echoes the returned text without its "[Hole] " prefix; an exception fails the check
		// rather than propagating.
		try {
			var b = com.fentetia.hole.strate14.ApercuStrate14.ecrire(t,
					java.nio.file.Path.of("apercu_strate14", Long.toString(t.fulgurite.graine)));
			CommandesAtelier.verif(true, "t294 " + b.replace("[Hole] ", ""));
		} catch (Exception e) {
			CommandesAtelier.verif(false, "t294 apercus : " + e);
		}
	}

	/** Charge (force) ou decharge les chunks du puits des deux cotes. */
	static void charger(net.minecraft.server.level.ServerLevel n,
			com.fentetia.hole.strate14.Fulgurite14 f, boolean force) {
		// >> 4 turns block into chunk coordinates with floor rounding, for example 17 -> 1 and -1
		// -> -1. The 5x5 chunks around the axis are forced or unforced, and after forcing,
		// getChunk loads each one at once.
		int cx = Mth.floor(f.fx) >> 4;
		int cz = Mth.floor(f.fz) >> 4;
		for (int i = -2; i <= 2; i++)
			for (int k = -2; k <= 2; k++) {
				n.setChunkForced(cx + i, cz + k, force);
				if (force) n.getChunk(cx + i, cz + k);
			}
	}

	/** Plus forte chute amortie a l'arrivee en S14 pendant la descente. */
	static double amortieMax;

	/**
	 * Fait tomber la marche par pas de 0,05 bloc jusqu'au sol, en basculant vers S14 sous y -56 ;
	 * une chute de plus de 3 blocs non amortie compte comme chute a degats.
	 */
	static void tomber(net.minecraft.server.MinecraftServer s,
			TestsT266.Marche m, double[] libreMax) {
		double libreChute = 0;
		// Moves down 0.05 block while the space below is free, for at most 12000 steps (600
		// blocks). Entering cloud resets the fall to zero; free air adds to m.chute, and
		// libreMax[0] keeps the largest fall seen across calls.
		for (int k = 0; k++ < 12000 && TestsT266.libre(m.n, m.x, m.y - 0.05, m.z);) {
			m.y -= 0.05;
			if (TestsT266.nuage(m.n, m.x, m.y, m.z)) m.chute = 0;
			else {
				m.chute += 0.05;
				libreChute += 0.05;
				libreMax[0] = Math.max(libreMax[0], m.chute);
			}
			// Below S13 y -56 the walker is handed to basculer. If it is still in S13 afterwards,
			// the fall ends with a note, which the descent check prints.
			if (Strates.estS13(m.n) && m.y < -56) {
				basculer(s, m, true);
				if (Strates.estS13(m.n)) {
					m.note += " pas de bascule a y " + String.format(java.util.Locale.ROOT, "%.1f", m.y);
					return;
				}
			}
			// Falling past the level's build floor ends the fall with the note "vide".
			if (m.y < m.n.getMinBuildHeight()) {
				m.note += " vide";
				return;
			}
		}
		// chute amortie a l'arrivee en S14
		var t14 = com.fentetia.hole.strate14.TerrainStrate14.actuel();
		// A fall of more than 3 blocks ending in S14 is cancelled when the well reports it as
		// cushioned at this point; amortieMax records the largest cancelled fall.
		if (m.chute > 3 && Strates.estS14(m.n) && t14 != null
				&& t14.fulgurite.amortie(m.x, m.y, m.z, m.chute)) {
			amortieMax = Math.max(amortieMax, m.chute);
			m.chute = 0;
		}
		m.chuteMax = Math.max(m.chuteMax, m.chute);
		// A fall still above 3 blocks counts as damaging, and the note lists the blocks from one
		// below the feet to one above the fall's start.
		if (m.chute > 3) {
			m.chutesDegats++;
			StringBuilder col = new StringBuilder();
			for (int h = Mth.floor(m.y) - 1; h <= Mth.floor(m.y + m.chute) + 1; h++)
				col.append(h).append('=').append(net.minecraft.core.registries.BuiltInRegistries.BLOCK
						.getKey(m.n.getBlockState(net.minecraft.core.BlockPos.containing(m.x, h, m.z))
								.getBlock()).getPath()).append(' ');
			m.note += String.format(java.util.Locale.ROOT, " [chute %.2f en %s %.2f %.2f %.2f : %s]",
					m.chute, m.n.dimension().location().getPath(), m.x, m.y, m.z, col.toString().trim());
		}
		m.chute = 0;
		// The eye sits 1.62 above the feet. A suffocating block there, or a blocked body position,
		// counts as one suffocation.
		net.minecraft.core.BlockPos oeil = net.minecraft.core.BlockPos.containing(
				m.x, m.y + 1.62, m.z);
		if (m.n.getBlockState(oeil).isSuffocating(m.n, oeil)
				|| !TestsT266.libre(m.n, m.x, m.y, m.z)) m.suffoque++;
	}

	/** Fait passer la marche de S13 a S14 (bas) ou de S14 a S13 par le vrai passage, avec un support de test. */
	static void basculer(net.minecraft.server.MinecraftServer s, TestsT266.Marche m,
			boolean bas) {
		// When going down, the call returns at once unless trou14 marks this column as a passage,
		// leaving the walker in S13; tomber then notes the missing switch.
		if (bas && !com.fentetia.hole.strate.PassageStrate.trou14(Mth.floor(m.x), Mth.floor(m.z))) return;
		var ile = com.fentetia.hole.ile.IleAbysse.actuelle();
		// support marque pour le passage de test
		var a = new net.minecraft.world.entity.decoration.ArmorStand(
				net.minecraft.world.entity.EntityType.ARMOR_STAND, m.n);
		a.moveTo(m.x, m.y, m.z, 0, 0);
		a.setNoGravity(true);
		m.n.addFreshEntity(a);
		com.fentetia.hole.strate.PassageStrate.marquerTest(a);
		net.minecraft.world.entity.Entity e = null;
		net.minecraft.server.level.ServerLevel cible = bas ? Strates.strate14(s) : Strates.strate13(s);
		try {
			// Up to 400 tries. Each one resets the stand's position, gives it a 0.1 vertical speed
			// in the travel direction and calls passer with a tick value that grows by 50 per try.
			// While passer returns null, both levels are pumped and the thread sleeps 5 ms.
			for (int i = 0; i < 400 && e == null; i++) {
				a.setPos(m.x, m.y, m.z);
				a.setDeltaMovement(0, bas ? -0.1 : 0.1, 0);
				e = com.fentetia.hole.strate.PassageStrate.passer(ile, m.n, a, s.getTickCount() + 1000 + i * 50);
				if (e == null) {
					TestsT266.pomper(cible);
					TestsT266.pomper(m.n);
					try {
						Thread.sleep(5);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					}
				}
			}
			// On failure, 100 is added to bloques so the descent check fails. The note gives the
			// unlinked band chunks and unloaded chunks in the 5x5 area around the destination, the
			// destination block, and whether the stand's box fits there.
			if (e == null || e.level() != cible) {
				// pourquoi la bascule manque : bande non liee, chunks non charges ou arrivee bouchee
				m.bloques += 100;
				int nonLies = 0;
				int nonCharges = 0;
				net.minecraft.core.BlockPos dest = net.minecraft.core.BlockPos.containing(
						m.x, m.y + (bas ? 356.0 : -356.0), m.z);
				var c0 = new net.minecraft.world.level.ChunkPos(dest);
				for (int i = -2; i <= 2; i++)
					for (int k = -2; k <= 2; k++) {
						if (!com.fentetia.hole.strate.BandeMiroir.lie(s,
								com.fentetia.hole.strate.Raccord.R1314,
								new net.minecraft.world.level.ChunkPos(c0.x + i, c0.z + k)))
							nonLies++;
						if (cible.getChunkSource().getChunkNow(c0.x + i, c0.z + k) == null) nonCharges++;
					}
				m.note += String.format(java.util.Locale.ROOT, " [bascule refusee en %.2f %.2f %.2f : "
						+ "%s, %d non lies, %d non charges, arrivee %s libre %b]",
						m.x, m.y, m.z, e == null ? "attente" : e.level().dimension().location().getPath(),
						nonLies, nonCharges,
						net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(
								cible.getBlockState(dest).getBlock()).getPath(),
						cible.noCollision(a, a.getBoundingBox().move(0, bas ? 356.0 : -356.0, 0)));
				return;
			}
			// meme colonne, decalage de 356 blocs (jusqu'a 4 de plus)
			double dy = e.getY() - m.y;
			double attendu = bas ? 356.0 : -356.0;
			// The arrival must keep x and z within 1e-6 and shift y by 356 plus 0 to 4 blocks;
			// going down from y -57, that means y 299 to 303.
			if (Math.abs(e.getX() - m.x) > 1e-6 || Math.abs(e.getZ() - m.z) > 1e-6
					|| dy < attendu - 0.01 || dy > attendu + 4.01) {
				m.mauvaiseColonne++;
				m.note += String.format(java.util.Locale.ROOT, " bascule %.2f %.2f %.2f -> %.2f %.2f %.2f",
						m.x, m.y, m.z, e.getX(), e.getY(), e.getZ());
			}
			m.bascules++;
			// The walker takes the arrival level and position. In the finally, the entity returned
			// by passer and the stand are discarded on every path.
			m.n = cible;
			m.x = e.getX();
			m.y = e.getY();
			m.z = e.getZ();
		} finally {
			if (e != null) e.discard();
			if (!a.isRemoved()) a.discard();
		}
	}

	/** La section monde : bande, descente a pied, arrivee, montee et colonnes de descente. */
	static void monde(net.minecraft.server.MinecraftServer s,
			net.minecraft.server.level.ServerLevel s13, net.minecraft.server.level.ServerLevel s14,
			com.fentetia.hole.strate13.TerrainStrate13 t13, com.fentetia.hole.strate14.TerrainStrate14 t14,
			com.fentetia.hole.strate14.Fulgurite14 f) {
		// Forces the chunks in both levels for the whole section; the finally unforces them even
		// after an early return or an exception.
		charger(s13, f, true);
		charger(s14, f, true);
		try {
			com.fentetia.hole.ile.IleAbysse.actuelle();
			// exige la bande sur les 5x5 troncons autour du puits
			int cx = Mth.floor(f.fx) >> 4;
			int cz = Mth.floor(f.fz) >> 4;
			int lies = 0;
			for (int i = -2; i <= 2; i++)
				for (int k = -2; k <= 2; k++) {
					var cb = new net.minecraft.world.level.ChunkPos(cx + i, cz + k);
					// BandeMiroir.exiger is retried up to 20 times per chunk, with both levels
					// pumped between tries; lies then counts the chunks reported as linked, and
					// all 25 are required.
					for (int essai = 0; essai < 20
							&& !com.fentetia.hole.strate.BandeMiroir.exiger(s,
							com.fentetia.hole.strate.Raccord.R1314, cb); essai++) {
						TestsT266.pomper(s13);
						TestsT266.pomper(s14);
					}
					if (com.fentetia.hole.strate.BandeMiroir.lie(s,
							com.fentetia.hole.strate.Raccord.R1314, cb)) lies++;
				}
			// bande dans le monde, bloc par bloc, avec le compte du nuage
			int ecarts = 0;
			int cases = 0;
			int nuage13 = 0;
			int nuage14 = 0;
			String det = "";
			int x0 = Mth.floor(f.fx);
			int z0 = Mth.floor(f.fz);
			// Repeats the band comparison from forme through the live levels over 53x53 columns.
			// Cloud is counted by block class, so both sides must hold the same number of
			// NuageAbyssal blocks, more than 1000.
			for (int x = x0 - 26; x <= x0 + 26; x++)
				for (int z = z0 - 26; z <= z0 + 26; z++)
					for (int u = -64; u <= -21; u++) {
						var a = s13.getBlockState(new net.minecraft.core.BlockPos(x, u, z));
						var b = s14.getBlockState(new net.minecraft.core.BlockPos(x, u + 356, z));
						cases++;
						// Only the first three mismatches are described, but ecarts still counts
						// every one.
						if (a != b && ++ecarts <= 3)
							det += String.format(java.util.Locale.ROOT, " [%d %d %d S13 %s / S14 %s]",
									x, u, z, a.getBlock().getDescriptionId(), b.getBlock().getDescriptionId());
						if (a.getBlock() instanceof com.fentetia.hole.ile.NuageAbyssal) nuage13++;
						if (b.getBlock() instanceof com.fentetia.hole.ile.NuageAbyssal) nuage14++;
					}
			CommandesAtelier.verif(ecarts == 0 && lies == 25 && nuage13 > 1000 && nuage13 == nuage14,
					String.format(java.util.Locale.ROOT, "t294 bande (monde) : %d/25 tron\u00e7ons "
							+ "lies, %d cases S13 y -64..-21 / S14 y 292..335, %d ecarts%s ; nuage %d / %d",
							lies, cases, ecarts, det,
							nuage13, nuage14));
			// sol praticable devant la bouche
			var d = Trou13.devantBouche(s13, f);
			CommandesAtelier.verif(d != null, "t294 tp trou13 : un sol praticable devant la bouche ("
					+ (d == null ? "aucun" : d.toShortString()) + ")");
			// With no standing spot in front of the mouth, the section stops here, and the finally
			// still unforces the chunks.
			if (d == null) return;
			// bande exigee sur 7x7 troncons avant la descente
			int pcx = Mth.floor(f.fx) >> 4;
			int pcz = Mth.floor(f.fz) >> 4;
			// The band is requested over 7x7 chunks before the walk, wider than the 5x5 checked
			// above; these results are not counted.
			for (int i = -3; i <= 3; i++)
				for (int k = -3; k <= 3; k++) {
					var cb = new net.minecraft.world.level.ChunkPos(pcx + i, pcz + k);
					for (int essai = 0; essai < 20
							&& !com.fentetia.hole.strate.BandeMiroir.exiger(s,
							com.fentetia.hole.strate.Raccord.R1314, cb); essai++) {
						TestsT266.pomper(s13);
						TestsT266.pomper(s14);
					}
				}
			// descente a pied depuis la bouche, vers l'axe du puits
			var m = new TestsT266.Marche();
			// The walker starts at the centre of the block in front of the mouth, in S13.
			m.n = s13;
			m.x = d.getX() + 0.5;
			m.y = d.getY();
			m.z = d.getZ() + 0.5;
			double[] libreMax = {0};
			// amortieMax is static and tomber only raises it, so it is reset here before the
			// descent that the check reads.
			amortieMax = 0;
			int pasFaits = 0;
			int appuis = 0;
			boolean tombe = false;
			// At most 200 steps of 0.3 block toward the axis at the current height. In S14 the
			// height is shifted back by 356, because cx and cz take S13 heights. The walk ends
			// within half a block of the axis, when no step fits, or once the walker is in S14
			// below y 281.06.
			for (int i = 0; i < 200 && !tombe; i++) {
				// axe a la hauteur courante, ramenee en coordonnees S13
				int uIci = Mth.floor(Strates.estS14(m.n) ? m.y - 356.0 : m.y);
				double dx = f.cx(uIci) - m.x;
				double dz = f.cz(uIci) - m.z;
				double l = Math.hypot(dx, dz);
				if (l < 0.5) break;
				double nx = m.x + dx / l * 0.3;
				double nz = m.z + dz / l * 0.3;
				// premiere hauteur libre des deux cotes (pas, demi-marche ou marche)
				boolean ok = false;
				// Tries a flat step, then 0.6 up, then 1.25 up. Both the target and the current
				// position must be free at that height, so a raised step also needs headroom above
				// the walker.
				for (double up : new double[]{0, 0.6, 1.25})
					if (TestsT266.libre(m.n, nx, m.y + up, nz) && TestsT266.libre(m.n, m.x, m.y + up, m.z)) {
						m.x = nx;
						m.z = nz;
						m.y += up;
						ok = true;
						break;
					}
				if (!ok) {
					// A blocked step fails the descent check through m.bloques.
					m.bloques++;
					break;
				}
				pasFaits++;
				tomber(s, m, libreMax);
				// pas faits en S13 sous le fond de ravine, dans le puits
				if (Strates.estS13(m.n) && m.y < f.fsol - 4) appuis++;
				tombe = Strates.estS14(m.n) && m.y < 281.06;
			}
			// pieds sur la terrasse S14
			boolean fond = Strates.estS14(m.n) && m.y > 280.85
					&& m.y < 281.06;
			// Success needs the feet on the S14 terrace between y 280.85 and 281.06, exactly one
			// switch, and no wrong column, damaging fall, suffocation or blocking. It also needs
			// no cushioned fall above 10.5 blocks.
			CommandesAtelier.verif(fond && m.bascules == 1 && m.mauvaiseColonne == 0 && m.chutesDegats == 0
					&& m.suffoque == 0 && m.bloques == 0 && amortieMax <= 10.5,
					String.format(java.util.Locale.ROOT, "t294/t296 descente a pied : ravine S13 y %d -> %s "
							+ "y %.2f en %d pas ; %d bascule, %d mauvaise colonne ; chute libre avant le "
							+ "nuage %.1f blocs (le nuage l'annule), chute a l'atterrissage %.2f, sortie du nuage "
							+ "(S14 y %d) -> terrasse %.2f blocs (amortie, max %.1f), %d chute a degats, %d suffocation, "
							+ "%d blocage, %d appui(s) en route dans le puits%s",
							d.getY(), m.n.dimension().location().getPath(), m.y, pasFaits, m.bascules,
							m.mauvaiseColonne, libreMax[0], m.chuteMax, 290, amortieMax,
							10.5, m.chutesDegats, m.suffoque, m.bloques, appuis, m.note));
			// Without a terrace landing, the arrival and climb checks below have no valid start,
			// so the section stops.
			if (!fond) return;

			// arrivee : hors du nuage, air (ou racines) jusqu'a la voute, puis le bouchon de nuage
			boolean dansNuage = TestsT266.nuage(m.n, m.x, m.y, m.z);
			int airPied = 0;
			int nuagePied = 0;
			int racinesPied = 0;
			int prisesBouchon = 0;
			for (int y = 281; y < 290; y++) {
				var b = m.n.getBlockState(net.minecraft.core.BlockPos.containing(m.x, y, m.z));
				if (b.isAir()) airPied++;
				else if (b.getBlock() instanceof com.fentetia.hole.strate14.RacineFoudroyee) racinesPied++;
			}
			for (int y = 290; y < 296; y++) {
				var b = m.n.getBlockState(net.minecraft.core.BlockPos.containing(m.x, y, m.z));
				if (b.getBlock() instanceof com.fentetia.hole.ile.NuageAbyssal) nuagePied++;
				else if (b.getBlock() instanceof com.fentetia.hole.strate14.RacineFoudroyee
						|| b.getBlock() instanceof com.fentetia.hole.strate14.NoeudFoudroye) prisesBouchon++;
			}
			// a pied jusqu'a la terrasse, saut admis
			double xPied = m.x;
			double zPied = m.z;
			double gx = f.gx();
			double gz = f.gz();
			int bloques = 0;
			int sauts = 0;
			// Walks in 0.3-block steps toward the terrace point (f.gx, f.gz) through
			// TestsT266.pas, whose jumps are counted in m.sauts. The loop stops within one block
			// of the target or on the first refused step.
			for (int i = 0; i < 400; i++) {
				double dx = gx - m.x;
				double dz = gz - m.z;
				double l = Math.hypot(dx, dz);
				if (l < 1) break;
				if (!TestsT266.pas(m, m.x + dx / l * 0.3, m.z + dz / l * 0.3)) {
					bloques++;
					break;
				}
			}
			sauts = m.sauts;
			int[] q = t14.grotte(Mth.floor(m.x), Mth.floor(m.z));
			// The arrival counts when the walker is within one block of the target in S14, with
			// feet between y 280.85 and 283, the vault at least 2 above the feet, and not in
			// cloud.
			boolean grotte = Math.hypot(gx - m.x, gz - m.z) < 1
					&& Strates.estS14(m.n) && m.y >= 280.85
					&& m.y <= 283.0
					&& q[1] >= m.y + 2 && !TestsT266.nuage(m.n, m.x, m.y, m.z);
			// 9 is the number of cells from y 281 to 289 checked above the feet.
			int vide = 9;
			CommandesAtelier.verif(!dansNuage && airPied + racinesPied == vide && nuagePied + prisesBouchon == 6
							&& nuagePied >= 1 && grotte && bloques == 0 && m.suffoque == 0,
					String.format(java.util.Locale.ROOT, "t296 arrivee : pieds sur le sol S14 hors du nuage "
							+ "(dans le nuage : %s), au-dessus %d/%d cases d'air (+ %d racine(s) sans collision) "
							+ "jusqu'a la voute puis %d/6 de nuage (+ %d prise(s) t297) depuis S14 y %d (en "
							+ "%.1f %.1f) ; a pied jusqu'a la terrasse (%.1f %.1f %.1f, %d sauts, %d blocage, "
							+ "voute y %d)",
							dansNuage, airPied, vide, racinesPied, nuagePied, prisesBouchon,
							290, xPied, zPied, m.x, m.y, m.z, sauts, bloques, q[1]));

			// montee : du pied du puits en S14 (y 306,5) vers S13, dans le nuage du puits
			double[] pied = t14.pied();
			// The climb starts at the well foot in S14 at y 306.5 and uses the real upward
			// passage. It must land at S13 y -49.5, which is 306.5 - 356, in a free cell inside
			// cloud.
			var h = new TestsT266.Marche();
			h.n = s14;
			h.x = pied[0];
			h.y = 306.5;
			h.z = pied[2];
			basculer(s, h, false);
			boolean monte = Strates.estS13(h.n) && Math.abs(h.y - -49.5)
					< 0.01 && TestsT266.libre(s13, h.x, h.y, h.z)
					&& TestsT266.nuage(s13, h.x, h.y, h.z);
			CommandesAtelier.verif(monte && h.mauvaiseColonne == 0,
					String.format(java.util.Locale.ROOT, "t294 montee : S14 y %d -> %s y %.1f, libre et dans "
							+ "le nuage du puits (%s)%s",
							306, h.n.dimension().location().getPath(), h.y, monte, h.note));

			// descente vers S14 seulement dans la fulgurite : 4000 colonnes tirees autour
			int faux = 0;
			int vrais = 0;
			// The fixed seed 14 makes the 4000 samples repeatable; each lies within 300 blocks of
			// the axis on x and z. A passage column more than 9 blocks from the axis counts as
			// false, and none are allowed.
			java.util.Random r = new java.util.Random(14);
			for (int i = 0; i < 4000; i++) {
				int x = Mth.floor(f.fx + (r.nextDouble() - 0.5) * 600);
				int z = Mth.floor(f.fz + (r.nextDouble() - 0.5) * 600);
				if (com.fentetia.hole.strate.PassageStrate.trou14(x, z)) {
					if (Math.hypot(x + 0.5 - f.fx, z + 0.5 - f.fz) > 9) faux++;
					else vrais++;
				}
			}
			CommandesAtelier.verif(faux == 0, "t294 : descente vers S14 seulement dans la fulgurite (" + faux
					+ " colonnes fausses sur 4000, " + vrais + " dans le puits) ; ailleurs, sous l'Orage, "
					+ "le socle");
		} finally {
			charger(s13, f, false);
			charger(s14, f, false);
		}
	}
}
