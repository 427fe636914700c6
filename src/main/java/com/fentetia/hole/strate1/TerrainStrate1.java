package com.fentetia.hole.strate1;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.MousseLuisante;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.ile.RacineChemin;
import com.fentetia.hole.ile.SurfaceIle;
import com.fentetia.hole.ile.TrouAbysse;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.eau.EauBouillante;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.CaveVinesBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

import org.jetbrains.annotations.Nullable;

/**
 * Le terrain de la strate 1 : une grotte sous l'île, entre un sol et un
 * plafond bruités, percée d'une fosse centrale emplie de nuage, avec des zones
 * de dangers (mares d'eau bouillante, stalagmites) et, au-dessus de
 * {@link #BEDROCK_BANDE}, la bande qui reprend le bas de la strate d'île.
 */
public final class TerrainStrate1 {
	public static final int MIN_Y = -64;
	public static final int HAUT_Y = 335;
	/** Rayon de base du bord de la caverne. */
	public static final double RAYON_CAVERNE = 1150.0;
	/** Rayon de base de la fosse centrale. */
	public static final double RAYON_FOSSE = 340.0;
	/** Hauteur de base du plafond de la grotte. */
	public static final int PLAFOND = 262;
	/** Hauteur de base du sol de la grotte. */
	public static final int SOL = 4;
	/** Hauteur de base du nuage au fond de la fosse. */
	public static final int NUAGE_FOSSE = -20;
	/** Hauteur de base à partir de laquelle le tube se remplit de nuage. */
	public static final int NUAGE_TUBE = 282;
	/** À partir de cette hauteur, la bande reprend la strate d'île (décalée de 356). */
	static final int BEDROCK_BANDE = 292;
	static final BlockState AIR = Blocks.AIR.defaultBlockState(),
		ARDOISE = Blocks.DEEPSLATE.defaultBlockState(),
		TUF = Blocks.TUFF.defaultBlockState(),
		CALCITE = Blocks.CALCITE.defaultBlockState(),
		BEDROCK = Blocks.BEDROCK.defaultBlockState(),
		TERRE = Blocks.DIRT.defaultBlockState(),
		MOUSSE = Blocks.MOSS_BLOCK.defaultBlockState(),
		PODZOL = Blocks.PODZOL.defaultBlockState(),
		TERRE_GROSSIERE = Blocks.COARSE_DIRT.defaultBlockState(),
		TERRE_RACINES = Blocks.ROOTED_DIRT.defaultBlockState(),
		TAPIS_MOUSSE = Blocks.MOSS_CARPET.defaultBlockState(),
		RACINES = Blocks.HANGING_ROOTS.defaultBlockState(),
		LICHEN_PLAFOND = Blocks.GLOW_LICHEN.defaultBlockState()
			.setValue(MultifaceBlock.getFaceProperty(Direction.UP), true),
		LICHEN_SOL = Blocks.GLOW_LICHEN.defaultBlockState()
			.setValue(MultifaceBlock.getFaceProperty(Direction.DOWN), true),
		FLEUR_SPORES = Blocks.SPORE_BLOSSOM.defaultBlockState(),
		GOUTTE = Blocks.DRIPSTONE_BLOCK.defaultBlockState(),
		MAGMA = Blocks.MAGMA_BLOCK.defaultBlockState();
	private static BlockState eau;

	static BlockState eau() {
		var e = eau;
		return e == null ? eau = EauBouillante.BLOC.get().defaultBlockState() : e;
	}
	/** Le gravier des zones de dangers. */
	static final BlockState GRAVIER = Blocks.GRAVEL.defaultBlockState();
	/** Épaisseur de terre au-dessus du plafond. */
	static final int TERRE_PLAFOND = 4;

	private static volatile TerrainStrate1 cache;

	public final IleAbysse ile;
	/** Décalage des coordonnées de la grotte vers celles de l'île. */
	final int dx, dz;
	final SimplexNoise relief, detail, roche, sapins, danger;
	final long sel;
	private volatile LienStrates lien;
	private volatile BranchesCentre centre;

	private TerrainStrate1(IleAbysse ile) {
		this.ile = ile;
		dx = Strates.dx(ile);
		dz = Strates.dz(ile);
		// Each noise uses its own seed g + n, so the fields do not correlate.
		var g = ile.graine ^ 0x5EB0A51F1L;
		relief = new SimplexNoise(new LegacyRandomSource(g));
		detail = new SimplexNoise(new LegacyRandomSource(g + 1));
		roche = new SimplexNoise(new LegacyRandomSource(g + 2));
		sapins = new SimplexNoise(new LegacyRandomSource(g + 3));
		danger = new SimplexNoise(new LegacyRandomSource(g + 4));
		sel = hache(g + 5);
	}

