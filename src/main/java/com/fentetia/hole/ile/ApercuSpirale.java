package com.fentetia.hole.ile;

import com.fentetia.hole.HoleMod;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Relevé de géométrie des spirales : stats le long des deux spirales, coupes
 * de profil en ASCII et coupes voxel autour des zones douteuses. Tourne dans
 * un fil à part. Code ASCII : . vide, # roc, r roc dans le vide, s roc
 * sommital, g chemin, d terre, _ passage, l lèvre, ~ nuage, R racine.
 */
final class ApercuSpirale {

	private ApercuSpirale() {
	}

	static void lancer(IleAbysse actuelle, long graine, CommandSourceStack source) {
		// Runs off the server thread so that the survey does not stall ticks. The thread is a
		// daemon, so it never keeps the JVM alive at shutdown.
		Thread fil = new Thread(() -> {
			String bilan;
			try {
				// Reuses the live island when the seed matches, and otherwise builds one around
				// the same centre.
				IleAbysse ile = graine == actuelle.graine
						? actuelle : new IleAbysse(graine, actuelle.cx, actuelle.cz);
				bilan = ecrire(ile, Path.of("apercu", Long.toString(graine)));
			} catch (Exception e) {
				HoleMod.LOGGER.error("[Hole] apercu", e);
				bilan = "[Hole] apercu : erreur " + e;
			}
			// The lambda below needs an effectively final copy, and bilan is assigned in two
			// branches.
			String l = bilan;
			HoleMod.LOGGER.info(l);
			// The chat feedback is sent back on the server thread.
			source.getServer().execute(() -> source.sendSuccess(
					() -> Component.literal(l), false));
		}, "fentetia_hole-apercu");
		fil.setDaemon(true);
		fil.start();
	}

	private static String ecrire(IleAbysse ile, Path dossier) throws IOException {
		Files.createDirectories(dossier);
		SpiraleTrou sp = ile.trou.spirale;
		StringBuilder bilan = new StringBuilder("[Hole] apercu graine " + ile.graine + " :");
		try (PrintWriter stats = new PrintWriter(Files.newBufferedWriter(dossier.resolve("stats.txt")))) {
			stats.printf(Locale.ROOT, "graine %d centre %d %d%n", ile.graine, ile.cx, ile.cz);
			for (int i = 0; i < 2; i++) {
				double tours = sp.tours(i);
				// Marche le long de l'hélice modèle.
				double t = 0.0005, r = -1;
				// Only samples with a path set prec. A pathless stretch leaves it unchanged, so
				// the height change across the gap is compared as one step.
				int prec = Integer.MIN_VALUE, pas = 0, sans = 0, marches = 0, max = 0;
				double lmin = 1e9, lmax = 0, emin = 1e9, emax = 0, pmax = 0;
				int paliers = 0, contreforts = 0;
				boolean dansPalier = false, dansContrefort = false;
				double tPalier = -1, palierMax = 0, tContrefort = -1, cwMax = 0;
				try (PrintWriter csv = new PrintWriter(Files.newBufferedWriter(
						dossier.resolve("profil_" + i + ".csv")))) {
					csv.println("t,largeur,palier,epaisseur,pied,contrefort,longueur,x,y,z,r");
					// t is measured in turns and stops 1/180 turn short of the end. r starts at
					// -1, then carries the last found radius into the next call. The step is half
					// a block of arc: at r = 280 it is 0.5 / (2π·280) ≈ 0.00028 turn. Radii under
					// 60 count as 60, and -1 counts as 280.
					while (t < tours - 1.0 / 180.0) {
						double[] p = sp.point(i, t, r);
						if (p == null && r >= 0) {
							// Retries as on the first sample, with -1, before counting the sample
							// as pathless.
							p = sp.point(i, t, -1);
						}
						double[] f = sp.profil(i, t);
						pas++;
						if (p == null) {
							sans++;
						} else {
							r = p[3];
							int y = (int) p[1];
							if (prec != Integer.MIN_VALUE) {
								int d = Math.abs(y - prec);
								max = Math.max(max, d);
								if (d > 1) {
									marches++;
								}
							}
							prec = y;
							csv.printf(Locale.ROOT, "%.5f,%.2f,%.2f,%.2f,%.2f,%.2f,%.1f,%.1f,%d,%.1f,%.1f%n",
									t, f[0], f[1], f[2], f[3], f[4], f[5], p[0], y, p[2], p[3]);
						}
						lmin = Math.min(lmin, f[0]);
						lmax = Math.max(lmax, f[0]);
						emin = Math.min(emin, f[2]);
						emax = Math.max(emax, f[2]);
						pmax = Math.max(pmax, f[1]);
						// Paliers : compter les entrées au-dessus du seuil,
						// et garder le plus saillant hors des extrémités de la spirale.
						boolean pal = f[1] > 3.0;
						// Counts only rising edges, so a plateau spread over many samples counts
						// once.
						if (pal && !dansPalier) {
							paliers++;
						}
						dansPalier = pal;
						// The first 0.03 and the last 0.05 turn are left out. If nothing
						// qualifies, tPalier stays -1 and its voxel cut is skipped.
						if (t > 0.03 && t < tours - 0.05 && f[1] > palierMax) {
							palierMax = f[1];
							tPalier = t;
						}
						boolean cf = f[4] > 0;
						if (cf && !dansContrefort) {
							contreforts++;
						}
						dansContrefort = cf;
						if (t > 0.03 && t < tours - 0.05 && f[4] * f[5] > cwMax) {
							cwMax = f[4] * f[5];
							tContrefort = t;
						}
						// Pas d'environ un demi-bloc le long du cercle de rayon r.
						t += 0.5 / (6.2831854820251465 * Math.max(60.0, r < 0 ? 280.0 : r));
					}
				}
				String ligne = String.format(Locale.ROOT,
						"spirale %d : depart %.1f deg, sommet y=%d, %.2f tours ; largeur %.1f-%.1f, "
								+ "epaisseur %.1f-%.1f, %d paliers (max +%.1f), %d contreforts ; "
								+ "marche modele : %d pas, sans chemin %d, marches > 1 : %d (max %d)",
						i, Math.toDegrees(sp.angle(i, 0)) % 360, sp.sommet(i), tours,
						lmin, lmax, emin, emax, paliers, pmax, contreforts,
						pas, sans, marches, max);
				stats.println(ligne);
				bilan.append(" | ").append(ligne);
				// Coupes de profil ASCII à 8 positions le long du trou.
				for (int n = 0; n < 8; n++) {
					// The cuts sit at the middles of eight equal slices, so n = 0 is at tours /
					// 16.
					coupe(ile, i, tours * (n + 0.5) / 8, dossier.resolve("coupe_" + i + "_" + n + ".txt"));
				}
				// Coupes voxel autour des zones douteuses (palier, contrefort, départ).
				double[] centres = { tPalier, tContrefort, 0.06 };
				for (int n = 0; n < centres.length; n++) {
					if (centres[n] > 0) {
						voxels(ile, i, centres[n], dossier.resolve("vox_" + i + "_" + n + ".txt"));
					}
				}
			}
		}
		return bilan.toString();
	}

