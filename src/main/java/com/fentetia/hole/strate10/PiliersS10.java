/*
 * Places one inscribed column for each entry of MESSAGES around the ossuary and writes those
 * columns into chunks during generation. sites computes the bases once per terrain object and
 * caches them. dessiner asks sites for that list and builds only the pillars whose base falls
 * inside the chunk being filled. Positions depend only on the ossuary seed and shape, so every
 * chunk sees the same list.
 */
package com.fentetia.hole.strate10;

import com.fentetia.hole.strate9.OeufsStrate9;

import java.util.ArrayList;
import java.util.List;

/**
 * Les piliers d'ivoire — quatre colonnes autour de l'ossuaire, chacune
 * portant des mots gravés et coiffée d'ivoire ciselé. Positions
 * déterministes, sur des emplacements libres.
 */
public final class PiliersS10 {
    private PiliersS10() {
    }

    /** Un pilier : son socle et ses mots gravés. */
    public record Pilier(net.minecraft.core.BlockPos socle, List<String> mots) {
        /**
         * Counts the base block, one block per word and the carved cap: three words give 5.
         */
        public int hauteur() {
            return mots.size() + 2;
        }
    }

    /**
     * Each inner list is one pillar's words from top to bottom, and its index picks the quarter
     * turn the pillar stands on.
     */
    public static final List<List<String>> MESSAGES = List.of(
            List.of("ATUNA", "NUME", "UDAGAMA"),
            List.of("PISA", "RIMESA", "MESA", "SADESA"),
            List.of("VANISU", "MESA", "KOSAKA"),
            List.of("PISA", "NATARA", "MESA", "TIRA")
    );

    /** Marge au-delà du bord de la gorge. */
    public static final double MARGE = 6.0;

    /**
     * The cached sites and the terrain object they were computed for, compared by identity.
     */
    private static volatile List<Pilier> cache = List.of();
    private static volatile com.fentetia.hole.strate9.TerrainStrate9 cacheDe;

    public static List<Pilier> sites(com.fentetia.hole.strate9.TerrainStrate9 terrain) {
        // The lock keeps the check and both writes together, so a caller never gets a list paired
        // with another terrain.
        synchronized (PiliersS10.class) {
            if (cacheDe != terrain) {
                cache = calculer(terrain);
                cacheDe = terrain;
            }
            return cache;
        }
    }

    private static List<Pilier> calculer(com.fentetia.hole.strate9.TerrainStrate9 terrain) {
        Ossuaire ossuaire = terrain.ossuaire;
        List<Pilier> l = new ArrayList<>();
        // Seeded from the ossuary seed, so the same world always draws the same starting angle.
        double angle0 = new java.util.Random(ossuaire.graine ^ 0x9111E25L).nextDouble()
                * Math.PI * 2.0;
        // un pilier par quart de tour, au-delà de la gorge
        for (int i = 0; i < MESSAGES.size(); i++) {
            net.minecraft.core.BlockPos socle = null;
            // Up to 40 candidates: k % 5 swings the angle by -0.24 to +0.24 radians, and k / 5
            // pushes the ring out 2 blocks every five tries. For example, k = 13 gives +0.12 rad
            // and +4 blocks.
            for (int k = 0; k < 40 && socle == null; k++) {
                double angle = angle0 + i * Math.PI / 2 + (k % 5 - 2) * 0.12;
                double rayon = ossuaire.rayon(ossuaire.gorge, angle)
                        + MARGE + (k / 5) * 2.0;
                // Adding 0.5 before flooring picks the block column nearest the computed point
                // around the ossuary origin.
                int x = net.minecraft.util.Mth.floor(ossuaire.ox + 0.5 + Math.cos(angle) * rayon);
                int z = net.minecraft.util.Mth.floor(ossuaire.oz + 0.5 + Math.sin(angle) * rayon);
                if (OeufsStrate9.libre(terrain, x, z)) {
                    socle = new net.minecraft.core.BlockPos(x, terrain.sol(x, z) + 1, z);
                }
            }
            // If all 40 spots are taken, this pillar is dropped, so fewer than four may be
            // returned.
            if (socle != null) l.add(new Pilier(socle, MESSAGES.get(i)));
        }
        return List.copyOf(l);
    }

    public static void dessiner(com.fentetia.hole.strate9.TerrainStrate9 terrain,
                                net.minecraft.world.level.chunk.ChunkAccess c) {
        // Chunk origin in block coordinates. A pillar is one column wide, so the chunk holding its
        // base holds all of it.
        int x0 = c.getPos().x << 4, z0 = c.getPos().z << 4;
        for (Pilier pilier : sites(terrain)) {
            net.minecraft.core.BlockPos socle = pilier.socle();
            if (socle.getX() < x0 || socle.getX() > x0 + 15
                    || socle.getZ() < z0 || socle.getZ() > z0 + 15) continue;
            c.setBlockState(socle, Strate10.POLI.get().defaultBlockState(), false);
            // l'assise descend jusqu'au premier appui (le relief ondule)
            for (int d = 1; d <= 6; d++) {
                net.minecraft.core.BlockPos sous = socle.below(d);
                // Stops at the first full collision block below; at most 6 polished blocks fill
                // the gap.
                if (c.getBlockState(sous).isCollisionShapeFullBlock(c, sous)) break;
                c.setBlockState(sous, Strate10.POLI.get().defaultBlockState(), false);
            }
            List<String> mots = pilier.mots();
            for (int i = 0; i < mots.size(); i++) {
                // Word i goes at height size − i, so the first word is on top. With three words
                // they sit at +3, +2 and +1, and the cap goes at +4.
                c.setBlockState(socle.above(mots.size() - i),
                        com.fentetia.hole.journal.Inscriptions.bloc(10, mots.get(i)), false);
            }
            c.setBlockState(socle.above(mots.size() + 1), Strate10.CISELE.get().defaultBlockState(), false);
        }
    }
}
