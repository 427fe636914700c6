/*
 * Defines a decorative block that faces a horizontal direction, with its shape and particles
 * chosen by the fixed forme value given at construction. Placement turns the front toward the
 * placer, getShape picks a box from forme, and animateTick emits particles only for the stump.
 */
package com.fentetia.hole.details;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Un bloc de décor des scènes, orienté : {@code forme} 0 la croix de procession, 1 le squelette
 * couché, 2 la touffe de laine, 3 la souche allumée.
 */
public class BlocDecor extends HorizontalDirectionalBlock {

    public static final int CROIX = 0;
    public static final int SQUELETTE = 1;
    public static final int TOUFFE = 2;
    public static final int SOUCHE = 3;

    /**
     * Fixed per instance; any value other than 0, 1 or 3 gets the same shape as TOUFFE.
     */
    private final int forme;

    public BlocDecor(BlockBehaviour.Properties props, int forme) {
        super(props);
        this.forme = forme;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // simpleCodec supplies only the properties, so the lambda carries this instance's forme
        // into the rebuilt block.
        return simpleCodec(p -> new BlocDecor(p, forme));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Taking the opposite of the placer's facing turns the front toward the player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return switch (forme) {
            // Units are sixteenths of a block, so the cross is a 4 by 4 post of full height.
            case CROIX -> box(6, 0, 6, 10, 16, 10);
            case SQUELETTE -> box(0, 0, 0, 16, 3, 16);
            case SOUCHE -> box(2, 0, 2, 14, 12, 14);
            // Covers TOUFFE and every unlisted forme.
            default -> box(4, 0, 4, 12, 4, 12);
        };
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // La souche allumée fume et crépite.
        if (forme == SOUCHE) {
            // x and z each fall between 0.3 and 0.7 of the block, keeping particles near its
            // centre.
            double x = pos.getX() + 0.3 + random.nextDouble() * 0.4, z = pos.getZ() + 0.3 + random.nextDouble() * 0.4;
            level.addParticle(ParticleTypes.SMOKE, x, pos.getY() + 0.8, z, 0, 0.02, 0);
            // About one call in three also adds a flame, at the same x and z as the smoke.
            if (random.nextInt(3) == 0) level.addParticle(ParticleTypes.FLAME, x, pos.getY() + 0.78, z, 0, 0.01, 0);
        }
    }
}
