package com.fentetia.hole.strate14;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.util.Mth;

/**
 * Les chemins de vrai usage de la strate 14 : depuis le pied, on choisit la salle de basse mer, la galerie
 * du gue qui y mene et le siphon le plus proche, puis on cherche a pied un chemin dans chacun.
 *
 * Deux faces : calculer() d'un cote, ecrire/lire() de l'autre, avec un fichier texte d'une ligne par chemin.
 */
public final class CheminsMaree14 {
  /**
   * The terrain is fixed at construction, and pied is read from it once. Indices 0 and 2 are used
   * throughout as x and z.
   */
  public final TerrainStrate14 t;
  /** Pied du calcul, fourni par le terrain. */
  public final double[] pied;

  /**
   * Stays null until choisir() runs. proche() iterates it, so it must not be called before then.
   */
  public List<TerrainStrate14.Zone> autour;
  public TerrainStrate14.Galerie gue;     // galerie de profil 1 reliee a la salle
  public TerrainStrate14.Galerie siphon;  // galerie de profil 3 la plus proche du pied
  public TerrainStrate14.Zone salle;      // la salle la plus proche (eclairee ou noire)

  public List<int[]> cheminGue;
  public List<int[]> cheminSiphon;
  /** Apnee relevee par la recherche (-1 tant que rien n'est calcule). */
  public int apneeGue = -1;
  public int apneeSiphon = -1;
  public boolean atteintGue;
  public boolean atteintSiphon;
  public final List<String> notes = new ArrayList<>();
  /** Air reel, transmis a chaque grille. */
  public ReseauMaree14.Air reel;

  public CheminsMaree14(TerrainStrate14 t) {
    this.t = t;
    this.pied = t.pied();
  }

  // === la géométrie des galeries ===

  /** Position (x,z) au niveau curviligne {@code a} le long du tuyau (interpolation entre arcs). */
  public static double[] at(TerrainStrate14.Galerie g, double a) {
    double[] s = g.abscisses();
    // The abscissa is clamped to the pipe, so anything past either end lands on an endpoint. The
    // scan stops at the last segment. With s = {0, 10, 25} and a = 15, i = 2 and k = (15-10)/15 =
    // 1/3.
    a = Mth.clamp(a, 0, s[s.length - 1]);
    int i = 1;
    while (i < s.length - 1 && s[i] < a) i++;
    // The 1e-9 floor avoids dividing by zero on a zero-length segment.
    double k = Mth.clamp((a - s[i - 1]) / Math.max(1e-9, s[i] - s[i - 1]), 0, 1);
    double dx = g.x[i] - g.x[i - 1], dz = g.z[i] - g.z[i - 1];
    return new double[]{g.x[i - 1] + dx * k, g.z[i - 1] + dz * k};
  }

  public static double longueur(TerrainStrate14.Galerie g) {
    double[] s = g.abscisses();
    return s[s.length - 1];
  }

  /** Distance du point bas de la galerie au pied. */
  double dist(TerrainStrate14.Galerie g) {
    // This is the point halfway between the two hollow abscissas, not the geometric middle of the
    // pipe.
    double[] p = at(g, (g.creux0 + g.creux1) / 2);
    return Math.hypot(p[0] - pied[0], p[1] - pied[2]);
  }

  /** La zone {@code type} la plus proche, eventuellement avec l'eclairage {@code ecl} impose (-1 = peu importe). */
  TerrainStrate14.Zone proche(int type, int ecl) {
    TerrainStrate14.Zone b = null;
    // Among zones at equal distance, the first one seen is kept. The result is null when no zone
    // matches.
    for (TerrainStrate14.Zone z : autour)
      if (z.type == type && (ecl < 0 || (z.eclairee ? 1 : 0) == ecl)
          && (b == null || Math.hypot(z.cx - pied[0], z.cz - pied[2]) < Math.hypot(b.cx - pied[0], b.cz - pied[2]))) b = z;
    return b;
  }

