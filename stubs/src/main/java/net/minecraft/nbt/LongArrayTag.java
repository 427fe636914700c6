// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.nbt;

import java.util.Arrays;

/** An array of longs. */
public final class LongArrayTag implements Tag {
    private final long[] values;

    public LongArrayTag(long[] values) { this.values = values; }

    public LongArrayTag(java.util.List<Long> values) { this(values.stream().mapToLong(Long::longValue).toArray()); }

    public long[] getAsLongArray() { return values; }
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag copy() { return new LongArrayTag(values.clone()); }
    /**
     * Arrays.toString text such as [1, 2], not Minecraft's SNBT form [L;1L,2L].
     */
    @Override public String getAsString() { return Arrays.toString(values); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    @Override public String toString() { return getAsString(); }
}
