/*
 * Scales each column's surface height into a 0-to-1 ocean depth, measured against the span from
 * sea level down to IslandTerrainModel's deep floor. Like the other island densities, it depends
 * only on X and Z.
 */
package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Profondeur relative de la mer : 0 sur les terres et au rivage, 1 au fond du large.
 */
public record IslandOceanDensity() implements DensityFunction {
    public static final MapCodec<IslandOceanDensity> DATA_CODEC = MapCodec.unit(new IslandOceanDensity());
    public static final KeyDispatchDataCodec<IslandOceanDensity> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    @Override
    public double compute(FunctionContext context) {
        double surface = IslandField.column(context.blockX(), context.blockZ()).surfaceY();
        // The divisor is held at 1 or more, so it cannot reach zero or turn negative if the deep
        // floor rises to sea level.
        double depth = Math.max(1.0, IslandTerrainModel.SEA_LEVEL - IslandTerrainModel.deepFloor());
        // If deepFloor() returns 30, the span is 33, and a surface at 46 gives 17/33, about 0.52;
        // surfaces at or above sea level clamp to 0.
        return Mth.clamp((IslandTerrainModel.SEA_LEVEL - surface) / depth, 0.0, 1.0);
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
