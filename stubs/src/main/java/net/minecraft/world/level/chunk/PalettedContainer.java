// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.function.Predicate;

/** The states of a section, as the section's callers read them. */
public class PalettedContainer<T> {
    private final T[] values;
    private final List<T> palette;

    PalettedContainer(T[] values, List<T> palette) {
        this.values = values;
        this.palette = palette;
    }

    public T get(int x, int y, int z) { return values[(y & 15) << 8 | (z & 15) << 4 | (x & 15)]; }

    /** True when a state of the section's list matches (the list may hold states no longer placed). */
    public boolean maybeHas(Predicate<T> predicate) {
        for (T v : palette) if (predicate.test(v)) return true;
        return false;
    }
}
