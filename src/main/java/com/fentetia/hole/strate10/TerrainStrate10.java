package com.fentetia.hole.strate10;

import com.fentetia.hole.strate11.Strate11;
import com.fentetia.hole.strate11.Yanatara;
import com.fentetia.hole.strate9.Strate9;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.List;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Géométrie pure de la Strate 10, dérivée de la Strate 9 : même ossuaire,
 * et au-dessus de {@link #BANDE} le terrain de {@link TerrainStrate9}.
 */
public final class TerrainStrate10 {
    public static final int MIN_Y = -64;

    /** À partir de cette hauteur, le terrain est celui de la Strate 9. */
    public static final int BANDE = 292;

    public final TerrainStrate9 t9;
    public final Ossuaire ossuaire;
    /** Ambre translucide (strate 11) au fond de l'ossuaire, créée à la demande. */
    public Yanatara yanatara() {
        // The field is read once into a local, so the null test and the returned value agree.
        Yanatara y = yanatara;
        if (y == null) {
            y = new Yanatara(ossuaire.graine, ossuaire.axeX(-30), ossuaire.axeZ(-30));
            yanatara = y;
        }
        return y;
    }
    private volatile Yanatara yanatara;

    private TerrainStrate10(TerrainStrate9 t9) {
        this.t9 = t9;
        this.ossuaire = t9.ossuaire;
    }

    private static volatile TerrainStrate10 cache;

    /**
     * Returns null while there is no strate 9 terrain. It is rebuilt whenever the TerrainStrate9
     * instance changes.
     */
    public static TerrainStrate10 actuel() {
        TerrainStrate9 t9 = TerrainStrate9.actuel();
        if (t9 == null) return null;
        TerrainStrate10 t10 = cache;
        if (t10 == null || t10.t9 != t9) {
            t10 = new TerrainStrate10(t9);
            cache = t10;
        }
        return t10;
    }

    /** Données d'un lot de chunks — à charger une fois pour le remplir. */
    public final class Lot {
        final Ossuaire.Zone zone;
        final List<TerrainStrate9.Bat> bats;
        final List<TerrainStrate9.Ile> iles;

        Lot(int minX, int minZ, int maxX, int maxZ) {
            this.zone = ossuaire.zone(minX, minZ, maxX, maxZ);
            this.bats = t9.bats(minX, minZ, maxX, maxZ);
            this.iles = t9.iles(minX, minZ, maxX, maxZ);
        }
    }

    public Lot lot(int minX, int minZ, int maxX, int maxZ) {
        return new Lot(minX, minZ, maxX, maxZ);
    }

    /** Le bloc à (x, y, z), socle et nuage compris. */
    public BlockState bloc(Lot lot, TerrainStrate9.Col socle, int x, int y, int z) {
        // Shifts by 356, so y = 292 is read as y = -64 of strate 9.
        if (y >= BANDE) return t9.bloc(lot.bats, lot.iles, socle, y - 356);
        // yanatara : l'ambre plaquée au fond d'ossuaire.
        if (y <= -30 && y >= TerrainStrate10.MIN_Y && ossuaire.dansFosse(x, z)
                && yanatara().pic(x, y + 356, z)) {
            return Strate11.AMBRE.get().defaultBlockState();
        }
        // Fond de la fosse : le nuage abyssal.
        if (y <= -63 && ossuaire.dansFosse(x, z)) return com.fentetia.hole.FentetiaHole.NUAGE.get().defaultBlockState();
        // Autour de la fosse, sur 20 blocs : l'ambre de la strate 9.
        if (y <= -63 && ossuaire.distFosse(x, z) < 20.5) {
            return Strate9.AMBRE.get().defaultBlockState();
        }
        // Socle de bedrock.
        if (y <= MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        // Only reached outside the pit and its ring. The parity of the hash chooses between
        // bedrock and ivory.
        if (y == -63) { // bedrock mêlée d'ivoire
            return (Ossuaire.hache(x, y, z) & 1) == 0
                    ? net.minecraft.world.level.block.Blocks.BEDROCK.defaultBlockState()
                    : Strate10.IVOIRE.get().defaultBlockState();
        }
        BlockState etat = ossuaire.bloc(lot.zone, x, y, z, false);
        if (etat != null) return etat;
        // Anything the ossuary does not fill becomes wall.
        return ossuaire.paroi(x, y, z, 99);
    }

    public BlockState bloc(int x, int y, int z) {
        // Builds a one-column lot on each call; filling a whole area should reuse one Lot.
        return bloc(lot(x, z, x, z), t9.col(x, z), x, y, z);
    }
}
