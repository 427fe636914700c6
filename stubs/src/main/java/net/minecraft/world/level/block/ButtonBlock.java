// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A button. */
public class ButtonBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;
    protected final BlockSetType type;
    protected final int ticksToStayPressed;

    public ButtonBlock(BlockSetType type, int ticksToStayPressed, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        this.ticksToStayPressed = ticksToStayPressed;
        registerDefaultState(defaultBlockState().setValue(FACING, net.minecraft.core.Direction.NORTH).setValue(POWERED, false).setValue(FACE, AttachFace.WALL));
    }

    @Override
    protected MapCodec<? extends ButtonBlock> codec() { return MapCodec.unit(this); }

    /** A click presses the button (one already down stays as it is) until its ticks to stay pressed are over. */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        if (state.getValue(POWERED)) return net.minecraft.world.InteractionResult.CONSUME;
        if (!level.isClientSide()) {
            pressed(state.setValue(POWERED, true), level, pos);
            level.scheduleTick(pos, this, ticksToStayPressed);
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** The pressed button comes back up. */
    @Override
    protected void tick(BlockState state, net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        if (state.getValue(POWERED)) pressed(state.setValue(POWERED, false), level, pos);
    }

    /** The new state, told to the neighbours and to those of the block it hangs on. */
    private void pressed(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        level.setBlock(pos, state, UPDATE_ALL);
        level.updateNeighborsAt(pos.relative(fromSupport(state).getOpposite()), this);
    }

    /** A pressed button gives 15 all round, and a strong 15 to the block it hangs on. */
    @Override
    protected int getSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return state.getValue(POWERED) && direction == fromSupport(state) ? 15 : 0;
    }

    /** The way from the block that a lever or button hangs on toward it. */
    static net.minecraft.core.Direction fromSupport(BlockState state) {
        return switch (state.getValue(FACE)) {
            case FLOOR -> net.minecraft.core.Direction.UP;
            case CEILING -> net.minecraft.core.Direction.DOWN;
            default -> state.getValue(FACING);
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, POWERED, FACE); }
}
