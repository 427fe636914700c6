// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.biome;

/** Finds the biome at a block from the level's biome source. */
public class BiomeManager {
}
