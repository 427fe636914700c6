/*
 * A plant block with an age from 0 to AGE_MAX. It can stand only on farmland blocks and grows by
 * random ticks until ripe. The block constructor calls createBlockStateDefinition before
 * registerDefaultState sets the age to 0, so the property exists by then.
 */
package com.fentetia.karman.nuage;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Un légume céleste : il pousse sur la ferme de nuage, d'un âge 0 à 7. */
public class LegumeCelesteBlock extends BushBlock {
    public static final MapCodec<LegumeCelesteBlock> CODEC = simpleCodec(LegumeCelesteBlock::new);
    public static final int AGE_MAX = 7;
    /**
     * Age states run from 0 to 7, stored in the block state rather than in a block entity.
     */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, AGE_MAX);

    public LegumeCelesteBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends LegumeCelesteBlock> codec() {
        return CODEC;
    }

    /** Seule une terre labourée (de nuage ou de sol) le porte. */
    @Override
    protected boolean mayPlaceOn(BlockState etat, BlockGetter niveau, BlockPos pos) {
        // Any FarmBlock qualifies, the cloud farm and vanilla farmland alike.
        return etat.getBlock() instanceof FarmBlock;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState etat) {
        // Ripe plants stop receiving random ticks, so the age test in randomTick is only a second
        // guard.
        return etat.getValue(AGE) < AGE_MAX;
    }

    /** Un âge de plus, une fois sur trois, tant qu'il n'est pas mûr. */
    @Override
    protected void randomTick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource hasard) {
        int age = etat.getValue(AGE);
        // Each random tick has a 1-in-3 chance of adding one age. Going from 0 to 7 takes seven
        // successes, about 21 random ticks on average.
        if (age < AGE_MAX && hasard.nextInt(3) == 0) {
            // UPDATE_CLIENTS sends the new age to clients without notifying neighbouring blocks.
            niveau.setBlock(pos, etat.setValue(AGE, age + 1), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> definition) {
        // Without this registration the AGE values set in the constructor and randomTick would not
        // exist on the block's states.
        definition.add(AGE);
    }
}
