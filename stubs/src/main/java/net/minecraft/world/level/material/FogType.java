// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.material;

/** What the camera is inside of, for fog. */
public enum FogType { LAVA, WATER, POWDER_SNOW, NONE }
