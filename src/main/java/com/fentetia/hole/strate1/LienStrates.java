package com.fentetia.hole.strate1;

import com.fentetia.hole.butin.MousseLuisante;
import com.fentetia.hole.ile.SpiraleTrou;
import com.fentetia.hole.ile.TrouAbysse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Déterministe comme le terrain. Chaque spirale du trou est suivie vers le bas
 * jusqu'à un point sous le plafond d'où une arête de racines peut rejoindre un
 * sapin renversé. Si aucun sapin n'est atteignable, le chemin s'arrête en
 * cul-de-sac.
 */
public final class LienStrates {

	/** Hauteur maximale de la rampe. */
	static final int HAUT_RAMPE = 288;
	static final double LARGEUR = 2.3;
	/** Hauteur d'air dégagée au-dessus du pont. */
	static final int DEGAGEMENT = 3;
	static final double PRES_ARRIVEE = 13.0;

	public static final class Lien {
		public final int spirale;
		public final SapinsRenverses.Sapin arbre;
		/** Extrémité libre, sur la spirale. */
		public final double ex, ez; public final int ey;
		/** Extrémité sur le tronc, là où l'arête rejoint l'écorce. */
		public final double ax, az; public final int ay;
		public final double tE;
		final double[] px, pz, ph, largeur;
		final double x0, x1, z0, z1; final int y0, y1;

		Lien(int spirale, SapinsRenverses.Sapin arbre, double ex, int ey, double ez, double ax, int ay, double az,
				double tE, long graine) {
			this.spirale = spirale; this.arbre = arbre;
			this.ex = ex; this.ey = ey; this.ez = ez;
			this.ax = ax; this.ay = ay; this.az = az;
			this.tE = tE;

			var r = new Random(graine);
			double l = Math.hypot(ax - ex, az - ez);
			// Two samples per block. essayer only builds links with utile of at least 10, so l is
			// never zero here.
			int n = (int) Math.ceil(l * 2);
			px = new double[n + 1]; pz = new double[n + 1]; ph = new double[n + 1]; largeur = new double[n + 1];
			double ux = (ax - ex) / l, uz = (az - ez) / l;
			// The sideways bow is at most 6% of the length. sin(πu) makes it zero at both ends.
			double arc = (r.nextDouble() * 2 - 1) * 0.06 * l;
			// Height moves from ey to ay only between 3 blocks after the start and r0 + 4.5 before
			// the arrival. creux makes the middle sag. Example: l 40, r0 3 gives s1 32.5 and a sag
			// of about 0.89 blocks.
			double s0 = 3, s1 = l - (arbre.r0 + 4.5), creux = 0.03 * (s1 - s0);
			double a = r.nextDouble() * 10;

			double bx0 = Double.MAX_VALUE, bx1 = -Double.MAX_VALUE, bz0 = bx0, bz1 = bx1;
			for (int q = 0; q <= n; q++) {
				double u = (double) q / n, s = u * l;
				double cote = arc * Math.sin(Math.PI * u);
				px[q] = ex + ux * s - uz * cote;
				pz[q] = ez + uz * s + ux * cote;
				double v = Mth.clamp((s - s0) / (s1 - s0), 0, 1);
				ph[q] = Mth.lerp(v, ey, ay) - creux * Math.sin(Math.PI * v);
				largeur[q] = LARGEUR + 0.3 * Math.sin(u * 13 + a);
				bx0 = Math.min(bx0, px[q]); bx1 = Math.max(bx1, px[q]);
				bz0 = Math.min(bz0, pz[q]); bz1 = Math.max(bz1, pz[q]);
			}
			// 3 blocks of horizontal margin. y reaches 5 under the lower end and DEGAGEMENT + 1
			// over the higher end.
			x0 = bx0 - 3; x1 = bx1 + 3; z0 = bz0 - 3; z1 = bz1 + 3;
			y0 = Math.min(ey, ay) - 5; y1 = Math.max(ey, ay) + 3 + 1;
		}

