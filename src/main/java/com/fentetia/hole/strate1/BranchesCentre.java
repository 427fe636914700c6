/*
 * Builds, from an island's seed, up to six curved branches that join chosen inverted fir trees to
 * one central node hanging below the lowest link height. The constructor fixes the node height.
 * Then, for each of six evenly spread directions, it asks sapin for the best free tree and branche
 * for a curve from its trunk, retrying at nearby angles. A set of taken tree keys stops two
 * directions from sharing a tree. Each outcome is logged in journal, and the node's sphere cluster
 * is appended to branches when at least one branch succeeded.
 */
package com.fentetia.hole.strate1;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.minecraft.util.Mth;

// ============================================================================
//  Six branches relient le noeud central a des sapins renverses choisis
//  autour de l'ile, chacune courbee depuis le tronc jusqu'au noeud.
// ============================================================================

/** Les six branches du centre et leur noeud. */
public final class BranchesCentre {

    static final int NOMBRE = 6;

    /** Les branches retenues, suivies du noeud central s'il y en a au moins une. */
    public final List<PontsSapins.Pont> branches = new ArrayList<>();
    /** Altitude du noeud central. */
    public final int yc;
    /** Centre de l'ile, en coordonnees locales. */
    public final double hx, hz;
    /** Une branche par direction, null si aucun sapin ne convenait. */
    public final PontsSapins.Pont[] rayons = new PontsSapins.Pont[NOMBRE];
    /** Deroule de la construction. */
    public final List<String> journal = new ArrayList<>();

    BranchesCentre(TerrainStrate1 t) {
        hx = t.ile.cx - t.dx + 0.5;
        hz = t.ile.cz - t.dz + 0.5;
        // Per-direction draws come from r in a fixed order, while each trial curve uses its own
        // Random, so retries never shift the values later directions get.
        Random r = new Random(t.ile.graine ^ 0xB4A2C7E5L);
        LienStrates lien = t.lien();
        int bmin = Integer.MAX_VALUE;
        for (int b : lien.bas) {
            bmin = Math.min(bmin, b);
        }
        // The node sits 14 to 21 blocks below the lowest lien.bas value, kept within 140..205, so
        // a lowest value of 200 gives 179..186. With no bas values, bmin stays at
        // Integer.MAX_VALUE and the clamp yields 205.
        yc = Mth.clamp(bmin - 14 - r.nextInt(8), 140, 205);

        double a0 = r.nextDouble() * Mth.TWO_PI;
        Set<Long> pris = new HashSet<>();
        for (int k = 0; k < NOMBRE; k++) {
            double base = a0 + k * Mth.TWO_PI / NOMBRE + (r.nextDouble() - 0.5) * 0.3;
            long graine = r.nextLong();
            // Essaie des angles alternes de part et d'autre de la direction prevue.
            PontsSapins.Pont p = null;
            SapinsRenverses.Sapin choix = null;
            for (int essai = 0; essai < 7 && p == null; essai++) {
                // Offsets come in the order 0, -0.16, +0.16, -0.32, +0.32, -0.48, +0.48 radians,
                // because (essai + 1) / 2 is integer division; the first trial that gives a branch
                // ends the loop.
                double angle = base + (essai + 1) / 2 * 0.16 * (essai % 2 == 0 ? 1 : -1);
                SapinsRenverses.Sapin s = sapin(t, angle, pris);
                if (s == null) {
                    continue;
                }
                p = branche(t, s, new Random(graine + essai));
                choix = s;
            }
            if (p != null) {
                rayons[k] = p;
                branches.add(p);
                // Recording the tree here makes sapin skip it for later directions.
                pris.add(cle(choix));
                journal.add(String.format(Locale.ROOT,
                        "branche du centre %d : sapin (%d %d) dessus %d -> noeud (%.0f %d %.0f), %d blocs",
                        k, choix.x, choix.z, p.dessusA, hx, yc, hz,
                        (int) Math.hypot(choix.x - hx, choix.z - hz)));
            } else {
                journal.add("branche du centre " + k + " : aucun sapin convenable");
            }
        }
        if (!branches.isEmpty()) {
            // The node is added after every retained branch, so it is always the last element.
            branches.add(noeud(r.nextLong()));
        }
    }

    private static long cle(SapinsRenverses.Sapin s) {
        // Packs x into the high 32 bits and z into the low 32; masking z keeps a negative z from
        // sign-extending over x.
        return ((long) s.x << 32) ^ (s.z & 0xFFFFFFFFL);
    }

    /** Le sapin libre le mieux place dans la direction prevue, entre 200 et 390 blocs du centre. */
    private SapinsRenverses.Sapin sapin(TerrainStrate1 t, double angle, Set<Long> pris) {
        // Searches a 200-block square centred 300 blocks out along the angle; the distance test
        // below then keeps only trees 200 to 390 blocks away.
        int cx = Mth.floor(hx + Math.cos(angle) * 300);
        int cz = Mth.floor(hz + Math.sin(angle) * 300);
        SapinsRenverses.Sapin meilleur = null;
        double best = Double.MAX_VALUE;
        for (SapinsRenverses.Sapin s : SapinsRenverses.autour(t, cx - 100, cz - 100, cx + 100, cz + 100)) {
            double distance = Math.hypot(s.x + 0.5 - hx, s.z + 0.5 - hz);
            if (distance < 200 || distance > 390 || pris.contains(cle(s))) {
                continue;
            }
            double ecart = Math.abs(Mth.wrapDegrees(Math.toDegrees(
                    Math.atan2(s.z + 0.5 - hz, s.x + 0.5 - hx) - angle)));
            if (ecart > 17) {
                continue;
            }
            // An empty range, with its start above its end, leaves no height to attach a branch
            // at.
            int[] pl = PontsSapins.plage(s);
            if (pl[0] > pl[1]) {
                continue;
            }
            // Each degree off the wanted direction costs two blocks: a tree 220 blocks away at 15
            // degrees scores 250 and beats one 260 blocks away dead on.
            double score = distance + ecart * 2;
            if (score < best) {
                best = score;
                meilleur = s;
            }
        }
        return meilleur;
    }

