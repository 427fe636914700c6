package com.fentetia.hole.ile;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.bois.BoisMoussier;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Finitions de surface de l'île : habillage du sol selon le biome, roche sur les pentes
 * fortes, corniches herbeuses dans le creux et arbres accrochés aux falaises.
 */
public final class SurfaceIle {
    private SurfaceIle() {}

    /** Pente de base au-delà de laquelle la terre cède à la roche. */
    static final double PENTE_ROCHEUSE= 1.15;

    /** Habille le tronçon : une passe sur toutes les colonnes, puis une passe pour les arbres. */
    public static void finitions(final ChunkAccess troncon, final IleAbysse ile) {
        final var pos= troncon.getPos();
        // Chunks whose centre is not near the island, within 16 blocks, are left untouched.
        if (!ile.proche(pos.getMiddleBlockX(), pos.getMiddleBlockZ(), 16)) return;
        final BlockPos.MutableBlockPos m= new BlockPos.MutableBlockPos();
        for (int lx= 0; lx < 16; lx++) for (int lz= 0; lz < 16; lz++) {
            final int x= pos.getMinBlockX() + lx, z= pos.getMinBlockZ() + lz;
            final IleAbysse.Colonne c= ile.colonne(x, z);
            // Columns in the hollow only get ledges and never the ground dressing below.
            if (c.st() < 1.3) { // dans le creux : corniches
                corniches(troncon, ile, c, x, z, m);
                continue;
            }
            // Same outer limit as the relief pass, so dressing never reaches past the carved
            // terrain.
            if (c.s() >= 2.25) continue; // hors de l'île
            // dessus reads x and z from m, so m must already point at this column.
            final int dessus= dessus(troncon, c, lx, lz, m.set(x, 0, z));
            if (dessus == Integer.MIN_VALUE) continue; // aucun bloc solide trouvé
            habiller(troncon, ile, c, x, dessus, z, m);
            // Rock on slopes only for the island body (s up to 1.0) from height 65 up.
            if (c.s() <= 1.0 && c.hauteur() >= 65) pente(troncon, ile, x, dessus, z, m);
        }
        // Arbres de falaise : seconde passe, au centre du tronçon, sur le sol déjà habillé.
        for (int lx= 4; lx <= 11; lx++) for (int lz= 4; lz <= 11; lz++) {
            final int x= pos.getMinBlockX() + lx, z= pos.getMinBlockZ() + lz;
            final IleAbysse.Colonne c= ile.colonne(x, z);
            if (c.st() < 1.3 || c.s() > 1.0 || c.hauteur() < 65) continue;
            final int dessus= dessus(troncon, c, lx, lz, m.set(x, 0, z));
            if (dessus != Integer.MIN_VALUE) accroche(troncon, ile, c, x, dessus, z, m);
        }
        // Rebuilds the two worldgen heightmaps so later generation steps see the dressed surface.
        Heightmap.primeHeightmaps(troncon,
                EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    /** Plus haut bloc solide (ni air ni fluide) de la colonne, ou Integer.MIN_VALUE. */
    static int dessus(final ChunkAccess troncon, final IleAbysse.Colonne c,
            final int lx, final int lz, final BlockPos.MutableBlockPos m) {
        final int x= m.getX(), z= m.getZ();
        // Starts above both the current surface and the island height. With surface 70 and height
        // 80.4 it starts at max(71, 92) = 92, capped at one below the build limit.
        final int depart= Math.min(troncon.getMaxBuildHeight() - 1, Math.max(
                troncon.getHeight(Heightmap.Types.WORLD_SURFACE_WG, lx, lz) + 1,
                (int) Math.round(c.hauteur()) + 12));
        // The loop stops above the lowest build layer, so that layer is never returned.
        for (int y= depart; y > troncon.getMinBuildHeight(); y--) {
            final var b= troncon.getBlockState(m.set(x, y, z));
            // Waterlogged blocks have a fluid state, so like water they are passed over.
            if (!b.isAir() && b.getFluidState().isEmpty()) return y;
        }
        return Integer.MIN_VALUE;
    }

    /** Recouvre la roche brute du dessus : sable ou gravier sous l'eau, sinon selon le biome. */
    private static void habiller(final ChunkAccess troncon, final IleAbysse ile,
            final IleAbysse.Colonne c, final int x, final int dessus, final int z,
            final BlockPos.MutableBlockPos m) {
        final var dessusEtat= troncon.getBlockState(m.set(x, dessus, z));
        // Only raw stone gets dressed; any other top block is kept as it is.
        if (!brut(dessusEtat)) {
            // Sol déjà habillé : seule l'herbe haute d'un bosquet passe à la neige.
            if (dessusEtat.is(Blocks.GRASS_BLOCK) && c.s() <= 1.0 && c.hauteur() > 103
                    && BiomesIle.surface(ile, c, x, z) == BiomesIle.BOSQUET)
                troncon.setBlockState(m, Blocks.SNOW_BLOCK.defaultBlockState(), false);
            return;
        }
        final boolean sousEau=
                !troncon.getBlockState(m.set(x, dessus + 1, z)).getFluidState().isEmpty();
        final BlockState haut, dessous;
        if (sousEau) { // fond immergé : sable, ou gravier selon la zone
            // Gravel only on the outer part of the island (s over 1.12) where the fine zone is
            // above 0.1.
            final boolean gravier= c.s() > 1.12 && ile.zoneFine(x, z) > 0.1;
            haut= gravier ? Blocks.GRAVEL.defaultBlockState() : Blocks.SAND.defaultBlockState();
            dessous= gravier ? Blocks.GRAVEL.defaultBlockState() : Blocks.SANDSTONE.defaultBlockState();
        } else switch (BiomesIle.surface(ile, c, x, z)) {
            case ResourceKey<Biome> b when b == Biomes.BEACH -> {
                haut= Blocks.SAND.defaultBlockState();
                dessous= Blocks.SANDSTONE.defaultBlockState();
            }
            case ResourceKey<Biome> b when b == BiomesIle.PENTES_NEIGE -> { // neige sur roche
                haut= Blocks.SNOW_BLOCK.defaultBlockState();
                dessous= Blocks.STONE.defaultBlockState();
            }
            case ResourceKey<Biome> b when b == BiomesIle.BOSQUET -> { // neige sur terre
                haut= Blocks.SNOW_BLOCK.defaultBlockState();
                dessous= Blocks.DIRT.defaultBlockState();
            }
            // Snowy slopes and grove are caught by the earlier cases, so here only the stony shore
            // is left bare.
            case ResourceKey<Biome> b when rocheux(b) -> { // sol rocheux : laissé à nu
                return;
            }
            // A null biome falls back to grass over dirt.
            case null, default -> {
                haut= Blocks.GRASS_BLOCK.defaultBlockState();
                dessous= Blocks.DIRT.defaultBlockState();
            }
        }
        // One top block and up to three below. Grass under the top is overwritten; the run stops
        // at any other non-raw block.
        for (int k= 0; k < 4; k++) {
            final var b= troncon.getBlockState(m.set(x, dessus - k, z));
            if (!brut(b) && !(k > 0 && b.is(Blocks.GRASS_BLOCK))) break;
            troncon.setBlockState(m, k == 0 ? haut : dessous, false);
        }
    }

    /** Biomes dont le sol reste rocheux. */
    static boolean rocheux(final ResourceKey<Biome> b) {
        return b == Biomes.STONY_SHORE || b == BiomesIle.PENTES_NEIGE || b == BiomesIle.BOSQUET;
    }

    /** Au-delà du seuil de pente, la terre et la neige cèdent à la roche ; le seuil
     *  varie selon la zone fine pour ne pas tracer une limite nette sur les falaises. */
    private static void pente(final ChunkAccess troncon, final IleAbysse ile,
            final int x, final int dessus, final int z, final BlockPos.MutableBlockPos m) {
        // The threshold grows with the fine zone: at zoneFine 0.5 it is 1.15 + 0.175 = 1.325.
        if (pente(ile, x, z) < PENTE_ROCHEUSE + 0.35 * ile.zoneFine(x, z)) return;
        final var roche= roche(ile, x, z);
        for (int k= 0; k < 5; k++) { // du bloc au-dessus du sol jusqu'à trois blocs dessous
            final var b= troncon.getBlockState(m.set(x, dessus + 1 - k, z));
            // A snow layer becomes air rather than rock, so no rock is left standing above the
            // ground.
            if (b.is(Blocks.GRASS_BLOCK) || b.is(Blocks.DIRT) || b.is(Blocks.PODZOL)
                    || b.is(Blocks.COARSE_DIRT) || b.is(Blocks.SNOW_BLOCK)
                    || b.is(Blocks.POWDER_SNOW) || b.is(Blocks.ROOTED_DIRT)
                    || b.is(Blocks.MYCELIUM) || b.is(Blocks.SNOW))
                troncon.setBlockState(m, b.is(Blocks.SNOW)
                        ? Blocks.AIR.defaultBlockState() : roche, false);
        }
    }

    /** Fait pousser, rarement, un arbre de falaise tourné vers le bas de la pente. */
    private static void accroche(final ChunkAccess troncon, final IleAbysse ile,
            final IleAbysse.Colonne c, final int x, final int dessus, final int z,
            final BlockPos.MutableBlockPos m) {
        // Trees grow only on a middle band of the island body.
        if (c.s() < 0.30 || c.s() > 0.72) return;
        // Needs ground at 88 or higher and 14 blocks of headroom below the build limit.
        if (dessus < 88 || dessus > troncon.getMaxBuildHeight() - 14) return;
        // The seed depends only on the column and the island seed, so the same world always grows
        // the same trees.
        final long graine= Mth.getSeed(x, 7, z) ^ ile.graine;
        // Passes 1 in 70 columns, or 2 in 70 where the zone is above 0.2.
        if (Math.floorMod(graine >>> 8, 70L) > (ile.zone(x, z) > 0.2 ? 1 : 0)) return;
        // Gradient de l'altitude autour de la colonne ; le sol ne doit être ni feuillage ni
        // bûche, et l'air doit être libre juste au-dessus.
        final double gx= ile.colonne(x + 3, z).hauteur() - ile.colonne(x - 3, z).hauteur();
        final double gz= ile.colonne(x, z + 3).hauteur() - ile.colonne(x, z - 3).hauteur();
        // Height change over 6 blocks; at least 1 block per block, about 45 degrees, is needed.
        if (Math.sqrt(gx * gx + gz * gz) / 6.0 < 1.0) return; // pente trop faible
        // Points downhill along the steeper axis, against the gradient; a tie picks the x axis.
        final int sx= Math.abs(gx) >= Math.abs(gz) ? (gx > 0 ? -1 : 1) : 0;
        final int sz= sx == 0 ? (gz > 0 ? -1 : 1) : 0;
        final var sol= troncon.getBlockState(m.set(x, dessus, z));
        if (sol.is(BlockTags.LEAVES) || sol.is(BlockTags.LOGS)
                || !troncon.getBlockState(m.set(x, dessus + 1, z)).isAir()) return;
        // Reads and writes go through the caller's shared m, which no longer points at this column
        // afterwards.
        final var monde= new ArbreFalaise.Monde() {
            final ChunkPos p= troncon.getPos();

            @Override
            public net.minecraft.world.level.block.state.BlockState lire(
                    final int x, final int y, final int z) {
                return troncon.getBlockState(m.set(x, y, z));
            }

            @Override
            public void poser(final int x, final int y, final int z,
                    final net.minecraft.world.level.block.state.BlockState etat) {
                troncon.setBlockState(m.set(x, y, z), etat, false);
            }

            @Override
            public boolean dedans(final int x, final int z) {
                // Keeps tree blocks one block inside the chunk border.
                return x >= p.getMinBlockX() + 1 && x <= p.getMaxBlockX() - 1
                        && z >= p.getMinBlockZ() + 1 && z <= p.getMaxBlockZ() - 1;
            }
        };
        BlockState feuilles= BoisMoussier.FEUILLES_FALAISE.get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true); // feuilles qui ne dépérissent pas
        // Seeded with the same value, so the tree shape is fixed for the column.
        ArbreFalaise.pousser(monde, RandomSource.create(graine), x, dessus + 1, z, sx, sz,
                BoisMoussier.BUCHE.get().defaultBlockState(),
                BoisMoussier.BOIS.get().defaultBlockState(), feuilles);
    }

    /** Pente horizontale de l'altitude autour d'une colonne (plus forte des deux directions). */
    static double pente(final IleAbysse ile, final int x, final int z) {
        // Height difference over 4 blocks: heights 80 and 72 give 8 / 4 = 2.0.
        return Math.max(
                Math.abs(ile.colonne(x + 2, z).hauteur() - ile.colonne(x - 2, z).hauteur()),
                Math.abs(ile.colonne(x, z + 2).hauteur() - ile.colonne(x, z - 2).hauteur())) / 4.0;
    }

    /** Dans le creux : remplace la bedrock du bas par de l'ardoise, et couvre d'herbe ou de
     *  mousse les replis de roche dégagés par au moins trois blocs d'air ou de nuage. */
    private static void corniches(final ChunkAccess troncon, final IleAbysse ile,
            final IleAbysse.Colonne c, final int x, final int z, final BlockPos.MutableBlockPos m) {
        // Six blocs sous l'altitude de la colonne.
        final int haut= Math.min(troncon.getMaxBuildHeight() - 4, (int) c.hauteur() - 6);
        // Juste au-dessus du fond des nuages.
        final int bas= ile.trou.nuages.fond(x, z) + 1;
        // Bedrock in the bottom five layers of the hollow becomes deepslate.
        for (int y= troncon.getMinBuildHeight(); y < troncon.getMinBuildHeight() + 5; y++)
            if (troncon.getBlockState(m.set(x, y, z)).is(Blocks.BEDROCK))
                troncon.setBlockState(m, Blocks.DEEPSLATE.defaultBlockState(), false);
        // Reset by any non-free block, so only ledges with three free blocks above them are
        // covered.
        int libres= 0; // blocs d'air ou de nuage consécutifs au-dessus, de haut en bas
        for (int y= haut; y >= bas; y--) {
            final var b= troncon.getBlockState(m.set(x, y, z));
            if (b.isAir() || b.is(FentetiaHole.NUAGE.get())) {
                libres++;
                continue;
            }
            if (libres >= 3 && (b.is(Blocks.GRASS_BLOCK) || b.is(Blocks.MOSS_BLOCK))) {
                // Sol déjà couvert : seulement quelques plantes.
                final int grainePilier= (int) (Mth.getSeed(x, y, z) >>> 4);
                // 2 chances in 8 to add a plant; bits 3 and 4 both zero (1 in 4) give a fern.
                if (troncon.getBlockState(m.set(x, y + 1, z)).isAir() && (grainePilier & 7) < 2)
                    troncon.setBlockState(m, (grainePilier & 0b11000) == 0
                            ? Blocks.FERN.defaultBlockState()
                            : Blocks.SHORT_GRASS.defaultBlockState(), false);
                libres= 0;
                continue;
            }
            if (libres >= 3 && brut(b)) {
                // Height enters the noise input so stacked ledges do not repeat the same pattern.
                final double v= ile.zoneFine(x + y * 7.0, z);
                // Below -0.45 the rock stays bare.
                if (v > -0.45) {
                    // Mousse là où la zone est forte, herbe ailleurs, terre dessous.
                    final boolean mousse= v > 0.55;
                    troncon.setBlockState(m, mousse
                            ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : Blocks.GRASS_BLOCK.defaultBlockState(), false);
                    if (brut(troncon.getBlockState(m.set(x, y - 1, z))))
                        troncon.setBlockState(m, Blocks.DIRT.defaultBlockState(), false);
                    final int graine= (int) (Mth.getSeed(x, y, z) >>> 4);
                    // 3 chances in 8 for a plant on newly covered ground.
                    if (troncon.getBlockState(m.set(x, y + 1, z)).isAir() && (graine & 7) < 3) {
                        final BlockState plante= (graine & 0b11000) == 0
                                ? Blocks.FERN.defaultBlockState()
                                : (mousse ? Blocks.MOSS_CARPET.defaultBlockState()
                                        : Blocks.SHORT_GRASS.defaultBlockState());
                        troncon.setBlockState(m, plante, false);
                    }
                }
            }
            libres= 0;
        }
    }

    /** Bloc de sol d'un chemin : mousse, terre grossière ou herbe selon la zone fine. */
    public static BlockState chemin(final IleAbysse ile, final int x, final int y, final int z) {
        // L'altitude entre dans le grain : sans elle, le même motif se répéterait d'un palier à l'autre.
        final double v= ile.zoneFine(x, z + y * 3.0);
        // Above 0.35 moss, below -0.6 coarse dirt, grass in between.
        if (v > 0.35) return Blocks.MOSS_BLOCK.defaultBlockState();
        if (v < -0.6) return Blocks.COARSE_DIRT.defaultBlockState();
        return Blocks.GRASS_BLOCK.defaultBlockState();
    }

    /**
     * The plain stone family counts as undressed ground that may be covered or reshaped.
     */
    static boolean brut(final BlockState b) {
        return b.is(Blocks.STONE) || b.is(Blocks.DEEPSLATE) || b.is(Blocks.GRANITE)
                || b.is(Blocks.DIORITE) || b.is(Blocks.ANDESITE) || b.is(Blocks.TUFF);
    }

    /** Roche des pentes : andésite, tuf, pierre taillée ou pierre selon la zone. */
    private static BlockState roche(final IleAbysse ile, final int x, final int z) {
        // Sampled at three times the coordinates, so the rock changes over shorter distances than
        // the zone itself.
        final double v= ile.zone(x * 3.0, z * 3.0);
        if (v > 0.45) return Blocks.ANDESITE.defaultBlockState();
        if (v < -0.5) return Blocks.TUFF.defaultBlockState();
        return v > 0.2 ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }
}
