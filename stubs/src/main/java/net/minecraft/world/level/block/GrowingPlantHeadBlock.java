// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The growing tip of a growing plant. */
public abstract class GrowingPlantHeadBlock extends GrowingPlantBlock implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_25;
    public static final int MAX_AGE = 25;
    private final double growPerTickProbability;

    protected GrowingPlantHeadBlock(BlockBehaviour.Properties properties, Direction growthDirection, VoxelShape shape, boolean scheduleFluidTicks, double growPerTickProbability) {
        super(properties, growthDirection, shape, scheduleFluidTicks);
        this.growPerTickProbability = growPerTickProbability;
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }

    @Override
    protected abstract MapCodec<? extends GrowingPlantHeadBlock> codec();

    public BlockState getStateForPlacement(LevelAccessor level) {
        return defaultBlockState().setValue(AGE, level.getRandom().nextInt(MAX_AGE));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) { return getStateForPlacement(context.getLevel()); }

    @Override
    protected boolean isRandomlyTicking(BlockState state) { return state.getValue(AGE) < MAX_AGE; }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(AGE) < MAX_AGE && random.nextDouble() < growPerTickProbability) {
            BlockPos next = pos.relative(growthDirection);
            if (canGrowInto(level.getBlockState(next))) level.setBlockAndUpdate(next, getGrowIntoState(state, random));
        }
    }

    protected BlockState getGrowIntoState(BlockState state, RandomSource random) { return state.cycle(AGE); }

    protected BlockState updateBodyAfterConvertedFromHead(BlockState head, BlockState body) { return body; }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction == growthDirection && (neighbor.is(this) || neighbor.is(getBodyBlock()))) {
            return updateBodyAfterConvertedFromHead(state, getBodyBlock().defaultBlockState());
        }
        // Minecraft also schedules a tick here to break a head that lost its support, and a water
        // tick when scheduleFluidTicks is set; this stub schedules neither.
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return canGrowInto(level.getBlockState(pos.relative(growthDirection)));
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        BlockPos p = pos.relative(growthDirection);
        int age = Math.min(state.getValue(AGE) + 1, MAX_AGE);
        int n = getBlocksToGrowWhenBonemealed(random);
        for (int i = 0; i < n && canGrowInto(level.getBlockState(p)); i++) {
            level.setBlockAndUpdate(p, state.setValue(AGE, age));
            p = p.relative(growthDirection);
            age = Math.min(age + 1, MAX_AGE);
        }
    }

    protected abstract int getBlocksToGrowWhenBonemealed(RandomSource random);

    protected abstract boolean canGrowInto(BlockState state);

    @Override
    protected GrowingPlantHeadBlock getHeadBlock() { return this; }
}
