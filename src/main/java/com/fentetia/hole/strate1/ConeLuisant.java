/*
 * Defines a cone block that hangs under a block able to support its centre, turns to air once that
 * support goes, and now and then drips honey particles.
 */
package com.fentetia.hole.strate1;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Un cone suspendu sous un bloc porteur ; il laisse parfois tomber une goutte
 * de miel.
 */
public class ConeLuisant extends Block {

    public static final MapCodec<ConeLuisant> CODEC = simpleCodec(ConeLuisant::new);

    /**
     * An eight-pixel-wide column runs from the top face down to 4 pixels above the block's base,
     * so the cone hangs from whatever is above it.
     */
    private static final VoxelShape FORME = Block.box(4.0, 4.0, 4.0, 12.0, 16.0, 12.0);

    public ConeLuisant(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected boolean canSurvive(BlockState etat, LevelReader niveau, BlockPos pos) {
        // The block directly above must offer a sturdy centre on its bottom face.
        return Block.canSupportCenter(niveau, pos.above(), Direction.DOWN);
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction cote, BlockState voisin,
                                     LevelAccessor niveau, BlockPos pos, BlockPos posVoisin) {
        // Only an update coming from the block above can remove the cone.
        return cote == Direction.UP && !canSurvive(etat, niveau, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(etat, cote, voisin, niveau, pos, posVoisin);
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext contexte) {
        return FORME;
    }

    @Override
    public void animateTick(BlockState etat, Level niveau, BlockPos pos, RandomSource alea) {
        // Roughly one display tick in 18 spawns a drip, placed 0.22 above the base, just under the
        // shape's tip at 0.25.
        if (alea.nextInt(18) == 0) {
            niveau.addParticle(
                    ParticleTypes.DRIPPING_HONEY,
                    pos.getX() + 0.5,
                    pos.getY() + 0.22,
                    pos.getZ() + 0.5,
                    0.0,
                    0.0,
                    0.0);
        }
    }
}
