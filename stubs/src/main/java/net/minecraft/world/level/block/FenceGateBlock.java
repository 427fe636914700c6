// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.WoodType;

/** A fence gate. */
public class FenceGateBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty IN_WALL = BooleanProperty.create("in_wall");
    protected final WoodType type;

    public FenceGateBlock(WoodType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(defaultBlockState().setValue(FACING, net.minecraft.core.Direction.NORTH).setValue(OPEN, false).setValue(POWERED, false).setValue(IN_WALL, false));
    }

    @Override
    protected MapCodec<? extends FenceGateBlock> codec() { return MapCodec.unit(this); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, OPEN, POWERED, IN_WALL); }

    /** A click shuts an open gate, or opens a shut one away from the player. */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        if (!level.isClientSide()) {
            net.minecraft.core.Direction away = player.getDirection();
            if (!state.getValue(OPEN) && state.getValue(FACING) == away.getOpposite()) state = state.setValue(FACING, away);
            // Unlike Minecraft, which also plays the wood type's open or close sound and sends a
            // game event, this stub only sets the new state.
            level.setBlock(pos, state.cycle(OPEN), UPDATE_CLIENTS);
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** A bar across the block, 4/16 thick (3/16 lower in a wall). */
    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext context) {
        return bar(state, state.getValue(IN_WALL) ? 13 : 16);
    }

    /** Shut, a bar 24/16 high that nothing jumps over; open, nothing stops a body. */
    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext context) {
        return state.getValue(OPEN) ? net.minecraft.world.phys.shapes.Shapes.empty() : bar(state, 24);
    }

    private static net.minecraft.world.phys.shapes.VoxelShape bar(BlockState state, double height) {
        return state.getValue(FACING).getAxis() == net.minecraft.core.Direction.Axis.X ? box(6, 0, 0, 10, height, 16) : box(0, 0, 6, 16, height, 10);
    }

    @Override
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        // Minecraft also sets OPEN and POWERED from a redstone signal and IN_WALL from walls
        // beside the gate; this stub sets only FACING.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }
}
