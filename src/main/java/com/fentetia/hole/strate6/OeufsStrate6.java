/*
 * Picks up to five egg sites on a Strate 6 terrain and draws a rock nest, six crystals and the egg
 * at each of them. sites walks a spiral of candidate points, keeps those on open, tall ground far
 * from both shafts and from each other, and caches the list for the last terrain. dessiner is
 * called once per chunk and writes only the part of each nest that falls inside that chunk, so a
 * nest spread over several chunks is built piece by piece from the same cached sites.
 */
package com.fentetia.hole.strate6;

import com.fentetia.hole.oeuf.OeufsDesir;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Œufs-de-désir de la Strate 6 : choix des sites et dessin des nids.
 */
public final class OeufsStrate6 {
    private OeufsStrate6() {}

    public static final int NID = 5;
    /**
     * Upper limit on the number of sites kept by sites.
     */
    public static final int MAX = 5;

    /** Sites mis en cache pour le dernier terrain demandé. */
    private static volatile TerrainStrate6 cacheDe;
    /**
     * Replaced as a whole by an immutable copy, never modified in place.
     */
    private static volatile java.util.List<BlockPos> cache = java.util.List.of();

    public static synchronized java.util.List<BlockPos> sites(TerrainStrate6 t) {
        // Identity check: the cache belongs to this exact terrain object.
        if (cacheDe == t) return cache;
        java.util.List<BlockPos> l = new java.util.ArrayList<>();
        double pi = Math.PI;
        // At most 24 candidates are tried; fewer than MAX sites can result if too many are
        // rejected.
        for (int k = 0; k < 24 && l.size() < MAX; k++) {
            // Without the offset term, candidate k sits at k × 10π/24, a 75° step, so the 24
            // candidates wind five full turns around the centre.
            double a = ((k + TerrainStrate6.u(t.graine ^ 0xE6F1L, k)) / 24.0) * pi * 2 * 5;
            // Distance from the centre starts at 70 and grows with the terrain radius in that
            // direction minus 150.
            double d = 70 + TerrainStrate6.u(t.graine ^ 0xE6F2L, k) * (t.rayon(a) - 150);
            int x = t.centreX + Mth.floor(Math.cos(a) * d);
            int z = t.centreZ + Mth.floor(Math.sin(a) * d);
            if (!libre(t, x, z)) continue;
            boolean pres = false;
            // A candidate within 90 blocks horizontally of an accepted site is dropped.
            for (BlockPos p : l) pres |= Math.hypot(p.getX() - x, p.getZ() - z) < 90;
            // The egg goes one block above the raised nest floor from haut.
            if (!pres) l.add(new BlockPos(x, haut(t, x, z) + 1, z));
        }
        // The list is published before cacheDe, both under the method's lock.
        cache = java.util.List.copyOf(l);
        cacheDe = t;
        return cache;
    }

    /**
     * Vrai si le point est loin des deux puits et si la grille 3×3 autour (pas de 6) est praticable,
     * sans cheminée ni palier, avec au moins 24 blocs entre sol et plafond.
     */
    private static boolean libre(TerrainStrate6 t, int x, int z) {
        // Rejects points within 46 blocks of the trou7 shaft or 60 blocks of the other shaft.
        if (Math.hypot(x - t.trou7X, z - t.trou7Z) < 46 || Math.hypot(x - t.trouX, z - t.trouZ) < 60) return false;
        // Nine samples: offsets -6, 0 and 6 on each axis.
        for (int dx = -6; dx <= 6; dx += 6) for (int dz = -6; dz <= 6; dz += 6) {
            TerrainStrate6.Fond f = t.fond(x + dx, z + dz);
            if (!f.praticable() || f.cheminee || f.palier || f.plafond - f.sol < 24) return false;
        }
        return true;
    }

    /**
     * Highest floor over nine samples two blocks apart, plus 2; floors of 10, 12 and 11 give 14.
     */
    static int haut(TerrainStrate6 t, int x, int z) {
        int s = Integer.MIN_VALUE;
        for (int dx = -2; dx <= 2; dx += 2) for (int dz = -2; dz <= 2; dz += 2) s = Math.max(s, t.fond(x + dx, z + dz).sol);
        return s + 2;
    }

    public static void dessiner(TerrainStrate6 t, ChunkAccess chunk) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        int r0 = 6;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (BlockPos o : sites(t)) {
            // Skips nests whose 13 × 13 square does not touch this chunk.
            if (o.getX() + r0 < x0 || o.getX() - r0 > x0 + 15
                    || o.getZ() + r0 < z0 || o.getZ() - r0 > z0 + 15) continue;
            int yS = o.getY() - 1;
            // Loops are clamped to the chunk, so only this chunk's share of the nest is written.
            for (int x = Math.max(x0, o.getX() - r0); x <= Math.min(x0 + 15, o.getX() + r0); x++)
                for (int z = Math.max(z0, o.getZ() - r0); z <= Math.min(z0 + 15, o.getZ() + r0); z++) {
                    double r = Math.hypot(x - o.getX(), z - o.getZ());
                    // Keeps a disc of radius 6.5 around the egg.
                    if (r > r0 + 0.5) continue;
                    TerrainStrate6.Fond f = t.fond(x, z);
                    // Nid : roche jusqu'à la hauteur h selon la distance au centre, air au-dessus.
                    int h = r <= 0.5 ? yS : r <= 3.5 ? yS - 1 : r <= 5.5 ? yS : f.sol;
                    for (int y = f.sol - 1; y <= h; y++)
                        chunk.setBlockState(p.set(x, y, z), Strate6.ROCHE.get().defaultBlockState(), false);
                    // Clears up to eight blocks above the nest top, but never closer than two
                    // blocks to the ceiling.
                    for (int y = h + 1; y <= Math.min(yS + 8, f.plafond - 2); y++)
                        chunk.setBlockState(p.set(x, y, z), Blocks.AIR.defaultBlockState(), false);
                    // Six cristaux en couronne, un par secteur de 60°.
                    double a = Math.atan2(z - o.getZ(), x - o.getX());
                    // Rounds the angle to the nearest multiple of 60°; straight north at -90°
                    // gives -1.5, which rounds to -1 and wraps to sector 5.
                    int secteur = Math.floorMod(Math.round((float) (a / (Math.PI / 3))), 6);
                    // Angular gap in degrees between this column and its sector's centre line.
                    double ecart = Math.abs(Mth.wrapDegrees(Math.toDegrees(a) - secteur * 60));
                    // Only rim columns within 9° of a sector's centre line get crystals, one small
                    // spoke per sector.
                    if (r > 4.5 && r <= 5.5 && ecart < 9) {
                        // Hauteur 2 ou 3 selon la parité du secteur.
                        int haute = 2 + (secteur & 1);
                        // Stops below the ceiling's two-block margin even if the height is not
                        // reached.
                        for (int y = h + 1; y <= h + haute && y < f.plafond - 2; y++)
                            chunk.setBlockState(p.set(x, y, z), Strate6.CRISTAUX[secteur].get().defaultBlockState(), false);
                    }
                }
            // The egg and the rock under it are set only by the chunk that holds the egg's own
            // column.
            if (o.getX() >= x0 && o.getX() <= x0 + 15 && o.getZ() >= z0 && o.getZ() <= z0 + 15) {
                chunk.setBlockState(o.below(), Strate6.ROCHE.get().defaultBlockState(), false);
                chunk.setBlockState(o, OeufsDesir.BLOC_6.get().defaultBlockState(), false);
            }
        }
    }
}
