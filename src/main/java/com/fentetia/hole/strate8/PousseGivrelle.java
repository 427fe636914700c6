/*
 * Defines a sapling-like block that grows into a Givrelle, either by chance on random ticks or
 * with bonemeal. Both paths go through pousser. pousser first checks that the space above the
 * sapling is free. Only then does it remove the sapling and let Givrelle.dessiner place its blocks
 * through a callback that never overwrites solid terrain.
 */
package com.fentetia.hole.strate8;

import com.mojang.serialization.MapCodec;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * La pousse de la Givrelle : elle grandit en arbre-champignon (voir
 * {@link Givrelle}) au hasard des tics aleatoires ou a la poudre d'os.
 */
public class PousseGivrelle extends BushBlock implements BonemealableBlock {

    public static final MapCodec<PousseGivrelle> CODEC = simpleCodec(PousseGivrelle::new);

    /**
     * The hitbox is 8 pixels wide and 9 pixels tall.
     */
    private static final VoxelShape FORME = Block.box(4, 0, 4, 12, 9, 12);

    public PousseGivrelle(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext context) {
        return FORME;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter niveau, BlockPos pos) {
        // Soils it accepts: three Strate8 blocks, snow blocks, anything tagged as dirt, and
        // anything tagged as a mushroom-growing block.
        return state.is(Strate8.MOUSSE.get()) || state.is(Strate8.GIVRINE.get())
                || state.is(Strate8.GIVREE.get()) || state.is(Blocks.SNOW_BLOCK)
                || state.is(BlockTags.DIRT) || state.is(BlockTags.MUSHROOM_GROW_BLOCK);
    }

    @Override
    protected void randomTick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource random) {
        // On a random tick, growth is attempted with a 1 in 9 chance, and that attempt can still
        // fail for lack of space.
        if (random.nextInt(9) == 0) {
            pousser(niveau, pos, random);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader niveau, BlockPos pos, BlockState etat) {
        // Bonemeal is always accepted, even when there is no room to grow.
        return true;
    }

    @Override
    public boolean isBonemealSuccess(Level niveau, RandomSource random, BlockPos pos, BlockState etat) {
        // Each use of bonemeal has a 45% chance to trigger a growth attempt.
        return random.nextFloat() < 0.45F;
    }

    @Override
    public void performBonemeal(ServerLevel niveau, RandomSource random, BlockPos pos, BlockState etat) {
        pousser(niveau, pos, random);
    }

    /** Exige un espace libre de 3x3 sur 14 blocs au-dessus, puis dessine la Givrelle. */
    public static boolean pousser(ServerLevel niveau, BlockPos pos, RandomSource random) {
        // Checks 126 cells: a 3 by 3 column from 1 to 14 blocks above. If any cell is not
        // replaceable, the method returns false and changes nothing.
        for (int y = 1; y <= 14; y++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (!niveau.getBlockState(pos.offset(dx, y, dz)).canBeReplaced()) {
                        return false;
                    }
                }
            }
        }
        // The sapling is removed before drawing, so its own cell is air when the callback checks
        // it.
        niveau.removeBlock(pos, false);
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        // Drawing uses a java.util.Random seeded from the level's random, so the same seed always
        // gives the same shape.
        Givrelle.dessiner((x, y, z, etat) -> {
            curseur.set(x, y, z);
            // Only cells that are replaceable get a block. UPDATE_ALL notifies both neighbours and
            // clients.
            if (niveau.getBlockState(curseur).canBeReplaced()) {
                niveau.setBlock(curseur, etat, Block.UPDATE_ALL);
            }
        }, pos.getX(), pos.getY(), pos.getZ(), new Random(random.nextLong()));
        return true;
    }
}
