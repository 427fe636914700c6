/*
 * Defines a block that fluids cannot replace, that lets skylight down, renders at full shade
 * brightness, hides faces shared with itself and now and then puffs a slowly rising cloud particle
 * from its top.
 */
package com.fentetia.hole.strate9;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

/**
 * Golden mist block: never replaced by fluids, lets skylight through and
 * now and then puffs a cloud particle from its top.
 */
public class BrumeDoree extends Block {

    public static final MapCodec<BrumeDoree> CODEC = simpleCodec(BrumeDoree::new);

    public BrumeDoree(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /** Fluids never replace the mist. */
    @Override
    protected boolean canBeReplaced(BlockState etat, Fluid fluide) {
        return false;
    }

    @Override
    protected boolean skipRendering(BlockState etat, BlockState voisin, Direction d) {
        // Faces touching another block of this same type are skipped, so a mass of mist renders
        // only its outer faces.
        return voisin.is(this) || super.skipRendering(etat, voisin, d);
    }

    /** Skylight passes through the mist. */
    @Override
    protected boolean propagatesSkylightDown(BlockState etat, BlockGetter g, BlockPos p) {
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState etat, BlockGetter g, BlockPos p) {
        // Returning 1 means blocks next to the mist get no ambient-occlusion darkening from it.
        return 1f;
    }

    @Override
    public void animateTick(BlockState etat, Level niveau, BlockPos pos, RandomSource r) {
        // About one call in 40 emits a particle, and only when the block above is air.
        if (r.nextInt(40) != 0 || !niveau.getBlockState(pos.above()).isAir()) {
            return;
        }
        // The particle appears at a random point on the top face and drifts upward at 0.005 per
        // tick.
        niveau.addParticle(ParticleTypes.CLOUD,
                pos.getX() + r.nextDouble(), pos.getY() + 1, pos.getZ() + r.nextDouble(),
                0, 0.005, 0);
    }
}
