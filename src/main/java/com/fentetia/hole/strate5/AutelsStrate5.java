package com.fentetia.hole.strate5;

import com.fentetia.hole.oeuf.OeufsDesir;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Autels de la strate 5 : au plus MAX sites par terrain, chacun au centre
 * d'une clairière dégagée des racines, sur un tertre portant un œuf.
 */
public final class AutelsStrate5 {
    /** Rayon de la clairière. */
    public static final int CLAIRIERE = 11;
    /** Rayon du tertre. */
    public static final int TERTRE = 6;

    public static final int MAX = 6;

    private AutelsStrate5() {}

    /**
     * One-entry cache keyed on the terrain object's identity.
     */
    private static volatile TerrainStrate5 cacheDe;
    private static volatile List<BlockPos> cache = List.of();

    public static List<BlockPos> sites(TerrainStrate5 t) {
        synchronized (AutelsStrate5.class) {
            if (cacheDe == t) return cache;
        }
        List<BlockPos> res = new ArrayList<>();
        for (int i = 0; i < 16 && res.size() < MAX; i++) {
            // The index plus a seeded offset, over 16, spread over three full turns (6π).
            double theta = (i + TerrainStrate5.u(t.graine ^ 0xA07E1L, i)) / 16.0 * Math.PI * 2.0 * 3.0;
            // Example: u = 0.5 gives a radius of 120 + 145 = 265 blocks from the centre.
            double rayon = 120.0 + TerrainStrate5.u(t.graine ^ 0xA07E2L, i) * 290.0;
            int x = t.centreX + Mth.floor(Math.cos(theta) * rayon);
            int z = t.centreZ + Mth.floor(Math.sin(theta) * rayon);
            // Rejet si la clairière n'est pas libre ou si un autre autel est à moins de 90 blocs
            boolean ok = libre(t, x, z);
            boolean pres = false;
            for (BlockPos r : res) pres |= Math.hypot(r.getX() - x, r.getZ() - z) < 90;
            // The egg sits one block above the top of the mound.
            if (ok && !pres) res.add(new BlockPos(x, haut(t, x, z) + 1, z));
        }
        // Both fields are written together under the class lock. A reader who sees cacheDe == t
        // therefore also sees the list that matches it.
        List<BlockPos> copie = List.copyOf(res);
        synchronized (AutelsStrate5.class) {
            cache = copie;
            cacheDe = t;
        }
        return copie;
    }

    /**
     * Vérifie neuf points de la clairière : praticables, hors cheminée, assez
     * loin selon d5 et avec au moins 24 blocs entre sol et plafond.
     */
    private static boolean libre(TerrainStrate5 t, int x, int z) {
        // Offsets -11, 0 and 11 on each axis: the centre, the edges and the corners of the square.
        for (int dx = -CLAIRIERE; dx <= CLAIRIERE; dx += CLAIRIERE) {
            for (int dz = -CLAIRIERE; dz <= CLAIRIERE; dz += CLAIRIERE) {
                TerrainStrate5.Fond f = t.fond(x + dx, z + dz);
                if (!f.praticable() || f.cheminee
                        || f.d5 < 64.0
                        || f.plafond - f.sol < 24) return false;
            }
        }
        return true;
    }

    /** Hauteur du tertre : le sol le plus haut autour du site, plus 4. */
    static int haut(TerrainStrate5 t, int x, int z) {
        // A 3×3 grid of points 2 blocks apart around the site.
        int s = Integer.MIN_VALUE;
        for (int dx = -2; dx <= 2; dx += 2) {
            for (int dz = -2; dz <= 2; dz += 2) {
                s = Math.max(s, t.fond(x + dx, z + dz).sol);
            }
        }
        return s + 4;
    }

