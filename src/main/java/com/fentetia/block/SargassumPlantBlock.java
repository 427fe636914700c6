/*
 * The body segment of an upward-growing sargassum stem, built on GrowingPlantBodyBlock, which
 * pairs it with the head that getHeadBlock returns. It always reports a water source and refuses
 * every liquid, so it acts as waterlogged without a waterlogged property. The variant property,
 * entity drag and path type all go through SargassumBlock's statics, so body and head behave
 * alike.
 */
package com.fentetia.block;

import com.mojang.serialization.MapCodec;
import com.fentetia.ModRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GrowingPlantBodyBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.shapes.Shapes;

/**
 * Body of the sargassum stem, below its growing head ({@link SargassumBlock}). Like the head it
 * always holds a water source, keeps the head's variant and slows the entities inside it.
 */
public class SargassumPlantBlock extends GrowingPlantBodyBlock implements LiquidBlockContainer {
    public static final MapCodec<SargassumPlantBlock> CODEC = simpleCodec(SargassumPlantBlock::new);

    public SargassumPlantBlock(BlockBehaviour.Properties properties) {
        // The stem grows upward with a full-cube shape. The final true asks the base growing-plant
        // class to schedule fluid ticks, as for its built-in water source.
        super(properties, Direction.UP, Shapes.block(), true);
        registerDefaultState(stateDefinition.any().setValue(SargassumBlock.VARIANT, 0));
    }

    @Override
    protected MapCodec<SargassumPlantBlock> codec() {
        return CODEC;
    }

    @Override
    protected GrowingPlantHeadBlock getHeadBlock() {
        // The cast requires the registered SARGASSUM block to be a GrowingPlantHeadBlock;
        // otherwise it throws a ClassCastException.
        return (GrowingPlantHeadBlock) ModRegistry.SARGASSUM.get();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SargassumBlock.VARIANT);
    }

    @Override
    protected boolean canAttachTo(BlockState state) {
        // The stem can hang on any block except magma.
        return !state.is(net.minecraft.world.level.block.Blocks.MAGMA_BLOCK);
    }

    @Override
    public boolean canPlaceLiquid(@Nullable Player player, BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        // Buckets and other fluid sources can neither fill this block nor replace its water.
        return false;
    }

    @Override
    public boolean placeLiquid(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluidState) {
        return false;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // This is a still, non-falling water source, returned for every state whatever the
        // variant.
        return Fluids.WATER.getSource(false);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // The drag is applied on each tick that an entity overlaps the block.
        SargassumBlock.drag(state, entity);
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs may path through the stem for every kind of path computation, land, water or air.
        return true;
    }

    @Override
    public PathType getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, @Nullable Mob mob) {
        return SargassumBlock.pathType();
    }
}
