package com.fentetia.hole.strate10;

import com.fentetia.hole.oeuf.OeufsDesir;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Les œufs de la strate 10 : un sur la tête du rachis, les autres semés sur
 * des corniches creusées dans les parois de l'ossuaire.
 */
public final class OeufsStrate10 {

    private OeufsStrate10() {}

    /** nombre de corniches en plus de la tête */
    public static final int CORNICHES = 5;

    /**
     * Only one terrain is cached at a time. A different terrain rebuilds the list.
     */
    private static volatile TerrainStrate10 cacheDe;
    private static volatile List<BlockPos> cache = List.of();

    /** Emplacements des œufs de CE terrain (tête + corniches), déterministes. */
    public static synchronized List<BlockPos> sites(TerrainStrate10 t) {
        if (cacheDe == t) return cache;
        Ossuaire o = t.ossuaire;
        List<BlockPos> l = new ArrayList<>();
        l.add(o.teteRachis());
        // The loop makes at most 48 tries and stops once the list holds the head plus CORNICHES
        // ledges, 6 sites in all.
        for (int k = 0; k < 48 && l.size() <= CORNICHES; k++) {
            int h = Ossuaire.hache(k * 7919, (int) o.graine, k ^ 0x5A10);
            // The low 16 bits give an angle in [0, 2π). The next 15 bits give a start height from
            // 10 to 222. For example, 16384 gives 116.
            double a = (h & 0xFFFF) / 65536.0 * Math.PI * 2;
            double y0 = Mth.lerp(((h >>> 16) & 0x7FFF) / 32768.0, 10, 222);
            BlockPos p = corniche(t, a, y0);
            if (p == null) continue;
            boolean pres = false;
            // A ledge within 40 blocks (squared distance under 1600) of any kept site, head
            // included, is dropped.
            for (BlockPos q : l) pres |= q.distSqr(p) < 40 * 40;
            if (!pres) l.add(p);
        }
        // The list is an immutable copy, shared by every caller.
        cache = List.copyOf(l);
        cacheDe = t;
        return cache;
    }

    /** Descend la paroi de l'ossuaire à l'azimut donné jusqu'à une corniche (bloc plein, air au-dessus). */
    public static BlockPos corniche(TerrainStrate10 t, double a, double y0) {
        Ossuaire o = t.ossuaire;
        // The search goes down at most 48 blocks from y0 and stops before y -10.
        for (int y = Mth.floor(y0); y > y0 - 48 && y > -10; y--) {
            // The ledge is sought 2.5 blocks inside the wall radius.
            double r = o.rayon(y, a) - 2.5;
            if (r < 4) return null;                                        // paroi trop proche de l'axe
            int x = Mth.floor(o.axeX(y) + r * Math.cos(a)), z = Mth.floor(o.axeZ(y) + r * Math.sin(a));
            // A ledge needs a solid, fluid-free, non-puddle block with three air blocks above. The
            // egg goes in the first air block.
            if (plein(t.bloc(x, y, z)) && vide(t.bloc(x, y + 1, z))
                    && vide(t.bloc(x, y + 2, z)) && vide(t.bloc(x, y + 3, z)))
                return new BlockPos(x, y + 1, z);
        }
        return null;
    }

    private static boolean plein(BlockState b) {
        return !b.isAir() && b.getFluidState().isEmpty() && !(b.getBlock() instanceof FlaqueMoelle);
    }

    private static boolean vide(BlockState b) {
        return b.isAir();
    }

    /** Pose un œuf par site contenu dans le chunk, sur un bloc de cartilage. */
    public static void dessiner(TerrainStrate10 t, ChunkAccess chunk) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        for (BlockPos o : sites(t)) {
            // Only sites whose x and z fall inside this chunk are drawn. Each egg stands on
            // cartilage with air forced above it.
            if (o.getX() < x0 || o.getX() > x0 + 15 || o.getZ() < z0 || o.getZ() > z0 + 15) continue;
            chunk.setBlockState(o.below(), Strate10.CARTILAGE.get().defaultBlockState(), false);
            chunk.setBlockState(o, OeufsDesir.BLOC_10.get().defaultBlockState(), false);
            chunk.setBlockState(o.above(), Blocks.AIR.defaultBlockState(), false);
        }
    }
}
