// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 cube of block states. */
public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonEmptyBlockCount;
    private int tickingBlockCount;

    public LevelChunkSection() {
        java.util.Arrays.fill(states, Blocks.AIR.defaultBlockState());
    }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    public BlockState getBlockState(int x, int y, int z) { return states[index(x, y, z)]; }

    public BlockState setBlockState(int x, int y, int z, BlockState state) { return setBlockState(x, y, z, state, true); }

    /** Stores the state and returns the one it replaced; the counts follow. */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        int i = index(x, y, z);
        BlockState old = states[i];
        states[i] = state;
        if (!old.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        if (old.isRandomlyTicking()) tickingBlockCount--;
        if (state.isRandomlyTicking()) tickingBlockCount++;
        return old;
    }

    public boolean hasOnlyAir() { return nonEmptyBlockCount == 0; }

    public boolean isRandomlyTicking() { return tickingBlockCount > 0; }

    public void recalcBlockCounts() {
        nonEmptyBlockCount = 0;
        tickingBlockCount = 0;
        for (BlockState s : states) {
            if (!s.isAir()) nonEmptyBlockCount++;
            if (s.isRandomlyTicking()) tickingBlockCount++;
        }
    }

    public boolean maybeHas(java.util.function.Predicate<BlockState> predicate) { return getStates().maybeHas(predicate); }

    public PalettedContainer<BlockState> getStates() { return new PalettedContainer<>(states); }
}
