// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A family of statistics, one per value (per item, per custom id ...); the same value gives the same stat. */
public class StatType<T> {
    private final Map<T, Stat<T>> stats = new ConcurrentHashMap<>();

    public Stat<T> get(T value) { return stats.computeIfAbsent(value, Stat::new); }
}
