// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

/** The foliage tints. */
public class FoliageColor {
    public static int getDefaultColor() { return 0x48B518; }
}
