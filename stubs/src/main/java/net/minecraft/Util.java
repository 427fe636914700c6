// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft;

/** Clock readings. */
public final class Util {
    private Util() {}

    public static long getNanos() { return System.nanoTime(); }
    public static long getMillis() { return getNanos() / 1_000_000L; }
}
