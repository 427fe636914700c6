/*
 * Implements a mangrove propagule, a bush that stands on blocks accepted by Strate14.sol and grows
 * into a tree through ArbrePaletuvier.pousser. Growth comes from two paths: random ticks with a
 * one-in-seven chance, and bonemeal with a 45 % chance. Both paths pass a fresh random long, which
 * pousser receives as its seed.
 */
package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Propagule du paletuvier : pousse au hasard en arbre ({@link ArbrePaletuvier#pousser}).
 */
public class PropaguleBlock extends BushBlock implements BonemealableBlock {

    public static final MapCodec<PropaguleBlock> CODEC = simpleCodec(PropaguleBlock::new);
    /**
     * A centred stem six pixels wide and fourteen high, with no random offset applied.
     */
    private static final VoxelShape FORME = Block.box(5, 0, 5, 11, 14, 11);

    public PropaguleBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter w, BlockPos pos, CollisionContext c) {
        return FORME;
    }

    @Override
    protected boolean mayPlaceOn(BlockState sous, BlockGetter w, BlockPos pos) {
        return Strate14.sol(sous);
    }

    /** Pousse au hasard : une chance sur sept par tick aleatoire. */
    @Override
    protected void randomTick(BlockState etat, ServerLevel w, BlockPos pos, RandomSource r) {
        // Six random ticks out of seven return here, so on average one tick in seven reaches the
        // growth call.
        if (r.nextInt(7) != 0) return;
        ArbrePaletuvier.pousser(w, pos, r.nextLong());
    }

    /* Engrais : toujours accepte, reussit a 45 %, et fait alors pousser l'arbre. */
    @Override
    public boolean isValidBonemealTarget(LevelReader w, BlockPos pos, BlockState etat) {
        return true;
    }

    @Override
    public boolean isBonemealSuccess(Level w, RandomSource r, BlockPos pos, BlockState etat) {
        // nextFloat lies in [0, 1), so values below 0.45 succeed: 45 uses in 100 on average.
        return r.nextFloat() < 0.45f;
    }

    @Override
    public void performBonemeal(ServerLevel w, RandomSource r, BlockPos pos, BlockState etat) {
        // Bonemeal reaches this only after isBonemealSuccess returned true. It then makes the same
        // growth call as the random tick.
        ArbrePaletuvier.pousser(w, pos, r.nextLong());
    }
}