    private static boolean racine(BlockState s) {
        return s.is(Strate5.RACINE.get()) || s.is(Strate5.RACINE_LUISANTE.get())
                || s.is(Strate5.NOEUD.get()) || s.is(Strate5.FILAMENT.get())
                || s.is(Strate5.CHEVELU.get()) || s.is(Strate5.RADICELLES.get())
                || s.is(Strate5.VESSE.get());
    }

    /** Dessine la part des autels qui tombe dans ce chunk. */
    public static void dessiner(TerrainStrate5 t, ChunkAccess chunk) {
        // Chunk origin in block coordinates.
        int cx0 = chunk.getPos().x << 4, cz0 = chunk.getPos().z << 4;
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (BlockPos pied : sites(t)) {
            // Skip sites whose clearing square does not touch this chunk.
            if (pied.getX() + CLAIRIERE < cx0 || pied.getX() - CLAIRIERE > cx0 + 15
                    || pied.getZ() + CLAIRIERE < cz0 || pied.getZ() - CLAIRIERE > cz0 + 15) continue;
            int yTerre = pied.getY() - 1;
            for (int x = Math.max(cx0, pied.getX() - CLAIRIERE);
                 x <= Math.min(cx0 + 15, pied.getX() + CLAIRIERE); x++) {
                for (int z = Math.max(cz0, pied.getZ() - CLAIRIERE);
                     z <= Math.min(cz0 + 15, pied.getZ() + CLAIRIERE); z++) {
                    double r = Math.hypot(x - pied.getX(), z - pied.getZ());
                    if (r > CLAIRIERE + 0.5) continue;
                    TerrainStrate5.Fond f = t.fond(x, z);
                    // Clairière : les racines sont retirées sous un dôme
                    int dome = yTerre + 3 + Mth.floor(9.0 * Math.sqrt(Math.max(0, 1 - r * r / (CLAIRIERE * (double) CLAIRIERE))));
                    for (int y = f.sol + 1; y <= Math.min(dome, f.plafond - 2); y++) {
                        if (racine(chunk.getBlockState(mp.set(x, y, z)))) {
                            chunk.setBlockState(mp, Blocks.AIR.defaultBlockState(), false);
                        }
                    }
                    // Tertre : colonne de racines coiffée d'un nœud
                    if (r <= TERTRE + 0.5) {
                        // The top is level with yTerre out to r = 1, then drops 0.75 per block. At
                        // r = 6 it is 3 blocks lower. The column replaces whatever was there.
                        int h = yTerre - Mth.floor(Math.max(0, r - 1) * 0.75);
                        for (int y = f.sol - 1; y <= h; y++) {
                            chunk.setBlockState(mp.set(x, y, z), (y == h ? Strate5.NOEUD : Strate5.RACINE).get().defaultBlockState(), false);
                        }
                    }
                    // Six piliers de racine luisante autour du tertre
                    double ang = Math.atan2(z - pied.getZ(), x - pied.getX());
                    // Multiplying the angle by 6 and wrapping it gives six sectors 60° apart.
                    // Under 22 keeps a narrow spoke in each, on the ring where 8.5 < r < 9.6.
                    double sect = Math.abs(Mth.wrapDegrees(Math.toDegrees(ang) * 6));
                    if (r > TERTRE + 2.5 && r < TERTRE + 3.6 && sect < 22) {
                        for (int y = f.sol + 1; y <= f.sol + 4 && y < f.plafond - 2; y++) {
                            chunk.setBlockState(mp.set(x, y, z), Strate5.RACINE_LUISANTE.get().defaultBlockState(), false);
                        }
                    }
                }
            }
            // Nœud sous l'œuf, au centre du site
            if (pied.getX() >= cx0 && pied.getX() <= cx0 + 15 && pied.getZ() >= cz0 && pied.getZ() <= cz0 + 15) {
                chunk.setBlockState(pied.below(), Strate5.NOEUD.get().defaultBlockState(), false);
                chunk.setBlockState(pied, OeufsDesir.BLOC_5.get().defaultBlockState(), false);
            }
        }
    }
}
