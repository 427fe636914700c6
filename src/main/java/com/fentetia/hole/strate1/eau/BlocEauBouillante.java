package com.fentetia.hole.strate1.eau;

import com.fentetia.hole.faune.fond.SonsFond;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

/**
 * Bloc de l'eau bouillante : les vivants qui y entrent passent par EauBouillante.baigner ;
 * côté client, la surface dégage bulles, buée et bruit d'ambiance.
 */
public class BlocEauBouillante extends LiquidBlock {

    public BlocEauBouillante(FlowingFluid fluide, BlockBehaviour.Properties proprietes) {
        super(fluide, proprietes);
    }

    @Override
    protected void entityInside(BlockState etat, Level niveau, BlockPos pos, Entity entite) {
        // Only living entities are passed on. baigner checks again that the entity is in this
        // fluid type, so touching the block alone does nothing.
        if (entite instanceof LivingEntity vivant) EauBouillante.baigner(vivant, pos);
    }

    /** Bulles, buée et son à la surface, seulement si rien ne la recouvre. */
    @Override
    public void animateTick(BlockState etat, Level niveau, BlockPos pos, RandomSource alea) {
        BlockPos haut = pos.above();
        // The effects are skipped when any fluid or a full collision block sits above. Submerged
        // or covered blocks stay silent and emit no particles.
        if (niveau.getFluidState(haut).isEmpty()
                && !niveau.getBlockState(haut).isCollisionShapeFullBlock(niveau, haut)) {
            // This is the height of the liquid top, not the block top. A vanilla source at y=64
            // has an own height of 8/9, so the surface is about 64.89.
            double surface = pos.getY() + etat.getFluidState().getHeight(niveau, pos);
            double px = pos.getX() + alea.nextDouble();
            double pz = pos.getZ() + alea.nextDouble();

            // This has a 1 in 3 chance per animate tick. The buée below has a separate 1 in 4
            // chance.
            if (alea.nextInt(3) == 0) {                       // bulles qui éclatent en surface
                niveau.addParticle(ParticleTypes.BUBBLE_POP, px, surface + 0.02, pz,
                        0.0, 0.04, 0.0);
            }
            if (alea.nextInt(4) == 0) {                       // buée qui s'évapore vers le haut
                niveau.addParticle(ParticleTypes.WHITE_SMOKE,
                        pos.getX() + alea.nextDouble(), surface + 0.05, pos.getZ() + alea.nextDouble(),
                        (alea.nextDouble() - 0.5) * 0.01, 0.03 + alea.nextDouble() * 0.03, (alea.nextDouble() - 0.5) * 0.01);
            }
            // This has a 1 in 48 chance. Volume ranges from 0.25 to 0.40 and pitch from 0.85 to
            // 1.15, with no distance delay.
            if (alea.nextInt(48) == 0) {                      // chuintement d'ambiance côté client
                niveau.playLocalSound(px, surface, pz, SonsFond.AMBIANCE_BULLES.get(),
                        SoundSource.BLOCKS, 0.25F + alea.nextFloat() * 0.15F, 0.85F + alea.nextFloat() * 0.3F, false);
            }
        }
    }
}