  /** Choisit la salle, le siphon et le gue autour du pied. */
  public void choisir() {
    // The 700 box contains the 600 and 500 radii used below, so every candidate zone is already in
    // autour.
    autour = t.zonesDans(pied[0] - 700, pied[2] - 700, pied[0] + 700, pied[2] + 700);
    // la salle : la plus proche des zones de type 1, eclairee ou noire
    TerrainStrate14.Zone sl = proche(1, 1);
    TerrainStrate14.Zone sn = proche(1, 0);
    // With a lit room and a dark room at equal distance, the strict < picks the dark one.
    salle = sl == null ? sn : sn == null ? sl
        : (Math.hypot(sl.cx - pied[0], sl.cz - pied[2]) < Math.hypot(sn.cx - pied[0], sn.cz - pied[2]) ? sl : sn);
    // le siphon : parmi les liens des zones proches et les galeries t300 alentour, le profil 3 le plus proche
    List<TerrainStrate14.Galerie> l = new ArrayList<>();
    for (TerrainStrate14.Zone z : autour)
      if (Math.hypot(z.cx - pied[0], z.cz - pied[2]) < 600) l.addAll(z.liens);
    // Each cell is 160 blocks wide. floorDiv keeps negative coordinates in the right cell: for x =
    // 1000 the range is 3..9, and for x = -10 it starts at floorDiv(-510, 160) = -4.
    int C = 10 * 16;
    for (int i = Math.floorDiv((int) pied[0] - 500, C); i <= Math.floorDiv((int) pied[0] + 500, C); i++)
      for (int j = Math.floorDiv((int) pied[2] - 500, C); j <= Math.floorDiv((int) pied[2] + 500, C); j++)
        for (TerrainStrate14.Galerie g : t.galeries(i, j)) if (g.t300) l.add(g);
    siphon = null;
    // A gallery can appear twice, once as a link and once from the grid. This does not change
    // which one is nearest.
    for (TerrainStrate14.Galerie g : l)
      if (g.profil == 3 && (siphon == null || dist(g) < dist(siphon))) siphon = g;
    gue = null;
    // The last profile-1 link of the room wins, not the nearest one.
    if (salle != null)
      for (TerrainStrate14.Galerie g : salle.liens)
        if (g.profil == 1) gue = g;
  }

  /** Case ou l'on tient debout pres de (x,z) : on descend depuis y 290 en elargissant le voisinage pas a pas. */
  static int[] debout(ReseauMaree14 r, double x, double z, double H, int yMin) {
    int xi = Mth.floor(x), zi = Mth.floor(z);
    // The neighbourhood grows from 1x1 to 7x7, and inner cells are scanned again at each ring. The
    // first column with a standing cell returns its highest y strictly between max(H, yMin) and
    // 262. With H = 253.4 and yMin = 250, that is y 254 to 261.
    for (int d = 0; d < 4; d++)
      for (int dx = -d; dx <= d; dx++)
        for (int dz = -d; dz <= d; dz++)
          for (int y = 290; y > yMin; y--)
            if (r.debout(xi + dx, y, zi + dz) && y > H && y < 262) return new int[]{xi + dx, y, zi + dz};
    return null;
  }

  /** Cree la grille autour d'un troncon de galerie (et d'une salle), ou null si elle est trop grande. */
  ReseauMaree14 grille(TerrainStrate14.Galerie g, TerrainStrate14.Zone z, double a0, double a1, String quoi) {
    double x0 = 1e9, x1 = -1e9, z0 = 1e9, z1 = -1e9;
    a0 = Math.max(0, a0);
    a1 = Math.min(longueur(g), a1);
    // Samples are taken every 2 blocks, and the last one is forced to a1. For a0 = 0 and a1 = 5,
    // the points are at 0, 2, 4 and 5.
    for (double a = a0; a <= a1 + 1; a += 2) {
      double[] p = at(g, Math.min(a, a1));
      x0 = Math.min(x0, p[0]); x1 = Math.max(x1, p[0]);
      z0 = Math.min(z0, p[1]); z1 = Math.max(z1, p[1]);
    }
    if (z != null) {
      // The room is covered by a square box, 1.3 times its larger radius.
      double r = Math.max(z.rx, z.rz) * 1.3;
      x0 = Math.min(x0, z.cx - r); x1 = Math.max(x1, z.cx + r);
      z0 = Math.min(z0, z.cz - r); z1 = Math.max(z1, z.cz + r);
    }
    int ix0 = Mth.floor(x0) - 20, iz0 = Mth.floor(z0) - 20, ix1 = Mth.floor(x1) + 20, iz1 = Mth.floor(z1) + 20;
    // The estimate uses a height of 47 and is computed in long. A 200 x 200 footprint gives
    // 1,880,000 cells, under the 4,000,000 cap.
    long cases = (long) (ix1 - ix0 + 1) * (iz1 - iz0 + 1) * 47L;
    notes.add(String.format(Locale.ROOT, "grille %s : %d x %d x %d = %d cases (troncon %.0f a %.0f sur %.0f)",
        quoi, ix1 - ix0 + 1, iz1 - iz0 + 1, 47, cases, a0, a1, longueur(g)));
    if (cases > 4_000_000) { notes.add("grille " + quoi + " trop grande, abandon"); return null; }
    ReseauMaree14 r = new ReseauMaree14(t, ix0, iz0, ix1, iz1, true);
    r.reel = reel;
    return r;
  }

