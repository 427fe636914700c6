// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;

/** A function of position giving a density, from which terrain is shaped. */
public interface DensityFunction {
    /**
     * A density function from data: a number is a constant; an object is read by the codec of the
     * density function type that its "type" names (a type of the registry, such as "fentetia:island_terrain").
     */
    Codec<DensityFunction> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DensityFunction value) {
            return DataResult.error(() -> "Density functions are only read");
        }

        @Override
        public <T> DataResult<Pair<DensityFunction, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Number> number = ops.getNumberValue(input);
            if (!number.isError()) return DataResult.success(Pair.of(DensityFunctions.constant(number.getOrThrow().doubleValue()), input));
            DataResult<Map<String, T>> map = ops.getMap(input);
            if (map.isError() || !map.getOrThrow().containsKey("type")) return DataResult.error(() -> "Not a density function: " + input);
            String type = ops.getStringValue(map.getOrThrow().get("type")).getOrThrow();
            Registry<MapCodec<? extends DensityFunction>> types = Registry.ofKey(Registries.DENSITY_FUNCTION_TYPE);
            MapCodec<? extends DensityFunction> codec = types.get(ResourceLocation.parse(type));
            if (codec == null) return DataResult.error(() -> "Unknown density function type " + type);
            return codec.decode(ops, map.getOrThrow()).map(f -> Pair.of((DensityFunction) f, input));
        }
    };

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
