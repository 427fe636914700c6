// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

/** An immutable list of weighted entries. */
public final class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;

    private WeightedRandomList(List<? extends E> items) { this.items = List.copyOf(items); }

    public static <E extends WeightedEntry> WeightedRandomList<E> create() { return new WeightedRandomList<>(List.of()); }
    public static <E extends WeightedEntry> WeightedRandomList<E> create(List<? extends E> items) { return new WeightedRandomList<>(items); }

    public boolean isEmpty() { return items.isEmpty(); }
    public List<E> unwrap() { return items; }
    public Optional<E> getRandom(RandomSource random) { return WeightedRandom.getRandomItem(random, items); }
}