  static boolean depasse(long fin) { return System.nanoTime() > fin; }

  /**
   * Calcule les chemins du gue puis du siphon, par tranches, en rendant compte de la progression.
   *
   * @param delai delai global en nanosecondes
   * @param log recoit la progression, puis les notes en fin de calcul
   * @return {@code false} si le delai global est depasse, {@code true} sinon
   */
  public boolean calculer(long delai, java.util.function.Consumer<String> log) {
    // === le gue ===
    long t0 = System.nanoTime();
    final long finGlobale = t0 + delai;
    // The timestamp is kept in an array so the lambda can update it. Progress is logged at most
    // once every 2 s.
    final long[] derniereNote = {System.currentTimeMillis()};
    Runnable prog = () -> {
      if (System.currentTimeMillis() - derniereNote[0] > 2000) {
        derniereNote[0] = System.currentTimeMillis();
        Runtime rt = Runtime.getRuntime();
        log.accept(String.format(Locale.ROOT, "progression : %.1f s, memoire %d Mo",
            (System.nanoTime() - t0) / 1e9, (rt.totalMemory() - rt.freeMemory()) >> 20));
      }
    };
    // Same low-water value as the one written in the header by ecrire().
    double basse = 253.4;
    choisir();
    log.accept(String.format(Locale.ROOT, "choix en %.1f s : pied %.0f %.0f, salle %s, gue %s, siphon %s",
        (System.nanoTime() - t0) / 1e9, pied[0], pied[2],
        salle == null ? "-" : String.format(Locale.ROOT, "(%.0f, %.0f)%s", salle.cx, salle.cz,
            salle.eclairee ? " eclairee" : " noire"),
        gue == null ? "-" : String.format(Locale.ROOT, "%.0f blocs", longueur(gue)),
        siphon == null ? "-" : String.format(Locale.ROOT, "(%.0f, %.0f)",
            at(siphon, (siphon.creux0 + siphon.creux1) / 2)[0], at(siphon, (siphon.creux0 + siphon.creux1) / 2)[1])));
    if (gue != null && salle != null) {
      ReseauMaree14 r = grille(gue, salle, 0, longueur(gue), "gue");
      if (r != null) {
        // remplissage par tranches, borne par le delai global
        while (!r.remplir(50_000_000L)) {
          prog.run();
          if (depasse(finGlobale)) { log.accept("delai global depasse (grille du gue)"); return false; }
        }
        // depart : au bout de la galerie du gue
        double[] p = at(gue, longueur(gue));
        int[] d = debout(r, p[0], p[1], basse, 250);
        if (d == null) notes.add("gue : pas de case de depart a pied");
        else {
          // Copied into a local so the lambda captures a fixed room.
          TerrainStrate14.Zone z = salle;
          ReseauMaree14.Recherche s = r.recherche(d, basse, 16,
              (x, y, zz) -> z.e(x + 0.5, zz + 0.5) < 0.45, true);
          while (!s.avancer(50_000_000L)) {
            prog.run();
            if (depasse(finGlobale)) { log.accept("delai global depasse (recherche du gue, " + s.res.visites + " cases)"); return false; }
          }
          atteintGue = s.res.atteint;
          cheminGue = s.res.chemin;
          apneeGue = s.res.apnee;
          notes.add(String.format(Locale.ROOT, "gue : depart %d %d %d, %s, %d cases, apnee %d, %d visites",
              d[0], d[1], d[2], atteintGue ? "atteint" : "PAS atteint",
              cheminGue == null ? 0 : cheminGue.size(), apneeGue, s.res.visites));
        }
      }
    }
    log.accept(String.format(Locale.ROOT, "gue fini a %.1f s", (System.nanoTime() - t0) / 1e9));

    // === le siphon ===
    if (siphon != null) {
      ReseauMaree14 r = grille(siphon, null, siphon.creux0 - 30, siphon.creux1 + 30, "siphon");
      if (r != null) {
        while (!r.remplir(50_000_000L)) {
          prog.run();
          if (depasse(finGlobale)) { log.accept("delai global depasse (grille du siphon)"); return false; }
        }
        // Start and end are 9 blocks outside the hollow, inside the ±30 window of the grid.
        double[] a = at(siphon, siphon.creux0 - 9);   // avant le creux
        double[] b = at(siphon, siphon.creux1 + 9);   // apres le creux
        int[] d = debout(r, a[0], a[1], basse, 250);
        int[] f = debout(r, b[0], b[1], basse, 250);
        if (d == null || f == null) notes.add(String.format(Locale.ROOT,
            "siphon : pas de case a pied (%s / %s) autour de %.1f %.1f et %.1f %.1f",
            d == null ? "depart" : "ok", f == null ? "arrivee" : "ok", a[0], a[1], b[0], b[1]));
        else {
          int[] fin = f;
          // accepte toute case a un pas de l'arrivee, pas plus d'une case en dessous
          ReseauMaree14.Recherche s = r.recherche(d, basse, 16,
              (x, y, zz) -> Math.abs(x - fin[0]) <= 1 && Math.abs(zz - fin[2]) <= 1 && y >= fin[1] - 1, true);
          while (!s.avancer(50_000_000L)) {
            prog.run();
            if (depasse(finGlobale)) { log.accept("delai global depasse (recherche du siphon, " + s.res.visites + " cases)"); return false; }
          }
          atteintSiphon = s.res.atteint;
          cheminSiphon = s.res.chemin;
          apneeSiphon = s.res.apnee;
          notes.add(String.format(Locale.ROOT, "siphon : %d %d %d -> %d %d %d, %s, %d cases, apnee %d pas, %d visites",
              d[0], d[1], d[2], f[0], f[1], f[2], atteintSiphon ? "atteint" : "PAS atteint",
              cheminSiphon == null ? 0 : cheminSiphon.size(), apneeSiphon, s.res.visites));
        }
      }
    }
    log.accept(String.format(Locale.ROOT, "siphon fini a %.1f s", (System.nanoTime() - t0) / 1e9));
    // Notes are only sent to the log here, so an early return drops them.
    for (String n : notes) log.accept(n);
    return true;
  }

