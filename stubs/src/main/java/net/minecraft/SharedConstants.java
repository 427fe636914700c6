// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft;

/** Version facts of the game. */
public final class SharedConstants {
    /** 1.21.1: pack format 48 (the mod asks only about data packs). */
    private static final WorldVersion CURRENT = type -> 48;

    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() { return CURRENT; }
}
