/*
 * Stores spheres stretched on the vertical axis and answers which blocks of a chunk they cover.
 * Spheres are first appended with ajouter, then indexer maps each chunk to the spheres whose
 * horizontal bounding square reaches it. After that, touche, remplir and contient read that index;
 * before indexer runs, the index is null. Block tests always use block centres (coordinate + 0.5)
 * against an ellipsoid whose vertical half-axis is r·fy.
 */
package com.fentetia.hole.strate2;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Locale;

import net.minecraft.world.level.ChunkPos;

/**
 * Ensemble de sphères étirées en hauteur, indexées par chunk.
 */
final class Tubes {

    /**
     * Parallel arrays: sphere i has centre (x[i], y[i], z[i]), horizontal radius r[i] and vertical
     * stretch fy[i]; only the first n slots are in use.
     */
    private float[] x = new float[1024], y = new float[1024], z = new float[1024];
    private float[] r = new float[1024], fy = new float[1024];
    private int n;

    /** Index chunk → indices de sphère, construit par {@link #indexer()}. */
    private Long2ObjectOpenHashMap<int[]> index;

    /**
     * Vertical span of all spheres so far, taken as cy ± rayon without scaling by facteurY.
     */
    float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

    void ajouter(double cx, double cy, double cz, double rayon, double facteurY) {
        // The arrays are full, so all five double together, for example from 1024 to 2048 slots.
        if (n == x.length) {
            int t = n * 2;
            x = Arrays.copyOf(x, t);
            y = Arrays.copyOf(y, t);
            z = Arrays.copyOf(z, t);
            r = Arrays.copyOf(r, t);
            fy = Arrays.copyOf(fy, t);
        }
        x[n] = (float) cx;
        y[n] = (float) cy;
        z[n] = (float) cz;
        r[n] = (float) rayon;
        fy[n] = (float) facteurY;
        n++;
        minY = Math.min(minY, (float) (cy - rayon));
        maxY = Math.max(maxY, (float) (cy + rayon));
    }

    /**
     * Writes one line per sphere with two decimals; Locale.ROOT keeps the dot as the decimal
     * separator whatever the default locale is.
     */
    void ecrire(PrintWriter p) {
        for (int i = 0; i < n; i++) {
            p.printf(Locale.ROOT, "%.2f %.2f %.2f %.2f %.2f%n",
                    x[i], y[i], z[i], r[i], fy[i]);
        }
    }

    int taille() {
        return n;
    }

    /** À appeler une fois toutes les sphères ajoutées. */
    void indexer() {
        // Floor, then an arithmetic shift, gives chunk coordinates that are also correct for
        // negative values; a sphere at x = 20 with r = 5 spans 15..25, so it is listed under chunk
        // columns 0 and 1.
        Long2ObjectOpenHashMap<IntArrayList> l = new Long2ObjectOpenHashMap<>();
        for (int i = 0; i < n; i++) {
            int c0 = (int) Math.floor(x[i] - r[i]) >> 4, c1 = (int) Math.floor(x[i] + r[i]) >> 4;
            int d0 = (int) Math.floor(z[i] - r[i]) >> 4, d1 = (int) Math.floor(z[i] + r[i]) >> 4;
            for (int cx = c0; cx <= c1; cx++) {
                for (int cz = d0; cz <= d1; cz++) {
                    l.computeIfAbsent(ChunkPos.asLong(cx, cz), k -> new IntArrayList()).add(i);
                }
            }
        }
        // The lists become plain int arrays for lookup, and the field is swapped in one
        // assignment; calling indexer again rebuilds from every sphere.
        Long2ObjectOpenHashMap<int[]> m = new Long2ObjectOpenHashMap<>(l.size());
        l.long2ObjectEntrySet().fastForEach(e -> m.put(e.getLongKey(), e.getValue().toIntArray()));
        index = m;
    }

    /**
     * True only if some bounding square reaches the chunk; no block of it needs to be covered.
     */
    boolean touche(int cx, int cz) {
        return index.containsKey(ChunkPos.asLong(cx, cz));
    }

    /**
     * Marque dans {@code masque} les blocs du chunk couverts entre {@code bas} et
     * {@code haut} ; rend le nombre de sphères examinées.
     */
    int remplir(int cx, int cz, int bas, int haut, boolean[] masque) {
        int[] l = index.get(ChunkPos.asLong(cx, cz));
        if (l == null) return 0;
        // The mask index is (by − bas)·256 + lz·16 + lx, so masque needs at least (haut − bas +
        // 1)·256 entries.
        int x0 = cx << 4, z0 = cz << 4;
        for (int i : l) {
            float rr = r[i], ry = rr * fy[i];
            // These bounds keep only blocks whose centre can fall inside cy ± ry: with cy = 10 and
            // ry = 3, ceil(6.5) = 7 and floor(12.5) = 12, giving blocks 7..12 with centres
            // 7.5..12.5.
            int ya = Math.max(bas, (int) Math.ceil(y[i] - ry - .5f));
            int yb = Math.min(haut, (int) Math.floor(y[i] + ry - .5f));
            if (ya > yb) continue;
            int xa = Math.max(0, (int) Math.ceil(x[i] - rr - .5f) - x0);
            int xb = Math.min(15, (int) Math.floor(x[i] + rr - .5f) - x0);
            int za = Math.max(0, (int) Math.ceil(z[i] - rr - .5f) - z0);
            int zb = Math.min(15, (int) Math.floor(z[i] + rr - .5f) - z0);
            // Dividing dy² by fy² turns the ellipsoid test into a sphere test against r².
            float r2 = rr * rr, inv = 1f / (fy[i] * fy[i]);
            for (int by = ya; by <= yb; by++) {
                float dy = by + .5f - y[i];
                float dy2 = dy * dy * inv;
                if (dy2 > r2) continue;
                int base = (by - bas) << 8;
                for (int lz = za; lz <= zb; lz++) {
                    float dz = z0 + lz + .5f - z[i];
                    float dyz = dy2 + dz * dz;
                    if (dyz > r2) continue;
                    for (int lx = xa; lx <= xb; lx++) {
                        float dx = x0 + lx + .5f - x[i];
                        if (dyz + dx * dx <= r2) {
                            masque[base + (lz << 4) + lx] = true;
                        }
                    }
                }
            }
        }
        // Counts every sphere in the chunk's list, including the ones skipped for lying outside
        // bas..haut.
        return l.length;
    }

    /** Inclusion analytique d'un bloc. */
    boolean contient(int bx, int by, int bz) {
        // Only spheres indexed under the block's own chunk are checked; the block-centre test
        // matches the one in remplir.
        int[] l = index.get(ChunkPos.asLong(bx >> 4, bz >> 4));
        if (l == null) return false;
        float px = bx + .5f, py = by + .5f, pz = bz + .5f;
        for (int i : l) {
            float dx = px - x[i], dy = (py - y[i]) / fy[i], dz = pz - z[i];
            if (dx * dx + dy * dy + dz * dz <= r[i] * r[i]) return true;
        }
        return false;
    }
}
