// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.dimension;

/** The fixed traits of a dimension: its height range and sky; natural if its nights can be slept through. */
public record DimensionType(int minY, int height, boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural) {
}
