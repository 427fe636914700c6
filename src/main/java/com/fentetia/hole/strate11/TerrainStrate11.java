package com.fentetia.hole.strate11;

import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate10.TerrainStrate10;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Terrain de la Strate 11 « Yanatara ». Au-dessous de {@link #BANDE}, le monde
 * de {@link Yanatara} ; à partir de {@link #BANDE}, le terrain de la strate 10,
 * décalé de 356 blocs vers le haut.
 */
public final class TerrainStrate11 {
    /** Le bas du monde 11. */
    public static final int MIN_Y = -64;
    /** À partir de cette hauteur, le terrain de la strate 10 (décalé de 356). */
    public static final int BANDE = 292;

    public final TerrainStrate10 t10;
    public final Yanatara yanatara;

    /**
     * Volatile so that the unsynchronized read in actuel() sees a fully built instance.
     */
    private static volatile TerrainStrate11 cache;

    private TerrainStrate11(TerrainStrate10 t10) {
        this.t10 = t10;
        Ossuaire o = t10.ossuaire;
        this.yanatara = t10.yanatara();
    }

    /**
     * Returns null while strata 10 has no terrain. The cached instance is rebuilt only when the t9
     * object behind strata 10 changes (identity, not equals), using double-checked locking.
     */
    public static TerrainStrate11 actuel() {
        TerrainStrate10 t10 = TerrainStrate10.actuel();
        if (t10 == null) return null;
        TerrainStrate11 c = cache;
        if (c == null || c.t10.t9 != t10.t9) {
            synchronized (TerrainStrate11.class) {
                c = cache;
                if (c == null || c.t10.t9 != t10.t9) {
                    c = new TerrainStrate11(t10);
                    cache = c;
                }
            }
        }
        return c;
    }

    /** Les lots des deux terrains sur une même zone. */
    public final class Lot {
        final TerrainStrate10.Lot l10;       // lot de la strate 10
        final Yanatara.Lot ly;               // lot de Yanatara
        /**
         * Both lots cover the same inclusive XZ box, so one Lot serves every height of those
         * columns.
         */
        Lot(int x0, int z0, int x1, int z1) {
            l10 = t10.lot(x0, z0, x1, z1);
            ly = yanatara.lot(x0, z0, x1, z1);
        }
    }

    public Lot lot(int x0, int z0, int x1, int z1) { return new Lot(x0, z0, x1, z1); }

    /** Le bloc au monde (x, y, z) depuis un lot + colonne préparés. */
    public BlockState bloc(Lot l, Yanatara.Col c, int x, int y, int z) {
        // From BANDE up, heights map down by 356, e.g. y=292 gives -64 in strata 10. The Yanatara
        // column is not used there, so null is passed.
        if (y >= BANDE) return t10.bloc(l.l10, null, x, y - 356, z);
        return yanatara.bloc(l.ly, c, x, y, z);
    }

    /** Version sans lot préparé, pour un bloc isolé. */
    public BlockState bloc(int x, int y, int z) {
        // Builds a one-column lot, so it costs a full lot setup for each call.
        return bloc(lot(x, z, x, z), yanatara.col(x, z), x, y, z);
    }
}
