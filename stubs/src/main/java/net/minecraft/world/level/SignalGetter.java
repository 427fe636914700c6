// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** Redstone signals (none flow in the stand-in: no block gives power). */
public interface SignalGetter extends BlockGetter {
    default boolean hasNeighborSignal(BlockPos pos) { return false; }

    default int getBestNeighborSignal(BlockPos pos) { return 0; }

    default int getSignal(BlockPos pos, net.minecraft.core.Direction direction) { return 0; }

    default boolean hasSignal(BlockPos pos, net.minecraft.core.Direction direction) { return getSignal(pos, direction) > 0; }

    default int getControlInputSignal(BlockPos pos, net.minecraft.core.Direction direction, boolean diodesOnly) { return 0; }
}
