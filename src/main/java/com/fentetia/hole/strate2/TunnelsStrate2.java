/*
 * Builds a seeded network of underground tunnels around the vertical axis, on seven levels and
 * four rings that start outward from t.rayonPuits. The nodes are joined first by a minimum
 * spanning tree and then by a few random shortcuts, and some inner-ring nodes get an extra link
 * out to a mouth. Each link is traced as a wavy cubic Bézier curve made of spheres added to the
 * volume Tubes. Links that touch a dead-end node also add wider spheres to the reserve Tubes,
 * which marks nests. All of the geometry is built in the constructor, and the public queries
 * afterwards only read the stored curves and the indexed Tubes.
 */
package com.fentetia.hole.strate2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class TunnelsStrate2 {

    /**
     * Floor for the radius of every tube sphere and for the radius returned at a link's end.
     */
    static final double RAYON_MIN = 1.6;
    /**
     * Parallel arrays indexed by node number, in creation order: level, then ring, then angle.
     */
    public final double[] nx;
    public final double[] ny;
    public final double[] nz;
    public final double[] nr;
    /**
     * Each entry is {a, b}, where b ≥ 0 is a node and a negative b is a mouth: {12, -3} joins node
     * 12 to bouches index 2, decoded as -1 - b.
     */
    public final List<int[]> liens = new ArrayList<>();
    /**
     * One 15-double record per link, in the same order as liens: the start point, two control
     * points, the end point, then f1, f2 and the phase used by point().
     */
    public final List<double[]> courbes = new ArrayList<>();
    public final List<double[]> bouches = new ArrayList<>();
    final Tubes volume = new Tubes();
    /**
     * reserve receives the nest spheres and the widened tube spheres of every link that touches a
     * nest.
     */
    final Tubes reserve = new Tubes();
    public final List<double[]> ponts = new ArrayList<>();
    /**
     * Indices into bouches of the chosen bridges; ponts holds the same arrays.
     */
    public final int[] pontsIdx;
    /**
     * Tube radius at the mouth end, one value per mouth.
     */
    public final double[] rayonBouche;
    public final int[] nids;
    public static final double MARGE_NID = 5.0;

    TunnelsStrate2(TerrainStrate2 t) {
        // Every random draw below comes from this one Random in a fixed order, so adding or
        // reordering a draw changes the whole layout for a given seed.
        Random alea = new Random(t.graine ^ 0x7E11E15L);

        // ── Noeuds : sept étages × quatre anneaux, aucun sur l'axe ────────
        // (la fosse centrale reste libre)
        List<double[]> noeuds = new ArrayList<>();
        int couches = 7;
        int anneaux = 4;
        for (int j = 0; j < couches; j++) {
            double yc = -46 + j * 50.0;
            for (int i = 0; i < anneaux; i++) {
                double rc = 351 + i * 40.0;
                // Roughly one node per 50 units of ring circumference: ring 0 has rc 351,
                // 2π·351/50 ≈ 44.1, so 44 nodes; ring 3 has rc 471, which gives 59 nodes.
                int n = (int) Math.round(2 * Math.PI * rc / 50.0);
                double decal = alea.nextDouble() * Math.PI * 2;
                for (int k = 0; k < n; k++) {
                    double a = decal + (k + 0.3 * (alea.nextDouble() - 0.5)) * Math.PI * 2 / n;
                    // The distance from the axis follows t.rayonPuits at this angle, plus 26, plus
                    // 40 per ring, ±6.
                    double r = t.rayonPuits(a) + 26.0 + i * 40.0 + 12.0 * (alea.nextDouble() - 0.5);
                    // The level heights are -46, 4, … 254, jittered by ±7 and capped at 278.
                    double y = Math.min(yc + 14.0 * (alea.nextDouble() - 0.5), 278.0);
                    // Each record holds x, y, z, a node radius from 3.4 to 6.2, and the ring
                    // index.
                    noeuds.add(new double[] { Math.cos(a) * r, y, Math.sin(a) * r,
                            3.4 + alea.nextDouble() * 2.8, i });
                }
            }
        }
        int n = noeuds.size();
        nx = new double[n]; ny = new double[n]; nz = new double[n]; nr = new double[n];
        int[] anneau = new int[n];
        for (int i = 0; i < n; i++) {
            double[] p = noeuds.get(i);
            nx[i] = p[0]; ny[i] = p[1]; nz[i] = p[2]; nr[i] = p[3]; anneau[i] = (int) p[4];
        }

        // ── Arbre couvrant minimal : tout le monde se rejoint sous terre ──
        double[] meilleur = new double[n];
        int[] parent = new int[n];
        boolean[] dans = new boolean[n];
        Arrays.fill(meilleur, Double.MAX_VALUE);
        meilleur[0] = 0;
        parent[0] = -1;
        for (int it = 0; it < n; it++) {
            int u = -1;
            for (int i = 0; i < n; i++) {
                // On ties the lowest index wins, because only a strictly smaller cost replaces u.
                if (!dans[i] && (u < 0 || meilleur[i] < meilleur[u])) u = i;
            }
            dans[u] = true;
            if (parent[u] >= 0) liens.add(new int[] { parent[u], u });
            for (int i = 0; i < n; i++) {
                if (dans[i]) continue;
                // The tree is relaxed with cout rather than distance, so it favours flat tunnels
                // over climbing ones.
                double d = cout(u, i);
                if (d < meilleur[i]) { meilleur[i] = d; parent[i] = u; }
            }
        }
        // ── Boucles : quelques raccourcis entre noeuds proches ────────────
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                double d = distance(i, j);
                // A random number is drawn only for pairs closer than 58, because &&
                // short-circuits. lie scans all links on each draw, so this loop is the slowest
                // step.
                if (d < 58 && alea.nextDouble() < 0.13 && !lie(i, j)) liens.add(new int[] { i, j });
            }
        }

        // ── Bouches : trous sur les noeuds de l'anneau intérieur ──────────
        for (int i = 0; i < n; i++) {
            double a = Math.atan2(nz[i], nx[i]);
            // The random draw happens only for ring-0 nodes, and each of them gets a mouth with a
            // 45% chance.
            if (anneau[i] == 0 && alea.nextDouble() < 0.45) {
                // The mouth sits 3 units inside t.rayonPuits, at the node's own angle.
                double rp = t.rayonPuits(a) - 3.0;
                double y = ny[i] + 10.0 * (alea.nextDouble() - 0.5);
                bouches.add(new double[] { Math.cos(a) * rp, Math.min(y, 278.0), Math.sin(a) * rp });
                liens.add(new int[] { i, -bouches.size() });   // tunnel vers la bouche
            }
        }

        // ── Nids : les impasses deviennent des nids ───────────────────────
        int[] degre = new int[n];
        for (int[] l : liens) {
            // A mouth link adds 8 to its node, so a node with a mouth cannot have degree 1. A tree
            // leaf with no shortcut and no mouth has degree exactly 1 and becomes a nest.
            degre[l[0]]++; if (l[1] >= 0) degre[l[1]]++; else degre[l[0]] += 8;
        }
        List<Integer> cul = new ArrayList<>();
        for (int i = 0; i < n; i++) if (degre[i] == 1) cul.add(i);
        nids = cul.stream().mapToInt(Integer::intValue).toArray();
        boolean[] estNid = new boolean[n];
        for (int i : nids) {
            estNid[i] = true;
            // The reserve sphere is MARGE_NID wider than the node.
            reserve.ajouter(nx[i], ny[i], nz[i], nr[i] + MARGE_NID, 0.85);
        }

        // ── Volumes de noeud et tracé de chaque lien ──────────────────────
        for (int i = 0; i < n; i++) {
            volume.ajouter(nx[i], ny[i], nz[i], nr[i], 0.72);
            for (int k = 0; k < 2; k++) {            // deux lobes décalés → nœud plus organique
                double a = alea.nextDouble() * Math.PI * 2;
                double d = nr[i] * 0.6;
                // Lobes are offset by 0.6·nr in a random horizontal direction, set 0.2·nr lower,
                // with radius 0.7·nr: a node of radius 5 gets lobes of radius 3.5, 3 units off
                // centre and 1 unit down.
                volume.ajouter(nx[i] + Math.cos(a) * d, ny[i] - nr[i] * 0.2, nz[i] + Math.sin(a) * d,
                        nr[i] * 0.7, 0.75);
            }
        }
        double[] rb = new double[bouches.size()];
        for (int[] l : liens) {
            double[] a = { nx[l[0]], ny[l[0]], nz[l[0]] };
            double[] b;
            if (l[1] >= 0) b = new double[] { nx[l[1]], ny[l[1]], nz[l[1]] };
            else { double[] q = bouches.get(-1 - l[1]); b = new double[] { q[0], q[1], q[2] }; }
            boolean versNid = estNid[l[0]] || (l[1] >= 0 && estNid[l[1]]);
            // boyau appends exactly one record per call, which keeps courbes aligned index by
            // index with liens for point().
            double rf = boyau(a, b, alea, volume, versNid ? reserve : null, courbes);
            // rb starts at 0, so each mouth keeps the largest end radius among its links.
            if (l[1] < 0) rb[-1 - l[1]] = Math.max(rb[-1 - l[1]], rf);   // rayon de la bouche
        }
        // Indexing comes after every sphere has been added to both Tubes.
        volume.indexer();
        reserve.indexer();
        rayonBouche = rb;

        // ── Ponts : les bouches les plus hautes, bien espacées ────────────
        Integer[] ordre = new Integer[bouches.size()];
        for (int k = 0; k < ordre.length; k++) ordre[k] = k;
        // Mouth indices are sorted by height, highest first.
        Arrays.sort(ordre, (ia, ib) -> Double.compare(bouches.get(ib)[1], bouches.get(ia)[1]));
        List<Integer> choix = new ArrayList<>();
        for (int k : ordre) {
            if (choix.size() == 5) break;     // 5 bouches max
            double a = Math.atan2(bouches.get(k)[2], bouches.get(k)[0]);
            boolean loin = true;
            for (int c : choix) {
                double ac = Math.atan2(bouches.get(c)[2], bouches.get(c)[0]);
                // IEEEremainder wraps the angle gap into [-π, π]: mouths at 350° and 10° differ by
                // 340°, which wraps to -20°, so the later one is rejected.
                loin &= Math.abs(Math.IEEEremainder(a - ac, Math.PI * 2)) > Math.toRadians(40);
            }
            if (loin) choix.add(k);
        }
        pontsIdx = choix.stream().mapToInt(Integer::intValue).toArray();
        for (int k : pontsIdx) ponts.add(bouches.get(k));
    }

    /**
     * Climbing costs 1.35 per unit: 30 horizontal and 20 vertical cost 30 + 27 = 57.
     */
    private double cout(int i, int j) {
        double dh = Math.hypot(nx[i] - nx[j], nz[i] - nz[j]);
        double dy = Math.abs(ny[i] - ny[j]);
        // monter est cher
        return dh + dy * 1.35;
    }

    private double distance(int i, int j) {
        double dx = nx[i] - nx[j], dy = ny[i] - ny[j], dz = nz[i] - nz[j];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * This is a linear scan over every link. Mouth links hold negative ends, so they match no pair
     * of nodes.
     */
    private boolean lie(int i, int j) {
        for (int[] l : liens) {
            if ((l[0] == i && l[1] == j) || (l[0] == j && l[1] == i)) return true;
        }
        return false;
    }

    /**
     * Adds the spheres along one link to cible, and also to reserve when reserve is not null.
     * Returns the tube radius at the end point b.
     */
    private static double boyau(double[] a, double[] b, Random alea, Tubes cible,
                                Tubes reserve, List<double[]> courbes) {
        double dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // With coincident ends, the stored record has zero wave terms, so point() returns a. No
        // sphere is added, and the radius is 1.6.
        if (len < 0.001) {   // extrémités confondues
            courbes.add(new double[] { a[0], a[1], a[2], a[0], a[1], a[2],
                    b[0], b[1], b[2], b[0], b[1], b[2], 0, 0, 0 });
            return 1.6;
        }
        // Control points sit at the thirds of the chord, displaced by up to ±0.28·len horizontally
        // and half that vertically.
        double dev = len * 0.28;
        double[] c1 = { a[0] + dx / 3 + dev * (alea.nextDouble() - 0.5) * 2,
                a[1] + dy / 3 + dev * 0.5 * (alea.nextDouble() - 0.5) * 2,
                a[2] + dz / 3 + dev * (alea.nextDouble() - 0.5) * 2 };
        double[] c2 = { a[0] + dx * 2 / 3 + dev * (alea.nextDouble() - 0.5) * 2,
                a[1] + dy * 2 / 3 + dev * 0.5 * (alea.nextDouble() - 0.5) * 2,
                a[2] + dz * 2 / 3 + dev * (alea.nextDouble() - 0.5) * 2 };
        double r0 = 2.0 + alea.nextDouble() * 1.1;      // 2.0 à 3.1
        double f1 = 3 + alea.nextDouble() * 4, f2 = 7 + alea.nextDouble() * 6;
        double ph = alea.nextDouble() * 6.283;
        // La courbe est gardée pour point()
        courbes.add(new double[] { a[0], a[1], a[2], c1[0], c1[1], c1[2],
                c2[0], c2[1], c2[2], b[0], b[1], b[2], f1, f2, ph });

        // For len 30, pas is ceil(56) + 2 = 58, so 59 spheres about 0.5 units apart along the
        // chord. The 1.4 factor leaves room for the curve being longer than its chord.
        int pas = (int) Math.ceil(len * 1.4 / 0.75) + 2;  // assez serré pour que les boules se touchent
        for (int s = 0; s <= pas; s++) {
            double t = (double) s / pas, m = 1 - t;
            double b0 = m * m * m, b1 = 3 * m * m * t, b2 = 3 * m * t * t, b3 = t * t * t;
            double x = b0 * a[0] + b1 * c1[0] + b2 * c2[0] + b3 * b[0];
            double y = b0 * a[1] + b1 * c1[1] + b2 * c2[1] + b3 * b[1];
            double z = b0 * a[2] + b1 * c1[2] + b2 * c2[2] + b3 * b[2];
            // The wave is at most 1.7 in size, shifting x by up to 1.36 and z by up to 1.02.
            // point() repeats this exact formula.
            double onde = Math.sin(t * f1 + ph) * 1.2 + Math.sin(t * f2 * 2 + ph * 1.7) * 0.5;
            x += onde * 0.8;
            z -= onde * 0.6;
            // The radius swings ±0.5 around r0. The floor only applies when r0 is below 2.1.
            double r = Math.max(RAYON_MIN, r0 + 0.5 * Math.sin(t * f2 + ph));
            cible.ajouter(x, y, z, r, 0.92);
            if (reserve != null) reserve.ajouter(x, y, z, r + 2.5, 0.92);
        }
        // This equals the radius of the sample at t = 1, so rayonBouche matches the last sphere at
        // the mouth.
        return Math.max(RAYON_MIN, r0 + 0.5 * Math.sin(f2 + ph));
    }

    // ── Point d'un lien au paramètre t ────────────────────────────────────
    public double[] point(int lien, double t) {
        double[] c = courbes.get(lien);
        double m = 1 - t;
        double b0 = m * m * m, b1 = 3 * m * m * t, b2 = 3 * m * t * t, b3 = t * t * t;
        double x = b0 * c[0] + b1 * c[3] + b2 * c[6] + b3 * c[9];
        double y = b0 * c[1] + b1 * c[4] + b2 * c[7] + b3 * c[10];
        double z = b0 * c[2] + b1 * c[5] + b2 * c[8] + b3 * c[11];
        double onde = Math.sin(t * c[12] + c[14]) * 1.2 + Math.sin(t * c[13] * 2 + c[14] * 1.7) * 0.5;
        return new double[] { x + onde * 0.8, y, z - onde * 0.6 };
    }

    /**
     * The reserve also holds the widened tunnels leading to nests, not only the nest chambers.
     */
    public boolean estNid(int x, int y, int z) {
        return reserve.contient(x, y, z);
    }

    // ── Remplissage des nids ──────────────────────────────────────────────
    public void remplirNids(int cx, int cz, int bas, int haut, boolean[] masque) {
        reserve.remplir(cx, cz, bas, haut, masque);
    }

    public boolean nidDans(int cx, int cz) {
        return reserve.touche(cx, cz);
    }

    public boolean contient(int x, int y, int z) {
        return volume.contient(x, y, z);
    }

}
