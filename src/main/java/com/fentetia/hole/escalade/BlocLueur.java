/*
 * Defines a horizontally facing block with no outline or collision that deletes itself the first
 * time it receives a scheduled tick.
 */
package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** lueur sans collision : se retire d'elle-meme a son tick */
public class BlocLueur extends HorizontalDirectionalBlock {

    public BlocLueur(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // The codec rebuilds the block from its properties alone, since the constructor takes no
        // other data.
        return simpleCodec(BlocLueur::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> constructeur) {
        constructeur.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter lecture, BlockPos pos, CollisionContext contexte) {
        // An empty shape leaves nothing to hit or select, whatever the facing.
        return Shapes.empty();
    }

    @Override
    protected void tick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource aleatoire) {
        // Replaces the block with whatever the fluid at this position leaves, usually air. The
        // false flag marks the removal as not part of a block move.
        niveau.removeBlock(pos, false);
    }
}
