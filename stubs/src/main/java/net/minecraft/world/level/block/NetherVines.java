// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Growth rules shared by the weeping and twisting vines. */
public class NetherVines {
    public static boolean isValidGrowthState(BlockState state) { return state.isAir(); }

    public static int getBlocksToGrowWhenBonemealed(RandomSource random) {
        int n = 1;
        while (random.nextDouble() < 0.826 * Math.pow(0.9, n)) n++;
        return n;
    }
}
