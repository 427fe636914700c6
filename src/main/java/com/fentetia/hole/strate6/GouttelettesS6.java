/*
 * A see-through block that only produces client-side particles: a water drip under it while the
 * space below is empty, and slowly falling white ash around it.
 */
package com.fentetia.hole.strate6;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class GouttelettesS6 extends TransparentBlock {
    public static final MapCodec<GouttelettesS6> CODEC = simpleCodec(GouttelettesS6::new);

    public GouttelettesS6(BlockBehaviour.Properties p) { super(p); }

    @Override
    public MapCodec<? extends TransparentBlock> codec() { return CODEC; }

    /**
     * Gouttes tombantes quand le dessous est vide, et poussière de cendre.
     */
    @Override
    public void animateTick(BlockState etat, Level niveau, BlockPos pos, RandomSource r) {
        // Roughly one tick in three, and only above air; the drop starts just below the block's
        // bottom face at a random point across it.
        if (r.nextInt(3) == 0 && niveau.getBlockState(pos.below()).isAir()) {
            niveau.addParticle(ParticleTypes.DRIPPING_DRIPSTONE_WATER,
                    pos.getX() + r.nextDouble(),
                    pos.getY() - 0.05,
                    pos.getZ() + r.nextDouble(),
                    0,
                    0,
                    0);
        }
        // Roughly one tick in twelve, anywhere inside the block, with a small downward speed of
        // 0.01.
        if (r.nextInt(12) == 0) {
            niveau.addParticle(ParticleTypes.WHITE_ASH,
                    pos.getX() + r.nextDouble(),
                    pos.getY() + r.nextDouble(),
                    pos.getZ() + r.nextDouble(),
                    0,
                    -0.01,
                    0);
        }
    }
}
