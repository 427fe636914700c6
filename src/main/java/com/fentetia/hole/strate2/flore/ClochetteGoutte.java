/*
 * A block that hangs under its support: it can only be placed or stay where the block above has a
 * sturdy downward face or is the LIANE block. It turns to air when that support changes, and on
 * the client it now and then spawns a dripping-water particle.
 */
package com.fentetia.hole.strate2.flore;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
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

/** Clochette pendue sous un bloc ou une liane ; une goutte en tombe de temps
 *  en temps. */
public class ClochetteGoutte extends Block {

    /**
     * Rebuilds the block from its properties through simpleCodec.
     */
    public static final MapCodec<ClochetteGoutte> CODEC = simpleCodec(ClochetteGoutte::new);
    /**
     * Measured in sixteenths: 8 wide, from height 5 up to the top face, so it reads as hanging.
     */
    private static final VoxelShape FORME = Block.box(4, 5, 4, 12, 16, 12);

    public ClochetteGoutte(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext c) {
        return FORME;
    }

    /** Pend sous un bloc qu'elle tient, ou sous une liane du gouffre. */
    @Override
    protected boolean canSurvive(BlockState etat, LevelReader niveau, BlockPos pos) {
        BlockPos h = pos.above();
        BlockState haut = niveau.getBlockState(h);
        // Tests the DOWN face of the block above, the face the clochette hangs from.
        return haut.isFaceSturdy(niveau, h, Direction.DOWN)
                || haut.is(FloreStrate2.LIANE.get());
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        BlockState s = defaultBlockState();
        // Returning null refuses the placement.
        return s.canSurvive(c.getLevel(), c.getClickedPos()) ? s : null;
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction d, BlockState voisin,
                                     LevelAccessor niveau, BlockPos pos, BlockPos posVoisin) {
        // Only changes coming from above trigger the check, and losing support turns the block
        // into air.
        return d == Direction.UP && !etat.canSurvive(niveau, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(etat, d, voisin, niveau, pos, posVoisin);
    }

    @Override
    public void animateTick(BlockState etat, Level niveau, BlockPos pos, RandomSource alea) {
        // Une goutte une fois sur neuf
        if (alea.nextInt(9) == 0) {
            // A one-in-nine chance per animation tick. Height 0.28 is just under the shape's
            // bottom at 5/16 = 0.3125.
            niveau.addParticle(ParticleTypes.DRIPPING_WATER,
                    pos.getX() + 0.5, pos.getY() + 0.28, pos.getZ() + 0.5, 0, 0, 0);
        }
    }
}
