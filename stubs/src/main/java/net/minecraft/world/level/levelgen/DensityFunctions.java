// Stand-in for Minecraft 1.21.1 (host): the game's own density functions that the mod's noise settings use.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;

/** A constant (a plain number in data), and the types "minecraft:min" and "minecraft:max" of two arguments, registered. */
public final class DensityFunctions {
    private static final MapCodec<TwoArguments> MIN = twoArguments(true);
    private static final MapCodec<TwoArguments> MAX = twoArguments(false);

    static {
        // These register only when this class is first loaded (for instance through constant), so
        // decoding min or max before then fails, whereas the game registers its types at
        // bootstrap.
        Registry.register(Registry.ofKey(Registries.DENSITY_FUNCTION_TYPE), ResourceLocation.withDefaultNamespace("min"), MIN);
        Registry.register(Registry.ofKey(Registries.DENSITY_FUNCTION_TYPE), ResourceLocation.withDefaultNamespace("max"), MAX);
    }

    private DensityFunctions() {
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    private static MapCodec<TwoArguments> twoArguments(boolean min) {
        return RecordCodecBuilder.mapCodec(i -> i.group(
                DensityFunction.DIRECT_CODEC.fieldOf("argument1").forGetter(TwoArguments::argument1),
                DensityFunction.DIRECT_CODEC.fieldOf("argument2").forGetter(TwoArguments::argument2)
        ).apply(i, (a, b) -> new TwoArguments(min, a, b)));
    }

    private record Constant(double value) implements DensityFunction {
        @Override public double compute(FunctionContext context) { return value; }
        @Override public void fillArray(double[] values, ContextProvider provider) { java.util.Arrays.fill(values, value); }
        @Override public DensityFunction mapAll(Visitor visitor) { return visitor.apply(this); }
        @Override public double minValue() { return value; }
        @Override public double maxValue() { return value; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(MapCodec.unit(this)); }
    }

    /** The lower (min) or the higher (max) of two functions. */
    private record TwoArguments(boolean min, DensityFunction argument1, DensityFunction argument2) implements DensityFunction {
        @Override public double compute(FunctionContext c) {
            // Both arguments are always computed here, whereas the game skips the second when the
            // first already lies beyond its range, with the same result.
            return min ? Math.min(argument1.compute(c), argument2.compute(c)) : Math.max(argument1.compute(c), argument2.compute(c));
        }
        @Override public void fillArray(double[] values, ContextProvider provider) { provider.fillAllDirectly(values, this); }
        @Override public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new TwoArguments(min, argument1.mapAll(visitor), argument2.mapAll(visitor)));
        }
        @Override public double minValue() {
            return min ? Math.min(argument1.minValue(), argument2.minValue()) : Math.max(argument1.minValue(), argument2.minValue());
        }
        @Override public double maxValue() {
            return min ? Math.min(argument1.maxValue(), argument2.maxValue()) : Math.max(argument1.maxValue(), argument2.maxValue());
        }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(min ? MIN : MAX); }
    }
}
