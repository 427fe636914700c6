/*
 * A plain block drawn and hit-tested as a thin post standing in the middle of its cell. The codec
 * is built from the same constructor, so the block rebuilds from its properties alone.
 */
package com.fentetia.hole.faune.s13;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Pieu paratonnerre : un bloc fin et haut, en forme de poteau.
 */
public class PieuParatonnerre extends Block {
    public static final MapCodec<PieuParatonnerre> CODEC = simpleCodec(PieuParatonnerre::new);

    public static final int ATTIRE = 16;
    public static final int PROTEGE = 10;

    /**
     * In pixel units, from 6.5 to 9.5 on both x and z and the full 16 high: a post 3/16 wide,
     * centred in the cell.
     */
    private static final VoxelShape FORME = Block.box(6.5, 0, 6.5, 9.5, 16, 9.5);

    public PieuParatonnerre(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Every state returns the same outline, since the block has no state properties that
        // change its shape.
        return FORME;
    }
}
