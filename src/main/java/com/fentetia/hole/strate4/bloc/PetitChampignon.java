/*
 * Defines a small plant block on top of BushBlock with a fixed, smaller shape and a looser
 * placement rule that accepts any block with a sturdy top face.
 */
package com.fentetia.hole.strate4.bloc;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Petit champignon : se pose sur toute face supérieure solide.
 */
public class PetitChampignon extends BushBlock {
    /**
     * Codec built from the Properties-only constructor and returned by codec(), as block
     * serialization requires.
     */
    public static final MapCodec<PetitChampignon> CODEC = simpleCodec(PetitChampignon::new);
    // Forme centrée, haute de 10/16 de bloc.
    private static final VoxelShape FORME = Block.box(3, 0, 3, 13, 10, 13);

    public PetitChampignon(Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape for every state, so outline and default collision match the small box.
        return FORME;
    }

    @Override
    protected boolean mayPlaceOn(BlockState support, BlockGetter level, BlockPos pos) {
        // Replaces BushBlock's usual soil test: any support whose top face is sturdy is accepted,
        // including stone.
        return support.isFaceSturdy(level, pos, Direction.UP);
    }
}
