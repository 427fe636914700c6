/*
 * Density function that returns the lowest value among the foreign cave functions passed to
 * install, capped at 64. It returns 64 when none are installed.
 */
package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

// Combine par min les fonctions de densité des mods de grottes étrangers.
public record GuestCaveDensity() implements DensityFunction {

    public static final MapCodec<GuestCaveDensity> DATA_CODEC = MapCodec.unit(new GuestCaveDensity());
    public static final KeyDispatchDataCodec<GuestCaveDensity> CODEC =
            KeyDispatchDataCodec.of(DATA_CODEC);

    // Valeur neutre, nettement positive : renvoyée sans invité et plafond du minimum.
    private static final double INERT = 64.0;

    /**
     * install replaces the whole list and never mutates it; volatile lets generation threads see
     * the latest list.
     */
    private static volatile List<DensityFunction> guests = List.of();

    static void install(List<DensityFunction> next) {
        guests = List.copyOf(next);
    }

    @Override
    public double compute(FunctionContext context) {
        // Read once so that a single call uses one consistent list even if install runs
        // concurrently.
        List<DensityFunction> current = guests;
        if (current.isEmpty()) {
            return INERT;
        }
        // Starting at INERT caps the result: a guest returning 100 still yields 64.
        double lowest = INERT;
        for (DensityFunction guest : current) {
            lowest = Math.min(lowest, guest.compute(context));
        }
        return lowest;
    }

    @Override
    public void fillArray(double[] values, ContextProvider provider) {
        // Fills point by point through compute, so every cell takes the minimum anew.
        provider.fillAllDirectly(values, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        return this;
    }

    @Override
    public double minValue() {
        return -INERT;
    }

    @Override
    public double maxValue() {
        return INERT;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }
}