		/** Tracé de l'arête échantillonné en n + 1 points (x, y, z). */
		public double[][] ligne(int n) {
			var l = new double[n + 1][];
			for (int i = 0; i <= n; i++) {
				// Maps 0..n onto the samples. y is rounded the same way as top in pont.
				int q = (int) Math.round((double) (i * (px.length - 1)) / n);
				l[i] = new double[] { px[q], Math.round(ph[q]), pz[q] };
			}
			return l;
		}

	}

	public final Lien[] liens = new Lien[2];
	/** Plage de tours de chaque spirale couverte par la rampe, et son y le plus bas. */
	final double[] tA = new double[2], tB = new double[2];
	final int[] bas = new int[2];
	/** La rampe commence ce nombre de blocs sous la fin de la spirale. */
	static final int SOUS_FIN = 10;

	public final List<String> journal = new ArrayList<>();
	private final TerrainStrate1 t;

	LienStrates(TerrainStrate1 t) {
		this.t = t;
		var sp = t.ile.trou.spirale;

		// Passe 1 : recherche de l'arrivée de chaque spirale.
		int[] fins = new int[2];
		for (int i = 0; i < 2; i++) {
			tA[i] = sp.toursA(i, -68.0);
			fins[i] = chercher(i);
		}
		// Passe 2 : on fixe la fin de chaque spirale sur l'arrivée trouvée.
		for (int i = 0; i < 2; i++) {
			sp.fixerFin(i, fins[i]);
			tB[i] = sp.toursA(i, sp.fin(i)) + 0.004;
			bas[i] = sp.fin(i) + 356 - SOUS_FIN;
		}
	}

	private int chercher(int i) {
		var sp = t.ile.trou.spirale;
		double dt = 0.0008526157151064521;
		double t0 = sp.toursA(i, -64.0);
		double tMax = sp.toursA(i, -216.0);

		double r = -1;
		int premier = Integer.MIN_VALUE;
		Arrays.fill(refus, 0);
		double premierT = 0;
		double meilleur = Double.MAX_VALUE;
		Lien choix = null;
		int essais = 0;
		for (double tt = t0; tt < tMax; tt += dt) {
			// p[3] from the last point is passed back as a hint. If the hinted call gives nothing,
			// it is retried without one.
			var p = sp.point(i, tt, r);
			if (p == null && r >= 0) p = sp.point(i, tt, -1);
			if (p == null) continue;
			r = p[3];
			double x1 = p[0] - t.dx, z1 = p[2] - t.dz;
			// 356 converts spiral y to world y. Lines 117, 163 and 305 convert back with the same
			// offset.
			int y1 = (int) p[1] + 356;
			var k = t.colonne(Mth.floor(x1), Mth.floor(z1));
			if (y1 > k.plafond - 7) continue;          // la rampe heurte le plafond

			if (premier == Integer.MIN_VALUE) { premier = y1; premierT = tt; }
			// cul-de-sac : trop bas sous le premier point libre
			if (y1 < premier - 45) break;

			// un point sur deux seulement
			if (essais++ % 2 != 0) continue;
			Lien l = essayer(i, x1, y1, z1, tt, k);
			if (l == null) continue;
			// Les points plus bas sont pénalisés, comme un écart à une pente de 0,2.
			double dist = Math.hypot(l.ax - x1, l.az - z1);
			// Example: dist 40, 10 blocks under premier, y1 - ay of 8. The slope is 0.2, so the
			// score is 40 + 6 + 0 = 46.
			double score = dist + 0.6 * (premier - y1)
					+ 40 * Math.abs((y1 - l.ay) / dist - 0.20);
			if (score < meilleur) { meilleur = score; choix = l; }
		}
		if (choix != null) {
			liens[i] = choix;
			journal.add(String.format("spirale %d : E (%.0f %d %.0f) -> sapin (%d %d) dessus %d, %.0f blocs",
					i, choix.ex, choix.ey, choix.ez, choix.arbre.x, choix.arbre.z, choix.ay,
					Math.hypot(choix.ax - choix.ex, choix.az - choix.ez) ));
			// The spiral ends 2 blocks below the chosen start. Line 305 depends on this exact
			// formula.
			return choix.ey - 356 - 2;
		}
		if (premier == Integer.MIN_VALUE) {
			journal.add("spirale " + i + " : pas de passage sous le plafond, chemin arrete dans le tube");
			return -74;
		}
		journal.add(String.format("spirale %d : pas de sapin atteignable, cul-de-sac en y %d (t %.3f) ; refus %s",
				i, premier, premierT, Arrays.toString(refus) ));
		return premier - 356 - 6;
	}

