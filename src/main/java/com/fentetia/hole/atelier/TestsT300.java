/*
 * Runs a batch of self-checks on the stratum-14 terrain model around the foot of the well, and
 * reports each result as a pass or fail line through CommandesAtelier.verif. lancer fetches the
 * current terrain and the server level and reads the foot position once. It then calls zones,
 * profils, bornes, atteindre, monde and plan in that order, each reading the same terrain
 * independently. Most checks query the model by column or by zone; atteindre builds a
 * ReseauMaree14 grid and searches paths at low and high tide, monde compares the model with
 * generated chunks, and plan writes a PNG map.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.ReseauMaree14;
import com.fentetia.hole.strate14.TerrainStrate14;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * Les tests du lot T300 autour du pied du puits : zones et densite, profils
 * des galeries et creux mesures colonne par colonne, bornes du terrain,
 * atteignabilite et absence de refuge (marcheur-nageur de ReseauMaree14),
 * monde reel contre le modele, salles eclairees, et le plan en image.
 */
final class TestsT300 {

    /**
     * Only static members, so the class is never instantiated.
     */
    private TestsT300() {}

    // Niveaux de la mer du test (blocs) : basse et pleine mer.
    static final double BASSE = 253.4, HAUTE = 266.0;

    /**
     * A RuntimeException thrown by any check is logged and turned into one failed check, and the
     * checks after the one that threw do not run.
     */
    static void lancer(MinecraftServer s) {
        try {
            TerrainStrate14 t = TerrainStrate14.actuel();
            ServerLevel n = Strates.strate14(s);
            // Reports a single failure and stops when the terrain, the level or fulgurite.ok is
            // missing, since every check below reads t and monde also reads n.
            if (t == null || n == null || !t.fulgurite.ok) {
                CommandesAtelier.verif(false, "t300 : terrain ou dimension S14 absent");
                return;
            }
            // p holds x, y and z in p[0], p[1] and p[2]: dist uses x and z, and atteindre also
            // uses p[1] as the starting height.
            double[] pied = t.pied();
            zones(t, pied);
            profils(t, pied);
            bornes(t, pied);
            atteindre(t, pied);
            monde(n, t, pied);
            plan(t, pied);
        } catch (RuntimeException e) {
            HoleMod.LOGGER.error("t300", e);
            CommandesAtelier.verif(false, "t300 : exception " + e);
        }
    }

    // ---- zones et galeries ----------------------------------------------

    static String nom(int type) { return TerrainStrate14.NOMS_ZONES[type]; }

    /**
     * Horizontal distance only, with the height p[1] ignored; a zone centred 3 blocks east and 4
     * blocks south of the foot is at 5.
     */
    static double dist(TerrainStrate14.Zone z, double[] p) {
        return Math.hypot(z.cx - p[0], z.cz - p[2]);
    }

    /** Plus proche zone d'un type (et d'un eclairage si ecl >= 0). */
    static TerrainStrate14.Zone plusProche(TerrainStrate14 t, double[] p, int type, int ecl) {
        // Returns null when no zone matches. ecl -1 ignores lighting, 0 asks for a dark room and 1
        // for a lit one, compared with eclairee mapped to 1 or 0.
        TerrainStrate14.Zone b = null;
        // Searches the 3200-block square centred on the foot; the strict less-than keeps the first
        // zone found when two are equally close.
        for (TerrainStrate14.Zone z : t.zonesDans(p[0] - 1600, p[2] - 1600, p[0] + 1600, p[2] + 1600))
            if (z.type == type && (ecl < 0 || (z.eclairee ? 1 : 0) == ecl)
                    && (b == null || dist(z, p) < dist(b, p))) b = z;
        return b;
    }

