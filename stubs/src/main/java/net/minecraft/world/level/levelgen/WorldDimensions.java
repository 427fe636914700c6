// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen;

import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;

/** The dimensions of a new world. */
public record WorldDimensions(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
}
