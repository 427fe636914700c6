/*
 * Sapling that stands on a sturdy upward face and hands growth to ArbreFaillier.pousser with a
 * fresh random seed. Growth is tried on random ticks, with a one-in-seven chance each time, or by
 * bone meal, which succeeds 45 percent of the time.
 */
package com.fentetia.hole.strate2.flore;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

public class PousseFaillier extends BushBlock implements BonemealableBlock {

    public static final MapCodec<PousseFaillier> CODEC = simpleCodec(PousseFaillier::new);

    /**
     * A 12-by-12 box, 12 sixteenths high, centred on the block.
     */
    private static final VoxelShape FORME = Block.box(2, 0, 2, 14, 12, 14);

    public PousseFaillier(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter g, BlockPos p, CollisionContext c) {
        return FORME;
    }

    @Override
    protected boolean mayPlaceOn(BlockState sol, BlockGetter niveau, BlockPos pos) {
        return sol.isFaceSturdy(niveau, pos, Direction.UP);
    }

    @Override
    protected void randomTick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource alea) {
        // nextInt(7) returns 0 to 6, so one random tick in seven tries to grow the tree.
        if (alea.nextInt(7) == 0) {
            ArbreFaillier.pousser(niveau, pos, alea.nextLong());
        }
    }

    // --- Poudre d'os : pousse sans attendre le hasard ---

    @Override
    public boolean isValidBonemealTarget(LevelReader niveau, BlockPos pos, BlockState etat) {
        // Bone meal can be applied at any time; whether it makes the tree grow is decided
        // separately by isBonemealSuccess.
        return true;
    }

    @Override
    public boolean isBonemealSuccess(Level niveau, RandomSource alea,
                                     BlockPos pos, BlockState etat) {
        // 45 % de réussite
        return alea.nextFloat() < 0.45f;
    }

    @Override
    public void performBonemeal(ServerLevel niveau, RandomSource alea,
                                BlockPos pos, BlockState etat) {
        // A new seed is drawn on each successful use, so each tree grown this way gets its own
        // seed.
        ArbreFaillier.pousser(niveau, pos, alea.nextLong());
    }
}