	/** Les liens entre strates (rampes), créés une seule fois à la première demande. */
	public LienStrates lien() {
		// Double-checked locking; the field must stay volatile so that other threads see a fully
		// built object.
		var l = lien;
		if (l == null) synchronized (this) {
			l = lien;
			if (l == null) lien = l = new LienStrates(this);
		}
		return l;
	}

	/** Les branches du centre, créées une seule fois à la première demande. */
	public BranchesCentre centre() {
		var b = centre;
		if (b == null) synchronized (this) {
			b = centre;
			if (b == null) centre = b = new BranchesCentre(this);
		}
		return b;
	}

	/** Le terrain de l'île courante, ou null s'il n'y en a pas. */
	@Nullable
	public static TerrainStrate1 actuel() {
		var ile = IleAbysse.actuelle();
		return ile == null ? null : pour(ile);
	}

	/** Le terrain de cette île, gardé en cache tant que l'île ne change pas. */
	public static TerrainStrate1 pour(IleAbysse ile) {
		// Only one island is cached, compared by identity. Asking for another island replaces it.
		var t = cache;
		if (t == null || t.ile != ile) {
			t = new TerrainStrate1(ile);
			// The links are built before the terrain is published in the cache.
			t.lien();
			cache = t;
		}
		return t;
	}

	/** Une colonne de la grotte : tout ce qui ne dépend pas de y, calculé une fois. */
	public final class Colonne {
		public final int x, z;
		final IleAbysse.Colonne c0;
		/** Le puits du Trou qui traverse cette colonne, ou null. */
		@Nullable
		final TrouAbysse.Puits puits;
		/** Distance au centre rapportée au bord de la grotte. */
		public final double rn;
		public final int plafond, sol;
		public final boolean fosse;
		final int nuageFosse, nuageTube;
		final double pente;
		/** Colonne soumise aux dangers : hors fosse et loin du bord. */
		public final boolean hostile;
		/** Densité des dangers dans la zone (0 = paisible, 1 = dense). */
		public final double densite;
		public final int pic, pointe, eau;
		final int lianes;