	/**
	 * One counter per rejection reason, in the order of the tests in essayer. They are reset for
	 * each spiral and written to journal.
	 */
	private final int[] refus = new int[7];

	/** Meilleure arête partant de ce point de la spirale. */
	private @Nullable Lien essayer(int i, double x1, int y1, double z1, double tt,
			TerrainStrate1.Colonne k) {
		var sapins = SapinsRenverses.autour(t, Mth.floor(x1) - 92, Mth.floor(z1) - 92,
				Mth.floor(x1) + 92, Mth.floor(z1) + 92);
		Lien meilleur = null;
		double best = Double.MAX_VALUE;
		for (var s : sapins) {
					double l0 = Math.hypot(s.x + 0.5 - x1, s.z + 0.5 - z1);
					if (l0 < 22.0 || l0 > 86) {
						refus[0]++;
						continue;
					}
					for (var p : PontsSapins.depuis(t, s)) {
						int dessus = p.dessus(s);
						// arrivée trop haute au-dessus du point de départ
						if (dessus > y1 + 4) {
							refus[1]++;
							continue;
						}
						double[] c = s.centre(dessus);
						double l = Math.hypot(c[0] - x1, c[1] - z1);
						double utile = l - s.r0 - 7.5;
						if (utile < 10) {
							refus[2]++;
							continue;
						}
						// pente ni trop montante ni trop raide
						double pente = (y1 - dessus) / utile;
						if (pente < -0.15 || pente > 0.38) {
							refus[3]++;
							continue;
						}
						double score = l + 30 * Math.abs(pente - 0.20);
						// The cheap score test comes before libre, croise and precedentsIntacts.
						// On a tie the earlier bridge is kept.
						if (score >= best) continue;
						if (!libre(s, sapins, x1, y1, z1, c[0], dessus, c[1])) {
							refus[4]++;
							continue;
						}
						Lien candidat = new Lien(i, s, x1, y1, z1, c[0], dessus, c[1], tt,
								SapinsRenverses.hash(t.ile.graine ^ 0x11E7, i, s.x * 31 + s.z));
						if (croise(candidat, p)) {
							refus[5]++;
							continue;
						}
						if (!precedentsIntacts(candidat)) {
							refus[6]++;
							continue;
						}
						best = score;
						meilleur = candidat;
					}
				}
		return meilleur;
	}

	/** Le segment ne coupe aucun autre sapin et reste dans l'air sous le plafond. */
	private boolean libre(SapinsRenverses.Sapin arbre, List<SapinsRenverses.Sapin> sapins,
			double x1, int y1, double z1, double x2, int y2, double z2) {
		double l = Math.hypot(x2 - x1, z2 - z1);
		for (var s : sapins) {
			if (s == arbre) continue;
			// Every tree is tested at the segment's mid height. Trees whose span from pointe to
			// racine + 2 misses it are skipped.
			int ym = (y1 + y2) / 2;
			if (ym > s.racine + 2 || ym < s.pointe()) continue;
			double[] c = s.centre(ym);
			double ux = (x2 - x1) / l, uz = (z2 - z1) / l;
			double proj = Mth.clamp((c[0] - x1) * ux + (c[1] - z1) * uz, 0, l);
			double d = Math.hypot(x1 + ux * proj - c[0], z1 + uz * proj - c[1]);
			// The segment must pass at least r0 + 5 from the trunk centre.
			if (d < s.r0 + 5) return false;
		}
		// Samples every 3 blocks from 4 blocks out to r0 + 4 short of the arrival.
		for (double s = 4; s < l - arbre.r0 - 4; s += 3) {
			double u = s / l;
			double x = Mth.lerp(u, x1, x2), z = Mth.lerp(u, z1, z2);
			double y = Mth.lerp(u, y1, y2);
			var k = t.colonne(Mth.floor(x), Mth.floor(z));
			// Une colonne du tube vide est toujours ouverte, même sous son plafond.
			boolean ouvert = k.puits != null && k.tubeVide(k.plafond + 1);
			if (!ouvert && k.plafond < y + DEGAGEMENT + 1) return false;
			// le pont ne doit toucher ni le sol ni les pics
			if (k.sol + k.pic + k.pointe > y - 6) return false;
		}
		return true;
	}

