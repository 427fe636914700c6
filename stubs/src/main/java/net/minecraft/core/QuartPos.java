// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core;

/** Quarter positions (biome cells of 4 blocks). */
public final class QuartPos {
    private QuartPos() {}

    public static int toBlock(int quart) { return quart << 2; }
}