		Colonne(int x, int z) {
			this.x = x;
			this.z = z;
			var x0 = x + dx;
			var z0 = z + dz;
			c0 = ile.colonne(x0, z0);
			puits = TrouAbysse.dansPuits(c0) ? ile.trou.puits(x0, z0) : null;
			var r = Math.sqrt((double) x * x + (double) z * z);
			var a = Math.atan2(z, x);
			// bord irrégulier de la caverne selon l'azimut
			var bord = RAYON_CAVERNE + 110.0 * fbm(relief, Math.cos(a) * 3, Math.sin(a) * 3 + 40, 3);
			rn = r / bord;
			// plafond et sol de base
			var haut = PLAFOND + 18.0 * fbm(relief, x / 260.0, z / 260.0, 4) + 4.0 * detail.getValue(x / 31.0, z / 31.0);
			var bas =
				SOL + 14.0 * fbm(relief, x / 210.0 + 90, z / 210.0, 4) + 3.0 * detail.getValue(x / 23.0 + 7, z / 23.0);
			// vers le bord, plafond et sol se rejoignent autour d'un milieu bruité
			var e = IleAbysse.lisse(0.72, 1.02, rn);
			var milieu = (haut + bas) * 0.5 + 30.0 * detail.getValue(x / 140.0, z / 140.0 + 33.0);
			// At e = 1 the ceiling becomes milieu - 2 and the floor milieu + 2. The floor then
			// sits above the ceiling, so no y falls between them and the column is solid at the
			// cave edge.
			haut = Mth.lerp(e * e, haut, milieu - 2);
			bas = Mth.lerp(e * e, bas, milieu + 2);
			// la fosse centrale creuse le sol jusque sous la strate
			var rf = RAYON_FOSSE + 22.0 * fbm(relief, Math.cos(a) * 2 + 70, Math.sin(a) * 2, 3);
			// f grows toward the centre because the edges are given reversed (rf + 14 before rf -
			// 26). Any f above 0 marks the column as fosse. At f = 1 the floor drops to -96, below
			// MIN_Y, so every y from -64 upward lies above the floor and is open or cloud.
			var f = IleAbysse.lisse(rf + 14, rf - 26, r);
			fosse = f > 0;
			bas = Mth.lerp(f, bas, -96);
			plafond = (int) Math.floor(haut);
			hostile = !fosse && f <= 0 && rn < 0.9;
			// champ de densité des dangers, à grandes mailles
			densite = IleAbysse.lisse(-0.35, 0.45, fbm(danger, x / 170.0, z / 170.0 + 50, 3));
			int depression = 0, pic = 0, pointe = 0;
			if (hostile) {
				// mares d'eau bouillante là où ce bruit est fort
				var mare = danger.getValue(x / 29.0 + 300, z / 29.0 - 120);
				// sol chaotique, seulement en bosses autour des mares
				var eboulis = 2.4 * detail.getValue(x / 5.3 + 61, z / 5.3) + 1.4 * danger.getValue(x / 2.3, z / 2.3 + 77);
				bas += mare > 0.3 ? Math.abs(eboulis) : eboulis;
				// Mares and stalagmites exclude each other: a column has eau > 0 or pic/pointe,
				// never both. The floor is lowered by the depression and eau refills it. For
				// example, a floor of 10 with depression 2 gives sol 8 and water at y 9 and 10.
				if (mare > 0.5 && densite < 0.6) depression = mare > 0.68 ? 3 : mare > 0.58 ? 2 : 1;
				else {
					// stalagmites : au plus une par case de 12 blocs, on garde la plus haute
					// des neuf cases voisines
					var meilleur = 0.0;
					var sommet = false;
					var ci = Math.floorDiv(x, 12);
					var cj = Math.floorDiv(z, 12);
					// A stalagmite centre lies 1 to 11 blocks into its 12-block case, and its
					// radius stays under 4.8. It can therefore reach only the adjacent cases,
					// which is why scanning the 3×3 neighbourhood is enough.
					for (var di = -1; di <= 1; di++) for (var dj = -1; dj <= 1; dj++) {
						var h = hache(sel ^ (ci + di) * 0x9E3779B97F4A7C15L ^ (cj + dj) * 0xC2B2AE3D27D4EB4FL);
						// case sans stalagmite, d'autant plus souvent que la zone est calme
						if (u(h, 0) >= 0.22 + 0.6 * densite) continue;
						var px = (ci + di) * 12 + 1 + 10 * u(h, 1);
						var pz = (cj + dj) * 12 + 1 + 10 * u(h, 2);
						var rayon = 1.6 + 3.2 * u(h, 3);
						var hauteur = rayon * (2.8 + 3.2 * u(h, 4)) * (0.7 + 0.6 * densite);
						var d = Math.sqrt((x - px) * (x - px) + (z - pz) * (z - pz)) / rayon;
						if (d < 1) {
							var v = hauteur * Math.pow(1 - d, 1.5);
							if (v > meilleur) {
								meilleur = v;
								// The summit is the part within 0.75 blocks of the centre; only
								// there may a pointe stand on the stalagmite.
								sommet = d * rayon < 0.75;
							}
						}
					}
					pic = (int) Math.floor(meilleur);
					// pointe de dripstone au sommet d'une stalagmite, ou isolée sur le sol plat
					var hc = hache(sel ^ x * 7146057691288625177L ^ z * 2232777461L);
					if (sommet) pointe = 2 + (int) (u(hc, 0) * 3);
					else if (pic == 0 && u(hc, 1) < 0.07 + 0.3 * densite)
						pointe = 1 + (int) (u(hc, 2) * (2 + 3 * densite));
				}
			}
			sol = (int) Math.floor(bas) - depression;
			eau = depression;
			this.pic = pic;
			this.pointe = pointe;
			// lianes pendant du plafond, sur quelques colonnes loin du bord
			var hl = hache(sel ^ x * 0x2545F4914F6CDD1DL ^ z * 2654435761L ^ 0x1A7E5L);
			// About 3.5% of columns away from the edge get a vine 2 to 10 blocks long.
			lianes = (rn < 0.9 && u(hl, 0) < 0.035) ? 2 + (int) (u(hl, 1) * 9) : 0;
			nuageFosse = NUAGE_FOSSE + (int) Math.round(2.0 * detail.getValue(x / 17.0, z / 17.0 + 300));
			nuageTube = NUAGE_TUBE + (int) Math.round(2.0 * detail.getValue(x / 19.0 + 300, z / 19.0));
			pente = Math.abs(f > 0 && f < 1 ? 2.35 : 0.0);
		}

