// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.nbt;

/** A byte tag. */
public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }
    @Override public byte getId() { return TAG_BYTE; }
    @Override public Number getAsNumber() { return value; }
}