	/** Matière de la rampe dans cette colonne à cette hauteur, ou null si la rampe
	 *  n'y passe pas. */
	public @Nullable TrouAbysse.Matiere rampe(TerrainStrate1.Colonne k, int y) {
		if (k.puits == null || y > HAUT_RAMPE) return null;
		boolean dedans = false;
		for (int i = 0; i < 2 && !dedans; i++)
			dedans = y >= bas[i] && dansPlage(t.ile.trou.frac(k.puits, i), i, 0.003);
		if (!dedans) return null;
		return t.ile.trou.cheminSuspendu(k.c0, k.puits, k.x + t.dx, y - 356, k.z + t.dz);
	}

	private boolean dansPlage(double f, int i, double marge) {
		// n shifts f by whole turns to its first value at or above tA - marge. No later turn can
		// be lower, so one test suffices. Example: tA 2.3, tB 4.1, f 0.5, marge 0 gives n 2, and
		// 2.5 passes.
		double n = Math.ceil(tA[i] - marge - f);
		return f + n <= tB[i] + marge;
	}

	/** La rampe passe-t-elle assez près pour être dessinée dans ce chunk ?
	 *  Toujours vrai à moins de 40 blocs du centre de l'île. */
	private boolean rampeDansChunk(int x0, int z0) {
		double cx = x0 + 8 + t.dx - t.ile.cx, cz = z0 + 8 + t.dz - t.ile.cz;
		double d = Math.hypot(cx, cz);
		if (d < 40) return true;
		double[] f = t.ile.trou.spirale.fracs(Math.atan2(cz, cx));
		// 14 blocks of arc turned into a fraction of a turn at distance d. At d 100 this is 14 /
		// 628.3 + 0.004, about 0.026 turns.
		double marge = 14.0 / (6.2831854820251465 * d) + 0.004;
		for (int i = 0; i < 2; i++) if (dansPlage(f[i], i, marge)) return true;
		return false;
	}

	private static boolean dansBoite(Lien l, int x, int y, int z) {
		// Points within PRES_ARRIVEE of the arrival never count as inside the box.
		return x >= l.x0 - 4 && x <= l.x1 + 4 && z >= l.z0 - 4 && z <= l.z1 + 4
				&& y >= l.y0 - 6 && y <= l.y1 + 6
				&& Math.hypot(x + 0.5 - l.ax, z + 0.5 - l.az) > PRES_ARRIVEE;
	}

	/** Le pont de sapin touche-t-il le candidat, un lien déjà choisi ou une rampe ? */
	private boolean croise(Lien candidat, PontsSapins.Pont p) {
		for (int q = 0; q < p.px.length; q += 6) {
			int x = Mth.floor(p.px[q]), y = Mth.floor(p.py[q]), z = Mth.floor(p.pz[q]);
			if (dansBoite(candidat, x, y, z)) return true;
			for (var l : liens) if (l != null && dansBoite(l, x, y, z)) return true;
			var k = t.colonne(x, z);
			if (k.puits == null || y > HAUT_RAMPE) continue;
			for (int i = 0; i < 2; i++) {
				var l = i == candidat.spirale ? candidat : liens[i];
				if (l == null) continue;
				// During the search tB is not set yet, so the range end is rebuilt from the link's
				// own start, with the same end formula chercher returns and the same 0.004 turn
				// margin.
				int fin = l.ey - 356 - 2;
				double tb = t.ile.trou.spirale.toursA(i, fin) + 0.004;
				double f = t.ile.trou.frac(k.puits, i);
				// The margin here is 0.03 turns, wider than the 0.003 in rampe. gene uses the same
				// 0.03.
				double n = Math.ceil(tA[i] - 0.03 - f);
				if (y >= fin + 356 - SOUS_FIN - 6 && f + n <= tb + 0.03) return true;
			}
		}
		return false;
	}

