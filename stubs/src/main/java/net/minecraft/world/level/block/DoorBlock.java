// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A door. */
public class DoorBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    protected final BlockSetType type;

    public DoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(defaultBlockState().setValue(FACING, net.minecraft.core.Direction.NORTH).setValue(OPEN, false).setValue(HINGE, DoorHingeSide.LEFT).setValue(POWERED, false).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected MapCodec<? extends DoorBlock> codec() { return MapCodec.unit(this); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, OPEN, HINGE, POWERED, HALF); }

    /** A half without its other half goes; a half takes the state (open, facing, hinge) of its other half. */
    @Override
    protected BlockState updateShape(BlockState state, net.minecraft.core.Direction direction, BlockState neighbor, net.minecraft.world.level.LevelAccessor level,
                                     net.minecraft.core.BlockPos pos, net.minecraft.core.BlockPos neighborPos) {
        DoubleBlockHalf half = state.getValue(HALF);
        if (direction.getAxis() == net.minecraft.core.Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (direction == net.minecraft.core.Direction.UP)) {
            return neighbor.is(this) && neighbor.getValue(HALF) != half ? neighbor.setValue(HALF, half) : Blocks.AIR.defaultBlockState();
        }
        // Minecraft also removes a lower half whose block below no longer has a sturdy top face;
        // this stub has no such check.
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    /** A click opens or shuts a door that a hand opens; its other half follows. */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        if (!type.canOpenByHand()) return net.minecraft.world.InteractionResult.PASS;
        // Minecraft also plays the door's open or close sound and sends a game event here; this
        // stub only cycles OPEN.
        if (!level.isClientSide()) level.setBlock(pos, state.cycle(OPEN), UPDATE_CLIENTS);
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** A 3/16 plate: shut, on the side that it faces from; open, on the side of its hinge. */
    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext context) {
        net.minecraft.core.Direction facing = state.getValue(FACING);
        if (!state.getValue(OPEN)) return plate(facing.getOpposite());
        return plate(state.getValue(HINGE) == DoorHingeSide.RIGHT ? facing.getClockWise() : facing.getCounterClockWise());
    }

    /** A plate 3/16 thick against the given side of the block. */
    static net.minecraft.world.phys.shapes.VoxelShape plate(net.minecraft.core.Direction side) {
        return switch (side) {
            case DOWN -> box(0, 0, 0, 16, 3, 16);
            case UP -> box(0, 13, 0, 16, 16, 16);
            case NORTH -> box(0, 0, 0, 16, 16, 3);
            case SOUTH -> box(0, 0, 13, 16, 16, 16);
            case WEST -> box(0, 0, 0, 3, 16, 16);
            case EAST -> box(13, 0, 0, 16, 16, 16);
        };
    }

    /** Sets the upper half above the placed lower one. */
    @Override
    public void setPlacedBy(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState state,
                            net.minecraft.world.entity.LivingEntity placer, net.minecraft.world.item.ItemStack stack) {
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), UPDATE_ALL);
    }

    /** Laid only where the block above, where its upper half goes, can be replaced. */
    @Override
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        // Minecraft also refuses the top build layer.
        if (!context.getLevel().getBlockState(context.getClickedPos().above()).canBeReplaced()) return null;
        // Minecraft also picks the hinge side from nearby doors and blocks, and sets OPEN and
        // POWERED when either block has a redstone signal; here HINGE stays LEFT and both stay
        // false.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection()).setValue(HALF, DoubleBlockHalf.LOWER);
    }
}
