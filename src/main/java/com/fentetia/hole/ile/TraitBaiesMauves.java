/*
 * Places small clusters of purple-berry bushes during world generation, gated by the current
 * island, column values, altitude, biome and a large-scale fertility noise. place() checks these
 * filters cheaply first, then rolls chance times fertility, then scatters bushes on the surface
 * nearby. A shared, lazily built SimplexNoise seeded from the island seed feeds fertilite(), which
 * place() and outside callers can use.
 */
package com.fentetia.hole.ile;

import com.mojang.serialization.Codec;
import com.fentetia.hole.flore.BaiesMauves;
import com.fentetia.hole.flore.BuissonBaiesMauves;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Plante les baies mauves sur l'île. Filtres stricts sur la colonne et l'altitude, et
 * fertilité à grande échelle sur un SimplexNoise ISOLÉ (seed propre → ne bouge pas la géographie de l'île).
 */
public class TraitBaiesMauves extends Feature<NoneFeatureConfiguration> {

    /**
     * Noise coordinates are block coordinates divided by this, so fertile patches span roughly a
     * hundred blocks.
     */
    static final double ECHELLE = 110.0;

    /**
     * Cache key for bruit: the noise is rebuilt whenever a different IleAbysse instance is passed
     * in.
     */
    private static volatile IleAbysse ileBruit;
    private static volatile SimplexNoise bruit;

    static SimplexNoise bruit(IleAbysse ile) {
        SimplexNoise b = bruit;
        if (b == null || ileBruit != ile) {
            // The seed is the island seed XORed with a fixed constant, so the same island always
            // yields the same fertility map.
            b = new SimplexNoise(new XoroshiroRandomSource(ile.graine ^ 0x4ba1e53a07eL));
            bruit = b;
            ileBruit = ile;
        }
        return b;
    }

    public TraitBaiesMauves(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /** Fertilité 0..1 (grandes taches) — déterministe.
     *  Lissage PARAMÉTRÉ : zéro sous le seuil, pleine au-dessus de seuil+0.25.
     */
    public static double fertilite(IleAbysse ile, double x, double z, double seuil) {
        // Two octaves of fbm are sampled. With seuil 0.25, fertility is 0 when n is at most 0.25
        // and 1 when n is 0.5 or more.
        double n = IleAbysse.fbm(bruit(ile), x / ECHELLE, z / ECHELLE, 2);
        return IleAbysse.lisse(seuil, seuil + 0.25, n);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> contexte) {
        IleAbysse ile = IleAbysse.actuelle();
        WorldGenLevel niveau = contexte.level();
        BlockPos origine = contexte.origin();
        RandomSource alea = contexte.random();
        // Returns false without placing anything when no island is active or the origin is outside
        // it.
        if (ile == null || !ile.proche(origine.getX(), origine.getZ(), 0)) return false;

        IleAbysse.Colonne c = ile.colonne(origine.getX(), origine.getZ());
        if (c.s() > 0.95) return false;
        if (c.st() < 1.02) return false;
        // Origins at Y 63 or lower are rejected.
        if (origine.getY() <= 63) return false;

        Holder<Biome> biome = niveau.getBiome(origine);
        double seuil, chance;
        // The biome sets both the fertility threshold and the maximum chance; any other biome gets
        // no bushes.
        if (biome.is(BiomesIle.PRAIRIE) || biome.is(Biomes.MEADOW)) { seuil = 0.00; chance = 0.75; }
        else if (biome.is(BiomesIle.JUNGLE_INTERIEURE) || biome.is(BiomesIle.JUNGLE_EXTERIEURE)) { seuil = 0.25; chance = 0.45; }
        else if (biome.is(BiomesIle.MONTAGNE_FORET) || biome.is(BiomesIle.MONTAGNE_TAIGA)) { seuil = 0.35; chance = 0.30; }
        else return false;
        // Example: a meadow with fertility 0.5 proceeds with probability 0.75 × 0.5 = 0.375.
        if (alea.nextDouble() >= chance * fertilite(ile, origine.getX(), origine.getZ(), seuil)) return false;

        // Quelques pieds (2..5), âges tirés plus bas
        int voulus = 2 + alea.nextInt(4);
        int poses = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // At most 14 tries, so fewer than the wanted count may be placed.
        for (int essai = 0; essai < 14 && poses < voulus; essai++) {
            int x = origine.getX() + alea.nextInt(7) - 3;
            int z = origine.getZ() + alea.nextInt(7) - 3;
            // This Y is the first block above the top motion-blocking, non-leaf block, so the bush
            // goes just above the ground.
            int y = niveau.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            p.set(x, y, z);
            BlockState ici = niveau.getBlockState(p);
            if (!(ici.isAir() || ici.is(Blocks.SHORT_GRASS) || ici.is(Blocks.FERN))) continue;
            // r from 0 to 11 gives age 3 (60%), 12 to 16 gives age 2 (25%), and 17 to 19 gives age
            // 1 (15%).
            int r = alea.nextInt(20);
            BlockState buisson = BaiesMauves.BUISSON.get().defaultBlockState()
                    .setValue(BuissonBaiesMauves.AGE, r < 12 ? 3 : r < 17 ? 2 : 1);
            if (buisson.canSurvive(niveau, p)) {
                // Flag 2 sends the change to clients without triggering neighbour updates.
                niveau.setBlock(p, buisson, 2);
                poses++;
            }
        }
        // Success is reported only if at least one bush was placed.
        return poses > 0;
    }
}
