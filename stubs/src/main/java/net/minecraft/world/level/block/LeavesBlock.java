// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** Leaves: they decay when far from a log unless placed by a player. */
public class LeavesBlock extends Block implements SimpleWaterloggedBlock {
    public static final MapCodec<LeavesBlock> CODEC = simpleCodec(LeavesBlock::new);
    public static final int DECAY_DISTANCE = 7;
    public static final IntegerProperty DISTANCE = BlockStateProperties.DISTANCE;
    public static final BooleanProperty PERSISTENT = BlockStateProperties.PERSISTENT;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public LeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(DISTANCE, DECAY_DISTANCE).setValue(PERSISTENT, false).setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<? extends LeavesBlock> codec() { return CODEC; }

    @Override
    protected boolean isRandomlyTicking(BlockState state) { return decaying(state); }

    protected boolean decaying(BlockState state) { return !state.getValue(PERSISTENT) && state.getValue(DISTANCE) == DECAY_DISTANCE; }

    /** Works the distance out again first (chunks filled directly never told the leaves), then decays if still too far. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Unlike this stub, Minecraft's randomTick decays on the stored state without working
        // DISTANCE out again.
        BlockState now = updateDistance(state, level, pos);
        if (decaying(now)) {
            dropResources(now, level, pos);
            level.removeBlock(pos, false);
        } else if (now != state) {
            level.setBlock(pos, now, UPDATE_ALL);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.setBlock(pos, updateDistance(state, level, pos), UPDATE_ALL);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Minecraft also schedules a water tick here when the leaves are waterlogged; this stub
        // does not.
        int d = getDistanceAt(neighbor) + 1;
        if (d != 1 || state.getValue(DISTANCE) != d) level.scheduleTick(pos, this, 1);
        return state;
    }

    @Override
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        // WATERLOGGED stays false here, while Minecraft sets it from water at the placed spot.
        return updateDistance(defaultBlockState().setValue(PERSISTENT, true), context.getLevel(), context.getClickedPos());
    }

    /** The state with DISTANCE set from the nearest log through leaves (7 = none in reach). */
    private static BlockState updateDistance(BlockState state, LevelAccessor level, BlockPos pos) {
        int d = DECAY_DISTANCE;
        for (Direction dir : Direction.values()) {
            d = Math.min(d, getDistanceAt(level.getBlockState(pos.relative(dir))) + 1);
            if (d == 1) break;
        }
        return state.setValue(DISTANCE, d);
    }

    private static int getDistanceAt(BlockState neighbor) {
        if (neighbor.is(net.minecraft.tags.BlockTags.LOGS)) return 0;
        return neighbor.hasProperty(DISTANCE) ? neighbor.getValue(DISTANCE) : DECAY_DISTANCE;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(DISTANCE, PERSISTENT, WATERLOGGED); }
}
