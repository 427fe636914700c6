// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Climate;

/** The seeded randomness of a level's generation. */
public final class RandomState {
    private final long seed;
    private final Map<ResourceLocation, PositionalRandomFactory> factories = new ConcurrentHashMap<>();

    private RandomState(long seed) { this.seed = seed; }

    public static RandomState create(Object settings, Object noises, long seed) { return new RandomState(seed); }

    public static RandomState create(long seed) { return new RandomState(seed); }

    public long seed() { return seed; }

    public Climate.Sampler sampler() { return Climate.Sampler.EMPTY; }

    /** A positional random factory seeded from the level seed and the name. */
    public PositionalRandomFactory getOrCreateRandomFactory(ResourceLocation name) {
        return factories.computeIfAbsent(name, n -> new PositionalRandomFactory(seed ^ n.toString().hashCode() * 0x9E3779B97F4A7C15L));
    }
}
