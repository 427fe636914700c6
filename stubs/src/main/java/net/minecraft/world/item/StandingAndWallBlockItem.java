// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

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

    /** The wall form when the face clicked is a side, the standing form otherwise, if its shape meets no entity that blocks building. */
    @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        boolean side = face != attachmentDirection && face != attachmentDirection.getOpposite();
        BlockState wall = side ? wallBlock.getStateForPlacement(context) : null;
        BlockState state = wall != null ? wall : getBlock().getStateForPlacement(context);
        return state != null && context.getLevel().isUnobstructed(state, context.getClickedPos(), CollisionContext.empty()) ? state : null;
    }
}
