// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.nbt;

/** A double tag. */
public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public Number getAsNumber() { return value; }
}
