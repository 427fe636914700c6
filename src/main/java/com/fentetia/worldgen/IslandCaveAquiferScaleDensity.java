/*
 * Turns the yes/no answer of IslandCaveAquiferRules at each block into a density of exactly 1.0 or
 * 0.0, so a density graph can scale cave aquifers by it; the record holds no state, so one
 * instance serves every codec read.
 */
package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Échelle d'aquifère des grottes : 1 là où les règles de l'archipel permettent l'eau, 0 ailleurs.
 */
public record IslandCaveAquiferScaleDensity() implements DensityFunction {
    public static final MapCodec<IslandCaveAquiferScaleDensity> DATA_CODEC = MapCodec.unit(new IslandCaveAquiferScaleDensity());
    public static final KeyDispatchDataCodec<IslandCaveAquiferScaleDensity> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    @Override
    public double compute(FunctionContext context) {
        // The full block position, height included, is passed, and only 0.0 or 1.0 can come out,
        // which matches the bounds that minValue and maxValue report.
        return IslandCaveAquiferRules.allowsAquiferAt(context.blockX(), context.blockY(), context.blockZ()) ? 1.0 : 0.0;
    }

    @Override
    public void fillArray(double[] values, ContextProvider provider) {
        provider.fillAllDirectly(values, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        return this;
    }

    @Override
    public double minValue() {
        return 0.0;
    }

    @Override
    public double maxValue() {
        return 1.0;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }
}
