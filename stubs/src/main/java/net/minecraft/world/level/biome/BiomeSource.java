// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import com.mojang.serialization.MapCodec;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

/** Where a generator's biomes come from. */
public abstract class BiomeSource {
    /** A biome source by its "type" (a codec of the biome source registry) and that codec's fields. */
    public static final Codec<BiomeSource> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, BiomeSource value) {
            MapCodec<BiomeSource> c = codecOf(value);
            ResourceLocation type = registry().getKey(value.codec());
            if (type == null) return DataResult.error(() -> "Unregistered biome source " + value);
            Map<String, T> out = new LinkedHashMap<>();
            out.put("type", ops.createString(type.toString()));
            return c.encode(value, ops, out).map(ops::createMap);
        }

        @Override
        public <T> DataResult<Pair<BiomeSource, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Map<String, T>> map = ops.getMap(input);
            if (map.isError()) return DataResult.error(() -> "Not a biome source: " + input);
            Map<String, T> m = map.getOrThrow();
            T t = m.get("type");
            if (t == null) return DataResult.error(() -> "Biome source without a type");
            String type = ops.getStringValue(t).getOrThrow();
            MapCodec<? extends BiomeSource> c = registry().get(ResourceLocation.parse(type));
            if (c == null) return DataResult.error(() -> "Unknown biome source " + type);
            return c.decode(ops, m).map(s -> Pair.of((BiomeSource) s, input));
        }
    };

    static {
        // Only the fixed type is registered in this stub, unlike the game, whose registry also
        // holds multi_noise, checkerboard and the_end.
        ResourceLocation fixed = ResourceLocation.withDefaultNamespace("fixed");
        if (!registry().containsKey(fixed)) Registry.register(registry(), fixed, FixedBiomeSource.CODEC);
    }

    private static Registry<MapCodec<? extends BiomeSource>> registry() { return Registry.ofKey(Registries.BIOME_SOURCE); }

    @SuppressWarnings("unchecked")
    private static MapCodec<BiomeSource> codecOf(BiomeSource s) { return (MapCodec<BiomeSource>) s.codec(); }

    private Set<Holder<Biome>> possibleBiomes;

    protected BiomeSource() {
    }

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        if (possibleBiomes == null) possibleBiomes = collectPossibleBiomes().distinct().collect(Collectors.toCollection(java.util.LinkedHashSet::new));
        return possibleBiomes;
    }

    /** The biome at quarter-block coordinates. */
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
