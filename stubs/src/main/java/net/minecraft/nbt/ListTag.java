// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one kind. A getter of another kind, or out of range, gives 0 / "" / an empty tag. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {}

    @Override public byte getId() { return TAG_LIST; }

    public byte getElementType() { return list.isEmpty() ? TAG_END : list.get(0).getId(); }

    @Override public ListTag copy() {
        ListTag l = new ListTag();
        for (Tag t : list) l.list.add(t.copy());
        return l;
    }

    @Override public String getAsString() { return toString(); }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }

    private Tag at(int i) { return i >= 0 && i < list.size() ? list.get(i) : null; }

    public CompoundTag getCompound(int i) { return at(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String getString(int i) { return at(i) instanceof StringTag s ? s.getAsString() : ""; }
    public double getDouble(int i) { return at(i) instanceof NumericTag n ? n.getAsDouble() : 0; }
    public int[] getIntArray(int i) { return at(i) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }
}
