/*
 * Maps where a column sits inside its owning island to an erosion value: 1.0 in open sea and at or
 * past the island's deformed edge, falling linearly to -1.0 once the column lies a full base
 * radius inside that edge.
 */
package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Érosion de l'archipel : forte (plat) au rivage et en mer, faible (relief) au cœur des îles.
 */
public record IslandErosionDensity() implements DensityFunction {
    public static final MapCodec<IslandErosionDensity> DATA_CODEC = MapCodec.unit(new IslandErosionDensity());
    public static final KeyDispatchDataCodec<IslandErosionDensity> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    @Override
    public double compute(FunctionContext context) {
        IslandField.Column column = IslandField.column(context.blockX(), context.blockZ());
        IslandField.IslandContext owner = column.owner();
        // A column with no owner carries an infinite pastEdge, so either test marks it as sea; the
        // edge itself (pastEdge 0) also counts as flat.
        if (owner == null || column.pastEdge() >= 0.0) {
            return 1.0;
        }
        // From 1 at the edge to -1 at the centre of the island.
        double inland = Mth.clamp(-column.pastEdge() / Math.max(1.0, owner.baseRadius()), 0.0, 1.0);
        // Math.max keeps the divisor at least one block. Example: base radius 200 and pastEdge -50
        // give inland 0.25, so erosion is 0.5.
        return 1.0 - 2.0 * inland;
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
