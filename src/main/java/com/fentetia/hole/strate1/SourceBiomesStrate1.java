/*
 * Picks between two biomes by height alone, ignoring x, z and climate: bande at or above y_bande,
 * caverne below. The codec stores both holders and the threshold as fields caverne, bande and
 * y_bande.
 */
package com.fentetia.hole.strate1;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class SourceBiomesStrate1 extends BiomeSource
{
    public static final MapCodec<SourceBiomesStrate1> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        Biome.CODEC.fieldOf("caverne").forGetter(s -> s.caverne),
        Biome.CODEC.fieldOf("bande").forGetter(s -> s.bande),
        Codec.INT.fieldOf("y_bande").forGetter(s -> s.yBande)
    ).apply(i, SourceBiomesStrate1::new));

    private final Holder<Biome> caverne;
    private final Holder<Biome> bande;
    private final int yBande;

    public SourceBiomesStrate1(Holder<Biome> caverne, Holder<Biome> bande, int yBande)
    {
        this.caverne = caverne;
        this.bande = bande;
        this.yBande = yBande;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec()
    {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes()
    {
        // These two biomes are every biome this source can return.
        return Stream.of(this.caverne, this.bande);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz, Climate.Sampler echantillon)
    {
        // Quart coordinates are four blocks, so with yBande 60, qy 15 (y 60) gets bande and qy 14
        // (y 56) gets caverne.
        return QuartPos.toBlock(qy) >= this.yBande ? this.bande : this.caverne;
    }
}