    static void zones(TerrainStrate14 t, double[] p) {
        // nb and dmin are indexed by zone type, so each type is expected to lie in 0..3.
        List<TerrainStrate14.Zone> l = t.zonesDans(p[0] - 1600, p[2] - 1600, p[0] + 1600, p[2] + 1600);
        int[] nb = new int[4];
        // 1e9 stands for "no zone of this type", and it fails the under-450 test below.
        double[] dmin = {1e9, 1e9, 1e9, 1e9};
        int ecl = 0, noire = 0, prochesArrivee = 0, mauvaises = 0;
        StringBuilder sb = new StringBuilder();
        for (TerrainStrate14.Zone z : l) {
            nb[z.type]++;
            dmin[z.type] = Math.min(dmin[z.type], dist(z, p));
            // Lit and dark counts apply only to type 1, the rooms.
            if (z.type == 1) { if (z.eclairee) ecl++; else noire++; }
            if (dist(z, p) < 450) prochesArrivee++;
            // Mauvaise zone : trop pres du pied, ou dont le pourtour touche
            // l'arrivee.
            boolean bad = dist(z, p) < z.rayon() + 60;
            // Samples 32 points on the zone's rim, one every π/16 radians (a = 8 is 90°), and
            // stops at the first one that lies on the arrival.
            for (int a = 0; a < 32 && !bad; a++) {
                double[] q = {z.cx + Math.cos(a * Math.PI / 16) * z.rayon(),
                        z.cz + Math.sin(a * Math.PI / 16) * z.rayon()};
                bad = t.arrivee(q[0], q[1]);
            }
            if (bad) mauvaises++;
        }
        // The list of nearby zones only feeds the message; it takes no part in the pass condition.
        for (TerrainStrate14.Zone z : t.proches()) {
            sb.append(String.format(Locale.ROOT, " %s a %.0f (%.0f, %.0f)%s ;",
                    nom(z.type), dist(z, p), z.cx, z.cz,
                    z.type == 1 ? (z.eclairee ? " eclairee" : " noire") : ""));
        }
        boolean tous = true;
        // Every one of the four types needs a zone closer than 450 blocks to the foot.
        for (int k = 0; k < 4; k++) tous &= dmin[k] < 450;
        // Passes only with every type near, no zone touching the arrival, and at least one lit and
        // one dark room.
        CommandesAtelier.verif(tous && mauvaises == 0 && ecl > 0 && noire > 0, String.format(
                Locale.ROOT,
                "t300 zones (carre de 3200 autour du pied) : %d bancs, %d salles (%d eclairees, %d noires), %d haut-estrans, %d boyaux ; "
                        + "%d a moins de 450 du pied ; plus proches : bancs %.0f, salle %.0f, haut %.0f, boyaux %.0f ; %d sur l'arrivee ; pres de l'arrivee :%s",
                nb[0], nb[1], ecl, noire, nb[2], nb[3], prochesArrivee, dmin[0], dmin[1], dmin[2], dmin[3],
                mauvaises, sb));
        // Densite variable : le nombre de zones par bloc de 1056 change d'un
        // bloc a l'autre, et l'ecart a la plus proche voisine aussi.
        int C = 1056;
        // mn starts at 99 and mx at 0, so a real count replaces both. Block (i, j) covers [p + i·C
        // − C/2, p + i·C + C/2]; with i = -1 it starts at p − 1584, so the 3×3 grid spans p ± 1584
        // inside the zone square.
        int mn = 99, mx = 0;
        StringBuilder bl = new StringBuilder();
        for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) {
            double x0 = p[0] + i * C - C / 2.0, z0 = p[2] + j * C - C / 2.0;
            int c = t.zonesDans(x0, z0, x0 + C, z0 + C).size();
            mn = Math.min(mn, c);
            mx = Math.max(mx, c);
            // Commas separate counts with the same i, " / " separates the three i rows, and
            // nothing follows the last count.
            bl.append(c).append(j == 1 ? (i == 1 ? "" : " / ") : ",");
        }
        double vmin = 1e9, vmax = 0;
        // Nearest-neighbour distance for each zone, by comparing every pair. A zone with no
        // neighbour keeps 1e9 and is skipped. The check needs the largest gap above 1.5 times the
        // smallest, so 100 and 160 would pass.
        for (TerrainStrate14.Zone a : l) {
            double d = 1e9;
            for (TerrainStrate14.Zone b : l) if (a != b)
                d = Math.min(d, Math.hypot(a.cx - b.cx, a.cz - b.cz));
            if (d < 1e9) { vmin = Math.min(vmin, d); vmax = Math.max(vmax, d); }
        }
        CommandesAtelier.verif(mx > mn && vmax > vmin * 1.5, String.format(Locale.ROOT,
                "t300 densite variable : zones par blocs de %d (3x3 blocs autour du pied) %s ; plus proche voisine de %.0f a %.0f blocs",
                C, bl, vmin, vmax));
    }

    /** Galeries autour du pied : liens des zones et/ou galeries retouchees T300. */
    static List<TerrainStrate14.Galerie> galeriesT300(TerrainStrate14 t, double[] p, double r,
                                                      boolean zones, boolean retouches) {
        // Either source, or both, is added to the same list.
        List<TerrainStrate14.Galerie> l = new ArrayList<>();
        if (zones) for (TerrainStrate14.Zone z : t.zonesDans(p[0] - r, p[2] - r, p[0] + r, p[2] + r))
            l.addAll(z.liens);
        // Retouched galleries are read from 160-block cells. floorDiv maps negative coordinates to
        // the right cell (-1 falls in cell -1, not 0), and the bounds are inclusive, so every cell
        // touching the square is visited; only galleries flagged t300 are kept.
        if (retouches) {
            int C = 160;
            for (int i = Math.floorDiv((int) (p[0] - r), C); i <= Math.floorDiv((int) (p[0] + r), C); i++)
                for (int j = Math.floorDiv((int) (p[2] - r), C); j <= Math.floorDiv((int) (p[2] + r), C); j++)
                    for (TerrainStrate14.Galerie g : t.galeries(i, j)) if (g.t300) l.add(g);
        }
        return l;
    }

    /**
     * Counts the galleries whose profile equals the given code.
     */
    static int compter(List<TerrainStrate14.Galerie> l, int profil) {
        int c = 0;
        for (TerrainStrate14.Galerie g : l) c += g.profil == profil ? 1 : 0;
        return c;
    }

    /** Mesures d'une galerie le long de son lacet, par sondage colonne. */
    static int[] mesure(TerrainStrate14 t, TerrainStrate14.Galerie g) {
        // Sur le trou de genre 0 le plus bas de chaque colonne : sol mini,
        // plafond mini, apnee maxi a basse mer, passe mini, plafond mini au
        // fond du creux.
        double[] s = g.abscisses();
        // 999 and 0 are starting values. solMin stays 999 when no sampled column has a genre-0
        // hole, and profils reads that as unmeasured.
        int solMin = 999, plafMin = 999, apnee = 0, run = 0, passe = 999, plafFond = 999;
        // Steps one unit of abscissa at a time, from 2 before the hollow (not below 0) to 2 past
        // it. s holds one abscissa per vertex of g.x and g.z.
        for (double a = Math.max(0, g.creux0 - 2); a <= g.creux1 + 2; a += 1.0) {
            int i = 1;
            while (i < s.length - 1 && s[i] < a) i++;
            // Fraction along the segment, clamped to 0..1. The 1e-9 floor avoids dividing by zero
            // on repeated vertices. For s[i-1] = 10, s[i] = 14 and a = 11, f is 0.25.
            double f = Mth.clamp((a - s[i - 1]) / Math.max(1e-9, s[i] - s[i - 1]), 0, 1);
            int x = Mth.floor(g.x[i - 1] + (g.x[i] - g.x[i - 1]) * f);
            int z = Mth.floor(g.z[i - 1] + (g.z[i] - g.z[i - 1]) * f);
            TerrainStrate14.Col k = t.col(x, z);
            int[] b = null;
            // Each hole is read as {floor, ceiling, genre}. The genre-0 hole with the lowest floor
            // is kept, and columns without one are skipped.
            for (int[] q : k.trous) if (q[2] == 0 && (b == null || q[0] < b[0])) b = q;
            if (b == null) continue;
            solMin = Math.min(solMin, b[0]);
            plafMin = Math.min(plafMin, b[1]);
            // The bottom ceiling is taken only from the inner part of the hollow, 5 units in from
            // each end; a hollow shorter than that leaves it at 999.
            if (a >= g.creux0 + 5 && a <= g.creux1 - 5) plafFond = Math.min(plafFond, b[1]);
            passe = Math.min(passe, b[1] - b[0]);
            // Counts consecutive samples whose ceiling top, less 0.18, lies at or under low tide
            // 253.4. A ceiling of 252 gives 252.82 and counts, while 253 gives 253.82 and resets
            // the run. apnee is the longest run.
            if (b[1] + 1 - 0.18 <= BASSE) { run++; apnee = Math.max(apnee, run); } else run = 0;
        }
        // Callers index the result as sol, plafond, apnee, passe and bottom ceiling, in that
        // order.
        return new int[]{solMin, plafMin, apnee, passe, plafFond};
    }

    /** Les profils par genre, zones et tunnels bas retouches, et les creux
     * vus par sondage. */
    static void profils(TerrainStrate14 t, double[] p) {
        // R 1500 makes the 3000-block square named in the message.
        double R = 1500;
        List<TerrainStrate14.Galerie> zo = galeriesT300(t, p, R, true, false);
        List<TerrainStrate14.Galerie> re = galeriesT300(t, p, R, false, true);
        // Profile 1 is read as ford, 2 as bowl and 3 as siphon, as the message labels them.
        int zg = compter(zo, 1), zc = compter(zo, 2), zs = compter(zo, 3);
        // Only bowls and siphons are counted among the retouched galleries.
        int rc = compter(re, 2), rs = compter(re, 3);
        // basTot only feeds the message.
        int basTot = 0;
        int C = 160;
        // Uses the same cell walk as galeriesT300 but counts genre-0 galleries whatever their t300
        // flag.
        for (int i = Math.floorDiv((int) (p[0] - R), C); i <= Math.floorDiv((int) (p[0] + R), C); i++)
            for (int j = Math.floorDiv((int) (p[2] - R), C); j <= Math.floorDiv((int) (p[2] + R), C); j++)
                for (TerrainStrate14.Galerie g : t.galeries(i, j)) basTot += g.genre == 0 ? 1 : 0;
        // cuvettes et siphons equilibres : rapport d'au moins 0,6 dans les deux sens
        int cu = zc + rc, si = zs + rs;
        // cu·10 ≥ si·6 means bowls are at least 0.6 of siphons, and the reverse test bounds the
        // other way: cu 6 with si 10 passes (60 ≥ 60), cu 5 fails. At least one retouched bowl or
        // siphon is also required.
        CommandesAtelier.verif(cu > 0 && si > 0 && cu * 10 >= si * 6 && si * 10 >= cu * 6
                && rc + rs > 0, String.format(Locale.ROOT,
                "t300 profils (carre de 3000) : zones : %d gues, %d cuvettes, %d siphons ; "
                        + "tunnels bas de la vallee retouches : %d cuvettes + %d siphons sur %d tunnels bas ; "
                        + "total cuvettes %d / siphons %d",
                zg, zc, zs, rc, rs, basTot, cu, si));
        // creux au sol
        int sOk = 0, sKo = 0, cOk = 0, cKo = 0, solMin = 999, apMin = 99, apMax = 0,
                pasMin = 99, cuPlafMin = 999;
        // pire keeps only the last failing gallery.
        String pire = "";
        List<TerrainStrate14.Galerie> tous = new ArrayList<>(zo);
        tous.addAll(re);
        for (TerrainStrate14.Galerie g : tous) {
            // Keeps galleries that have a hollow and whose first vertex lies within 900 of the
            // foot on each axis, the 1800 square of the message.
            if (g.creux0 < 0 || Math.abs(g.x[0] - p[0]) > 900 || Math.abs(g.z[0] - p[2]) > 900) continue;
            int[] m = mesure(t, g);
            // 999 means no column along the hollow had a genre-0 hole.
            if (m[0] == 999) continue;
            solMin = Math.min(solMin, m[0]);
            if (g.profil == 3) {
                // A siphon needs a floor of at least 247, a low-tide apnea of 3 to 12 samples and
                // a passage of at least 2 blocks.
                boolean ok = m[0] >= 247 && m[2] >= 3 && m[2] <= 12 && m[3] >= 2;
                apMin = Math.min(apMin, m[2]);
                apMax = Math.max(apMax, m[2]);
                pasMin = Math.min(pasMin, m[3]);
                if (ok) sOk++; else {
                    sKo++;
                    pire = String.format(Locale.ROOT,
                            " siphon (%.0f, %.0f) sol %d plafond %d apnee %d passe %d",
                            g.x[0], g.z[0], m[0], m[1], m[2], m[3]);
                }
            } else {
                // Any other profile with a hollow is judged as a bowl: floor of at least 247, no
                // apnea, and a bottom ceiling of at least 260.
                boolean ok = m[0] >= 247 && m[2] == 0 && m[4] >= 260;
                cuPlafMin = Math.min(cuPlafMin, m[4]);
                if (ok) cOk++; else {
                    cKo++;
                    pire = String.format(Locale.ROOT, " cuvette (%.0f, %.0f) sol %d plafond au fond %d apnee %d",
                            g.x[0], g.z[0], m[0], m[4], m[2]);
                }
            }
        }
        // Passes only with at least one good siphon and one good bowl, no faults, and no measured
        // floor below 247.
        CommandesAtelier.verif(sOk > 0 && cOk > 0 && sKo == 0 && cKo == 0 && solMin >= 247,
                String.format(Locale.ROOT,
                "t300 creux (carre de 1800) : %d siphons justes (apnee a basse mer %d-%d blocs, passage mini %d blocs), "
                        + "%d cuvettes justes (voute au fond mini %d), sol mini %d ; fautes : %d siphons, %d cuvettes%s",
                sOk, apMin, apMax, pasMin, cOk, cuPlafMin, solMin, sKo, cKo, pire));
    }

    // ---- bornes du terrain autour du pied -------------------------------

    static void bornes(TerrainStrate14 t, double[] p) {
        // 999 and 0 are starting values for the minimums and counts.
        int solBas = 999, trouBas = 999, salleHaut = 0, salleTrouHaut = 0, hautBas = 999;
        int n = 0;
        int[] parType = new int[4];
        // Samples every third column of the 1400 square around the foot, about 467 per axis.
        for (int x = (int) p[0] - 700; x <= p[0] + 700; x += 3)
            for (int z = (int) p[2] - 700; z <= p[2] + 700; z += 3) {
                TerrainStrate14.Col k = t.col(x, z);
                n++;
                // zone -1 marks a column outside any zone.
                if (k.zone >= 0) parType[k.zone]++;
                // The open-floor minimum leaves out massif and pillar columns.
                if (!k.massif && !k.pilier) solBas = Math.min(solBas, k.sol);
                for (int[] q : k.trous) {
                    trouBas = Math.min(trouBas, q[0]);
                    // Counts holes rather than columns: one column with two high holes in a room
                    // adds 2.
                    if (k.salle != null && q[1] > 262) salleTrouHaut++;
                }
                if (k.salle != null && !k.massif && !k.pilier && k.voute > 262 && k.voute > k.sol)
                    salleHaut++;
                if (k.zone == 2) hautBas = Math.min(hautBas, k.sol);
            }
        // Passes only when nothing goes below 247, no room column or hole rises above 262, and
        // high-shore floors stay at 267 or higher.
        CommandesAtelier.verif(solBas >= 247 && trouBas >= 247 && salleHaut == 0 && salleTrouHaut == 0
                        && hautBas >= 267, String.format(Locale.ROOT,
                "t300 bornes (%d colonnes, 1400x1400, pas 3) : sol ouvert mini %d, sol de galerie mini %d (>= 247) ; "
                        + "salles : %d colonnes a voute > 262, %d galeries > 262 ; haut-estran : sol mini %d (>= 267) ; "
                        + "colonnes par zone : bancs %d, salles %d, haut %d, boyaux %d",
                n, solBas, trouBas, salleHaut, salleTrouHaut, hautBas,
                parType[0], parType[1], parType[2], parType[3]));
    }

    // ---- atteignabilite depuis le pied du puits -------------------------

    static ReseauMaree14.Cible cible(TerrainStrate14.Zone z, ReseauMaree14 r) {
        // Builds the arrival test for each zone type, tried on block centres (+0.5). Type 0:
        // within 7 blocks of the centre. Type 1: e below 0.5. Type 2: at least y 267 and e below
        // 0.6.
        switch (z.type) {
            case 0: return (x, y, zz) -> Math.hypot(x + .5 - z.cx, zz + .5 - z.cz) < 7;
            case 1: return (x, y, zz) -> z.e(x + .5, zz + .5) < .5;
            case 2: return (x, y, zz) -> y >= 267 && z.e(x + .5, zz + .5) < .6;
            default: { // boyaux : autour du noeud du milieu
                // Picks the middle node by index size/2, so with 5 nodes it is index 2. It must be
                // reached within 3.5 blocks and below 262.
                double[] c = z.noeuds.get(z.noeuds.size() / 2);
                return (x, y, zz) -> Math.hypot(x + .5 - c[0], zz + .5 - c[1]) < 3.5 && y < 262;
            }
        }
    }

    static void atteindre(TerrainStrate14 t, double[] p) {
        // La zone la plus proche de chaque type.
        List<TerrainStrate14.Zone> cibles = new ArrayList<>();
        // A type with no zone in range is left out, which makes cibles hold fewer than 4 and fails
        // the check below.
        for (int ty = 0; ty < 4; ty++) {
            TerrainStrate14.Zone z = plusProche(t, p, ty, -1);
            if (z != null) cibles.add(z);
        }
        // Grows a box from the foot to cover each target with a 60-block margin and each vertex of
        // its links with 30, so the grid holds the paths between them.
        double x0 = p[0], x1 = p[0], z0 = p[2], z1 = p[2];
        for (TerrainStrate14.Zone z : cibles) {
            x0 = Math.min(x0, z.cx - z.rayon() - 60);
            x1 = Math.max(x1, z.cx + z.rayon() + 60);
            z0 = Math.min(z0, z.cz - z.rayon() - 60);
            z1 = Math.max(z1, z.cz + z.rayon() + 60);
            for (TerrainStrate14.Galerie g : z.liens) for (int i = 0; i < g.x.length; i++) {
                x0 = Math.min(x0, g.x[i] - 30);
                x1 = Math.max(x1, g.x[i] + 30);
                z0 = Math.min(z0, g.z[i] - 30);
                z1 = Math.max(z1, g.z[i] + 30);
            }
        }
        // The timing only feeds the message.
        long t0 = System.currentTimeMillis();
        ReseauMaree14 r = new ReseauMaree14(t, Mth.floor(x0), Mth.floor(z0), Mth.floor(x1), Mth.floor(z1));
        long t1 = System.currentTimeMillis();
        // The start is the foot's block, with y taken from p[1].
        int[] dep = {Mth.floor(p[0]), Mth.floor(p[1]), Mth.floor(p[2])};
        StringBuilder sb = new StringBuilder();
        // The check fails if the start block is not air.
        boolean ok = r.air(dep[0], dep[1], dep[2]);
        for (TerrainStrate14.Zone z : cibles) {
            // Searches at low tide with 16 breath steps, then at high tide with 30. The last
            // argument differs between the two calls.
            ReseauMaree14.Resultat b = r.chercher(dep, BASSE, 16, cible(z, r), true);
            ReseauMaree14.Resultat h = r.chercher(dep, HAUTE, 30, cible(z, r), false);
            // A pleine mer, seuls les bancs et le haut-estran doivent rester
            // atteignables.
            boolean attenduHaut = z.type == 0 || z.type == 2;
            // Every target must be reached at low tide, and at high tide reachability must match
            // attenduHaut exactly.
            ok &= b.atteint && h.atteint == attenduHaut;
            sb.append(String.format(Locale.ROOT,
                    " %s a %.0f : basse mer %s (%d pas, apnee maxi %d), pleine mer %s (attendu %s) ;",
                    nom(z.type), dist(z, p),
                    b.atteint ? "ATTEINTE" : "non", b.chemin == null ? 0 : b.chemin.size(), b.apnee,
                    h.atteint ? "atteinte" : "non", attenduHaut ? "atteinte" : "non"));
        }
        // Also needs all four types present.
        CommandesAtelier.verif(ok && cibles.size() == 4, String.format(Locale.ROOT,
                "t300 atteignabilite depuis le pied du puits (marcheur-nageur, souffle 16 pas a basse mer, 30 a pleine mer ; "
                        + "grille %dx%d en %d ms) :%s",
                r.nx, r.nz, t1 - t0, sb));

        // Refuges : aucune case d'air d'une salle ou d'un boyau d'ou l'on
        // puisse respirer a pleine mer ; le compte a 263 est donne en plus.
        int resp = 0, cases = 0, respMi = 0;
        // Only rooms and passages are checked for refuges.
        for (TerrainStrate14.Zone z : cibles) {
            if (z.type != 1 && z.type != 3) continue;
            for (int x = (int) (z.cx - z.rayon()); x <= z.cx + z.rayon(); x++)
                for (int zz = (int) (z.cz - z.rayon()); zz <= z.cz + z.rayon(); zz++) {
                    // Columns whose e exceeds the ring value are skipped.
                    if (z.e(x + .5, zz + .5) > z.eAnneau()) continue; // hors de l'anneau
                    // Scans the heights 246 to 269 of each column.
                    for (int y = 246; y < 270; y++) if (r.air(x, y, zz)) {
                        cases++;
                        // resp counts every refuge, but only the first 6 are logged with the
                        // column details.
                        if (y < HAUTE && r.respire(x, y, zz, HAUTE) && ++resp <= 6) {
                            TerrainStrate14.Col k = t.col(x, zz);
                            HoleMod.LOGGER.info(String.format(Locale.ROOT,
                                    "[t300] refuge %d %d %d : zone %s e %.3f (anneau %.3f), plafond %d, sol %d voute %d massif %b bord %b pilier %b salle %b zoneCol %d trous %s",
                                    x, y, zz, nom(z.type), z.e(x + .5, zz + .5), z.eAnneau(),
                                    r.plafond(x, y, zz), k.sol, k.voute, k.massif, k.bord, k.pilier,
                                    k.salle != null, k.zone,
                                    k.trous.stream().map(java.util.Arrays::toString).toList()));
                        }
                        // respMi counts cells that breathe with the sea at 263; it only feeds the
                        // message.
                        if (y < 263 && r.respire(x, y, zz, 263)) respMi++;
                    }
                }
        }
        // Needs at least one air cell scanned and none breathable at high tide.
        CommandesAtelier.verif(resp == 0 && cases > 0, String.format(Locale.ROOT,
                "t300 pas de refuge : salle et boyaux proches, %d cases d'air, %d respirables a pleine mer (266), "
                        + "%d quand la mer est a 263", cases, resp, respMi));
    }

    // ---- le monde reel contre le modele, et les salles eclairees --------

    static void monde(ServerLevel n, TerrainStrate14 t, double[] p) {
        // One-element arrays serve as counters and a text buffer.
        int[] diff = new int[1];
        int[] cases = new int[1];
        int[] decor = new int[1]; // decor (bas, feuilles, troncs) la ou le modele a de l'air
        String[] ou = {""};
        TerrainStrate14.Zone salle = plusProche(t, p, 1, -1);
        List<TerrainStrate14.Galerie> sip = new ArrayList<>();
        // Siphons within the 700 square, sorted by how far their first vertex is from the foot, so
        // index 0 is the nearest.
        for (TerrainStrate14.Galerie g : galeriesT300(t, p, 700, true, true))
            if (g.profil == 3) sip.add(g);
        sip.sort((a, b) -> Double.compare(Math.hypot(a.x[0] - p[0], a.z[0] - p[2]),
                Math.hypot(b.x[0] - p[0], b.z[0] - p[2])));
        // Points dans la salle la plus proche et le long du siphon le plus
        // proche, compares en coupe de 246 a 290.
        List<int[]> pts = new ArrayList<>();
        // Sixty points in the nearest room. r = sqrt((a mod 10)/10)·1.2 runs from 0 to about 1.14
        // of the semi-axes, with a 2.4 radian turn per step. a = 5 gives r ≈ 0.85, and a = 0 the
        // centre, so some points fall past the room's edge.
        if (salle != null) for (int a = 0; a < 60; a++) {
            double r = Math.sqrt((a % 10) / 10.0) * 1.2;
            double[] q = {salle.cx + Math.cos(a * 2.4) * salle.rx * r,
                    salle.cz + Math.sin(a * 2.4) * salle.rz * r};
            pts.add(new int[]{Mth.floor(q[0]), Mth.floor(q[1])});
        }
        // Adds every vertex of the nearest siphon.
        if (!sip.isEmpty()) {
            TerrainStrate14.Galerie g = sip.get(0);
            for (int i = 0; i < g.x.length; i++) pts.add(new int[]{Mth.floor(g.x[i]), Mth.floor(g.z[i])});
        }
        var m = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int[] q : pts) {
            // Requests the chunk at FULL status with loading allowed, so unloaded chunks get
            // loaded or generated.
            var c = n.getChunk(q[0] >> 4, q[1] >> 4, ChunkStatus.FULL, true);
            TerrainStrate14.Col k = t.col(q[0], q[1]);
            for (int y = 246; y < 290; y++) {
                m.set(q[0], y, q[1]);
                var b = c.getBlockState(m);
                // A block counts as solid only when it is not air and has a non-empty collision
                // shape.
                boolean plein = !b.isAir() && !b.getCollisionShape(n, m).isEmpty();
                boolean vide = t.vide(k, q[0], y, q[1]);
                cases[0]++;
                // Decor bas (collision <= 0,2), feuilles et troncs la ou le
                // modele a de l'air : tolere, compte a part.
                if (vide && plein && (b.getCollisionShape(n, m).max(net.minecraft.core.Direction.Axis.Y) <= 0.2
                        || b.is(net.minecraft.tags.BlockTags.LEAVES)
                        || b.is(net.minecraft.tags.BlockTags.LOGS))) {
                    decor[0]++;
                    continue;
                }
                // A mismatch is world solid where the model is empty, or world not solid where the
                // model is full.
                if (vide == plein) {
                    diff[0]++;
                    // Details stop growing at about 900 characters, and there is at most one entry
                    // per x value, since entries start with "(x ".
                    if (ou[0].length() < 900 && (ou[0].isEmpty() || !ou[0].contains("(" + q[0] + " "))) {
                        StringBuilder tr = new StringBuilder();
                        for (int[] g : k.trous) tr.append(g[0]).append('-').append(g[1]).append('/').append(g[2]).append(' ');
                        // coupe de 246 a 263 : monde ('.' air, 'p' sans
                        // collision, '#' plein) puis modele ('.' vide, '#' plein).
                        StringBuilder mo = new StringBuilder();
                        // Each height adds the world character followed by the model character.
                        for (int yy = 246; yy < 264; yy++) {
                            m.set(q[0], yy, q[1]);
                            mo.append(c.getBlockState(m).isAir() ? '.'
                                    : (c.getBlockState(m).getCollisionShape(n, m).isEmpty() ? 'p' : '#'));
                            mo.append(t.vide(k, q[0], yy, q[1]) ? '.' : '#').append(' ');
                        }
                        // Sets m back to the height being compared after the cross-section loop
                        // moved it.
                        m.set(q[0], y, q[1]);
                        ou[0] += String.format(Locale.ROOT,
                                " (%d %d %d %s ; sol %d voute %d massif %b bord %b pilier %b zone %d salle %b trous %s ; 246.. monde/modele %s)",
                                q[0], y, q[1], b.getBlock().getName().getString(),
                                k.sol, k.voute, k.massif, k.bord, k.pilier, k.zone,
                                k.salle != null, tr, mo);
                    }
                }
            }
        }
        // 0,5 % d'ecarts toleres ; le decor ne compte pas.
        CommandesAtelier.verif(cases[0] > 0 && diff[0] * 200 <= cases[0], String.format(Locale.ROOT,
                "t300 monde reel : salle et siphon proches, %d cases comparees au modele (air / bloc a collision), %d cases de decor dans l'air (varech, paletuviers), %d ecarts%s",
                cases[0], decor[0], diff[0], ou[0]));

        // Salles : aucun lumignon dans la noire la plus proche, plus de 10
        // dans l'eclairee la plus proche.
        int[] lum = new int[2];
        // e = 0 takes the nearest dark room and e = 1 the nearest lit one.
        for (int e = 0; e < 2; e++) {
            TerrainStrate14.Zone z = plusProche(t, p, 1, e);
            // -1 marks a missing room, which fails both tests below.
            if (z == null) { lum[e] = -1; continue; }
            // Scans a box 1.1 times the semi-axes, then keeps columns with e at most 1.
            for (int x = (int) (z.cx - z.rx * 1.1); x <= z.cx + z.rx * 1.1; x++)
                for (int zz = (int) (z.cz - z.rz * 1.1); zz <= z.cz + z.rz * 1.1; zz++) {
                    if (z.e(x + .5, zz + .5) > 1) continue; // hors de la salle
                    var c = n.getChunk(x >> 4, zz >> 4, ChunkStatus.FULL, true);
                    // Looks only at heights 247 to 262.
                    for (int y = 247; y < 263; y++) {
                        m.set(x, y, zz);
                        if (c.getBlockState(m).is(com.fentetia.hole.strate14.Strate14.LUMIGNON.get()))
                            lum[e]++;
                    }
                }
        }
        // The dark room must hold no lumignon and the lit room more than 10.
        CommandesAtelier.verif(lum[0] == 0 && lum[1] > 10, String.format(Locale.ROOT,
                "t300 salles : %d lumignons dans la salle noire la plus proche, %d dans la salle eclairee la plus proche",
                lum[0], lum[1]));
    }

    // ---- le plan en image -----------------------------------------------

    static void plan(TerrainStrate14 t, double[] p) {
        // W = 600 pixels, each covering 2 blocks, so the image spans 1200 blocks around the foot.
        int R = 600, S = 2, W = 2 * R / S;
        BufferedImage im = new BufferedImage(W, W, BufferedImage.TYPE_INT_RGB);
        // i runs along x and j along z, so z grows downward in the image.
        for (int i = 0; i < W; i++) for (int j = 0; j < W; j++) {
            int x = (int) p[0] - R + i * S, z = (int) p[2] - R + j * S;
            TerrainStrate14.Col k = t.col(x, z);
            int c;
            // In massif or pillar columns each hole overwrites the colour in turn, so the last
            // hole in k.trous sets it.
            if (k.massif || k.pilier) {
                c = 0x3A3836;
                // Dans le massif : la couleur du dernier trou, selon son genre
                // et la hauteur de son sol.
                for (int[] q : k.trous) c = q[2] == 0 ? (q[0] < 251 ? 0x1F5FA8 : 0x5C8FB8)
                        : q[2] == 1 ? 0xC9A24A : 0xA8743A;
            }
            else if (k.salle != null) c = k.salle.eclairee ? 0x2AA59A : 0x16324A;
            else if (k.zone == 2) c = 0x7FB24A;            // haut-estran
            else if (k.sol >= 266) c = 0x8AA05A;            // sec a pleine mer
            else if (k.sol >= 254) c = 0xB8AB84;            // sec a basse mer
            else c = 0x4F7F8F;                              // sous l'eau
            // A passage column with any hole is drawn in this colour, whatever was chosen above.
            if (k.zone == 3 && !k.trous.isEmpty()) c = 0xD04060;
            im.setRGB(i, j, c);
        }
        // carre du pied
        for (int a = -4; a <= 4; a++) for (int b = -4; b <= 4; b++)
            im.setRGB(W / 2 + a, W / 2 + b, 0xFF2020);
        // The directory is created relative to the server's working directory.
        try {
            java.nio.file.Path d = java.nio.file.Path.of("apercu_strate14");
            java.nio.file.Files.createDirectories(d);
            ImageIO.write(im, "png", d.resolve("t300_plan.png").toFile());
            CommandesAtelier.verif(true, "t300 plan : apercu_strate14/t300_plan.png (" + W
                    + " px, " + S + " blocs par px, pied au centre)");
        } catch (Exception e) {
            CommandesAtelier.verif(false, "t300 plan : " + e);
        }
    }
}
