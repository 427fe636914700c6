// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

/** How a block is drawn. */
public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
