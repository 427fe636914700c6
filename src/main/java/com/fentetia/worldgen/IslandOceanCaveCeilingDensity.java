package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Plafond des grottes sous la mer : pleine sur quelques blocs sous le fond marin, pour que les grottes ne percent pas le fond ; -1 ailleurs.
 */
public record IslandOceanCaveCeilingDensity() implements DensityFunction {
    public static final MapCodec<IslandOceanCaveCeilingDensity> DATA_CODEC = MapCodec.unit(new IslandOceanCaveCeilingDensity());
    public static final KeyDispatchDataCodec<IslandOceanCaveCeilingDensity> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    /** Épaisseur du plafond sous le fond marin. */
    private static final double CEILING = 6.0;

    @Override
    public double compute(FunctionContext context) {
        IslandField.Column column = IslandField.column(context.blockX(), context.blockZ());
        IslandField.Zone zone = column.sample().zone();
        if (zone != IslandField.Zone.OCEAN && zone != IslandField.Zone.DEEP_OCEAN) {
            return -1.0;
        }
        double floor = column.surfaceY();
        // Above the floor is the sea itself, which the ceiling leaves alone.
        if (context.blockY() > floor) {
            return -1.0;
        }
        // Solid from the floor down to CEILING blocks below it, with a ramp of 4 blocks.
        return Mth.clamp((context.blockY() - (floor - CEILING)) / 4.0, -1.0, 1.0);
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