  // === le fichier des chemins ===
  //
  // Format texte, une ligne par chemin :
  //   gue <nb> <apnee> x,y,z x,y,z ...
  //   siphon <nb> <apnee> x,y,z ...

  public void ecrire(Path p) throws IOException {
    StringBuilder b = new StringBuilder();
    // The '#' line matches neither keyword, so lire() ignores it.
    b.append(String.format(Locale.ROOT, "# t300 chemins de vrai usage, basse mer y %.1f%n", 253.4));
    // pied is written rounded to whole blocks, so lire() returns the rounded values.
    b.append(String.format(Locale.ROOT, "pied %.0f %.0f%n", pied[0], pied[2]));
    ligne(b, "gue", atteintGue, apneeGue, cheminGue);
    ligne(b, "siphon", atteintSiphon, apneeSiphon, cheminSiphon);
    Files.createDirectories(p.toAbsolutePath().getParent());
    Files.writeString(p, b.toString(), StandardCharsets.UTF_8);
  }

  static void ligne(StringBuilder b, String nom, boolean ok, int apnee, List<int[]> c) {
    // A path not reached is written with 0 points, but apnee is still written (-1 if it was never
    // computed). lire() accepts that line as an empty path.
    b.append(nom).append(' ').append(ok && c != null ? c.size() : 0).append(' ').append(apnee);
    if (ok && c != null)
      for (int[] q : c) b.append(' ').append(q[0]).append(',').append(q[1]).append(',').append(q[2]);
    b.append('\n');
  }

  /** Relit les chemins ecrits : {pied, gue, siphon} (null si le fichier manque ou est incomplet). */
  public static Object[] lire(Path p) {
    try {
      double[] pd = null;
      List<int[]> g = null, s = null;
      for (String l : Files.readAllLines(p, StandardCharsets.UTF_8)) {
        // Fields are split on single spaces, as ligne() writes them.
        String[] m = l.trim().split(" ");
        if (m[0].equals("pied")) pd = new double[]{Double.parseDouble(m[1]), Double.parseDouble(m[2])};
        else if (m[0].equals("gue") || m[0].equals("siphon")) {
          List<int[]> c = new ArrayList<>();
          // Points start at field 3, after name, count and apnee.
          for (int i = 3; i < m.length; i++) {
            String[] v = m[i].split(",");
            c.add(new int[]{Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2])});
          }
          // One truncated path rejects the whole file.
          if (c.size() != Integer.parseInt(m[1])) return null;   // chemin tronque
          if (m[0].equals("gue")) g = c; else s = c;
        }
      }
      // The pied, gue and siphon lines are all required.
      return pd == null || g == null || s == null ? null : new Object[]{pd, g, s};
    } catch (Exception e) {
      return null;
    }
  }
}
