// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.blending;

/** Blending of new terrain into old chunks (unused here). */
public class BlendingData {
}
