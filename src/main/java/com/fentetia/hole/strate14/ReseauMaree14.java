/*
 * Models which cells of a bounded volume are open air, and searches that volume for routes a
 * swimmer or walker can take under a water level H. The constructor sizes a flat boolean buffer.
 * remplir then copies air flags into it column by column, from the terrain or from the optional
 * Air source. The query methods read only that buffer and treat anything outside it as solid, so
 * the buffer should be filled before a search, because unfilled columns also read as solid.
 * Recherche runs a breadth-first search whose states carry remaining breath, which is restored
 * wherever respire holds, and voisins generates the moves.
 */
package com.fentetia.hole.strate14;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Réseau de marche étagé : un tampon booléen d'air sur un volume, rempli par tranches via
 * {@link #remplir(long)}, puis une recherche en largeur résumable.
 */
public final class ReseauMaree14 {
    /**
     * Vertical band covered by the buffer, with Y0 inclusive and Y1 exclusive, so NY is the layer
     * count Y1 - Y0.
     */
    public static final int Y0 = 245, Y1 = 292, NY = 47;
    public final TerrainStrate14 t;
    public final int x0, z0, nx, nz;
    /**
     * Cell (x, y, z) sits at ((x - x0) * nz + (z - z0)) * NY + y - Y0, so the NY layers of each
     * column are contiguous.
     */
    final boolean[] air;
    /**
     * Count of columns already filled; column number n is (n / nz, n % nz), so filling sweeps z
     * fastest inside each x.
     */
    private int rempli;

    /** Source d'air utilisée à la place du terrain quand elle est définie. */
    public interface Air {
        boolean air(int x, int y, int z);
    }
    /**
     * Read by remplir at fill time, so it must be set before the filling it should affect; the
     * synchronous constructor fills before a caller can set it, so that path reads the terrain.
     */
    public Air reel;

    /** Version synchrone : le tampon est rempli immédiatement. */
    public ReseauMaree14(TerrainStrate14 t, int x0, int z0, int x1, int z1) {
        this(t, x0, z0, x1, z1, false);
        remplir(Long.MAX_VALUE);
    }

    /** Version différée : le tampon est rempli plus tard par {@link #remplir(long)}. */
    public ReseauMaree14(TerrainStrate14 t, int x0, int z0, int x1, int z1, boolean differe) {
        // Bounds x1 and z1 are inclusive; differe is not read, and this constructor simply leaves
        // filling to the caller.
        this.t = t;
        this.x0 = x0;
        this.z0 = z0;
        nx = x1 - x0 + 1;
        nz = z1 - z0 + 1;
        air = new boolean[nx * nz * NY];
    }

    /** Remplit le tampon pendant au plus nanos ; renvoie true une fois toutes les colonnes remplies. */
    public boolean remplir(long nanos) {
        // Long.MAX_VALUE means no deadline, which also keeps nanoTime plus the budget from
        // overflowing.
        long fin = nanos == Long.MAX_VALUE ? Long.MAX_VALUE : System.nanoTime() + nanos;
        while (rempli < nx * nz) {
            int i = rempli / nz, j = rempli % nz, b = (i * nz + j) * NY;
            if (reel != null) for (int y = Y0; y < Y1; y++) air[b + y - Y0] = reel.air(x0 + i, y, z0 + j);
            else {
                var c = t.col(x0 + i, z0 + j);
                for (int y = Y0; y < Y1; y++) air[b + y - Y0] = t.vide(c, x0 + i, y, z0 + j);
            }
            rempli++;
            // The clock is read only after every 16th column, so a call always fills at least one
            // remaining column and may exceed its budget by up to 16 columns of work.
            if ((rempli & 15) == 0 && System.nanoTime() > fin) break;
        }
        return rempli >= nx * nz;
    }

    public boolean air(int x, int y, int z) {
        int i = x - x0, j = z - z0;
        // Out-of-range coordinates answer false, so cells past the edges behave as solid.
        if (i < 0 || j < 0 || i >= nx || j >= nz || y < Y0 || y >= Y1) return false;
        return air[(i * nz + j) * NY + y - Y0];
    }

    public boolean debout(int x, int y, int z) {
        // A standing cell needs two cells of headroom and a solid cell below; the Y0 test excludes
        // the bottom layer, whose floor lies outside the buffer and would otherwise read as solid.
        return air(x, y, z) && air(x, y + 1, z) && !air(x, y - 1, z) && y - 1 >= Y0;
    }

    public int plafond(int x, int y, int z) {
        // Returns the first non-air height above y, or Y1 when the column stays open to the top of
        // the band.
        int q = y + 1;
        while (q < Y1 && air(x, q, z)) q++;
        return q;
    }

    public boolean respire(int x, int y, int z, double H) {
        // With H = 250.5 and y = 249 the height test passes; a ceiling at 251 gives 250.82 >
        // 250.5, so the cell breathes, while a ceiling at 250 gives 249.82 and it does not.
        if (y < Math.floor(H) - 1) return false;
        return plafond(x, y, z) - 0.18 > H;
    }

    public interface Cible {
        boolean ok(int x, int y, int z);
    }

    int idx(int x, int y, int z) {
        return ((x - x0) * nz + (z - z0)) * NY + y - Y0;
    }

    public Resultat chercher(int[] depart, double H, int souffle, Cible cible, boolean chemin) {
        // Runs the search to completion with no time limit.
        var r = new Recherche(depart, H, souffle, cible, chemin);
        r.avancer(Long.MAX_VALUE);
        return r.res;
    }

    public Recherche recherche(int[] depart, double H, int souffle, Cible cible, boolean chemin) {
        // Returned unstarted; the caller drives it with avancer until that returns true.
        return new Recherche(depart, H, souffle, cible, chemin);
    }

    /** Recherche résumable : la file FIFO accepte jusqu'à 2^24 états avant d'abandonner. */
    public final class Recherche {
        final double H;
        final int souffle;
        final Cible cible;
        /**
         * Breath left when each cell was best reached, -1 while unreached; values are stored as
         * bytes, so souffle is meaningful only up to 127.
         */
        final byte[] best;
        /**
         * Predecessor index of each cell, -1 at the start, allocated only when a path is
         * requested.
         */
        final int[] parent;
        /**
         * Ring queue whose length stays a power of two so indices wrap with a mask; tete is the
         * next entry to pop, queue the next free slot, nombre the live count.
         */
        int[] file = new int[1 << 16];
        int tete, queue, nombre;
        /**
         * Scratch space for voisins, with room for 16 (x, y, z) triples.
         */
        final int[] tampon = new int[48];
        public final Resultat res = new Resultat();
        public boolean fini;

        Recherche(int[] depart, double H, int souffle, Cible cible, boolean chemin) {
            this.H = H;
            this.souffle = souffle;
            this.cible = cible;
            best = new byte[air.length];
            Arrays.fill(best, (byte) -1);
            parent = chemin ? new int[air.length] : null;
            // A start that is not air, including one outside the volume, ends the search at once
            // with atteint false.
            if (!air(depart[0], depart[1], depart[2])) {
                fini = true;
                return;
            }
            int d = idx(depart[0], depart[1], depart[2]);
            best[d] = (byte) souffle;
            if (parent != null) parent[d] = -1;
            pousser(d);
        }

        void pousser(int v) {
            // A full queue doubles, copying the live entries in order from tete so the ring
            // restarts at slot 0; at 2^24 entries it instead empties itself and marks the search
            // finished, so avancer reports no target reached.
            if (nombre >= file.length) {
                if (file.length >= 1 << 24) {
                    nombre = 0;
                    fini = true;
                    return;
                }
                int[] agrandie = new int[file.length * 2];
                for (int s = 0; s < nombre; s++) agrandie[s] = file[tete + s & file.length - 1];
                file = agrandie;
                tete = 0;
                queue = nombre;
            }
            file[queue] = v;
            queue = queue + 1 & file.length - 1;
            nombre++;
        }

        boolean ancetre(int v, int c) {
            // Walks parent links from c; a chain longer than 100,000 links also answers true, so
            // the caller refuses the update instead of walking further.
            int n = 0;
            for (int p = c; p >= 0; p = parent[p])
                if (p == v || ++n > 100_000) return true;
            return false;
        }

        /** false si le temps est écoulé : l'état complet reste pour l'appel suivant. */
        public boolean avancer(long nanos) {
            long fin = nanos == Long.MAX_VALUE ? Long.MAX_VALUE : System.nanoTime() + nanos;
            for (int tour = 0; !fini && nombre > 0; ) {
                tour++;
                // The clock is read every 1024 pops, and returning false leaves the queue and
                // tables intact for the next call.
                if ((tour & 1023) == 0 && System.nanoTime() > fin) return false;
                int courant = file[tete];
                tete = tete + 1 & file.length - 1;
                nombre--;
                res.visites++;
                // Inverse of idx, decoding the flat index back to coordinates.
                int y = courant % NY + Y0;
                int i = courant / NY;
                int z = i % nz + z0, x = i / nz + x0;
                // The target test runs when a state is popped, so a start that already satisfies
                // cible is reached with one visit.
                if (cible.ok(x, y, z)) {
                    res.atteint = true;
                    res.fin = new int[] {x, y, z};
                    if (parent != null) {
                        var liste = new ArrayList<int[]>();
                        for (int p = courant; p >= 0; p = parent[p]) {
                            int yy = p % NY + Y0, ii = p / NY;
                            liste.add(new int[] {ii / nz + x0, yy, ii % nz + z0});
                            // A path longer than 200,000 cells is abandoned and reported as
                            // unreached.
                            if (liste.size() > 200_000) {
                                res.atteint = false;
                                liste = null;
                                break;
                            }
                        }
                        if (liste == null) {
                            fini = true;
                            return true;
                        }
                        Collections.reverse(liste);
                        res.chemin = liste;
                        // apnee ends as the longest run of consecutive path cells where respire is
                        // false.
                        int apneeCourante = 0;
                        for (var p : liste) {
                            apneeCourante = respire(p[0], p[1], p[2], H) ? 0 : apneeCourante + 1;
                            res.apnee = Math.max(res.apnee, apneeCourante);
                        }
                    }
                    fini = true;
                    return true;
                }
                int meilleur = best[courant];
                int nombreVoisins = voisins(x, y, z, H, tampon);
                for (int u = 0; u < nombreVoisins; u++) {
                    int vx = tampon[u * 3], vy = tampon[u * 3 + 1], vz = tampon[u * 3 + 2];
                    // Entering a breathing cell refills breath to souffle, and any other step
                    // costs one: with 5 left, a dry step leaves 4, and a step that would leave -1
                    // is discarded.
                    int nb = respire(vx, vy, vz, H) ? souffle : meilleur - 1;
                    if (nb < 0) continue;
                    int v = idx(vx, vy, vz);
                    // Cells are re-entered only with strictly more breath, so a cell can be queued
                    // more than once; when paths are tracked, an improvement is refused if v
                    // already lies on the current path, which would loop the parent chain.
                    if (best[v] >= nb || parent != null && best[v] >= 0 && ancetre(v, courant)) continue;
                    best[v] = (byte) nb;
                    if (parent != null) parent[v] = courant;
                    pousser(v);
                }
            }
            fini = true;
            return true;
        }
    }

    /**
     * The four horizontal directions as (dx, dz).
     */
    static final int[][] H4 = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** Place dans m les voisins atteignables (nage sous H, marche, chute, montée d'une case) ; renvoie leur nombre. */
    int voisins(int x, int y, int z, double H, int[] m) {
        int k = 0;
        // Swimming moves apply only below H: sideways into two-high air, stepping onto a standing
        // cell in the surface band from H - 0.01 to H + 0.6 (one level up needs air two above the
        // current cell), rising, or sinking into air below.
        boolean eau = y < H;
        if (eau) {
            for (var d : H4) {
                if (air(x + d[0], y, z + d[1]) && air(x + d[0], y + 1, z + d[1]))
                    k = mettre(m, k, x + d[0], y, z + d[1]);
                for (int dy = 0; dy <= 1; dy++) {
                    int ty = y + dy;
                    if (ty <= H + .6 && ty >= H - .01 && debout(x + d[0], ty, z + d[1]) && (dy == 0 || air(x, y + 2, z)))
                        k = mettre(m, k, x + d[0], ty, z + d[1]);
                }
            }
            // Rising stays a swim while y + 1 is still under H with two-high air; otherwise it is
            // accepted only as climbing onto a standing cell no higher than H + 0.6.
            if (y + 1 < H && air(x, y + 1, z) && air(x, y + 2, z))
                k = mettre(m, k, x, y + 1, z);
            else if (air(x, y + 1, z) && debout(x, y + 1, z) && y + 1 <= H + .6)
                k = mettre(m, k, x, y + 1, z);
            if (air(x, y - 1, z)) k = mettre(m, k, x, y - 1, z);
        }
        if (debout(x, y, z)) {
            for (var d : H4) {
                int ax = x + d[0], az = z + d[1];
                if (air(ax, y, az) && air(ax, y + 1, az)) {
                    int yy = y;
                    while (yy - 1 >= Y0 && air(ax, yy - 1, az) && !(yy < H) && y - yy < 40) yy--;
                    if (yy < H || y - yy <= 3 && debout(ax, yy, az)) k = mettre(m, k, ax, yy, az);
                }
                // Jumping onto an adjacent standing cell one level up needs air two above the
                // current cell.
                if (debout(ax, y + 1, az) && air(x, y + 2, z)) k = mettre(m, k, ax, y + 1, az);
            }
        }
        return k;
    }

    static int mettre(int[] m, int k, int x, int y, int z) {
        // With a 48-slot buffer, k = 15 still stores at 45..47, while k = 16 fails the test and
        // the triple is dropped with k unchanged.
        if (k * 3 + 2 >= m.length) return k;
        m[k * 3] = x;
        m[k * 3 + 1] = y;
        m[k * 3 + 2] = z;
        return k + 1;
    }

    /** Hauteurs où l'on tient debout, ou dans l'air sous le niveau H. */
    public List<Integer> positions(int x, int z, double H) {
        // Heights in column (x, z) where a walker can stand, plus any air cell below H.
        var l = new ArrayList<Integer>();
        // Skips the top layer, where debout cannot be true.
        for (int y = Y0; y < Y1 - 1; y++)
            if (debout(x, y, z) || air(x, y, z) && y < H) l.add(y);
        return l;
    }

    /**
     * fin is set only when a target is reached, and chemin and apnee only when a path was also
     * requested; visites counts popped states.
     */
    public static final class Resultat {
        public boolean atteint;
        public int[] fin;
        public List<int[]> chemin;
        public int visites, apnee;
    }
}
