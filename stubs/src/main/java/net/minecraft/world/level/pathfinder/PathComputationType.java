// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.pathfinder;

/** The kind of mover a block is asked about. */
public enum PathComputationType { LAND, WATER, AIR }