	/** Chaque lien déjà choisi garde un pont que le candidat ne croise pas. */
	private boolean precedentsIntacts(Lien candidat) {
		for (var l : liens) if (l != null
				&& !PontsSapins.aUnPont(t, l.arbre, l.ay, p -> !croise(candidat, p))) return false;
		return true;
	}

	/** Ce bloc gêne-t-il un lien ou une rampe ? */
	public boolean gene(TerrainStrate1.Colonne k, int x, int y, int z) {
		for (var l : liens) if (l != null && dansBoite(l, x, y, z)) return true;
		if (k.puits == null) return false;
		// même marge que dans croise
		for (int i = 0; i < 2; i++)
			if (y >= bas[i] - 6 && y <= HAUT_RAMPE && dansPlage(t.ile.trou.frac(k.puits, i), i, 0.03)) return true;
		return false;
	}

	/** Blocs de décor que la rampe et le pont peuvent remplacer. */
	static private boolean decor(BlockState b) {
		return b.is(Strate1.AIGUILLES.get()) || b.is(Strate1.CONE.get()) || b.is(Strate1.BUCHE.get())
				|| b.is(Blocks.HANGING_ROOTS) || b.is(Blocks.GLOW_LICHEN)
				|| b.is(MousseLuisante.MOUSSE.get()) || b.is(Blocks.MOSS_CARPET) || b.is(Blocks.MOSS_BLOCK)
				|| b.is(Blocks.CAVE_VINES) || b.is(Blocks.CAVE_VINES_PLANT);
	}

