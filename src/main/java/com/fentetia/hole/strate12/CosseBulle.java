package com.fentetia.hole.strate12;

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
 * Le « cosse-bulle » : une cosse décorative posée sur un bloc solide, qui laisse
 * crever des bulles à sa surface. Les particules sont purement côté client.
 */
public class CosseBulle extends Block {

    public static final MapCodec<CosseBulle> CODEC = simpleCodec(CosseBulle::new);

    /** Une forme de 10×9×10 pixels, centrée sur le bloc. */
    private static final VoxelShape FORME = Block.box(3F, 0F, 3F, 13F, 9F, 13F);

    public CosseBulle(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter monde, BlockPos pos, CollisionContext ctx) {
        return FORME;
    }

    /** La cosse ne tient que sur une face supérieure solide. */
    @Override
    protected boolean canSurvive(BlockState etat, LevelReader monde, BlockPos pos) {
        // The block must present a sturdy top face directly below the pod.
        return monde.getBlockState(pos.below()).isFaceSturdy(monde, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction dir, BlockState autre, LevelAccessor monde,
                                     BlockPos pos, BlockPos posAutre) {
        // Only a change from below is checked. When support is lost the pod turns into air.
        return dir == Direction.DOWN && !canSurvive(etat, monde, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(etat, dir, autre, monde, pos, posAutre);
    }

    /** Une chance sur quatre par appel : une bulle crève juste au-dessus de la cosse. */
    @Override
    public void animateTick(BlockState etat, Level monde, BlockPos pos, RandomSource rng) {
        // This runs only on the client, as a random display tick, one call in four.
        if (rng.nextInt(4) != 0) return;
        monde.addParticle(ParticleTypes.BUBBLE_POP,
                pos.getX() + 0.3D + rng.nextDouble() * 0.4D,
                pos.getY() + 0.6D,
                pos.getZ() + 0.3D + rng.nextDouble() * 0.4D,
                0D, 0.03D, 0D);
    }
}
