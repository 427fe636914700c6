package com.fentetia.hole.strate13;

import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate12.TerrainStrate12;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * <b>Terrain de la Strate 13.</b>
 * <p>
 * Sous {@link #BANDE}, les colonnes de l'{@link Orage} ; au-dessus, le terrain
 * de la strate 12 décalé de 356 blocs.
 */
public final class TerrainStrate13 {

    /** Bas du terrain ; en dessous, de l'air. */
    public static final int MIN_Y = -64;

    /** À partir de ce y, le terrain reprend celui de la strate 12. */
    public static final int BANDE = 292;

    /**
     * Cache key: actuel() compares this reference, not its contents.
     */
    public final TerrainStrate12 t12;
    public final Faille13 faille;
    public final Orage orage;

    /**
     * Volatile so that the unlocked read in actuel() only ever sees a fully built instance.
     */
    private static volatile TerrainStrate13 cache;

    private TerrainStrate13(TerrainStrate12 t12) {
        this.t12 = t12;
        // The strate 13 fault is the very object held by the strate 12 cuves, so both strates
        // agree on its position.
        this.faille = t12.cuves.faille;
        // Built once per terrain, from the fault's seed; a new strate 12 rebuilds it.
        this.orage = new Orage(faille.graine, faille);
    }

    /** Terrain courant, gardé en cache tant que la strate 12 ne change pas ; null sans strate 12. */
    public static TerrainStrate13 actuel() {
        TerrainStrate12 t12 = TerrainStrate12.actuel();
        if (t12 == null) return null;
        TerrainStrate13 c = cache;
        // Rechecked under the lock so two threads seeing a stale cache build only one terrain.
        if (c == null || c.t12 != t12) {
            synchronized (TerrainStrate13.class) {
                c = cache;
                if (c == null || c.t12 != t12) {
                    c = new TerrainStrate13(t12);
                    cache = c;
                }
            }
        }
        return c;
    }

    /** Lot de blocs de la bande (délégué à {@link TerrainStrate12#lotBande}). */
    public TerrainStrate11.Lot lotBande(int x0, int z0, int x1, int z1) {
        return t12.lotBande(x0, z0, x1, z1);
    }

    /** Bloc d'une colonne de la strate 12 au y absolu de la strate 13. */
    public BlockState bande(BlockState[] colonne12, int y) {
        // The column is indexed from MIN_Y in strate 12 coordinates. For example, y = 292 gives
        // 292 - 356 + 64 = 0, the bottom of the column.
        return colonne12[y - 356 - MIN_Y];
    }

    /** Bloc de la strate 13 à un y absolu. */
    public BlockState bloc(int x, int y, int z) {
        if (y >= BANDE) {
            // 356 = BANDE - MIN_Y = 292 + 64, so strate 13 y 292..647 shows strate 12 y -64..291.
            int u = y - 356;
            // At y = 648 and above, u reaches 292, so strate 12 above its own y 291 never appears
            // here.
            if (u >= BANDE) {
                return Blocks.AIR.defaultBlockState();
            }
            return t12.bloc(x, u, z);
        }
        if (y < MIN_Y) {
            return Blocks.AIR.defaultBlockState();
        }
        // y ranges over -64..291, giving indices 0..355 of the Orage column.
        return orage.colonne(x, z)[y - MIN_Y];
    }
}
