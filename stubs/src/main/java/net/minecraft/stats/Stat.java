// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.stats;

/** A statistic counted for players, about a value (an item, a custom id...). */
public class Stat<T> {
    private final T value;

    public Stat(T value) { this.value = value; }

    public T getValue() { return value; }
}
