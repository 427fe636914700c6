// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 cube of block states, kept as indices into the section's list of distinct states. */
public class LevelChunkSection {
    private final List<BlockState> palette = new ArrayList<>();
    private final Map<BlockState, Integer> indexOf = new HashMap<>();
    private short[] data;
    private int nonEmptyBlockCount;
    private int tickingBlockCount;

    public LevelChunkSection() {
        idOf(Blocks.AIR.defaultBlockState());
    }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    private int idOf(BlockState state) {
        Integer i = indexOf.get(state);
        if (i == null) {
            i = palette.size();
            palette.add(state);
            indexOf.put(state, i);
        }
        return i;
    }

    public synchronized BlockState getBlockState(int x, int y, int z) {
        return data == null ? palette.get(0) : palette.get(data[index(x, y, z)]);
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) { return setBlockState(x, y, z, state, true); }

    /** Stores the state and returns the one it replaced; the counts follow. */
    public synchronized BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        int i = index(x, y, z);
        BlockState old = data == null ? palette.get(0) : palette.get(data[i]);
        if (old == state) return old;
        if (data == null) data = new short[4096];
        data[i] = (short) idOf(state);
        if (!old.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        if (old.isRandomlyTicking()) tickingBlockCount--;
        if (state.isRandomlyTicking()) tickingBlockCount++;
        return old;
    }

    public boolean hasOnlyAir() { return nonEmptyBlockCount == 0; }

    public boolean isRandomlyTicking() { return tickingBlockCount > 0; }

    public synchronized void recalcBlockCounts() {
        nonEmptyBlockCount = 0;
        tickingBlockCount = 0;
        if (data == null) return;
        for (short s : data) {
            BlockState b = palette.get(s);
            if (!b.isAir()) nonEmptyBlockCount++;
            if (b.isRandomlyTicking()) tickingBlockCount++;
        }
    }

    /** True when a state of the section's list matches (the list may hold states no longer placed). */
    public synchronized boolean maybeHas(Predicate<BlockState> predicate) {
        for (BlockState s : palette) if (predicate.test(s)) return true;
        return false;
    }

    /** The section's states as a container (a copy of the distinct states and the cells). */
    public synchronized PalettedContainer<BlockState> getStates() {
        BlockState[] all = new BlockState[4096];
        for (int i = 0; i < 4096; i++) all[i] = data == null ? palette.get(0) : palette.get(data[i]);
        return new PalettedContainer<>(all, List.copyOf(palette));
    }
}
