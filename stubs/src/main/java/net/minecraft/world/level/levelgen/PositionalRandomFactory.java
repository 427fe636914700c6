// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** Gives a random source for each position, the same each time for the same position. */
public final class PositionalRandomFactory {
    private final long seed;

    PositionalRandomFactory(long seed) { this.seed = seed; }

    public RandomSource at(int x, int y, int z) {
        long h = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
        h = h * h * 42317861L + h * 11L;
        return RandomSource.create(seed ^ (h >> 16));
    }

    public RandomSource at(BlockPos pos) { return at(pos.getX(), pos.getY(), pos.getZ()); }
}
