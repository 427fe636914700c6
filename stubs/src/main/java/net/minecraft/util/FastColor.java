// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.util;

/** Packing of colour channels into ints. */
public final class FastColor {
    private FastColor() {}

    /** Colours as 0xAARRGGBB. */
    public static final class ARGB32 {
        private ARGB32() {}

        public static int color(int a, int r, int g, int b) { return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF); }
    }
}
