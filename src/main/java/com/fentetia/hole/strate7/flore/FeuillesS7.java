/*
 * Leaf block that, on display ticks, sometimes spawns a particle just under its bottom face: white
 * ash, flames or lava sparks, or dripping lava, chosen by its Braises kind.
 */
package com.fentetia.hole.strate7.flore;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Feuilles du Hole : laissent tomber cendres, braises ou gouttes de lave. */
public class FeuillesS7 extends LeavesBlock {

    public enum Braises { CENDRES, BRAISES, GOUTTES }

    private final Braises braises;

    public FeuillesS7(BlockBehaviour.Properties props, Braises braises) { 
        super(props); 
        this.braises = braises; 
    }

    @Override
    public void animateTick(BlockState etat, Level niveau, BlockPos pos, RandomSource r) {
        super.animateTick(etat, niveau, pos, r);
        // One chance in 14 for ash and one in 9 otherwise, and only when the block below is air.
        if (r.nextInt(braises == Braises.CENDRES ? 14 : 9) != 0) return;
        if (!niveau.getBlockState(pos.below()).isAir()) return;
        double x = pos.getX() + r.nextDouble(), z = pos.getZ() + r.nextDouble();
        switch (braises) {
            case CENDRES -> niveau.addParticle(ParticleTypes.WHITE_ASH,
                x, pos.getY() - 0.05, z, 0, 0, 0);
            // Embers show a small flame one time in three and a lava spark otherwise, with a
            // slight downward speed.
            case BRAISES -> niveau.addParticle(r.nextInt(3) == 0 ? ParticleTypes.SMALL_FLAME : ParticleTypes.LAVA,
                x, pos.getY() - 0.05, z, 0, -0.01, 0);
            case GOUTTES -> niveau.addParticle(ParticleTypes.DRIPPING_LAVA,
                x, pos.getY() - 0.05, z, 0, 0, 0);
        }
    }
}
