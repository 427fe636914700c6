/*
 * Implements a small plant whose behaviour is chosen by the genre value fixed at construction.
 * Genre 1 (lumignon) uses a smaller outline, needs a block accepted by Strate14.solMouille
 * underneath and emits glow particles. Any other genre uses the taller herbe outline and needs
 * Strate14.sol underneath. Bonemeal always succeeds and spreads a copy of the plant's current
 * state to one nearby spot.
 */
package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Plantes de l'estran : l'herbe (genre 0) pousse sur le sol, le lumignon
 * (genre 1) sur le sol mouille et emet des particules lumineuses.
 */
public class PlanteEstran extends BushBlock implements BonemealableBlock {
    public static final int HERBE = 0;
    public static final int LUMIGNON = 1;

    public static final MapCodec<PlanteEstran> CODEC = simpleCodec(p -> new PlanteEstran(p, 0));

    private static final VoxelShape FORME_HERBE = Block.box(2, 0, 2, 14, 13, 14);
    private static final VoxelShape FORME_LUMIGNON = Block.box(3, 0, 3, 13, 9, 13);

    public final int genre;

    public PlanteEstran(BlockBehaviour.Properties p, int genre) {
        super(p);
        this.genre = genre;
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter w, BlockPos pos, CollisionContext c) {
        // The outline follows the state's random horizontal offset, so it matches the shifted
        // model; the vertical offset is dropped and the shape stays on the ground.
        return (genre == LUMIGNON ? FORME_LUMIGNON : FORME_HERBE).move(etat.getOffset(w, pos).x, 0, etat.getOffset(w, pos).z);
    }

    @Override
    protected boolean mayPlaceOn(BlockState sous, BlockGetter w, BlockPos pos) {
        // Any genre other than LUMIGNON, not only HERBE, falls back to the plain soil test.
        return genre == LUMIGNON ? Strate14.solMouille(sous) : Strate14.sol(sous);
    }

    @Override
    public void animateTick(BlockState etat, Level w, BlockPos pos, RandomSource r) {
        // One call in six on average spawns a particle. Its x and z fall between 0.3 and 0.7
        // inside the block, it starts at mid-height and drifts upward at 0.01.
        if (genre == LUMIGNON && r.nextInt(6) == 0)
            w.addParticle(ParticleTypes.GLOW, pos.getX() + 0.3 + r.nextDouble() * 0.4, pos.getY() + 0.5,
                    pos.getZ() + 0.3 + r.nextDouble() * 0.4, 0, 0.01, 0);
    }

    /* Engrais : toujours accepte et toujours reussi. */
    @Override
    public boolean isValidBonemealTarget(LevelReader w, BlockPos pos, BlockState etat) {
        return true;
    }

    @Override
    public boolean isBonemealSuccess(Level w, RandomSource r, BlockPos pos, BlockState etat) {
        return true;
    }

    /** La plante s'etend : jusqu'a 8 essais pour une case d'air voisine ou elle peut survivre. */
    @Override
    public void performBonemeal(ServerLevel w, RandomSource r, BlockPos pos, BlockState etat) {
        for (int i = 0; i < 8; i++) {
            // Offsets range from -2 to 2 horizontally and from -1 to 1 vertically, for example
            // nextInt(5)=0 gives -2. The draw can land on the plant itself, which is not air, so
            // that try fails.
            BlockPos nx = pos.offset(r.nextInt(5) - 2, r.nextInt(3) - 1, r.nextInt(5) - 2);
            // canSurvive goes through mayPlaceOn on the block below the candidate, so a copy only
            // appears where this genre's soil test passes.
            if (w.getBlockState(nx).isAir() && canSurvive(etat, w, nx)) {
                w.setBlockAndUpdate(nx, etat);
                // Stopping at the first success means one bonemeal adds at most one plant. If all
                // eight tries fail, nothing changes.
                return;
            }
        }
    }
}
