/*
 * Density function that turns the flooded-cave aquifer field from IslandField into a 0..1 scale,
 * nonzero only where the field exceeds 0.995.
 */
package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Has no parameters, so the codec encodes a single unit instance.
 */
public record IslandAquiferFloodScaleDensity() implements DensityFunction {
    public static final MapCodec<IslandAquiferFloodScaleDensity> DATA_CODEC = MapCodec.unit(new IslandAquiferFloodScaleDensity());
    public static final KeyDispatchDataCodec<IslandAquiferFloodScaleDensity> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    @Override
    public double compute(FunctionContext context) {
        // Seuil haut : seuls les sommets du champ comptent, avec une rampe de 0 à 1 au-delà.
        double patch = IslandField.floodedCaveAquiferField(context.blockX(), context.blockZ());
        // y is never read, so every block of a column gets the same value.
        double threshold = 0.995;
        // Values up to 0.995 give 0, and the ramp covers only the last 0.005. A patch of 0.9975
        // gives 0.5, and anything from 1.0 up gives 1.
        if (patch <= threshold) {
            return 0.0;
        }
        return Mth.clamp((patch - threshold) / (1.0 - threshold), 0.0, 1.0);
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
