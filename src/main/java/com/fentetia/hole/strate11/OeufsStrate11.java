package com.fentetia.hole.strate11;

import com.fentetia.hole.oeuf.OeufsDesir;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Les œufs du désir de Yanatara : cinq sites au plus, tirés de façon
 * déterministe autour de l'origine du terrain, espacés d'au moins 60 blocs.
 */
public final class OeufsStrate11 {

    private OeufsStrate11() {
    }

    public static final int NOMBRE = 5;
    /** Distance minimale des sites à l'origine de Yanatara. */
    public static final double ECART = 60;

    /**
     * The terrain the cache was built for. cache is written before de, so a reader that sees de ==
     * t also sees that terrain's list.
     */
    private static volatile TerrainStrate11 de;
    private static volatile List<BlockPos> cache = List.of();

    /** Les sites des œufs de ce terrain, calculés une fois puis gardés en cache. */
    public static synchronized List<BlockPos> sites(TerrainStrate11 t) {
        if (de == t) return cache;
        Yanatara y = t.yanatara;
        List<BlockPos> l = new ArrayList<>();
        // At most 400 draws. If too few positions pass the filters, fewer than NOMBRE sites are
        // returned.
        for (int k = 0; k < 400 && l.size() < NOMBRE; k++) {
            int h = EquipementS11.hache(k * 7919, 3601, k ^ 0x5a11);
            int h2 = EquipementS11.hache(k * 31 + 7, 7697, k * 17);
            // For h below 65536 this is an angle in [0, 2π): h = 16384 gives π/2.
            double a = h / 65536.0 * Math.PI * 2;
            // For h2 below 65536, d ranges from 60 to just under 480 blocks from the origin.
            double d = ECART + h2 / 65536.0 * 420;
            int x = Mth.floor(y.ox + Math.cos(a) * d);
            int z = Mth.floor(y.oz + Math.sin(a) * d);
            Yanatara.Col c = y.col(x, z);
            if (c.lac || c.plein || c.riv != Integer.MIN_VALUE) continue;
            if (c.voute - c.sol < 12) continue; // pas assez de hauteur sous la voûte
            // Keeps a 40-block margin inside the cave radius at that point.
            if (d > y.rayonCave(x, z) - 40) continue; // trop près du bord de la cave
            // Searches from 8 above the ground down to 8 below it.
            BlockPos p = surface(t, x, c.sol + 8, c.sol - 8, z);
            if (p == null) continue;
            boolean pres = false;
            // Sites must also be at least 60 blocks from each other: squared distance 3600.
            for (BlockPos q : l) pres |= q.distSqr(p) < 60 * 60;
            if (!pres) l.add(p);
        }
        cache = List.copyOf(l);
        de = t;
        return cache;
    }

    /** La case au-dessus d'un sol plein (pas fluide) surmonté de 3 blocs d'air. */
    static BlockPos surface(TerrainStrate11 t, int x, int y0, int y1, int z) {
        // The scan goes downward, so the highest valid floor in the range wins.
        for (int y = y0; y >= y1; y--) {
            BlockState b = t.bloc(x, y, z);
            if (b.isAir() || !b.getFluidState().isEmpty()) continue;
            if (!t.bloc(x, y + 1, z).isAir() || !t.bloc(x, y + 2, z).isAir()
                    || !t.bloc(x, y + 3, z).isAir()) continue;
            return new BlockPos(x, y + 1, z);
        }
        return null;
    }

    /** Pose les œufs du chunk (si ce chunk en porte) : un cœur dessous, l'œuf,
     *  et un bloc d'air au-dessus. */
    public static void dessiner(TerrainStrate11 t, ChunkAccess chunk) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        for (BlockPos o : sites(t)) {
            // Only sites inside this chunk are drawn. The heart and the air stay in the same
            // column, one block below and above.
            if (o.getX() < x0 || o.getX() > x0 + 15 || o.getZ() < z0 || o.getZ() > z0 + 15) continue;
            chunk.setBlockState(o.below(), Strate11.COEUR.get().defaultBlockState(), false);
            chunk.setBlockState(o, OeufsDesir.BLOC_11.get().defaultBlockState(), false);
            chunk.setBlockState(o.above(), Blocks.AIR.defaultBlockState(), false);
        }
    }
}
