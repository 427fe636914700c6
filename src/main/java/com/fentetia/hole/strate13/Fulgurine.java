/*
 * A small stratum-13 bush block that can only be placed on rock, rusted rock, vitrified rock or
 * any block in the dirt tag. Its selection shape is a narrow column shifted by the block state's
 * random offset.
 */
package com.fentetia.hole.strate13;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * La FULGURINE, petite plante de la strate 13.
 */
public class Fulgurine extends BushBlock {
    /**
     * Built from the constructor alone, so the block carries no extra codec fields.
     */
    public static final MapCodec<Fulgurine> CODEC = simpleCodec(Fulgurine::new);

    /**
     * In pixels: 4 to 12 across X and Z, and 0 to 11 up, centred on the cell.
     */
    private static final VoxelShape FORME = Block.box(4.0, 0.0, 4.0, 12.0, 11.0, 12.0);

    public Fulgurine(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    /** Roche, roche rouillée, verre ou terre : les sols où elle pousse. */
    public static boolean sol(BlockState etat) {
        return etat.is(Strate13.ROCHE.get()) || etat.is(Strate13.ROUILLEE.get())
                || etat.is(Strate13.VITRIFIEE.get()) || etat.is(BlockTags.DIRT);
    }

    @Override
    protected boolean mayPlaceOn(BlockState etat, BlockGetter niveau, BlockPos pos) {
        return sol(etat);
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos,
            CollisionContext contexte) {
        // Only the X and Z offsets are applied. Y stays 0, so the shape keeps resting on the
        // ground.
        return FORME.move(etat.getOffset(niveau, pos).x, 0.0, etat.getOffset(niveau, pos).z);
    }
}