		/** Vrai si le puits est vide, en nuage ou en passage à cette hauteur. */
		public boolean tubeVide(int y) {
			if (puits == null) return false;
			// Strate y maps to island y by subtracting 356, the same shift used by bande and the
			// rampes.
			var m = ile.trou.matiere(c0, puits, x + dx, y - 356, z + dz);
			return m == TrouAbysse.Matiere.VIDE || m == TrouAbysse.Matiere.NUAGE || m == TrouAbysse.Matiere.PASSAGE;
		}
	}

	public Colonne colonne(int x, int z) {
		return new Colonne(x, z);
	}

	/** Rayon de la fosse centrale à cet azimut. */
	public double rayonFosse(double a) {
		// This must stay identical to the rf expression in the Colonne constructor, or the fosse
		// reported here will not match the one that is dug.
		return RAYON_FOSSE + 22.0 * fbm(relief, Math.cos(a) * 2 + 70, Math.sin(a) * 2, 3);
	}

	public BlockState bloc(Colonne k, int y) {
		var x = k.x;
		var z = k.z;
		// au-dessus, la bande reprend le bas de la strate d'île
		if (y >= BEDROCK_BANDE) return bande(k, y);
		// plancher de bedrock, sauf sous la fosse
		if (y == MIN_Y && !k.fosse) return BEDROCK;
		// au-dessus du plafond, le puits du Trou se prolonge (décalé de 356)
		if (k.puits != null && y > k.plafond) {
			var m = ile.trou.matiere(k.c0, k.puits, x + dx, y - 356, z + dz);
			var racine = RacineChemin.bloc(m, x + dx, y - 356, z + dz);
			if (racine != null) return racine;
			return switch (m) {
				case VIDE, NUAGE -> y >= k.nuageTube ? FentetiaHole.NUAGE.get().defaultBlockState() : AIR;
				case PASSAGE -> AIR;
				case CHEMIN, LEVRE -> MOUSSE;
				case TERRE -> TERRE;
				default -> dessusPlafond(k, y);
			};
		}
		// rampes qui relient la grotte au puits
		if (k.puits != null && y > k.sol) {
			var m = lien().rampe(k, y);
			if (m != null) {
				var racine = RacineChemin.bloc(m, x + dx, y - 356, z + dz);
				if (racine != null) return racine;
				return switch (m) {
					case PASSAGE -> AIR;
					case CHEMIN, LEVRE -> MOUSSE;
					case TERRE -> TERRE;
					default -> roche(x, y, z);
				};
			}
		}
		if (y > k.plafond) return dessusPlafond(k, y);
		if (y > k.sol) {
			// nuage au fond de la fosse
			if (k.fosse && y <= k.nuageFosse) return FentetiaHole.NUAGE.get().defaultBlockState();
			// le plafond est fermé, sauf là où le puits s'ouvre juste au-dessus
			var sousTerre = k.puits == null || !k.tubeVide(k.plafond + 1);
			// lianes, sans descendre jusqu'aux stalagmites
			if (k.lianes > 0 && sousTerre && y > k.plafond - k.lianes && y > k.sol + k.pic + k.pointe + 2) {
				var baies = (Mth.getSeed(x, y, z) >>> 18 & 3L) == 0L;
				// The lowest block is the head, at age 25 (the maximum), so it does not grow
				// further. The blocks above it are plant segments.
				if (y == k.plafond - k.lianes + 1) return Blocks.CAVE_VINES.defaultBlockState()
					.setValue(CaveVinesBlock.AGE, 25)
					.setValue(CaveVines.BERRIES, baies);
				return Blocks.CAVE_VINES_PLANT.defaultBlockState().setValue(CaveVines.BERRIES, baies);
			}
			// décor accroché au plafond
			if (y == k.plafond && sousTerre) {
				var h = Mth.getSeed(x, y, z);
				// v ranges from 0 to 1023: 70 give roots, 22 give lichen, and 5 give a spore
				// blossom away from the edge.
				var v = (int) (h >>> 20 & 0x3FF);
				if (v < 70) return RACINES;
				if (v < 92) return LICHEN_PLAFOND;
				if (MousseLuisante.tache(x, y, z)) return MousseLuisante.sur(Direction.UP);
				if (v < 97 && k.rn < 0.9) return FLEUR_SPORES;
			}
			// zone de dangers : mare, stalagmite puis pointe
			if (k.hostile) {
				if (y <= k.sol + k.eau) return eau();
				if (y <= k.sol + k.pic) return GOUTTE;
				var i = y - k.sol - k.pic;
				if (i <= k.pointe) return pointe(i, k.pointe);
				// tapis de mousse, de plus en plus rare quand la densité monte
				if (y == k.sol + 1 && k.densite < 0.5 && surface(k, k.sol) == MOUSSE
					&& (Mth.getSeed(x, y, z) >>> 20 & 0x3FF) < 200.0 * (1.0 - 2.0 * k.densite))
					return TAPIS_MOUSSE;
				return AIR;
			}
			// tapis de mousse et lichen posés sur la mousse du sol
			if (y == k.sol + 1 && !k.fosse && k.rn < 0.95) {
				var dessous = surface(k, k.sol);
				if (dessous == MOUSSE) {
					var v = (int) (Mth.getSeed(x, y, z) >>> 20 & 0x3FF);
					if (v < 260) return TAPIS_MOUSSE;
					if (v < 268) return LICHEN_SOL;
				}
			}
			return AIR;
		}
		// bedrock épars juste au-dessus du plancher
		if (y == -63 && !k.fosse && (Mth.getSeed(x, y, z) & 1L) == 0) return BEDROCK;
		if (y == k.sol) return surface(k, y);
		// Three layers of dirt, sol - 3 to sol - 1, lie under the surface outside the fosse and
		// edge.
		if (y >= k.sol - 3 && !k.fosse && k.rn < 0.95) return TERRE;
		return roche(x, y, z);
	}

