package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Densité finale du relief : pleine sous la surface de la colonne, vide au-dessus.
 */
public record IslandTerrainDensity() implements DensityFunction {
    public static final MapCodec<IslandTerrainDensity> DATA_CODEC = MapCodec.unit(new IslandTerrainDensity());
    public static final KeyDispatchDataCodec<IslandTerrainDensity> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    @Override
    public double compute(FunctionContext context) {
        double surface = IslandField.column(context.blockX(), context.blockZ()).surfaceY();
        // Half a block of ramp on each side keeps the fractional surface in the rounding.
        return Mth.clamp((surface - context.blockY()) * 0.5, -1.0, 1.0);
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
        return -1.0;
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
