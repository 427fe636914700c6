// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** A player's statistics: a count per stat. */
public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public int getValue(Stat<?> stat) { return values.getOrDefault(stat, 0); }

    public void increment(Stat<?> stat, int amount) { values.merge(stat, amount, Integer::sum); }
}
