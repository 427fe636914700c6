package com.fentetia.hole.strate9;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Petite plante de la strate 9 : herbe ou fleur, basse, posée sur toute face solide,
 *  avec quelques particules décoratives. */
public class PlanteS9 extends BushBlock {

    /**
     * HERBE and FLEUR differ only in particle type and rate. The shape height is set per instance.
     */
    public enum Sorte { HERBE, FLEUR }

    public static final MapCodec<PlanteS9> CODEC =
            simpleCodec(p -> new PlanteS9(p, 11, Sorte.HERBE)); // chargeur de monde : sorte perdue
    private final VoxelShape forme;
    private final Sorte sorte;

    /**
     * hauteur is in Block.box pixel units (1/16 block): 11 gives a shape 10 pixels wide and 11/16
     * of a block tall.
     */
    public PlanteS9(BlockBehaviour.Properties p, double hauteur, Sorte sorte) {
        super(p);
        this.sorte = sorte;
        // forme centrée, de hauteur propre à chaque plante
        this.forme = Block.box(3, 0, 3, 13, hauteur, 13);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    /** Pousse sur toute face supérieure solide. */
    @Override
    protected boolean mayPlaceOn(BlockState s, BlockGetter niveau, BlockPos pos) {
        // Replaces the parent's ground check, so the plant stands on any block whose top face is
        // sturdy.
        return s.isFaceSturdy(niveau, pos, Direction.UP);
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext c) {
        // la forme suit le décalage aléatoire du bloc
        Vec3 d = etat.getOffset(niveau, pos);
        // Moves the shape by the same random offset as the model, so the outline matches the
        // rendered plant.
        return forme.move(d.x, d.y, d.z);
    }

    @Override
    public void animateTick(BlockState etat, Level niveau, BlockPos pos, RandomSource r) {
        // particules rares : cire pour les fleurs, cendre blanche (plus rare encore) pour l'herbe.
        if (r.nextInt(sorte == Sorte.FLEUR ? 8 : 60) == 0) {
            // On average one particle every 8 display ticks for flowers and every 60 for grass. It
            // starts on the offset centre, jittered by at most ±0.2 block horizontally, and drifts
            // up 0.01 per tick.
            Vec3 d = etat.getOffset(niveau, pos);
            niveau.addParticle(sorte == Sorte.FLEUR ? ParticleTypes.WAX_ON : ParticleTypes.WHITE_ASH,
                    pos.getX() + 0.5 + d.x + (r.nextDouble() - 0.5) * 0.4, pos.getY() + 0.6,
                    pos.getZ() + 0.5 + d.z + (r.nextDouble() - 0.5) * 0.4, 0, 0.01, 0);
        }
    }
}
