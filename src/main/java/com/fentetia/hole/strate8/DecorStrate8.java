package com.fentetia.hole.strate8;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Décoration d'un chunk de Strate 8, en une passe. Tout est tiré de hachages
 * des coordonnées des blocs : un chunk régénéré redonne exactement les mêmes
 * blocs, quel que soit l'ordre de chargement.
 */
public final class DecorStrate8 {
    private DecorStrate8() {
    }

    // Champ doux pour les plantes : l'herbe pousse en prairies et clairières,
    // pas en pluie uniforme. Le bruit n'est recréé qu'au changement de graine.
    private record Bruit(long graine, SimplexNoise n) {
    }

    /**
     * One record holds both seed and noise, so a reader never pairs a new seed with old noise. Two
     * threads may both rebuild it, and they build the same field.
     */
    private static volatile Bruit bruit;

    private static double prairie(long graine, int x, int z) {
        Bruit b = bruit;
        if (b == null || b.graine() != graine) {
            b = new Bruit(graine, new SimplexNoise(new LegacyRandomSource(graine ^ 0x5eed8f10L)));
            bruit = b;
        }
        // One noise unit spans 24 blocks, so meadows are tens of blocks wide.
        return b.n().getValue(x / 24.0, z / 24.0);
    }

    /** Hachage rapide des coordonnées, de 0 à 1023. */
    private static int h(int x, int y, int z, int sel) {
        // sel gives each decision its own hash at the same block. The seed is shifted down 16 bits
        // and masked to 10 bits.
        return (int) ((Mth.getSeed(x * 31 + sel, y, z - sel * 17) >>> 16) & 1023L);
    }

