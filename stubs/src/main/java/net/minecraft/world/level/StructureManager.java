// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

/** The structures placed in a level (none are placed in the stand-in). */
public class StructureManager {
}
