// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

/** The item of a block: using it on a block places the block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = getPlacementState(context);
        if (state == null || !placeBlock(context, state)) return InteractionResult.FAIL;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        // The item's block_state sets its properties on the block laid.
        var values = stack.get(net.minecraft.core.component.DataComponents.BLOCK_STATE);
        if (values != null && level.getBlockState(pos).is(state.getBlock())) {
            BlockState set = values.apply(level.getBlockState(pos));
            if (set != level.getBlockState(pos)) level.setBlock(pos, set, 2);
        }
        net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            be.applyComponentsFromItemStack(stack);
        }
        // The block laid hears it where it stands (the client's level shows the server's, where it is not laid yet).
        if (level.getBlockState(pos).is(state.getBlock())) state.getBlock().setPlacedBy(level, pos, level.getBlockState(pos), player, stack);
        stack.consume(1, player);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** The block's state for the place, if the block can stand there and its shape meets no entity that blocks building. */
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        Player player = context.getPlayer();
        return state != null && state.canSurvive(context.getLevel(), context.getClickedPos()) && context.getLevel().isUnobstructed(state,
                context.getClickedPos(), player == null ? CollisionContext.empty() : CollisionContext.of(player)) ? state : null;
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, 11);
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