    /**
     * Une branche attachee au tronc du sapin, a une hauteur libre de tout autre
     * pont, puis courbee jusqu'au noeud central.
     */
    private PontsSapins.Pont branche(TerrainStrate1 t, SapinsRenverses.Sapin s, Random r) {
        int[] pl = PontsSapins.plage(s);
        double[] c = s.centre(pl[0]);
        double l = Math.hypot(c[0] - hx, c[1] - hz);
        // This is the unit vector from the trunk centre to the node. The end point is pulled back
        // 2 to 3.5 blocks toward the tree and jittered by up to one block on each axis.
        double ux = (hx - c[0]) / l, uz = (hz - c[1]) / l;
        double ex = hx - ux * (2.0 + r.nextDouble() * 1.5) + (r.nextDouble() - 0.5) * 2.0;
        double ez = hz - uz * (2.0 + r.nextDouble() * 1.5) + (r.nextDouble() - 0.5) * 2.0;
        List<PontsSapins.Pont> autres = PontsSapins.depuis(t, s);

        // Heights start at the range bottom or two above the node, whichever is higher, plus 0..3,
        // and then step by 4 for at most 12 tries.
        int dessus = Math.max(pl[0], yc + 2) + r.nextInt(4);
        for (int n = 0; dessus <= pl[1] && n < 12; dessus += 4, n++) {
            // Height above the node may not exceed a fifth of the horizontal span, so 300 blocks
            // allows 60; since heights only grow, the loop stops.
            if (dessus - yc > 0.2 * l) {
                break;
            }
            if (!seule(s, autres, dessus)) {
                continue;
            }
            double[] ca = s.centre(dessus - 2);
            PontsSapins.Pont p = PontsSapins.courbe(
                    ca[0], dessus - 2, ca[1], 2.4, s,
                    ex, yc - 2, ez, 2.4, null,
                    2.0 + r.nextDouble() * 0.4,
                    (r.nextDouble() * 2 - 1) * 0.09,
                    (r.nextDouble() * 2 - 1) * 0.09,
                    0.025 + r.nextDouble() * 0.025,
                    r.nextLong(), true);
            if (PontsSapins.valide(t, p, true) && auDessusDuSol(t, p)) {
                return p;
            }
        }
        return null;
    }

    private static boolean seule(SapinsRenverses.Sapin s, List<PontsSapins.Pont> autres, int dessus) {
        for (PontsSapins.Pont p : autres) {
            // A height is free only if it differs by 9 or more from every existing bridge attached
            // to this tree.
            if (Math.abs(p.dessus(s) - dessus) <= 8) {
                return false;
            }
        }
        return true;
    }

    private static boolean auDessusDuSol(TerrainStrate1 t, PontsSapins.Pont p) {
        // Checks every 12th point. A sample fails when the column top (sol + pic + pointe) is
        // higher than 10 blocks below it: at py 150, a top of 141 rejects the branch.
        for (int q = 0; q < p.px.length; q += 12) {
            TerrainStrate1.Colonne col = t.colonne(Mth.floor(p.px[q]), Mth.floor(p.pz[q]));
            if (col.sol + col.pic + col.pointe > p.py[q] - 10) {
                return false;
            }
        }
        return true;
    }

    /** Le noeud central : des spheres en anneaux autour et sous le centre. */
    private PontsSapins.Pont noeud(long graine) {
        // Spheres are stored as {x, y, z, radius}: two stacked core spheres, eight at radius 3
        // around them, then 14 outer spheres 5.4 to 6.6 out and 14 hanging ones 6.5 to 8.5 below
        // yc. That makes 38 in all, copied into parallel arrays.
        Random r = new Random(graine);
        List<double[]> l = new ArrayList<>();
        l.add(new double[]{hx, yc - 2.9, hz, 3.4});
        l.add(new double[]{hx, yc - 5.5, hz, 3.2});
        for (int i = 0; i < 8; i++) {
            double a = i * Mth.TWO_PI / 8;
            l.add(new double[]{hx + Math.cos(a) * 3.0, yc - 2.9, hz + Math.sin(a) * 3.0, 3.4});
        }
        double ph = r.nextDouble() * Mth.TWO_PI;
        for (int i = 0; i < 14; i++) {
            double a = ph + i * Mth.TWO_PI / 14;
            double rr = 5.4 + r.nextDouble() * 1.2;
            l.add(new double[]{hx + Math.cos(a) * rr, yc - 2.1, hz + Math.sin(a) * rr, 2.6});
            l.add(new double[]{hx + Math.cos(a) * 2.5, yc - 6.5 - r.nextDouble() * 2.0, hz + Math.sin(a) * 2.5, 2.2});
        }
        int n = l.size();
        double[] px = new double[n], py = new double[n], pz = new double[n], rr = new double[n];
        for (int i = 0; i < n; i++) {
            px[i] = l.get(i)[0]; py[i] = l.get(i)[1]; pz[i] = l.get(i)[2]; rr[i] = l.get(i)[3];
        }
        return new PontsSapins.Pont(px, py, pz, rr, null, 0, null, 0, graine, false);
    }
}