    /**
     * Pose la décoration du chunk : d'abord la givrelle des arbres proches, puis
     * plantes, lianes, cristaux et lichens sur chaque case d'air du chunk.
     */
    public static void decorer(ChunkAccess chunk, TerrainStrate8 t, GenerateurStrate8.Codes c) {
        // Chunk origin in block coordinates.
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        // -- Première passe : la givrelle des arbres dont la couronne peut
        //    déborder sur ce chunk ; ceux trop près du pic d'entrée sont sautés.
        for (TerrainStrate8.Arbre a : t.arbres(x0 - 7, z0 - 7, x0 + 22, z0 + 22)) {
            // pic(174) is about 22.9, plus 8 + 5 + 2, so trees within about 38 blocks of the
            // entrance axis are skipped.
            if (Math.hypot(a.x() - t.ex, a.z() - t.ez) < Entree8.pic(174.0) + Entree8.ECART + 5.0 + 2.0) {
                continue;
            }
            // Each tree draws from a Random seeded by the tree itself, so every chunk it touches
            // sees the same crown. Each chunk keeps only its own columns.
            Givrelle.dessiner((x, y, z, s) -> {
                int lx = x - x0, lz = z - z0;
                if (lx < 0 || lx > 15 || lz < 0 || lz > 15 || y < -62 || y >= 291) {
                    return;
                }
                // Writes only where both the code grid and the chunk hold air, so terrain and
                // earlier decoration stay.
                if (c.air(lx, y, lz) && lit(chunk, lx, y, lz).isAir()) {
                    ecrire(chunk, lx, y, lz, s);
                }
            }, a.x(), a.y(), a.z(), new java.util.Random(a.graine()));
        }

        // Autour du puits d'entrée, rien n'est décoré au-dessus de la salle.
        double rzone = 54.0;

        // -- Seconde passe : chaque case d'air est un plancher (bloc dessous),
        //    une voûte (bloc dessus) ou une paroi.
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = x0 + lx, z = z0 + lz;
                // Columns near the shaft stay bare above y 178.
                boolean puits = Math.hypot(x - t.ex, z - t.ez) < rzone;
                double pr = prairie(t.graine, x, z);
                // Neighbours at y - 1 and y + 1 keep reads within -62 to 290.
                for (int y = -61; y < 290; y++) {
                    if (c.air(lx, y, lz) && lit(chunk, lx, y, lz).isAir() && (!puits || y <= 178)) {
                        byte dessous = c.get(lx, y - 1, lz);
                        byte dessus = c.get(lx, y + 1, lz);
                        // Per these branches, code 0 is a block. A floor is chosen first, then a
                        // vault, and a wall only when both neighbours are open.
                        if (dessous == 0) {
                            plancher(chunk, lx, y, lz, x, z, pr, c);
                        } else if (dessus == 0) {
                            voute(chunk, lx, y, lz, x, z, c);
                        } else {
                            paroi(chunk, lx, y, lz, x, z, c);
                        }
                    }
                }
            }
        }
    }

    /** Plantes, neige et cristaux posés sur le sol, selon sa matière. */
    private static void plancher(ChunkAccess chunk, int lx, int y, int lz, int x, int z, double pr,
                                 GenerateurStrate8.Codes c) {
        BlockState sol = lit(chunk, lx, y - 1, lz);
        int u = h(x, y, z, 1);
        if (sol.is(Strate8.MOUSSE.get())) {
            // The meadow value sets plant density: 520, 330 or 160 out of 1024, about 51%, 32% or
            // 16%.
            int plaf = pr > 0.35 ? 520 : (pr > -0.1 ? 330 : 160);
            if (u >= plaf) {
                return;
            }
            // A second hash picks the plant, independent of density: HERBE 32%, TAPIS_MOUSSE 22%,
            // FLEUR 20%, CLOCHETTE 14%, CHAMPIGNON 11%, GIVRELLE_POUSSE about 1%.
            int v = h(x, y, z, 2);
            BlockState ps = v < 330 ? Strate8.HERBE.get().defaultBlockState()
                    : v < 560 ? Strate8.TAPIS_MOUSSE.get().defaultBlockState()
                    : v < 760 ? Strate8.FLEUR.get().defaultBlockState()
                    : v < 900 ? Strate8.CLOCHETTE.get().defaultBlockState()
                    : v < 1010 ? Strate8.CHAMPIGNON.get().defaultBlockState()
                    : Strate8.GIVRELLE_POUSSE.get().defaultBlockState();
            ecrire(chunk, lx, y, lz, ps);
        } else if (sol.is(Blocks.SNOW_BLOCK)) {
            if (u < 380) {
                // Meadows get deeper snow. pr 0.4 gives 1 + 2 + (0 or 1), so 3 or 4 layers; pr of
                // -0.6 or lower gives 1 or 2. The result is clamped to 1..4.
                int n = 1 + (int) Math.round(Math.max(0, pr + 0.6) * 2.2) + (u & 1);
                ecrire(chunk, lx, y, lz,
                        Blocks.SNOW.defaultBlockState()
                                .setValue(SnowLayerBlock.LAYERS, Mth.clamp(n, 1, 4)));
            } else if (u < 425) {
                ecrire(chunk, lx, y, lz, Strate8.HERBE.get().defaultBlockState());
            } else if (u < 437) {
                ecrire(chunk, lx, y, lz, Strate8.FLEUR.get().defaultBlockState());
            }
        } else if (sol.is(Strate8.GIVREE.get()) || sol.is(Strate8.GIVRINE.get())) {
            if (u < 14) {
                ecrire(chunk, lx, y, lz, cristal(Direction.UP));
            } else if (u < 30) {
                ecrire(chunk, lx, y, lz, Strate8.CHAMPIGNON.get().defaultBlockState());
            } else if (u < 60) {
                ecrire(chunk, lx, y, lz, Strate8.HERBE.get().defaultBlockState());
            }
        } else if (sol.is(Blocks.PACKED_ICE) && u < 6) {
            ecrire(chunk, lx, y, lz, cristal(Direction.UP));
        }
    }

    /** Sous une voûte pleine : lianes pendantes, cristaux ou lichen. */
    private static void voute(ChunkAccess chunk, int lx, int y, int lz, int x, int z,
                              GenerateurStrate8.Codes c) {
        BlockState v = lit(chunk, lx, y + 1, lz);
        if (!v.isSolidRender(chunk, BlockPos.ZERO) && !v.is(Blocks.PACKED_ICE)) {
            return;
        }
        int u = h(x, y, z, 3);
        if (u < 34) {
            // La liane laisse au moins deux blocs libres sous sa tête.
            int libre = 0;
            while (libre < 14 && y - libre > -61 && c.air(lx, y - libre, lz)
                    && lit(chunk, lx, y - libre, lz).isAir()) {
                libre++;
            }
            // The length runs from 2 to 11 but is cut so two blocks stay free: with 5 free blocks
            // it is at most 3.
            int l = Math.min(2 + h(x, y, z, 4) % 10, libre - 2);
            if (l < 1) {
                return;
            }
            // Body blocks run from the ceiling down. The head is the lowest block, with age 18 to
            // 25.
            for (int i = 0; i < l; i++) {
                ecrire(chunk, lx, y - i, lz, i == l - 1
                        ? Strate8.LIANE.get().defaultBlockState()
                        .setValue(GrowingPlantHeadBlock.AGE, 18 + (u & 7))
                        : Strate8.LIANE_CORPS.get().defaultBlockState());
            }
        } else if (u < 52) {
            ecrire(chunk, lx, y, lz, cristal(Direction.DOWN));
        } else if (u < 100) {
            ecrire(chunk, lx, y, lz, lichen(Direction.UP));
        }
    }

    /** Contre la première paroi horizontale trouvée : lichen ou cristal, collé au mur. */
    private static void paroi(ChunkAccess chunk, int lx, int y, int lz, int x, int z,
                              GenerateurStrate8.Codes c) {
        // Only the first open side in the fixed horizontal order is tried. The method returns even
        // if nothing was placed.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            int ax = lx + d.getStepX(), az = lz + d.getStepZ();
            // ax or az can be -1 or 16, one column past the chunk.
            if (c.get(ax, y, az) != 0) {
                continue;
            }
            int u = h(x, y, z, 5 + d.ordinal());
            if (u < 22) {
                ecrire(chunk, lx, y, lz, lichen(d));
            } else if (u < 26) {
                // The cluster points away from the wall.
                ecrire(chunk, lx, y, lz, cristal(d.getOpposite()));
            }
            return;
        }
    }

    private static BlockState cristal(Direction vers) {
        return Strate8.CRISTAUX.get().defaultBlockState()
                .setValue(AmethystClusterBlock.FACING, vers);
    }

    private static BlockState lichen(Direction cote) {
        return Strate8.LICHEN.get().defaultBlockState()
                .setValue(MultifaceBlock.getFaceProperty(cote), true);
    }

    // ------------------------------------------------------- lecture / écriture chunk

    private static BlockState lit(ChunkAccess chunk, int lx, int y, int lz) {
        // y & 15 gives the height inside the section, negative y included: -61 & 15 is 3.
        LevelChunkSection s = chunk.getSection(chunk.getSectionIndex(y));
        return s.getBlockState(lx, y & 15, lz);
    }

    private static void ecrire(ChunkAccess chunk, int lx, int y, int lz, BlockState b) {
        // Writes straight into the section, without locking.
        chunk.getSection(chunk.getSectionIndex(y)).setBlockState(lx, y & 15, lz, b, false);
    }
}
