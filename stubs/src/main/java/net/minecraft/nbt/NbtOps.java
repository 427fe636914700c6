// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads and writes tag trees. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    /**
     * Gives a new empty compound; Minecraft's NbtOps gives the end tag here.
     */
    @Override public Tag empty() { return new CompoundTag(); }

    /**
     * Keeps the boxed kind, so an Integer becomes an int tag, and any other whole value within int
     * range that is not a Double, such as a BigDecimal of 3, also becomes an int tag; Minecraft's
     * NbtOps turns every number into a double tag.
     */
    @Override public Tag createNumeric(Number n) {
        if (n instanceof Integer i) return IntTag.valueOf(i);
        if (n instanceof Long l) return LongTag.valueOf(l);
        if (n instanceof Float f) return FloatTag.valueOf(f);
        if (n instanceof Byte b) return ByteTag.valueOf(b);
        if (n instanceof Short s) return ShortTag.valueOf(s);
        double d = n.doubleValue();
        if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE && !(n instanceof Double)) return IntTag.valueOf((int) d);
        return DoubleTag.valueOf(d);
    }

    @Override public Tag createString(String s) { return StringTag.valueOf(s); }
    @Override public Tag createBoolean(boolean b) { return ByteTag.valueOf((byte) (b ? 1 : 0)); }

    /** A list of ints, longs or bytes only becomes an array tag; any other list a list tag. */
    @Override public Tag createList(List<Tag> values) {
        if (!values.isEmpty() && values.stream().allMatch(t -> t instanceof IntTag)) {
            return new IntArrayTag(values.stream().mapToInt(t -> ((IntTag) t).getAsInt()).toArray());
        }
        if (!values.isEmpty() && values.stream().allMatch(t -> t instanceof LongTag)) {
            return new LongArrayTag(values.stream().mapToLong(t -> ((LongTag) t).getAsLong()).toArray());
        }
        if (!values.isEmpty() && values.stream().allMatch(t -> t instanceof ByteTag)) {
            byte[] b = new byte[values.size()];
            for (int i = 0; i < b.length; i++) b[i] = ((ByteTag) values.get(i)).getAsByte();
            return new ByteArrayTag(b);
        }
        ListTag l = new ListTag();
        l.addAll(values);
        return l;
    }

    @Override public Tag createMap(Map<String, Tag> values) {
        CompoundTag c = new CompoundTag();
        values.forEach(c::put);
        return c;
    }

    @Override public DataResult<Number> getNumberValue(Tag t) {
        return t instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + t);
    }

    @Override public DataResult<String> getStringValue(Tag t) {
        return t instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + t);
    }

    @Override public DataResult<Boolean> getBooleanValue(Tag t) { return getNumberValue(t).map(n -> n.intValue() != 0); }

    @Override public DataResult<List<Tag>> getList(Tag t) {
        List<Tag> out = new ArrayList<>();
        if (t instanceof ListTag l) out.addAll(l);
        else if (t instanceof IntArrayTag a) for (int v : a.getAsIntArray()) out.add(IntTag.valueOf(v));
        else if (t instanceof LongArrayTag a) for (long v : a.getAsLongArray()) out.add(LongTag.valueOf(v));
        else if (t instanceof ByteArrayTag a) for (byte v : a.getAsByteArray()) out.add(ByteTag.valueOf(v));
        else return DataResult.error(() -> "Not a list: " + t);
        return DataResult.success(out);
    }

    @Override public DataResult<Map<String, Tag>> getMap(Tag t) {
        if (!(t instanceof CompoundTag c)) return DataResult.error(() -> "Not a compound: " + t);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) out.put(k, c.get(k));
        return DataResult.success(out);
    }

    /** The same tree in another format. */
    public static <U> U convertTo(DynamicOps<U> ops, Tag tag) {
        if (tag instanceof CompoundTag c) {
            Map<String, U> m = new LinkedHashMap<>();
            for (String k : c.getAllKeys()) m.put(k, convertTo(ops, c.get(k)));
            return ops.createMap(m);
        }
        if (tag instanceof StringTag s) return ops.createString(s.getAsString());
        if (tag instanceof NumericTag n) return ops.createNumeric(n.getAsNumber());
        List<U> l = new ArrayList<>();
        for (Tag t : INSTANCE.getList(tag).result().orElse(List.of())) l.add(convertTo(ops, t));
        return ops.createList(l);
    }

    /** A tree of another format as tags: maps, lists, numbers, then strings. */
    public static <U> Tag convertFrom(DynamicOps<U> ops, U input) {
        if (input instanceof Tag t && ops == INSTANCE) return t;
        DataResult<Map<String, U>> m = ops.getMap(input);
        if (m.isSuccess()) {
            CompoundTag c = new CompoundTag();
            m.getOrThrow().forEach((k, v) -> c.put(k, convertFrom(ops, v)));
            return c;
        }
        DataResult<List<U>> l = ops.getList(input);
        if (l.isSuccess()) {
            List<Tag> out = new ArrayList<>();
            for (U u : l.getOrThrow()) out.add(convertFrom(ops, u));
            return INSTANCE.createList(out);
        }
        DataResult<Number> n = ops.getNumberValue(input);
        if (n.isSuccess()) return INSTANCE.createNumeric(n.getOrThrow());
        return StringTag.valueOf(ops.getStringValue(input).result().orElse(""));
    }
}
