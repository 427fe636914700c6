// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Redstone signals, read from the blocks' own getSignal and getDirectSignal. In each query the
 * direction goes from the block that receives toward the block at pos, which sends.
 */
public interface SignalGetter extends BlockGetter {
    /** The strong signal that the block at pos sends that way. */
    default int getDirectSignal(BlockPos pos, Direction direction) { return getBlockState(pos).getDirectSignal(this, pos, direction); }

    /** The strongest strong signal that the block at pos receives from its six neighbours. */
    default int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getDirectSignal(pos.relative(d), d));
        return best;
    }

    /** The signal that the block at pos sends that way; a conductor block passes on the strong signals it receives. */
    default int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    default boolean hasSignal(BlockPos pos, Direction direction) { return getSignal(pos, direction) > 0; }

    /** The strongest signal that the block at pos receives from its six neighbours. */
    default int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getSignal(pos.relative(d), d));
        return best;
    }

    default boolean hasNeighborSignal(BlockPos pos) { return getBestNeighborSignal(pos) > 0; }

    /** The signal into the side of a diode from pos; with diodesOnly, only another diode counts. */
    default int getControlInputSignal(BlockPos pos, Direction direction, boolean diodesOnly) {
        return diodesOnly && !(getBlockState(pos).getBlock() instanceof RepeaterBlock) ? 0 : getSignal(pos, direction);
    }
}
