/*
 * Measures how far a block lies below the archipelago surface of its column, divides the gap by
 * 128 and clamps it to [-2, 2]; the surface comes from IslandField.column, so it is the same
 * height the other island density functions read.
 */
package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Profondeur sous la surface de l'archipel, en unités de 128 blocs : 0 à la surface, positive dessous.
 */
public record IslandDepthDensity() implements DensityFunction {
    public static final MapCodec<IslandDepthDensity> DATA_CODEC = MapCodec.unit(new IslandDepthDensity());
    public static final KeyDispatchDataCodec<IslandDepthDensity> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    @Override
    public double compute(FunctionContext context) {
        double surface = IslandField.column(context.blockX(), context.blockZ()).surfaceY();
        // Example: surface 100 and block Y 36 give 64/128 = 0.5, while Y 400 gives -2.34 and is
        // clamped to -2.
        return Mth.clamp((surface - context.blockY()) / 128.0, -2.0, 2.0);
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
        return -2.0;
    }

    @Override
    public double maxValue() {
        return 2.0;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }
}
