// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The keys of the vanilla biomes that the mod names, each with its biome registered. */
public class Biomes {
    public static final ResourceKey<Biome> PLAINS = create("plains");
    public static final ResourceKey<Biome> SUNFLOWER_PLAINS = create("sunflower_plains");
    public static final ResourceKey<Biome> FOREST = create("forest");
    public static final ResourceKey<Biome> FLOWER_FOREST = create("flower_forest");
    public static final ResourceKey<Biome> MEADOW = create("meadow");
    public static final ResourceKey<Biome> BEACH = create("beach");
    public static final ResourceKey<Biome> STONY_SHORE = create("stony_shore");
    public static final ResourceKey<Biome> OCEAN = create("ocean");
    public static final ResourceKey<Biome> DEEP_OCEAN = create("deep_ocean");
    public static final ResourceKey<Biome> WARM_OCEAN = create("warm_ocean");
    public static final ResourceKey<Biome> LUKEWARM_OCEAN = create("lukewarm_ocean");
    public static final ResourceKey<Biome> DEEP_LUKEWARM_OCEAN = create("deep_lukewarm_ocean");
    public static final ResourceKey<Biome> COLD_OCEAN = create("cold_ocean");
    public static final ResourceKey<Biome> DEEP_COLD_OCEAN = create("deep_cold_ocean");
    public static final ResourceKey<Biome> FROZEN_OCEAN = create("frozen_ocean");
    public static final ResourceKey<Biome> DEEP_FROZEN_OCEAN = create("deep_frozen_ocean");
    public static final ResourceKey<Biome> LUSH_CAVES = create("lush_caves");
    public static final ResourceKey<Biome> DRIPSTONE_CAVES = create("dripstone_caves");
    public static final ResourceKey<Biome> DEEP_DARK = create("deep_dark");

    /** The key, with the biome registered under it (a plain one, as no vanilla biome data is shipped). */
    private static ResourceKey<Biome> create(String name) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
        Biome.byId(key.location().toString());
        return key;
    }
}
