// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** A bell: whether it is swinging, for how long, and from which side it was struck. */
public class BellBlockEntity extends BlockEntity {
    public int ticks;
    public boolean shaking;
    public Direction clickDirection;

    public BellBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BELL, pos, state); }
}
