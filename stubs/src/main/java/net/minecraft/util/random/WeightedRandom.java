// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

/** Draws an entry with a chance proportional to its weight. */
public final class WeightedRandom {
    private WeightedRandom() {}

    public static <T extends WeightedEntry> Optional<T> getRandomItem(RandomSource random, List<T> entries) {
        int total = 0;
        for (T e : entries) total += e.getWeight().asInt();
        if (total <= 0) return Optional.empty();
        int pick = random.nextInt(total);
        for (T e : entries) {
            pick -= e.getWeight().asInt();
            if (pick < 0) return Optional.of(e);
        }
        return Optional.empty();
    }
}
