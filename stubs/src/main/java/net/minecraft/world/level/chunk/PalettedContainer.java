// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

/** The states of a section, as the section's callers read them. */
public class PalettedContainer<T> {
    private final T[] values;

    PalettedContainer(T[] values) { this.values = values; }

    public T get(int x, int y, int z) { return values[(y & 15) << 8 | (z & 15) << 4 | (x & 15)]; }

    public boolean maybeHas(Predicate<T> predicate) {
        for (T v : values) if (predicate.test(v)) return true;
        return false;
    }
}
