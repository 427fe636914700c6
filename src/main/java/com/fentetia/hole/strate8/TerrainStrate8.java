package com.fentetia.hole.strate8;

import com.fentetia.hole.strate7.Strate7;
import com.fentetia.hole.strate7.TerrainStrate7;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * NIVEAU 8 — la strate de glace (reseau de y=-45 jusqu'a y=255).
 *
 * <p>Le volume est sculpte forme par forme :</p>
 * <ul>
 *   <li><b>Salles</b> : un sol plat surmonte d'une voute en ellipsoide.</li>
 *   <li><b>Tubes</b> : une chaine de segments le long d'une courbe de Catmull-Rom, aplatis
 *       (hauteur = hf x largeur).</li>
 *   <li><b>Reseau</b> : un arbre couvrant (Prim) a cout (distance + pente), complete par des
 *       aretes courtes vers les voisines et quelques grands tubes.</li>
 * </ul>
 *
 * <p>Les formes sont indexees par cases de 32 blocs : chaque colonne ne parcourt que les
 * siennes. Au-dessus de la bande, c'est le terrain du n7, decale.</p>
 *
 * <p>Semence : graine du n7 ^ 0x8a1e5.</p>
 */
public final class TerrainStrate8 {

	// Geometrie : au-dessus de BANDE, on lit le n7 decale de DECALAGE.
	public static final int MIN_Y = -64;
	public static final int MAX_Y = 335;
	public static final int BANDE = 292;
	public static final int DECALAGE = 356;
	public static final int BAS_RESEAU = -45;
	public static final int HAUT_RESEAU = 255;
	public static final double RAYON = 640.0;
	public static final int CELLULE = 32;

	// Les types de cases (byte).
	public static final byte ROCHE = 0;
	public static final byte AIR = 1;
	public static final byte EAU = 2;
	public static final byte GLACE = 3;
	public static final byte COMPACTE = 4;
	public static final byte BLEUE = 5;
	public static final byte LUISANTE = 6;
	public static final byte ENTREE = 7;

	private static volatile TerrainStrate8 cache;

	public final TerrainStrate7 t7;
	public final long graine;

	/** Le centre du trou 8, repris du n7, et l'altitude de son sol dans cette strate. */
	public final int ex, ez;
	public final double sol8;

	public final List<Salle> salles = new ArrayList<>();
	public final List<Tube> tubes = new ArrayList<>();
	public final List<Pic> pics = new ArrayList<>();
	public final List<Arbre> arbres = new ArrayList<>();

	private final Long2ObjectOpenHashMap<List<Forme>> grille = new Long2ObjectOpenHashMap<>();

	private final SimplexNoise paroi, detail, bosses;

	// -----------------------------------------------------------------------------------------
	// Les formes — des boites englobantes pour la grille, des classes pour les calculs.
	// -----------------------------------------------------------------------------------------

	/** Une forme de vide : toutes partagent leur boite englobante inclusive, pour la grille. */
	public abstract static class Forme {
		public int x0, x1, y0, y1, z0, z1;
		boolean colonne(int x, int z) {
			return x >= x0 && x <= x1 && z >= z0 && z <= z1;
		}
	}

	/** Salle : un sol plat et une voute en ellipsoide. */
	public static final class Salle extends Forme {
		public final int id;
		public final double x, z, r, h;
		/** Altitude du sol plat, et altitude du centre de l'ellipsoide (au-dessus du sol). */
		public final int fy;
		public final double cy;
		public final boolean entree;
		/** Lac gele et rayon de l'etendue. */
		public boolean lac;
		public double rl;
		/** Cascade figee : angle autour de la salle (NaN si aucune) et largeur. */
		public double ca = Double.NaN;
		public double cw;

		Salle(int id, double x, int fy, double z, double r, double h, boolean entree) {
			this.id = id;
			this.x = x;
			this.z = z;
			this.r = r;
			this.h = h;
			this.fy = fy;
			this.cy = fy + h * 0.45;
			this.entree = entree;
			// The margin of 1.16 r covers the widest carved radius. seuil is at most about 1.29,
			// so the void reaches at most sqrt(1.29) ≈ 1.14 r from the centre.
			double m = r * 1.16 + 2.0;
			x0 = Mth.floor(x - m);
			x1 = Mth.ceil(x + m);
			z0 = Mth.floor(z - m);
			z1 = Mth.ceil(z + m);
			// The lake bottom is at least fy - 6 (fy - 2 - 4 at the centre), so fy - 7 keeps it
			// inside the box.
			y0 = fy - 7; // l'eau du lac descend un peu sous son sol
			y1 = Mth.ceil(cy + h * 1.16 + 2.0);
		}

		/** Altitude de la voute au rayon demande (cy si le point est hors de la calotte). */
		public double voute(double rho) {
			// Outside the footprint (rho >= r), the ellipsoid has no height, and cy is returned.
			double q = 1.0 - rho * rho / (r * r);
			return q <= 0.0 ? cy : cy + h * Math.sqrt(q);
		}
	}

	/** Un segment de tube : capsule aplatie entre deux nœuds voisins du parcours. */
	public static final class Segment extends Forme {
		final double ax, ay, az, bx, by, bz, r, hf;
		final double fl; // profondeur du sol plat sous l'axe (r * hf * 0,55)

		Segment(double ax, double ay, double az, double bx, double by, double bz, double r, double hf) {
			this.ax = ax;
			this.ay = ay;
			this.az = az;
			this.bx = bx;
			this.by = by;
			this.bz = bz;
			this.r = r;
			this.hf = hf;
			this.fl = 0.55 * r * hf;
			double m = r * 1.16 + 2.0;
			x0 = Mth.floor(Math.min(ax, bx) - m);
			x1 = Mth.ceil(Math.max(ax, bx) + m);
			z0 = Mth.floor(Math.min(az, bz) - m);
			z1 = Mth.ceil(Math.max(az, bz) + m);
			// The tube is carved in space whose vertical axis is divided by hf. Its height is
			// therefore r * hf, with a flat floor fl below the axis.
			y0 = Mth.floor(Math.min(ay, by) - fl - 2.0);
			y1 = Mth.ceil(Math.max(ay, by) + r * hf * 1.16 + 2.0);
		}
	}

	/** Un couloir entre deux salles, fait de segments. */
	public static final class Tube {
		public final Salle a, b;
		public final boolean grand;
		public final List<Segment> segments = new ArrayList<>();

		Tube(Salle a, Salle b, boolean grand) {
			this.a = a;
			this.b = b;
			this.grand = grand;
		}
	}

	/** Un pic de glace : un cone de rayon rb a la base qui s'affine sur sa hauteur.
	 *  sens > 0 : stalagmite qui s'eleve de base. sens < 0 : stalactite qui pend de base. */
	public static final class Pic extends Forme {
		final double x, z, base, hauteur, rb;
		final int sens; // > 0 pic de sol, < 0 stalactite
		Pic(double x, double z, double base, double hauteur, double rb, int sens) {
			this.x = x;
			this.z = z;
			this.base = base;
			this.hauteur = hauteur;
			this.rb = rb;
			this.sens = sens;
			this.x0 = Mth.floor(x - rb - 1.0);
			this.x1 = Mth.ceil(x + rb + 1.0);
			this.z0 = Mth.floor(z - rb - 1.0);
			this.z1 = Mth.ceil(z + rb + 1.0);
			this.y0 = sens > 0 ? Mth.floor(base - 8.0) : Mth.floor(base - hauteur - 1.0);
			this.y1 = sens > 0 ? Mth.ceil(base + hauteur + 1.0) : Mth.ceil(base + 8.0);
		}

		byte code(int px, int py, int pz) {
			// s is the distance from the base, measured along the direction of the pic. For s <= 0
			// (behind the base) the full radius rb is kept, which is why the box extends 8 blocks
			// beyond the base.
			double s = sens > 0 ? (py + 0.5 - base) : (base - py - 0.5);
			if (s > hauteur) return AIR;
			// The radius tapers as (1 - s/h)^1.3. For example, at half height it is 0.41 rb.
			double rr = s <= 0.0 ? rb : rb * Math.pow(1.0 - s / hauteur, 1.3);
			double dx = px + 0.5 - x, dz = pz + 0.5 - z;
			double d2 = dx * dx + dz * dz;
			if (d2 >= rr * rr) return AIR;
			if (hauteur > 8.0 && s > hauteur - 2.0) return LUISANTE; // pointe des grands pics
			// The blue core is d < sqrt(0.12) ≈ 0.35 of the local radius.
			return d2 < rr * rr * 0.12 ? BLEUE : COMPACTE;           // cœur bleu
		}
	}

	/** Une givrelle plantee sur le sol d'une salle. */
	public record Arbre(int x, int y, int z, long graine) {
	}

	/**
	 * Construction order matters: rooms must exist before they are linked, every pic must exist
	 * before the grid is filled, and trees are planted last because they query the grid. All steps
	 * draw from one Random, so adding, removing or reordering a draw changes every later room,
	 * tube and tree.
	 */
	private TerrainStrate8(TerrainStrate7 t7) {
		this.t7 = t7;
		this.graine = t7.graine ^ 0x8a1e5L;
		this.ex = t7.trou8X;
		this.ez = t7.trou8Z;
		this.sol8 = t7.trou8Sol + DECALAGE;
		// Les bruits des parois et du plancher.
		this.paroi = new SimplexNoise(new LegacyRandomSource(graine + 11));
		this.detail = new SimplexNoise(new LegacyRandomSource(graine + 12));
		this.bosses = new SimplexNoise(new LegacyRandomSource(graine + 13));

		Random r = new Random(graine);
		placerSalles(r);
		relier(r);
		for (Salle s : salles) habiller(s, r);
		for (Salle s : salles) inscrire(s);
		for (Tube t : tubes) for (Segment g : t.segments) inscrire(g);
		for (Pic p : pics) inscrire(p);
		planterGivrelles(r);
	}

	public static TerrainStrate8 actuel() {
		TerrainStrate7 t7 = TerrainStrate7.actuel();
		return t7 == null ? null : pour(t7);
	}

	/**
	 * Double-checked locking on the volatile cache. The strate is rebuilt whenever a different
	 * TerrainStrate7 instance is passed (an identity comparison), and only the latest one is kept.
	 */
	public static TerrainStrate8 pour(TerrainStrate7 t7) {
		TerrainStrate8 t = cache;
		if (t == null || t.t7 != t7) {
			synchronized (TerrainStrate8.class) {
				t = cache;
				if (t == null || t.t7 != t7) {
					t = new TerrainStrate8(t7);
					cache = t;
				}
			}
		}
		return t;
	}

	// -----------------------------------------------------------------------------------------
	// 1. Placer les salles (par rejet ; la salle d'entree est toujours placee).
	// -----------------------------------------------------------------------------------------

	private void placerSalles(Random r) {
		// La salle d'entree, centree sur le trou.
		int fyE = 174;
		salles.add(new Salle(0, ex + 0.5, fyE, ez + 0.5, 75.0, 62.0, true));

		for (int k = 0; k < 4000 && salles.size() < 72; k++) {
			double a = r.nextDouble() * Math.PI * 2.0;
			// The square root makes points uniform over the disc's area. Without it they would
			// bunch at the centre.
			double d = RAYON * Math.sqrt(r.nextDouble()); // uniformite en surface
			double x = ex + Math.cos(a) * d;
			double z = ez + Math.sin(a) * d;
			double rr = 20.0 + r.nextDouble() * 28.0;
			double hh = rr * (0.60 + 0.40 * r.nextDouble());
			// Floors range from -45 to 200.
			int fy = BAS_RESEAU + r.nextInt(246);
			double cy = fy + hh * 0.45;
			// Le sommet de la salle reste sous le plafond du reseau.
			if (cy + hh > HAUT_RESEAU) continue;

			// Ecart exige entre salles voisines, a l'horizontale comme a la verticale.
			boolean libre = true;
			for (Salle s : salles) {
				double dh = Math.hypot(s.x - x, s.z - z);
				double dv = Math.abs(s.cy - cy);
				// A candidate is rejected only if it is too close both horizontally and
				// vertically. Rooms may therefore overlap in plan when they sit at well separated
				// heights.
				if (dh < s.r + rr + 30 && dv < s.h + hh + 25) {
					libre = false;
					break;
				}
			}
			if (libre) salles.add(new Salle(salles.size(), x, fy, z, rr, hh, false));
		}
	}

	// -----------------------------------------------------------------------------------------
	// 2. Relier : Prim (arbre couvrant) + voisines proches + quelques grands tubes.
	// -----------------------------------------------------------------------------------------

	private static double cout(Salle a, Salle b) {
		return Math.hypot(a.x - b.x, a.z - b.z) + 2.0 * Math.abs(a.fy - b.fy);
	}

	private void relier(Random r) {
		int n = salles.size();
		// Arbre couvrant de Prim depuis la salle d'entree : toutes les salles sont reliees.
		boolean[] dans = new boolean[n];
		double[] best = new double[n];
		int[] par = new int[n];
		Arrays.fill(best, Double.MAX_VALUE);
		// A zero cost puts the entrance room (index 0) first. Its par of -1 means no tube is added
		// for the root. The search is O(n²), which is fine for n ≤ 72.
		best[0] = 0;
		par[0] = -1;
		Set<Long> faits = new HashSet<>();

		for (int it = 0; it < n; it++) {
			int u = -1;
			for (int i = 0; i < n; i++) if (!dans[i] && (u < 0 || best[i] < best[u])) u = i;
			dans[u] = true;
			if (par[u] >= 0) ajouter(salles.get(par[u]), salles.get(u), false, r, faits);
			for (int i = 0; i < n; i++) {
				double c = cout(salles.get(u), salles.get(i));
				if (!dans[i] && c < best[i]) {
					best[i] = c;
					par[i] = u;
				}
			}
		}

		// 2b. Pour chaque salle, quelques couloirs vers ses voisines proches (4 pour l'entree).
		for (int i = 0; i < n; i++) {
			Salle a = salles.get(i);
			List<Salle> proches = new ArrayList<>(salles);
			// The list includes a itself, which the loop skips. Because it is sorted by cost, the
			// first cost of 260 or more ends the search.
			proches.sort((p, q) -> Double.compare(cout(a, p), cout(a, q)));
			int ajoutes = 0, voulus = a.entree ? 4 : 2;
			for (Salle b : proches) {
				if (b == a || ajoutes >= voulus) continue;
				if (cout(a, b) >= 260) break;
				if (!a.entree && r.nextDouble() >= 0.55) continue;
				if (ajouter(a, b, false, r, faits)) ajoutes++;
			}
		}

		// 2c. Quelques grands tubes entre salles eloignees, vers l'altitude la plus proche.
		int g = 0;
		for (int k = 0; k < 200 && g < 10; k++) {
			Salle a = salles.get(r.nextInt(n));
			Salle b = null;
			for (Salle c : salles) { // a distance moyenne, l'altitude la plus proche
				double d = Math.hypot(a.x - c.x, a.z - c.z);
				// Among rooms 300 to 800 blocks away horizontally, b is the one whose floor is
				// closest in height to a's.
				if (d > 300 && d < 800 && (b == null || Math.abs(c.fy - a.fy) < Math.abs(b.fy - a.fy))) b = c;
			}
			if (b != null && ajouter(a, b, true, r, faits)) g++;
		}
	}

	private boolean ajouter(Salle a, Salle b, boolean grand, Random r, Set<Long> faits) {
		// This key is unique only while ids stay below 1000. placerSalles caps rooms at 72. The
		// set is shared by all three linking phases, so a pair of rooms never gets two tubes.
		long cle = Math.min(a.id, b.id) * 1000L + Math.max(a.id, b.id);
		if (!faits.add(cle)) return false;
		Tube t = new Tube(a, b, grand);
		double rr = grand ? 7.0 + r.nextDouble() * 5.0 : 5.5 + r.nextDouble() * 4.5;
		double hf = 1.25 + r.nextDouble() * 0.45; // facteur de hauteur du tube
		tracer(t, rr, hf, r);
		tubes.add(t);
		return true;
	}

	/**
	 * Trace un tube entre ses salles, en le decoupant en segments le long d'une courbe
	 * Catmull-Rom a travers des nœuds deplaces perpendiculairement a la ligne droite.
	 */
	private void tracer(Tube t, double rr, double hf, Random r) {

		// Le sol plat du tube est au niveau du sol des deux salles.
		double fl = 0.55 * rr * hf;
		// The axis is raised by fl so that the tube's flat floor (axis - fl) lines up with each
		// room's floor fy.
		double[] pa = {t.a.x, t.a.fy + fl, t.a.z};
		double[] pb = {t.b.x, t.b.fy + fl, t.b.z};
		double l = Math.hypot(pb[0] - pa[0], pb[2] - pa[2]);
		double dy = Math.abs(pb[1] - pa[1]);
		// On regenere le parcours, avec des nœuds plus ecartes et plus nombreux, tant que la
		// pente moyenne reste trop forte (7 essais au plus).
		double ux = (pb[0] - pa[0]) / Math.max(1, l), uz = (pb[2] - pa[2]) / Math.max(1, l);
		double amp = 0.12 * l + 6.0;
		long g = r.nextLong();
		List<double[]> pts = null;
		for (int essai = 0; essai < 7; essai++) {
			// Each attempt reseeds from the same g. Attempts differ only in amp and, from the
			// fourth attempt on, in the number of nodes.
			Random q = new Random(g);
			int n = Math.max(2, (int) Math.round(l / 45.0) + (essai > 2 ? essai : 0));
			pts = new ArrayList<>();
			pts.add(pa);
			int cote = q.nextBoolean() ? 1 : -1;
			for (int i = 1; i < n; i++) {
				double s = i / (double) n;
				double lat = amp * (0.5 + 0.7 * q.nextDouble()) * cote;
				cote = q.nextDouble() < 0.75 ? -cote : cote;
				double y = Mth.lerp(s, pa[1], pb[1]) + (q.nextDouble() - 0.5) * 14.0;
				// The clamp keeps the tube floor at or above BAS_RESEAU and its top at least 2
				// blocks under HAUT_RESEAU.
				y = Mth.clamp(y, BAS_RESEAU + fl, HAUT_RESEAU - rr * hf - 2.0);
				pts.add(new double[]{
						Mth.lerp(s, pa[0], pb[0]) - uz * lat,
						y,
						Mth.lerp(s, pa[2], pb[2]) + ux * lat});
			}
			pts.add(pb);
			// pente moyenne acceptable : on s'arrete la
			if (dy / longueur(pts) < 0.5) break;
			amp = amp * 1.5 + 12.0;
		}
		// decoupe Catmull-Rom : un point tous les ~2 blocs, au moins 4 par intervalle
		List<double[]> fin = new ArrayList<>();
		for (int i = 0; i + 1 < pts.size(); i++) {
			// Indices are clamped at both ends, so the end nodes serve as their own outer control
			// points.
			double[] before = pts.get(Math.max(0, i - 1));
			double[] from = pts.get(i);
			double[] to = pts.get(i + 1);
			double[] after = pts.get(Math.min(pts.size() - 1, i + 2));
			int pas = Math.max(4, (int) (Math.hypot(to[0] - from[0], to[2] - from[2]) / 2.0));
			for (int k = 0; k < pas; k++) fin.add(catmull(before, from, to, after, k / (double) pas));
		}
		// Catmull-Rom is sampled for t in [0, 1), so the final node is added explicitly.
		fin.add(pb);
		// un segment tous les ~10 blocs le long de la courbe
		double[] prec = fin.get(0);
		double acc = 0.0;
		// The second stream keeps segment radii and tube pics from consuming draws of the shared
		// Random.
		Random q = new Random(g ^ 0x5e6L);
		for (int i = 1; i < fin.size(); i++) {
			double[] p = fin.get(i);
			acc += Math.sqrt(sq(p[0] - fin.get(i - 1)[0]) + sq(p[1] - fin.get(i - 1)[1])
					+ sq(p[2] - fin.get(i - 1)[2]));
			// A segment is closed after at least 10 blocks of 3D path length, and always at the
			// last point, so the tube reaches pb.
			if (acc >= 10.0 || i == fin.size() - 1) {
				double ri = rr * (0.85 + 0.30 * q.nextDouble());
				Segment s = new Segment(prec[0], prec[1], prec[2], p[0], p[1], p[2], ri, hf);
				t.segments.add(s);
				// parfois un petit pic dans le segment
				if (q.nextDouble() < 0.28) picTube(s, q);
				prec = p;
				acc = 0.0;
			}
		}
	}

	/**
	 * Un petit pic dans un segment de tube, decale sur le cote de l'axe : au sol ou au plafond.
	 */
	private void picTube(Segment s, Random q) {

		// un point entre 30 % et 70 % du segment
		double u = 0.30 + 0.40 * q.nextDouble();
		double cx = Mth.lerp(u, s.ax, s.bx);
		double cy = Mth.lerp(u, s.ay, s.by);
		double cz = Mth.lerp(u, s.az, s.bz);
		// The floor of 0.5 avoids dividing by zero on a vertical segment.
		double dx = s.bx - s.ax, dz = s.bz - s.az, l = Math.max(0.5, Math.hypot(dx, dz));
		// decalage lateral d'un cote au hasard, perpendiculaire a l'axe
		double off = s.r * (0.5 + 0.3 * q.nextDouble()) * (q.nextBoolean() ? 1 : -1);
		double x = cx - dz / l * off, z = cz + dx / l * off;
		double haut = s.r * s.hf * 1.55;
		double h = 2.0 + q.nextDouble() * Math.min(5.0, 0.35 * haut);
		if (q.nextBoolean()) {
			pics.add(new Pic(x, z, cy - s.fl, h, 0.8 + 0.1 * h, 1)); // au sol
		} else {
			// This is the tube ceiling at lateral offset off: axis + r * hf * sqrt(1 - (off/r)²).
			// off is between 0.5 r and 0.8 r.
			double v = cy + s.r * s.hf * Math.sqrt(Math.max(0.0, 1.0 - sq(off / s.r))); // au plafond
			pics.add(new Pic(x, z, v, h, 0.8 + 0.1 * h, -1));
		}
	}

	private static double[] catmull(double[] p0, double[] p1, double[] p2, double[] p3, double t) {
		double[] o = new double[3];
		double t2 = t * t, t3 = t2 * t;
		for (int i = 0; i < 3; i++) {
			o[i] = 0.5 * ((2 * p1[i]) + (-p0[i] + p2[i]) * t
					+ (2 * p0[i] - 5 * p1[i] + 4 * p2[i] - p3[i]) * t2
					+ (-p0[i] + 3 * p1[i] - 3 * p2[i] + p3[i]) * t3);
		}
		return o;
	}

	private static double longueur(List<double[]> p) {
		double l = 0.0;
		for (int i = 0; i + 1 < p.size(); i++) l += Math.hypot(p.get(i + 1)[0] - p.get(i)[0], p.get(i + 1)[2] - p.get(i)[2]);
		return Math.max(1.0, l);
	}

	static double sq(double v) {
		return v * v;
	}

	// -----------------------------------------------------------------------------------------
	// 3. Habiller les salles : lacs geles, cascades figees, stalagmites, stalactites, colonnes.
	// -----------------------------------------------------------------------------------------

	private void habiller(Salle s, Random r) {
		if (!s.entree && r.nextDouble() < 0.35) {
			s.lac = true;
			s.rl = s.r * 0.72;
		}
		// La cascade figee : toujours dans la salle d'entree, parfois ailleurs.
		if (r.nextDouble() < (s.entree ? 1.0 : 0.40)) {
			s.ca = r.nextDouble() * Math.PI * 2.0;
			s.cw = 2.5 + r.nextDouble() * 3.5;
		}
		// Les pics, en nombre selon la surface de la salle.
		int n = (int) (s.r * s.r / 90.0);
		for (int i = 0; i < n; i++) {
			double a = r.nextDouble() * Math.PI * 2.0;
			double rho = s.r * 0.85 * Math.sqrt(r.nextDouble());
			double x = s.x + Math.cos(a) * rho;
			double z = s.z + Math.sin(a) * rho;
			if (s.entree && rho < 50) continue; // rien au centre de la salle d'entree
			if (s.lac && rho < s.rl + 2) continue; // rien ne perce la glace du lac
			double voute = s.voute(rho);
			double haut = voute - s.fy;
			if (haut < 8) continue;
			double t = r.nextDouble();
			if (t < 0.45) { // stalagmite
				double h = 4.0 + r.nextDouble() * Math.min(26.0, haut * 0.60);
				pics.add(new Pic(x, z, s.fy, h, 1.5 + h * 0.13, 1));
			} else if (t < 0.85) { // stalactite
				double h = 4.0 + r.nextDouble() * Math.min(22.0, haut * 0.50);
				pics.add(new Pic(x, z, voute, h, 1.3 + h * 0.12, -1));
			} else { // colonne : elle relie sol et voute
				double rb = 2.5 + haut * 0.10;
				pics.add(new Pic(x, z, s.fy, haut * 0.60, rb, 1));
				// Each half of a column is 0.6 of the clearance, so the two cones overlap over the
				// middle 0.2.
				pics.add(new Pic(x, z, voute, haut * 0.60, rb * 0.90, -1));
			}
		}
	}

	// -----------------------------------------------------------------------------------------
	// 4. La grille des formes.
	// -----------------------------------------------------------------------------------------

	private void inscrire(Forme f) {
		// floorDiv keeps negative coordinates in the correct 32-block cell. A shape is listed in
		// every cell its box touches.
		for (int cx = Math.floorDiv(f.x0, CELLULE); cx <= Math.floorDiv(f.x1, CELLULE); cx++) {
			for (int cz = Math.floorDiv(f.z0, CELLULE); cz <= Math.floorDiv(f.z1, CELLULE); cz++) {
				grille.computeIfAbsent(cle(cx, cz), k -> new ArrayList<>()).add(f);
			}
		}
	}

	private static long cle(int a, int b) {
		// b is masked so that a negative b does not sign-extend over a's high 32 bits. Each (a, b)
		// pair therefore gives a distinct key.
		return ((long) a << 32) ^ (b & 0xffffffffL);
	}

	/** Les formes susceptibles de toucher le rectangle demande. */
	public List<Forme> formes(int x0, int z0, int x1, int z1) {
		// A shape spanning several cells appears in each one. The identity map returns it only
		// once.
		IdentityHashMap<Forme, Boolean> vu = new IdentityHashMap<>();
		List<Forme> l = new ArrayList<>();
		for (int cx = Math.floorDiv(x0, CELLULE); cx <= Math.floorDiv(x1, CELLULE); cx++) {
			for (int cz = Math.floorDiv(z0, CELLULE); cz <= Math.floorDiv(z1, CELLULE); cz++) {
				List<Forme> c = grille.get(cle(cx, cz));
				if (c == null) continue;
				for (Forme f : c) {
					if (f.x1 >= x0 && f.x0 <= x1 && f.z1 >= z0 && f.z0 <= z1 && vu.put(f, Boolean.TRUE) == null) {
						l.add(f);
					}
				}
			}
		}
		return l;
	}

	/** Les quelques formes qui concernent la colonne (x, z). */
	public List<Forme> colonne(List<Forme> chunk, int x, int z) {
		List<Forme> l = new ArrayList<>(4);
		for (Forme f : chunk) if (f.colonne(x, z)) l.add(f);
		return l;
	}

	// -----------------------------------------------------------------------------------------
	// 5. Les givrelles, plantees sur le sol des salles.
	// -----------------------------------------------------------------------------------------

	private void planterGivrelles(Random r) {
		for (Salle s : salles) {
			// The target is 1 + r/16 trees, with up to three times as many attempts. n counts down
			// as trees are placed.
			int n = 1 + (int) (s.r / 16.0);
			int essais = n * 3;
			for (int i = 0; i < essais && n > 0; i++) {
				double a = r.nextDouble() * Math.PI * 2.0;
				double rho = s.r * 0.80 * Math.sqrt(r.nextDouble());
				// The seed is drawn before the skips, so a rejected attempt still consumes its
				// draws.
				long g = r.nextLong();
				// ni au centre de la salle d'entree, ni pres du lac, ni sous une voute basse
				if (s.entree && rho < 45) continue;
				if (s.lac && rho < s.rl + 4) continue;
				if (s.voute(rho) - s.fy < 16) continue;
				int x = Mth.floor(s.x + Math.cos(a) * rho);
				int z = Mth.floor(s.z + Math.sin(a) * rho);
				List<Forme> fs = colonne(formes(x, z, x, z), x, z);
				// The scan covers fy + 3 down to fy - 2, which brackets the floor bumps of -1 to
				// +2. A tree needs air at y, rock below it, and air 10 blocks up.
				for (int y = s.fy + 3; y >= s.fy - 2; y--) {
					if (espace(x, y, z, fs) != AIR || espace(x, y - 1, z, fs) != ROCHE) continue;
					// il faut de l'air 10 blocs plus haut
					if (espace(x, y + 10, z, fs) != AIR) continue;
					arbres.add(new Arbre(x, y, z, g));
					n--;
					break;
				}
			}
		}
	}

	// -----------------------------------------------------------------------------------------
	// 6. L'espace ponctuel : le volume, l'eau, et les materiaux de forme.
	// -----------------------------------------------------------------------------------------

	/** Seuil du volume en une case, autour de 1 : les parois ondulent. */
	private double seuil(int x, int y, int z) {
		// Simplex values lie in [-1, 1], so the threshold ranges from about 0.71 to 1.29.
		return 1.0 + 0.22 * paroi.getValue(x / 24.0, y / 16.0, z / 24.0)
				+ 0.07 * detail.getValue(x / 7.0, y / 7.0, z / 7.0);
	}

	/** La bosse du plancher d'une salle, par colonne : de -1 a +2 blocs. */
	private int bosse(int x, int z) {
		return Mth.clamp(Mth.floor(1.6 * bosses.getValue(x / 11.0, z / 11.0)), -1, 2);
	}

	/** Le code de la case parmi les formes de sa colonne : ROCHE, AIR, EAU ou une glace. */
	public byte espace(int x, int y, int z, List<Forme> fs) {
		// Any starting value above 1.45 means "no shape" and yields ROCHE.
		double qmin = 9.0;
		double px = x + 0.5, py = y + 0.5, pz = z + 0.5;
		for (Forme f : fs) {
			if (y < f.y0 || y > f.y1) continue;
			double q;
			if (f instanceof Salle s) {
				double dx = px - s.x, dz = pz - s.z, rho2 = dx * dx + dz * dz;
				// Le bord du lac garde un sol plat.
				boolean bord = s.lac && rho2 < sq(s.rl + 3);
				if (s.lac && rho2 < s.rl * s.rl && y < s.fy) {
					int fond = s.fy - 2 - (int) (4.0 * (1.0 - rho2 / (s.rl * s.rl)));
					// The top water layer (fy - 1) freezes near the shore (outside rl - 2.5) and
					// wherever the noise exceeds -0.15, leaving patches of open water elsewhere.
					if (y >= fond) return y == s.fy - 1 && (rho2 > sq(s.rl - 2.5) || bosses.getValue(x / 9.0, z / 9.0) > -0.15) ? GLACE : EAU;
					// Below the lake bed, this room carves nothing, but other shapes may still do
					// so.
					continue; // sous le fond du lac
				}
				// 2500 = 50². The flat floor covers the central 50 blocks of the entrance room and
				// the lake shore.
				int plancher = s.fy + (bord || (s.entree && rho2 < 2500) ? 0 : bosse(x, z));
				if (y < plancher) continue; // sous le plancher de la salle
				double dy = py - s.cy;
				q = rho2 / (s.r * s.r) + (dy * dy) / (s.h * s.h);
			} else if (f instanceof Segment g) {
				// Dividing the vertical by hf turns the flattened capsule into a round one. q is
				// then the squared distance to the axis over r².
				double vx = g.bx - g.ax, vy = (g.by - g.ay) / g.hf, vz = g.bz - g.az;
				double wx = px - g.ax, wy = (py - g.ay) / g.hf, wz = pz - g.az;
				double l2 = vx * vx + vy * vy + vz * vz;
				double t = l2 < 1e-6 ? 0.0 : Mth.clamp((wx * vx + wy * vy + wz * vz) / l2, 0.0, 1.0);
				double cyy = g.ay + (g.by - g.ay) * t;
				if (py < cyy - g.fl) continue; // sous le sol plat du tube
				double dx = wx - vx * t, dy = wy - vy * t, dz = wz - vz * t;
				q = (dx * dx + dy * dy + dz * dz) / (g.r * g.r);
			} else {
				continue;
			}
			if (q < qmin) qmin = q;
		}
		// Above 1.45 no threshold can carve, and below 0.55 every threshold does. Both cases skip
		// the noise evaluation.
		if (qmin > 1.45) return ROCHE;
		if (qmin < 0.55 || qmin < seuil(x, y, z)) {
			// Dans le vide : les pics et les cascades y posent leur glace.
			for (Forme f : fs) {
				if (y < f.y0 || y > f.y1) continue;
				if (f instanceof Pic p) {
					byte c = p.code(x, y, z);
					if (c != AIR) return c;
				} else if (f instanceof Salle s && !Double.isNaN(s.ca)) {
					byte c = cascade(s, x, y, z);
					if (c != AIR) return c;
				}
			}
			return AIR;
		}
		return ROCHE;
	}

	/**
	 * La cascade figee : une bande de glace collee a la paroi de la salle dans la direction ca,
	 * de largeur ondulante, avec un tas de glace a son pied.
	 */
	private static byte cascade(Salle s, int x, int y, int z) {
		double dx = x + 0.5 - s.x, dz = z + 0.5 - s.z, rho = Math.sqrt(dx * dx + dz * dz);
		double dy = y + 0.5 - s.cy;
		if (Math.abs(dy) >= s.h) return AIR;
		// mur is the wall radius of the vault at this height.
		double mur = s.r * Math.sqrt(1.0 - (dy * dy) / (s.h * s.h));
		double da = Math.atan2(dz, dx) - s.ca;
		// This wraps the angle difference into [-π, π].
		da = Math.atan2(Math.sin(da), Math.cos(da));
		double arc = Math.abs(da) * rho; // distance le long de la paroi a l'axe de la cascade
		double w = s.cw * (0.80 + 0.30 * Math.sin(y * 0.37 + s.id)); // largeur qui ondule
		double epais = 3.5 + 1.2 * Math.sin(y * 0.21 + s.id * 3.0);
		if (arc < w && rho > mur - epais) { // la cascade elle-meme
			// Six bits of the hash equal to zero give about 1 block in 64.
			if ((Mth.getSeed(x, y, z) >>> 20 & 0x3f) == 0) return LUISANTE; // quelques blocs luisants
			return rho > mur - 1.2 ? BLEUE : arc > w - 1.2 ? GLACE : COMPACTE;
		}
		if (y < s.fy + 3) { // le tas de glace au pied
			double murSol = s.r * Math.sqrt(Math.max(0.0, 1.0 - sq(s.fy - s.cy) / (s.h * s.h)));
			double fx = s.x + Math.cos(s.ca) * (murSol - 4), fz = s.z + Math.sin(s.ca) * (murSol - 4);
			double d = Math.hypot(x + 0.5 - fx, z + 0.5 - fz);
			// The pile's radius shrinks by 1.8 per layer: 5.5 at fy, 3.7 at fy + 1, 1.9 at fy + 2.
			// It is centred 4 blocks in from the wall at floor level.
			if (d < 5.5 - 1.8 * (y - s.fy)) return (Mth.getSeed(x, y, z) & 3) == 0 ? GLACE : COMPACTE;
		}
		return AIR;
	}

	// -----------------------------------------------------------------------------------------
	// 7. Les etats de bloc des codes.
	// -----------------------------------------------------------------------------------------

	public static BlockState etat(byte c) {
		return switch (c) {
			case AIR -> Blocks.AIR.defaultBlockState();
			case EAU -> Blocks.WATER.defaultBlockState();
			case GLACE -> Blocks.ICE.defaultBlockState();
			case COMPACTE -> Blocks.PACKED_ICE.defaultBlockState();
			case BLEUE -> Blocks.BLUE_ICE.defaultBlockState();
			case LUISANTE -> Strate8.GLACE_LUISANTE.get().defaultBlockState();
			// ROCHE and ENTREE both fall through to givrine.
			default -> Strate8.GIVRINE.get().defaultBlockState();
		};
	}

	// -----------------------------------------------------------------------------------------
	// 8. La roche pleine : surfaces, minerai et veines de glace.
	// -----------------------------------------------------------------------------------------

	static int hache(int x, int y, int z) {
		// The result is 16 bits, from 0 to 65535.
		return (int) (Mth.getSeed(x, y, z) >>> 8 & 0xffff);
	}

	/**
	 * Les veines de glace dans la roche : on pave le roc en cases de 10 blocs ; certaines cases
	 * portent une petite boule de glace compacte (ou, plus rarement, bleue) a une position decalee.
	 */
	private static BlockState veine(int x, int y, int z) {
		int cx = Math.floorDiv(x, 10), cy = Math.floorDiv(y, 10), cz = Math.floorDiv(z, 10);
		int h = hache(cx * 7 + 81, cy * 13 + 43, cz * 5 + 25);
		// About 1 cell in 53 holds blue ice. Otherwise, about 1 in 11 holds packed ice.
		boolean bleue = h % 53 == 0;
		if (!bleue && h % 11 != 0) return null;
		double ox = cx * 10 + 2 + hache(cx, cy + 113, cz) / 65536.0 * 6;
		double oy = cy * 10 + 2 + hache(cx + 51, cy, cz) / 65536.0 * 6;
		double oz = cz * 10 + 2 + hache(cx, cy, cz + 41) / 65536.0 * 6;
		// Scaling y by 1.4 flattens the ball vertically. The squared-radius limit is 4 to 7
		// blocks², so the radius is 2 to 2.65 blocks.
		double d = sq(x + 0.5 - ox) + sq((y + 0.5 - oy) * 1.4) + sq(z + 0.5 - oz);
		if (d > 4.0 + 3.0 * (hache(x, y, z) / 65536.0)) return null; // hors de la boule
		return bleue ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState();
	}

	public BlockState roche(int x, int y, int z, boolean dessus, boolean dessous, boolean cote, int prof) {
		// Au-dessus de y=250, la roche du n7 se melange de plus en plus a la givrine.
		if (y >= 250 && hache(x, y, z) % 42 < y - 250) return Strate7.ROCHE.get().defaultBlockState();
		if (dessus) {
			// Le sol : mousse, neige poudreuse, neige ou givree selon le bruit.
			double m = bosses.getValue(x / 20.0 + 50.0, z / 20.0);
			if (m > 0.25) return Strate8.MOUSSE.get().defaultBlockState();
			if (hache(x, y, z) % 97 == 0 && m < -0.5) return Blocks.POWDER_SNOW.defaultBlockState();
			return m > -0.20 ? Blocks.SNOW_BLOCK.defaultBlockState() : Strate8.GIVREE.get().defaultBlockState();
		}
		if (dessous) return paroi.getValue(x / 13.0, y / 9.0 + 70.0, z / 13.0) > 0.30
				? Blocks.PACKED_ICE.defaultBlockState() // plafond
				: Strate8.GIVREE.get().defaultBlockState();
		if (cote && hache(x, y, z) % 10 < 7) return Strate8.GIVREE.get().defaultBlockState(); // parois
		// Le minerai, decide par EquipementS8.
		if (EquipementS8.minerai(x, y, z)) return EquipementS8.MINERAI.get().defaultBlockState();
		// Les veines de glace dans la masse.
		BlockState v = veine(x, y, z);
		if (v != null) return v;
		return Strate8.GIVRINE.get().defaultBlockState();
	}

	// -----------------------------------------------------------------------------------------
	// 9. L'entree du trou, la doublure du puits et les acces par case.
	// -----------------------------------------------------------------------------------------

	public BlockState entree(int x, int y, int z) {
		double dx = x - ex, dz = z - ez;
		// 2704 = 52². This is the same radius of 52 used by doublure and estNuage.
		if (dx * dx + dz * dz >= 2704) return null;
		return Entree8.commun(x, y, z, dx, dz, sol8, 1e9);
	}

	/** La doublure de la paroi du puits, au-dessus de y=261 (cf. Entree8). */
	public BlockState doublure(int x, int y, int z) {
		double rho = Math.hypot(x - ex, z - ez);
		if (y <= 261 || rho >= 52 || !Entree8.paroiPuits(y, rho)) return null;
		return Entree8.doublure(x, y, z, sol8);
	}

	/**
	 * Le type de la case : au-dessus de la bande, AIR ou ENTREE selon le n7 ; les entrees
	 * pleines donnent ENTREE ; sinon le code de l'espace.
	 */
	public byte code(int x, int y, int z) {
		// At BANDE (292), this reads n7 at y = -64.
		if (y >= BANDE) return t7.bloc(t7.colonne(x, z), y - DECALAGE).isAir() ? AIR : ENTREE;
		if (y <= MIN_Y + 1) return ROCHE;
		BlockState e = entree(x, y, z);
		if (e != null) return e.isAir() ? AIR : ENTREE;
		return espace(x, y, z, colonne(formes(x, z, x, z), x, z));
	}

	public BlockState bloc(int x, int y, int z) {
		if (y >= BANDE) return t7.bloc(t7.colonne(x, z), y - DECALAGE);
		if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
		// y = -64 is always bedrock. y = -63 is bedrock for half of the blocks, chosen by one hash
		// bit.
		if (y == MIN_Y + 1 && (hache(x, y, z) & 1) == 0) return Blocks.BEDROCK.defaultBlockState();
		BlockState e = entree(x, y, z);
		if (e != null) return e;
		byte c = espace(x, y, z, colonne(formes(x, z, x, z), x, z));
		if (c != ROCHE) return etat(c);
		BlockState d = doublure(x, y, z);
		if (d != null) return d;
		// La roche depend de l'air voisin : dessus, dessous, ou sur un cote.
		return roche(x, y, z, code(x, y + 1, z) == AIR, code(x, y - 1, z) == AIR,
				code(x + 1, y, z) == AIR || code(x - 1, y, z) == AIR
						|| code(x, y, z + 1) == AIR || code(x, y, z - 1) == AIR,
				0);
	}

	public boolean estNuage(int x, int y, int z) {
		if (y >= BANDE) return t7.estNuage(x, y - DECALAGE, z);
		return Entree8.coussin(y, Math.hypot(x - ex, z - ez)) && Math.hypot(x - ex, z - ez) < 52;
	}

	/** Les givrelles dans la boite demandee. */
	public List<Arbre> arbres(int x0, int z0, int x1, int z1) {
		List<Arbre> l = new ArrayList<>();
		// This is a linear scan over every tree. The returned list cannot be modified.
		for (Arbre a : arbres) if (a.x() >= x0 && a.x() <= x1 && a.z() >= z0 && a.z() <= z1) l.add(a);
		return Collections.unmodifiableList(l);
	}
}