	/** La bande au sommet de la strate : le bas de la strate d'île, décalé de 356 —
	 *  ardoise et plancher de bedrock irrégulier, ou la matière du puits qui la traverse. */
	BlockState bande(Colonne k, int y) {
		var x0 = k.x + dx;
		var z0 = k.z + dz;
		var y0 = y - 356;
		if (k.puits == null) {
			if (y0 == -64) return BEDROCK;
			// Bedrock chance falls by one eighth per layer: y0 -63 → 4/8, -62 → 3/8, -61 → 2/8,
			// -60 → 1/8.
			if (y0 <= -60 && (Mth.getSeed(x0, y0, z0) & 7L) < 5 - (y0 - -64)) return BEDROCK;
			return ARDOISE;
		}
		var m = ile.trou.matiere(k.c0, k.puits, x0, y0, z0);
		var racine = RacineChemin.bloc(m, x0, y0, z0);
		if (racine != null) return racine;
		return switch (m) {
			case VIDE, PASSAGE -> AIR;
			case NUAGE -> FentetiaHole.NUAGE.get().defaultBlockState();
			case CHEMIN, LEVRE -> SurfaceIle.chemin(ile, x0, y0, z0);
			case TERRE -> TERRE;
			// This switch has no default, so a new Matiere constant stops compilation until it is
			// handled here.
			case ROCHE, RACINE -> ARDOISE;
		};
	}

	/** Le bloc de surface du sol : roche dans la fosse et au bord, matériaux des
	 *  dangers en zone hostile, sinon le cycle mousse-podzol-terre. */
	BlockState surface(Colonne k, int y) {
		if (k.fosse || k.rn > 0.93) return roche(k.x, y, k.z);
		if (k.hostile) {
			// lit de magma sous les mares
			if (k.eau > 0) return MAGMA;
			// pied des stalagmites et des pointes
			if (k.pic > 0 || k.pointe > 0) return GOUTTE;
			var n = detail.getValue(k.x / 9.0 + 40, k.z / 9.0) + 0.5 * danger.getValue(k.x / 3.0, k.z / 3.0);
			if (n < 1.1 * k.densite - 0.45) return GOUTTE;
			if (n < 1.1 * k.densite - 0.15) return TUF;
			if (n > 0.75) return GRAVIER;
		}
		var n = detail.getValue(k.x / 19.0, k.z / 19.0) + 0.35 * detail.getValue(k.x / 5.0 + 11, k.z / 5.0);
		if (n < 0.25) return MOUSSE;
		if (n < 0.62) return PODZOL;
		return n < 0.9 ? TERRE_GROSSIERE : TERRE_RACINES;
	}

