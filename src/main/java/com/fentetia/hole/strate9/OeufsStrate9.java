package com.fentetia.hole.strate9;

import com.fentetia.hole.oeuf.OeufsDesir;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Oeufs du Desir de la strate 9 : au plus MAX sites deterministes autour du quai, dessines
 * chunk par chunk.
 */
public final class OeufsStrate9 {

    private OeufsStrate9() {
    }

    public static final int MAX = 6;

    /**
     * Read and written under the class lock, so a reader that sees cacheDe == t also gets that
     * terrain's list.
     */
    private static volatile TerrainStrate9 cacheDe;
    private static volatile List<BlockPos> cache = List.of();

    /** Sites des oeufs pour ce terrain, calcules une fois puis gardes en cache. */
    public static List<BlockPos> sites(TerrainStrate9 t) {
        synchronized (OeufsStrate9.class) {
            if (cacheDe == t)
                return cache;
            return calculer(t);
        }
    }

    private static List<BlockPos> calculer(TerrainStrate9 t) {
        List<BlockPos> l = new ArrayList<>();
        // semis en spirale bruitee autour du quai ; un site est refuse s'il n'est pas libre
        // ou s'il est a moins de 80 blocs d'un site deja retenu
        final int ESSAIS = 160;
        // Up to 160 tries, stopping at MAX sites. The angle makes five turns as k goes from 0 to
        // 160.
        for (int k = 0; k < ESSAIS && l.size() < MAX; k++) {
            double a = (k + TerrainStrate9.alea(t.graine, k, 7, 90)) / ESSAIS * Math.PI * 2 * 5;
            double d = 90 + TerrainStrate9.alea(t.graine, k, 7, 91) * 410;
            int x = t.qx + Mth.floor(Math.cos(a) * d), z = t.qz + Mth.floor(Math.sin(a) * d);
            if (!libre(t, x, z))
                continue;
            boolean pres = false;
            // Spacing is horizontal distance only.
            for (BlockPos p : l)
                pres |= Math.hypot(p.getX() - x, p.getZ() - z) < 80;
            if (!pres)
                l.add(new BlockPos(x, t.sol(x, z) + 1, z));
        }
        cache = List.copyOf(l);
        cacheDe = t;
        return cache;
    }

    /** Emplacement libre : sol plat autour, ni pic ni puits, au moins 20 blocs sous le plafond,
     *  et aucun bloc de batisse a proximite. */
    public static boolean libre(TerrainStrate9 t, int x, int z) {
        int s = t.sol(x, z);
        // Samples a 3x3 grid spaced 2 apart, covering a 5x5 area. Every sample needs ground within
        // 2 of the centre and at least 20 blocks of headroom.
        for (int dx = -2; dx <= 2; dx += 2)
            for (int dz = -2; dz <= 2; dz += 2) {
                TerrainStrate9.Col c = t.col(x + dx, z + dz);
                if (c.pic > 0 || c.puits || Math.abs(c.sol - s) > 2 || c.plafond - c.sol < 20)
                    return false;
            }
        // The 3x3 footprint must hold no building block from s - 1 to s + 4.
        for (TerrainStrate9.Bat b : t.bats(x - 1, z - 1, x + 1, z + 1))
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    for (int y = s - 1; y <= s + 4; y++)
                        if (TerrainStrate9.bloc(b, x + dx, y, z + dz) != null)
                            return false;
        return true;
    }

    public static void dessiner(TerrainStrate9 t, ChunkAccess chunk) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (BlockPos o : sites(t)) {
            // Skips sites whose 3x3 slab misses this chunk. The clamps below write only this
            // chunk's part of the slab, and the egg block is set only by the chunk that contains
            // it.
            if (o.getX() + 1 < x0 || o.getX() - 1 > x0 + 15 || o.getZ() + 1 < z0 || o.getZ() - 1 > z0 + 15)
                continue;
            // dalle polie 3x3 sous l'oeuf, air au niveau de l'oeuf
            for (int x = Math.max(x0, o.getX() - 1); x <= Math.min(x0 + 15, o.getX() + 1); x++)
                for (int z = Math.max(z0, o.getZ() - 1); z <= Math.min(z0 + 15, o.getZ() + 1); z++) {
                    chunk.setBlockState(p.set(x, o.getY() - 1, z), Strate9.POLI.get().defaultBlockState(), false);
                    chunk.setBlockState(p.set(x, o.getY(), z), Blocks.AIR.defaultBlockState(), false);
                }
            if (o.getX() >= x0 && o.getX() <= x0 + 15 && o.getZ() >= z0 && o.getZ() <= z0 + 15)
                chunk.setBlockState(o, OeufsDesir.BLOC_9.get().defaultBlockState(), false);
        }
    }
}
