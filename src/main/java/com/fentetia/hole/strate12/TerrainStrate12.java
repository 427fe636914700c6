package com.fentetia.hole.strate12;

import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate11.Yanatara;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Le terrain de la strate 12 : la bande haute reprise du terrain de la strate 11,
 * et les Cuves en dessous, à partir de y = −64.
 */
public final class TerrainStrate12 {

    public static final int MIN_Y = -64;
    /**
     * The Cuves span y from −64 to 291, which is 356 blocks, the same 356 used as the offset in
     * bande().
     */
    public static final int BANDE = 292;

    public final TerrainStrate11 t11;
    public final Cuves cuves;

    private TerrainStrate12(TerrainStrate11 t11) {
        this.t11 = t11;
        Yanatara y = t11.yanatara;
        this.cuves = y.cuves();
    }

    /**
     * volatile, so a thread reading the cache outside the lock sees a fully built instance.
     */
    private static volatile TerrainStrate12 cache;

    /** Le terrain de la strate 12 (en cache), ou {@code null} si la strate 11 est absente. */
    public static TerrainStrate12 actuel() {
        TerrainStrate11 t11 = TerrainStrate11.actuel();
        if (t11 == null) return null;
        TerrainStrate12 c = cache;
        // The cache is rebuilt when TerrainStrate11.actuel() returns a different instance,
        // compared by identity. The test is repeated inside the lock so two threads don't both
        // build one.
        if (c == null || c.t11 != t11) {
            synchronized (TerrainStrate12.class) {
                c = cache;
                if (c == null || c.t11 != t11) {
                    c = new TerrainStrate12(t11);
                    cache = c;
                }
            }
        }
        return c;
    }

    public TerrainStrate11.Lot lotBande(int x0, int z0, int x1, int z1) { return t11.lot(x0, z0, x1, z1); }

    /** Bloc de la bande (Y ≥ 292), lu dans le terrain de la strate 11 avec un décalage de 356. */
    public BlockState bande(TerrainStrate11.Lot l, int x, int y, int z) {
        // Y = 292, the first band level, reads strate 11 at 292 − 356 = −64.
        return t11.bloc(l, t11.yanatara.col(x, z), x, y - 356, z);
    }

    /**
     * Le bloc voulu en (x,y,z). À partir de Y = 292 : la bande. Sous −64 : de l'air.
     * Entre les deux : la colonne des Cuves.
     */
    public BlockState bloc(int x, int y, int z) {
        // This builds a one-column lot on every call. For many blocks, take lotBande once and call
        // bande.
        if (y >= BANDE)
            return bande(lotBande(x, z, x, z), x, y, z);
        if (y < MIN_Y)
            return Blocks.AIR.defaultBlockState();
        // Index 0 is y = −64 and index 355 is y = 291.
        return cuves.colonne(x, z)[y - MIN_Y];
    }
}