	/** Évide le décor sur la rampe, puis pose les ponts qui touchent ce chunk. */
	public void dessiner(ChunkAccess c) {
		int x0 = c.getPos().getMinBlockX(), z0 = c.getPos().getMinBlockZ();
		var air = Blocks.AIR.defaultBlockState();
		if (rampeDansChunk(x0, z0)) {
			int bmin = Integer.MAX_VALUE;
			for (int b : bas) bmin = Math.min(bmin, b);
			for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
						var k = t.colonne(x0 + lx, z0 + lz);
						if (k.puits == null) continue;
						// Only decor is cleared, and only where rampe returns PASSAGE.
						for (int y = Math.max(bmin, k.sol + 1); y <= Math.min(k.plafond, HAUT_RAMPE); y++) {
							var s = section(c, y);
							if (s == null) continue;
							var b = s.getBlockState(lx, y & 15, lz);
							if (b.isAir() || !decor(b)) continue;
							if (rampe(k, y) != TrouAbysse.Matiere.PASSAGE) continue;
							s.setBlockState(lx, y & 15, lz, air, false);
						}
					}
		}
		// Skips links whose box misses this chunk.
		for (var l : liens) if (l != null
				&& !(l.x1 < x0 || l.x0 > x0 + 15 || l.z1 < z0 || l.z0 > z0 + 15))
			pont(l, c, x0, z0);
	}

	/** Pose l'arête : air au-dessus, racines de mangrove, terre et bûches dessous,
	 *  mousse éparse en surface et racines pendantes sous le pont. */
	private void pont(Lien l, ChunkAccess c, int x0, int z0) {
		var mousse = Blocks.MOSS_BLOCK.defaultBlockState();
		var air = Blocks.AIR.defaultBlockState();
		for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
					double x = x0 + lx + 0.5, z = z0 + lz + 0.5;
					if (x < l.x0 || x > l.x1 || z < l.z0 || z > l.z1) continue;
					// le point de l'arête le plus proche à l'horizontale
					int q = -1;
					double d2 = Double.MAX_VALUE;
					for (int i = 0; i < l.px.length; i++) {
						double ddx = l.px[i] - x, ddz = l.pz[i] - z, e = ddx * ddx + ddz * ddz;
						if (e < d2) { d2 = e; q = i; }
					}
					if (Math.sqrt(d2) > l.largeur[q]) continue;
					int top = (int) Math.round(l.ph[q]);
					// jamais dans le noyau du tronc : l'écorce est le pilier
					double[] c0 = l.arbre.centre(top);
					double dt = Math.hypot(x - c0[0], z - c0[1]);
					if (dt <= l.arbre.rayonTronc(l.arbre.racine - top, Math.atan2(z - c0[1], x - c0[0])))
						continue;

					// épaisseur et caractère from (x,y,z)
					double rho = Math.sqrt(d2);
					double w = l.largeur[q];
					// Depth runs from 4 on the axis down to 1 at the edge. Example: rho / w of 0.5
					// gives 1 + floor(2.6), which is 3.
					int prof = 1 + (int) Math.floor(3 * Math.sqrt(Math.max(0, 1 - rho / w * (rho / w))));
					long h = Mth.getSeed(x0 + lx, top, z0 + lz);

					// ORIENTATION de la fibre : le long de l'arête.
					int ix = q > 0 ? q - 1 : q, iy = Math.min(l.px.length - 1, q + 1);
					var axe = Math.abs(l.px[iy] - l.px[ix]) > Math.abs(l.pz[iy] - l.pz[ix])
							? Direction.Axis.X : Direction.Axis.Z;
					var buche = Strate1.BUCHE.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, axe);

					// trois blocs d'air au-dessus du pont
					for (int y = top + 3; y >= top - prof; y--) {
						var s = section(c, y);
						if (s == null) continue;
						var b = s.getBlockState(lx, y & 15, lz);
						if (b.is(Blocks.BEDROCK)) continue;
						boolean tronc = b.is(Strate1.BUCHE.get())
								&& b.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y;
						if (y > top) {
							// Upright logs are tree trunks and are never cleared.
							if (b.isAir() || tronc) continue;
							s.setBlockState(lx, y & 15, lz, air, false);
							continue;
						}
						// Only air or decor is replaced.
						if (!b.isAir() && !decor(b)) continue;     // déjà fondu avec le rocher
						if (!b.isAir() && tronc) continue;
						// v is 0..63. On top, 2 of 64 are moss, 12 muddy roots, 6 rooted dirt and
						// the rest logs. Below, 20 are roots, 8 muddy roots and the rest logs.
						int v = (int) (Mth.getSeed(x0 + lx, y, z0 + lz) >>> 16 & 63);
						BlockState e;
						if (y == top) {
							e = v < 2 ? mousse
									: v < 14 ? Blocks.MUDDY_MANGROVE_ROOTS.defaultBlockState()
											: v < 20 ? Blocks.ROOTED_DIRT.defaultBlockState() : buche;
						} else {
							e = v < 20 ? Blocks.MANGROVE_ROOTS.defaultBlockState()
									: v < 28 ? Blocks.MUDDY_MANGROVE_ROOTS.defaultBlockState() : buche;
						}
						s.setBlockState(lx, y & 15, lz, e, false);
					}
					// racines pendantes sous le pont, environ cinq colonnes sur seize
					if ((h >>> 30 & 15) < 5) {
						var s = section(c, top - prof - 1);
						if (s != null && s.getBlockState(lx, top - prof - 1 & 15, lz).isAir())
							s.setBlockState(lx, top - prof - 1 & 15, lz, Blocks.HANGING_ROOTS.defaultBlockState(), false);
					}
				}
	}

	static private @Nullable LevelChunkSection section(ChunkAccess c, int y) {
		int i = c.getSectionIndex(y);
		// Heights outside the chunk give null, and the write is skipped.
		return i >= 0 && i < c.getSectionsCount() ? c.getSection(i) : null;
	}
}
