package com.fentetia.hole.strate2;

import com.fentetia.hole.oeuf.OeufsDesir;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Les œufs du désir dans la strate 2, posés par le générateur sur le sol de
 * certaines chambres des galeries.
 */
public final class OeufsStrate2 {

    /** Probabilité qu'une chambre cache un œuf. */
    static final double PROBA = 0.012;

    private OeufsStrate2() {}

    /**
     * Les chambres de galerie qui contiennent un œuf, par indice de nœud.
     */
    public static List<Integer> chambres(TerrainStrate2 t) {
        TunnelsStrate2 r = t.tunnels();
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < r.nx.length; i++) {
            // Each node's draw depends only on the seed and its index. Every call, for every
            // chunk, therefore returns the same list.
            if (TerrainStrate2.u(t.graine ^ 0xEF52L, i) < PROBA) {
                l.add(i);
            }
        }
        return l;
    }

    /** Cellule occupée par l'œuf d'une chambre : le centre du nœud. */
    public static BlockPos centre(TerrainStrate2 t, int i) {
        TunnelsStrate2 r = t.tunnels();
        // Coordinates are floored to the block holding the node's centre.
        return BlockPos.containing(r.nx[i], r.ny[i], r.nz[i]);
    }

    /**
     * Pose l'œuf sur le sol de sa chambre s'il tombe dans ce chunk.
     */
    public static void dessiner(TerrainStrate2 t, ChunkAccess chunk) {
        for (int i : chambres(t)) {
            BlockPos c = centre(t, i);
            // Only the chunk holding the centre places the egg. The shift by 4 floors negative
            // coordinates too.
            if (c.getX() >> 4 != chunk.getPos().x || c.getZ() >> 4 != chunk.getPos().z) {
                continue;
            }
            int[] p = sol(chunk, c, 10);
            if (p == null) {
                continue;
            }
            chunk.getSection(chunk.getSectionIndex(p[1]))
                    .setBlockState(p[0], p[1] & 15, p[2],
                            OeufsDesir.BLOC_2.get().defaultBlockState(), false);
        }
    }

    /**
     * Cherche, en s'écartant du centre jusqu'à un rayon de trois et sans sortir
     * du chunk, une cellule d'air posée sur un bloc plein dans les
     * {@code profondeur} niveaux sous le centre. Renvoie ses coordonnées
     * locales, ou {@code null}.
     */
    public static int[] sol(ChunkAccess chunk, BlockPos c, int profondeur) {
        int lx0 = c.getX() & 15;
        int lz0 = c.getZ() & 15;
        // Cells are tried in rings of Chebyshev distance 0 to 3, dx then dz within a ring. The
        // first match wins.
        for (int rayon = 0; rayon <= 3; rayon++) {
            for (int dx = -rayon; dx <= rayon; dx++) {
                for (int dz = -rayon; dz <= rayon; dz++) {
                    int x = lx0 + dx;
                    int z = lz0 + dz;
                    // Ring cells outside the chunk are skipped and never looked up in neighbours.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != rayon
                            || x < 0 || x > 15 || z < 0 || z > 15) {
                        continue;
                    }
                    // With profondeur 10, levels c.y down to c.y - 9 are tested.
                    for (int y = c.getY(); y > c.getY() - profondeur; y--) {
                        BlockState ici = get(chunk, x, y, z);
                        BlockState dessous = get(chunk, x, y - 1, z);
                        if (ici.isAir() && !dessous.isAir()
                                && dessous.isSolidRender(chunk, BlockPos.ZERO)) {
                            return new int[]{x, y, z};
                        }
                    }
                }
            }
        }
        return null;
    }

    private static BlockState get(ChunkAccess chunk, int x, int y, int z) {
        int index = chunk.getSectionIndex(y);
        // Heights outside the chunk read as air. A cell on the bottom level can therefore never
        // have ground below it.
        if (index < 0 || index >= chunk.getSectionsCount()) {
            return TerrainStrate2.AIR;
        }
        return chunk.getSection(index).getBlockState(x, y & 15, z);
    }
}
