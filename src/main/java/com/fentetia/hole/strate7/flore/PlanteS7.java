/*
 * A bush-like plant block whose behaviour depends on the Sorte passed to its constructor. Its
 * hitbox is a centred column whose height is given in pixels, shifted by the state's render
 * offset. It can be placed only on a sturdy upward face that is not magma. The BRAISE kind can set
 * living entities on fire, and on the client each kind emits its own particle at its own rate.
 */
package com.fentetia.hole.strate7.flore;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PlanteS7 extends BushBlock {
    public enum Sorte { BRAISE, LUISANTE, CENDRE, BAUME, LUMIERE }
    /**
     * Decoding always rebuilds the block with height 13 and CENDRE, whatever height and kind the
     * registered instance was built with.
     */
    public static final MapCodec<PlanteS7> CODEC = simpleCodec(p -> new PlanteS7(p, 13.0, Sorte.CENDRE));

    private final VoxelShape forme;
    private final Sorte sorte;

    public PlanteS7(BlockBehaviour.Properties p, double hauteur, Sorte sorte) {
        super(p);
        this.sorte = sorte;
        // The box spans 3 to 13 on x and z, a 10-pixel square centred in the block; a height of
        // 13.0 makes it 13/16 of a block tall.
        this.forme = Block.box(3, 0, 3, 13, hauteur, 13);
    }
    protected MapCodec<? extends BushBlock> codec() { return CODEC; }
    /** Sol accepté : toute face supérieure solide, sauf le bloc de magma. */
    public static boolean sol(BlockState s, BlockGetter n, BlockPos p) {
        return !s.is(Blocks.MAGMA_BLOCK) && s.isFaceSturdy(n, p, Direction.UP);
    }
    @Override protected boolean mayPlaceOn(BlockState s, BlockGetter niveau, BlockPos pos) { return sol(s, niveau, pos); }
    @Override protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext c) {
        // The shape moves by the same offset used to shift the model, so the outline follows the
        // drawn plant.
        Vec3 d = etat.getOffset(niveau, pos);
        return forme.move(d.x, d.y, d.z);
    }

    @Override protected void entityInside(BlockState etat, Level niveau, BlockPos pos, Entity e) {
        // This runs only on the server and only for entities not already burning, with a 1 in 30
        // chance per call, so the two seconds of fire are not restarted every tick.
        if (sorte == Sorte.BRAISE && !niveau.isClientSide && e instanceof LivingEntity v && !v.fireImmune()
                && niveau.random.nextInt(30) == 0 && v.getRemainingFireTicks() <= 0) v.igniteForSeconds(2);
    }

    @Override public void animateTick(BlockState etat, Level niveau, BlockPos pos, RandomSource r) {
        ParticleOptions p;
        int chance;
        switch (sorte) {
            // For BRAISE, a quarter of particles are flames and the rest are smoke, and a particle
            // appears on about one call in four.
            case BRAISE -> { p = r.nextInt(4) == 0 ? ParticleTypes.SMALL_FLAME : ParticleTypes.SMOKE; chance = 4; }
            case LUISANTE -> { p = ParticleTypes.GLOW; chance = 40; }
            case CENDRE -> { p = ParticleTypes.WHITE_ASH; chance = 12; }
            case BAUME -> { p = ParticleTypes.HAPPY_VILLAGER; chance = 60; }
            default -> { p = ParticleTypes.END_ROD; chance = 18; }
        }
        // A chance of N gives odds of 1/N per call, for example 1/40 for LUISANTE.
        if (r.nextInt(chance) == 0) {
            Vec3 d = etat.getOffset(niveau, pos);
            // The particle starts 0.7 above the base at the offset centre, jittered by up to 0.2
            // on x and z, and rises at 0.02 for LUMIERE and 0.01 for the other kinds.
            niveau.addParticle(p, pos.getX() + 0.5 + d.x + (r.nextDouble() - 0.5) * 0.4, pos.getY() + 0.7,
                pos.getZ() + 0.5 + d.z + (r.nextDouble() - 0.5) * 0.4, 0, sorte == Sorte.LUMIERE ? 0.02 : 0.01, 0);
        }
    }
}
