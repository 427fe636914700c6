package com.fentetia.hole.faune.puits;

import com.fentetia.hole.strate2.TunnelsStrate2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraft.world.phys.Vec3;

/**
 * Guide de fuite dans le réseau de galeries. On construit le GRAPHE de connectivité du
 * réseau (nœuds = intersections, arêtes = segments, + segments d'évasion vers les bouches),
 * puis Dijkstra depuis les bouches : {@code dist/suivant[n]} = chemin le plus court restant
 * pour sortir depuis le nœud {@code n}.
 */
public final class GuideGalerie {

    private GuideGalerie() {}

    private static TunnelsStrate2 cache;
    private static double[] dist;        // distance restante vers la sortie (∞ = injoignable)
    private static double[][] suivant;   // prochain point {x,y,z} ; dernier = la bouche

    /**
     * Results are cached by instance identity. A different TunnelsStrate2 object rebuilds the
     * shared dist and suivant arrays, even if its content is equal. The method is synchronized
     * because those arrays are static.
     */
    private static synchronized void preparer(TunnelsStrate2 t) {
        if (cache == t) return;
        int n = t.nx.length;
        List<List<double[]>> adj = new ArrayList<>();
        for (int i = 0; i < n; i++) adj.add(new ArrayList<>());
        dist = new double[n];
        suivant = new double[n][];
        Arrays.fill(dist, Double.MAX_VALUE);
        // Dijkstra inversé : on propage depuis les bouches dans le graphe des nœuds.
        PriorityQueue<double[]> q = new PriorityQueue<>((a, b) -> Double.compare(a[1], b[1]));
        for (int[] l : t.liens) {
            int i = l[0], j = l[1];
            // A negative second index names an exit: -1 is exit 0 and -2 is exit 1.
            if (j < 0) {
                // nœud → bouche : évasion directe
                double[] b = t.bouches.get(-1 - j);
                double d = Math.sqrt(sq(b[0] - t.nx[i]) + sq(b[1] - t.ny[i]) + sq(b[2] - t.nz[i]));
                // A node with several exit links keeps only the nearest one.
                if (d < dist[i]) { dist[i] = d; suivant[i] = b; }
            } else {
                double d = Math.sqrt(sq(t.nx[j] - t.nx[i]) + sq(t.ny[j] - t.ny[i]) + sq(t.nz[j] - t.nz[i]));
                adj.get(i).add(new double[]{j, d});
                adj.get(j).add(new double[]{i, d});
            }
        }
        for (int i = 0; i < n; i++) if (dist[i] < Double.MAX_VALUE) q.add(new double[]{i, dist[i]});
        while (!q.isEmpty()) {
            double[] e = q.poll();
            int i = (int) e[0];
            // Stale queue entries, superseded by a shorter distance, are skipped instead of being
            // removed.
            if (e[1] > dist[i]) continue;
            for (double[] a : adj.get(i)) {
                int j = (int) a[0];
                double d = dist[i] + a[1];
                if (d < dist[j]) {
                    // Each node points at its neighbour one step closer to an exit, so following
                    // suivant ends at an exit.
                    dist[j] = d; suivant[j] = new double[]{t.nx[i], t.ny[i], t.nz[i]};
                    q.add(new double[]{j, d});
                }
            }
        }
        cache = t;
    }

    private static double sq(double v) { return v * v; }

    /**
     * Direction (normalisée) à suivre depuis {@code p} pour rejoindre la bouche la plus
     * proche par le chemin le plus court dans le réseau. Cible l'extrémité la mieux placée du
     * segment le plus proche (à moins de 12 blocs) ; une fois à moins d'un bloc de cette
     * extrémité, vise son prochain point selon Dijkstra. Renvoie null hors du réseau.
     */
    public static Vec3 versSortie(TunnelsStrate2 t, Vec3 p) {
        preparer(t);
        // 1) segment le plus proche de p
        double meilleur = 144; Vec3 cible = null;
        for (int[] l : t.liens) {
            int i = l[0];
            Vec3 a = new Vec3(t.nx[i], t.ny[i], t.nz[i]);
            Vec3 b; double db;
            if (l[1] < 0) { double[] q = t.bouches.get(-1 - l[1]); b = new Vec3(q[0], q[1], q[2]); db = 0; }
            else { int j = l[1]; b = new Vec3(t.nx[j], t.ny[j], t.nz[j]); db = dist[j]; }
            Vec3 ab = b.subtract(a);
            // k is the clamped projection of p onto the segment. The 1e-6 floor avoids dividing by
            // zero on a segment with no length.
            double k = Math.max(0, Math.min(1, p.subtract(a).dot(ab) / Math.max(1e-6, ab.lengthSqr())));
            Vec3 pr = a.add(ab.scale(k));
            double d2 = pr.distanceToSqr(p);
            if (d2 < meilleur) {
                meilleur = d2;
                // on descend vers l'extrémité la mieux placée (celle de moindre distance restante)
                double viaA = dist[i] + ab.length() * k, viaB = db + ab.length() * (1 - k);
                Vec3 bout = viaB <= viaA ? b : a;
                if (bout.distanceToSqr(p) < 1.0) {
                    // An exit endpoint has no next point, so the target moves 1 block further
                    // along the segment past that end.
                    double[] s = (bout == a) ? suivant[i] : (l[1] < 0 ? null : suivant[l[1]]);
                    bout = s == null ? bout.add(ab.normalize().scale(bout == b ? 1 : -1)) : new Vec3(s[0], s[1], s[2]);
                }
                cible = bout;
            }
        }
        if (cible == null) return null;
        Vec3 d = cible.subtract(p);
        // Null when p already sits on the target.
        return d.lengthSqr() < 1e-6 ? null : d.normalize();
    }
}
