// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.KeyDispatchDataCodec;

/** A function of position giving a density, from which terrain is shaped. */
public interface DensityFunction {
    double compute(FunctionContext context);

    void fillArray(double[] values, ContextProvider provider);

    DensityFunction mapAll(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    /** A block position at which to compute. */
    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    /** Gives the context for each slot of an array. */
    interface ContextProvider {
        void fillAllDirectly(double[] values, DensityFunction function);
    }

    /** Rewrites functions. */
    interface Visitor {
        DensityFunction apply(DensityFunction function);
    }

    /** A single point. */
    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }
}
