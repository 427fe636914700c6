/*
 * Display block whose client-side animateTick makes cloud, campfire smoke and ash particles rise
 * above its top face on each call; it adds nothing else to Block.
 */
package com.fentetia.hole.strate7;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Le bloc-event : de la fumee blanche, des volutes et de la cendre
 * montent au-dessus du bloc.
 */
public class EventS7 extends Block {

    public EventS7(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    public void animateTick(BlockState etat, Level monde, BlockPos pos, RandomSource hasard) {
        // Three clouds per call, spread over the inner 0.2–0.8 of the top face, drifting at most
        // ±0.02 sideways and rising at 0.45–0.75.
        for (int i = 0; i < 3; i++) {
            monde.addParticle(ParticleTypes.CLOUD,
                    pos.getX() + 0.2 + hasard.nextDouble() * 0.6,
                    pos.getY() + 1.1,
                    pos.getZ() + 0.2 + hasard.nextDouble() * 0.6,
                    (hasard.nextDouble() - 0.5) * 0.04,
                    0.45 + hasard.nextDouble() * 0.3,
                    (hasard.nextDouble() - 0.5) * 0.04);
        }
        // One call in three on average, smoke at the center; the true flag lets it show beyond the
        // usual particle range.
        if (hasard.nextInt(3) == 0) {
            monde.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, true,
                    pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                    0.0, 0.12, 0.0);
        }
        // de la cendre sur la colonne d'air au-dessus du bloc
        if (hasard.nextInt(2) == 0) {
            // Half of the calls add one ash particle between 1.5 and 7.5 blocks above.
            monde.addParticle(ParticleTypes.WHITE_ASH,
                    pos.getX() + hasard.nextDouble(),
                    pos.getY() + 1.5 + hasard.nextDouble() * 6.0,
                    pos.getZ() + hasard.nextDouble(),
                    0.0, 0.3, 0.0);
        }
    }
}
