/*
 * Feeds the ridged noise of the island relief to worldgen as a density, but only on columns that
 * belong to an island and lie inside its edge. Every other column reads 0.
 */
package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Crêtes des îles : bruit en crêtes sur les terres, neutre en mer.
 */
public record IslandRidgesDensity() implements DensityFunction {
    public static final MapCodec<IslandRidgesDensity> DATA_CODEC = MapCodec.unit(new IslandRidgesDensity());
    public static final KeyDispatchDataCodec<IslandRidgesDensity> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    @Override
    public double compute(FunctionContext context) {
        IslandField.Column column = IslandField.column(context.blockX(), context.blockZ());
        // A column exactly on the edge, with pastEdge 0, still counts as land here.
        if (column.owner() == null || column.pastEdge() > 0.0) {
            return 0.0;
        }
        // The seed mix and 96-block scale match the ridge term in IslandTerrainModel.surface, so
        // this field follows the ridges that raised the land.
        double ridges = com.fentetia.structure.OceanRockNoise.ridged2(IslandField.worldSeed() ^ 0x41D6EL,
                context.blockX() / 96.0, context.blockZ() / 96.0);
        // The noise is doubled and shifted down by 1, then clamped so the result stays within
        // minValue and maxValue.
        return Mth.clamp(ridges * 2.0 - 1.0, -1.0, 1.0);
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
