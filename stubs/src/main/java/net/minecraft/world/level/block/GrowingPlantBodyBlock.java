// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A body segment of a growing plant. */
public abstract class GrowingPlantBodyBlock extends GrowingPlantBlock implements BonemealableBlock {
    protected GrowingPlantBodyBlock(BlockBehaviour.Properties properties, Direction growthDirection, VoxelShape shape, boolean scheduleFluidTicks) {
        super(properties, growthDirection, shape, scheduleFluidTicks);
    }

    @Override
    protected abstract MapCodec<? extends GrowingPlantBodyBlock> codec();

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        BlockPos p = pos.relative(growthDirection);
        while (level.getBlockState(p).is(this)) p = p.relative(growthDirection);
        return level.getBlockState(p).is(getHeadBlock()) && getHeadBlock().isValidBonemealTarget(level, p, level.getBlockState(p));
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        BlockPos p = pos.relative(growthDirection);
        while (level.getBlockState(p).is(this)) p = p.relative(growthDirection);
        BlockState head = level.getBlockState(p);
        if (head.is(getHeadBlock())) getHeadBlock().performBonemeal(level, random, p, head);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction == growthDirection && !neighbor.is(this) && !neighbor.is(getHeadBlock())) {
            // Minecraft passes this new head state through a body-to-head hook before returning
            // it; this stub returns it as it is.
            return getHeadBlock().getStateForPlacement(level);
        }
        // Minecraft also schedules a tick here to break a body that lost its support, and a water
        // tick when scheduleFluidTicks is set; this stub does neither.
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }
}