	/** Code du voxel (x, y, z) pour les coupes ASCII. */
	private static char code(IleAbysse ile, double x, int y, double z) {
		int bx = Mth.floor(x), bz = Mth.floor(z);
		IleAbysse.Colonne c = ile.colonne(bx, bz);
		if (!TrouAbysse.dansPuits(c)) {
			// Outside the well, the top one-block layer of the column is 's', the rock below it is
			// '#', and everything above is '.'.
			return y <= c.hauteur() ? (y > c.hauteur() - 1 ? 's' : '#') : '.';
		}
		if (y > c.hauteur()) {
			return '.';
		}
		// This switch expression is exhaustive, so a new material constant needs a code here or it
		// stops compiling.
		return switch (ile.trou.matiere(c, ile.trou.puits(bx, bz), bx, y, bz)) {
			case ROCHE -> ile.trou.dansVide(c, bx, y, bz) > 0 ? 'r' : '#';
			case CHEMIN -> 'g';
			case TERRE -> 'd';
			case LEVRE -> 'l';
			case NUAGE -> '~';
			case VIDE -> '.';
			case PASSAGE -> '_';
			case RACINE -> 'R';
		};
	}

	/** Coupe de profil : colonnes de la paroi (gauche) vers le vide (droite). */
	private static void coupe(IleAbysse ile, int i, double t, Path fichier)
			throws IOException {
		SpiraleTrou sp = ile.trou.spirale;
		double[] p = sp.point(i, t, -1);
		// No file is written when the spiral has no point at t.
		if (p == null) {
			return;
		}
		double a = sp.angle(i, t);
		double ca = Math.cos(a), sa = Math.sin(a);
		// Columns run from 14 blocks beyond the path radius to 49 blocks inside it. Rows run from
		// 10 above the path to 110 below it, which makes 121 lines.
		double r0 = p[3] + 14, y0 = p[1];
		try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(fichier))) {
			w.printf(Locale.ROOT, "# spirale %d t %.4f angle %.4f r0 %.1f y0 %d (colonnes : de la paroi vers le vide)%n",
					i, t, a, r0, (int) y0);
			for (int y = (int) y0 + 10; y >= (int) y0 - 110; y--) {
				StringBuilder sb = new StringBuilder();
				for (int k = 0; k < 64; k++) {
					double r = r0 - k;
					sb.append(code(ile, ile.cx + ca * r, y, ile.cz + sa * r));
				}
				w.println(sb);
			}
		}
	}

	/**
	 * Coupe voxel autour du point {@code t} de la spirale : seuls les voxels
	 * de surface sont écrits, en indices de grille (origine en tête du fichier).
	 */
	private static void voxels(IleAbysse ile, int i, double t, Path fichier)
			throws IOException {
		SpiraleTrou sp = ile.trou.spirale;
		double[] p = sp.point(i, t, -1);
		if (p == null) {
			return;
		}
		double rm = p[3];
		double a0 = sp.angle(i, t);
		// At rm = 280 this is 0.25 rad, about 14.3°.
		double da = 70.0 / rm; // ±70 blocs le long de la spirale
		int yHaut = (int) p[1] + 10, yBas = (int) p[1] - 105;
		double rIn = rm - 40, rOut = rm + 10;
		// coin de la boîte en coordonnées monde
		int x0 = (int) Math.floor(ile.cx + Math.min(Math.cos(a0) * rIn, Math.cos(a0) * rOut) - 80);
		int z0 = (int) Math.floor(ile.cz + Math.min(Math.sin(a0) * rIn, Math.sin(a0) * rOut) - 80);
		// Each axis covers its share of the 50-block radial span plus 165 blocks for the arc. At
		// a0 = 0 this gives nx = 215 and nz = 165, with ny = 116.
		int nx = (int) (Math.abs(Math.cos(a0)) * 50 + 165);
		int nz = (int) (Math.abs(Math.sin(a0)) * 50 + 165);
		int ny = yHaut - yBas + 1;
		// Cells outside the sector keep byte 0, which vide treats as empty.
		byte[] g = new byte[nx * nz * ny];
		for (int ix = 0; ix < nx; ix++) {
			for (int iz = 0; iz < nz; iz++) {
				double x = x0 + ix + 0.5, z = z0 + iz + 0.5;
				double dx = x - ile.cx, dz = z - ile.cz;
				double r = Math.sqrt(dx * dx + dz * dz);
				// wrapDegrees keeps the difference in [-180, 180), so points on either side of
				// angle 0 compare correctly.
				double d = Mth.wrapDegrees(Math.toDegrees(Math.atan2(dz, dx) - a0));
				if (r < rIn || r > rOut || Math.abs(Math.toRadians(d)) > da) {
					continue; // hors du secteur d'anneau autour du point
				}
				for (int iy = 0; iy < ny; iy++) {
					g[(ix * nz + iz) * ny + iy] = (byte) code(ile, x, yBas + iy, z);
				}
			}
		}
		try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(fichier))) {
			w.printf(Locale.ROOT, "# spirale %d t %.4f angle %.4f r %.1f y %d origine %d %d %d centre %d %d%n",
					i, t, a0, rm, (int) p[1], x0, yBas, z0, ile.cx, ile.cz);
			for (int ix = 0; ix < nx; ix++) {
				for (int iz = 0; iz < nz; iz++) {
					for (int iy = 0; iy < ny; iy++) {
						byte b = g[(ix * nz + iz) * ny + iy];
						if (b == 0 || b == '.' || b == '~') {
							continue;
						}
						boolean surf = vide(g, ix + 1, iz, iy, nx, nz, ny)
								|| vide(g, ix - 1, iz, iy, nx, nz, ny)
								|| vide(g, ix, iz + 1, iy, nx, nz, ny)
								|| vide(g, ix, iz - 1, iy, nx, nz, ny)
								|| vide(g, ix, iz, iy + 1, nx, nz, ny)
								|| vide(g, ix, iz, iy - 1, nx, nz, ny);
						if (surf) {
							// Written as x, y, z grid indices, although the array is laid out x,
							// z, y.
							w.printf("%d %d %d %c%n", ix, iy, iz, (char) b);
						}
					}
				}
			}
		}
	}

	private static boolean vide(byte[] g, int ix, int iz, int iy, int nx, int nz, int ny) {
		if (ix < 0 || iz < 0 || iy < 0 || ix >= nx || iz >= nz || iy >= ny) {
			// Neighbours outside the box count as empty, so solid voxels on the box faces are
			// always written.
			return true;
		}
		byte b = g[(ix * nz + iz) * ny + iy];
		return b == 0 || b == '.' || b == '~';
	}
}
