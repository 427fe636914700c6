/*
 * A bush that grows into a tree by calling ArbresPlaine.pousser with its species number and a
 * fresh random seed. It grows either from a random tick, with a 1-in-7 chance, or from bone meal,
 * with a 45% chance per use. Placement is limited to the ground accepted by PlantePlaine.sol, and
 * its outline is a fixed box.
 */
package com.fentetia.hole.strate3.flore;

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
 * Pousse de prairie qui devient un arbre {@link ArbresPlaine}, spontanément ou à la poudre d'os.
 */
public class PoussePlaine extends BushBlock implements BonemealableBlock {

    /**
     * Instances rebuilt through this codec always get species 0, whatever species the registered
     * block uses.
     */
    public static final MapCodec<PoussePlaine> CODEC = simpleCodec(props -> new PoussePlaine(props, 0));

    /**
     * In sixteenths of a block: 12 wide, centred from 2 to 14 on X and Z, and 12 tall.
     */
    private static final VoxelShape FORME = Block.box(2.0, 0.0, 2.0, 14.0, 12.0, 14.0);

    /** Espèce d'arbre transmise à {@link ArbresPlaine#pousser}. */
    public final int espece;

    public PoussePlaine(BlockBehaviour.Properties props, int espece) {
        super(props);
        this.espece = espece;
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(
            BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext contexte) {
        // The box is the same for every state and position, with no random offset.
        return FORME;
    }

    @Override
    protected boolean mayPlaceOn(BlockState etat, BlockGetter niveau, BlockPos pos) {
        return PlantePlaine.sol(etat);
    }

    @Override
    protected void randomTick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource alea) {
        // Croissance spontanée : une chance sur 7 par tick aléatoire.
        if (alea.nextInt(7) == 0) {
            // The seed is drawn from the tick's random source, so each growth attempt passes
            // ArbresPlaine.pousser a different value.
            ArbresPlaine.pousser(niveau, pos, espece, alea.nextLong());
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader niveau, BlockPos pos, BlockState etat) {
        // Always true, so bone meal is accepted and used up on every use, even when the success
        // roll then fails.
        return true;
    }

    @Override
    public boolean isBonemealSuccess(Level niveau, RandomSource alea, BlockPos pos, BlockState etat) {
        // nextFloat lies in [0, 1), so 45% of bone meal uses go on to performBonemeal.
        return alea.nextFloat() < 0.45F;
    }

    @Override
    public void performBonemeal(ServerLevel niveau, RandomSource alea, BlockPos pos, BlockState etat) {
        // Same growth call as a random tick, with a new seed taken from the bone meal's random
        // source.
        ArbresPlaine.pousser(niveau, pos, espece, alea.nextLong());
    }
}
