// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.nbt;

import java.util.Arrays;

/** An array of bytes. */
public final class ByteArrayTag implements Tag {
    private final byte[] values;

    public ByteArrayTag(byte[] values) { this.values = values; }

    public byte[] getAsByteArray() { return values; }
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public Tag copy() { return new ByteArrayTag(values.clone()); }
    /**
     * Arrays.toString text such as [1, 2], not Minecraft's SNBT form [B;1B,2B].
     */
    @Override public String getAsString() { return Arrays.toString(values); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    @Override public String toString() { return getAsString(); }
}
