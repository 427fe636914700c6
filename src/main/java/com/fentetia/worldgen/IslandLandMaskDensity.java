/*
 * Gives worldgen a 0-to-1 land mask per column, read from the island field column at the block's X
 * and Z, so Y plays no part. Columns with no owning island score 0, and owned ones rise linearly
 * over the 8 blocks inland of the edge.
 */
package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Masque des terres : 1 à l'intérieur des îles, 0 en mer, avec une rampe de 8 blocs au bord.
 */
public record IslandLandMaskDensity() implements DensityFunction {
    public static final MapCodec<IslandLandMaskDensity> DATA_CODEC = MapCodec.unit(new IslandLandMaskDensity());
    public static final KeyDispatchDataCodec<IslandLandMaskDensity> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    @Override
    public double compute(FunctionContext context) {
        IslandField.Column column = IslandField.column(context.blockX(), context.blockZ());
        if (column.owner() == null) {
            return 0.0;
        }
        // pastEdge is negative inland, so -pastEdge/8 runs from 0 at the edge to 1 at 8 blocks in;
        // pastEdge -4 gives 0.5, and any positive value clamps to 0.
        return Mth.clamp(-column.pastEdge() / 8.0, 0.0, 1.0);
    }

    @Override
    public void fillArray(double[] values, ContextProvider provider) {
        // Each point is filled by calling compute, which needs only the block's X and Z.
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
