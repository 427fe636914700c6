// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

/** Where a generator's biomes come from. */
public abstract class BiomeSource {
    public static final Codec<BiomeSource> CODEC = Biome.unread("biome source");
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
