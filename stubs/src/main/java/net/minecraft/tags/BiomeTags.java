// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/** The vanilla biome tags that the mod uses; the contents given here stand when no data file gives the tag. */
public final class BiomeTags {
    private BiomeTags() {}

    public static final TagKey<Biome> IS_BEACH = Registry.builtInTag(bind("is_beach"),
            "minecraft:beach", "minecraft:snowy_beach");
    public static final TagKey<Biome> IS_DEEP_OCEAN = Registry.builtInTag(bind("is_deep_ocean"),
            "minecraft:deep_frozen_ocean", "minecraft:deep_cold_ocean", "minecraft:deep_ocean",
            "minecraft:deep_lukewarm_ocean");
    public static final TagKey<Biome> IS_JUNGLE = Registry.builtInTag(bind("is_jungle"),
            "minecraft:bamboo_jungle", "minecraft:jungle", "minecraft:sparse_jungle");
    public static final TagKey<Biome> IS_OCEAN = Registry.builtInTag(bind("is_ocean"),
            "minecraft:deep_frozen_ocean", "minecraft:deep_cold_ocean", "minecraft:deep_ocean",
            "minecraft:deep_lukewarm_ocean", "minecraft:frozen_ocean", "minecraft:ocean", "minecraft:cold_ocean",
            "minecraft:lukewarm_ocean", "minecraft:warm_ocean");
    public static final TagKey<Biome> IS_RIVER = Registry.builtInTag(bind("is_river"),
            "minecraft:river", "minecraft:frozen_river");

    private static TagKey<Biome> bind(String path) {
        return TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(path));
    }
}
