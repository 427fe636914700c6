// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** Glow lichen: a glowing multiface block that spreads with bone meal. */
public class GlowLichenBlock extends MultifaceBlock implements BonemealableBlock, SimpleWaterloggedBlock {
    public static final MapCodec<GlowLichenBlock> CODEC = simpleCodec(GlowLichenBlock::new);
    private static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public GlowLichenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends GlowLichenBlock> codec() { return CODEC; }

    /** Gives the light level when the state covers at least one face. */
    public static ToIntFunction<BlockState> emission(int light) {
        return state -> {
            for (Direction d : Direction.values()) if (hasFace(state, d)) return light;
            return 0;
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(WATERLOGGED);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        for (Direction d : Direction.values()) {
            if (!hasFace(state, d)) continue;
            for (Direction to : Direction.values()) {
                if (to.getAxis() != d.getAxis() && level.getBlockState(pos.relative(to)).isAir()) return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }

    /** Spreads one face onto an empty neighbouring cell, keeping the same face. */
    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        for (Direction d : Direction.values()) {
            if (!hasFace(state, d)) continue;
            for (Direction to : Direction.values()) {
                BlockPos p = pos.relative(to);
                if (to.getAxis() != d.getAxis() && level.getBlockState(p).isAir()) {
                    // Unlike Minecraft, which picks a random face and direction, can also add a
                    // face in the same cell or wrap round an edge, and needs a sturdy face to
                    // cling to, this stub takes the first face and air neighbour in Direction
                    // order, with no support check.
                    level.setBlock(p, defaultBlockState().setValue(getFaceProperty(d), true), UPDATE_ALL);
                    return;
                }
            }
        }
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }
}
