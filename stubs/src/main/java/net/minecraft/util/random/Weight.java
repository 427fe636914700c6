// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.util.random;

/** The weight of an entry in a weighted draw. */
public final class Weight {
    private final int value;

    private Weight(int value) { this.value = value; }

    public static Weight of(int value) { return new Weight(value); }
    public int asInt() { return value; }
    @Override public String toString() { return Integer.toString(value); }
}
