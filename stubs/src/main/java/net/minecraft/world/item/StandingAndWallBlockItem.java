// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The item of a block with a standing and a wall form (torches, heads). */
public class StandingAndWallBlockItem extends BlockItem {
    protected final Block wallBlock;
    private final Direction attachmentDirection;

    public StandingAndWallBlockItem(Block block, Block wallBlock, Item.Properties properties, Direction attachmentDirection) {
        super(block, properties);
        this.wallBlock = wallBlock;
        this.attachmentDirection = attachmentDirection;
        BY_BLOCK.putIfAbsent(wallBlock, this);
    }

    /** The wall form when the face clicked is a side, the standing form otherwise. */
    @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        boolean side = face != attachmentDirection && face != attachmentDirection.getOpposite();
        BlockState wall = side ? wallBlock.getStateForPlacement(context) : null;
        return wall != null ? wall : getBlock().getStateForPlacement(context);
    }
}
