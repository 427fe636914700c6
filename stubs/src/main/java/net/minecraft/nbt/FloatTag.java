// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.nbt;

/** A float tag. */
public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }
    @Override public byte getId() { return TAG_FLOAT; }
    @Override public Number getAsNumber() { return value; }
}