	/** Au-dessus du plafond de la grotte : quelques blocs de terre coiffés de mousse
	 *  ou de terre à racines, puis la roche. */
	BlockState dessusPlafond(Colonne k, int y) {
		// The surface switches to rock beyond rn 0.93, while the dirt beneath it continues to
		// 0.95.
		if (y <= k.plafond + TERRE_PLAFOND && k.rn < 0.93) {
			if (y == k.plafond + 1) {
				var n = detail.getValue(k.x / 13.0 + 500, k.z / 13.0) + 0.3 * detail.getValue(k.x / 4.0, k.z / 4.0 - 90);
				return n < 0.35 ? MOUSSE : TERRE_RACINES;
			}
			if (y == k.plafond + 2 && (Mth.getSeed(k.x, y, k.z) >>> 20 & 0x3L) == 0)
				return TERRE_RACINES;
			return TERRE;
		}
		return roche(k.x, y, k.z);
	}

	/** L'élément {@code i} (compté depuis la base) d'une pointe de hauteur {@code n}. */
	static BlockState pointe(int i, int n) {
		// The tip check comes first, so n = 1 gives only a TIP and n = 2 gives FRUSTUM then TIP.
		// BASE appears only from n = 3.
		var e = i == n ? DripstoneThickness.TIP
			: i == n - 1 ? DripstoneThickness.FRUSTUM
			: i == 1 ? DripstoneThickness.BASE
			: DripstoneThickness.MIDDLE;
		return Blocks.POINTED_DRIPSTONE.defaultBlockState()
			.setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP)
			.setValue(PointedDripstoneBlock.THICKNESS, e);
	}

	/**
	 * This is the SplitMix64 finalizer; every stalagmite, pointe and vine draw goes through it.
	 */
	static long hache(long z) {
		z = (z ^ z >>> 30) * 0xBF58476D1CE4E5B9L;
		z = (z ^ z >>> 27) * 0x94D049BB133111EBL;
		return z ^ z >>> 31;
	}

	/** Réel uniforme dans [0, 1). */
	static double u(long h, int c) {
		// The top 53 bits scaled by 2⁻⁵³ give [0, 1). Each c yields an independent draw from the
		// same h.
		return (hache(h + c * 0x9E3779B97F4A7C15L) >>> 11) * 0x1.0p-53;
	}

	/** La roche : ardoise, veines de tuf et de calcite, et minerais. */
	BlockState roche(int x, int y, int z) {
		var t = roche.getValue(x / 24.0, y / 16.0, z / 24.0);
		if (t > 0.62) return t > 0.8 ? CALCITE : TUF;
		// tirage par boîte de 4³ — des tirets de minerais, pas du saupoudrage
		var h = Mth.getSeed(x >> 2, y >> 2, z >> 2);
		var v = (int) (h >>> 16 & 0xFFF);
		// 26 of 4096 boxes hold ore, and within such a box one block in four becomes ore. Shares
		// are coal 9, iron 8, copper 4, gold 2, redstone 2, and diamond or lapis 1.
		if (v < 26) {
			if ((Mth.getSeed(x, y, z) >>> 24 & 0x3L) != 0) return ARDOISE;
			if (v < 9) return Blocks.DEEPSLATE_COAL_ORE.defaultBlockState();
			if (v < 17) return Blocks.DEEPSLATE_IRON_ORE.defaultBlockState();
			if (v < 21) return Blocks.DEEPSLATE_COPPER_ORE.defaultBlockState();
			if (v < 23) return Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState();
			if (v < 25) return Blocks.DEEPSLATE_REDSTONE_ORE.defaultBlockState();
			// diamant en profondeur, lapis au-dessus
			return y < 40 ? Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState()
				: Blocks.DEEPSLATE_LAPIS_ORE.defaultBlockState();
		}
		return ARDOISE;
	}

	/** Vrai si le bloc à cette position est du nuage abyssal. */
	public boolean estNuage(int x, int y, int z) {
		// A new Colonne is built on every call, including its noise and stalagmite scan.
		var k = colonne(x, z);
		return bloc(k, y).is(FentetiaHole.NUAGE.get());
	}

	/** Bruit fractal (octaves) normalisé dans ~[-1, 1]. */
	static double fbm(SimplexNoise n, double x, double z, int octaves) {
		double s = 0, a = 1, m = 0;
		for (var i = 0; i < octaves; i++) {
			s += a * n.getValue(x + i * 17.3, z - i * 11.9);
			m += a;
			a *= 0.5;
			x *= 2.03;
			z *= 2.03;
		}
		// Dividing by the sum of amplitudes (1.75 for 3 octaves) keeps the result within the range
		// of one octave.
		return s / m;
	}
}
