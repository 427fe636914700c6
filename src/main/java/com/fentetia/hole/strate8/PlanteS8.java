/*
 * Defines one bush-type block class shared by several decorative plants. The Sorte value chosen at
 * construction decides how the plant behaves. It sets which particle the plant emits on the client
 * and how often. Only bells react to entities: they chime on the server and add freezing. The
 * hitbox height comes from the constructor, and the shape follows the block's position offset.
 */
package com.fentetia.hole.strate8;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Les plantes du stade 8 : fleurs, clochettes, herbe et champignons, chacune
 * avec ses particules ; la hauteur de la forme est donnee a la construction.
 */
public class PlanteS8 extends BushBlock {

    public enum Sorte {
        FLEUR,
        CLOCHETTE,
        HERBE,
        CHAMPIGNON
    }

    /**
     * The codec carries only the properties, so a decoded block always gets height 13 and the
     * HERBE kind.
     */
    public static final MapCodec<PlanteS8> CODEC = simpleCodec(
            p -> new PlanteS8(p, 13, Sorte.HERBE));

    private final VoxelShape forme;
    private final Sorte sorte;

    public PlanteS8(BlockBehaviour.Properties properties, double hauteur, Sorte sorte) {
        super(properties);
        this.sorte = sorte;
        // The hitbox is 10 pixels wide and centred. Its top is the given height in pixels.
        this.forme = Block.box(3, 0, 3, 13, hauteur, 13);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    /**
     * The plant can stand on any block whose top face is sturdy, not only on soil.
     */
    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter niveau, BlockPos pos) {
        // il faut une face superieure pleine
        return state.isFaceSturdy(niveau, pos, Direction.UP);
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext context) {
        // Shifts the hitbox by the same per-position offset the model uses, so the outline matches
        // where the plant is drawn.
        var decalage = etat.getOffset(niveau, pos);
        return forme.move(decalage.x, decalage.y, decalage.z);
    }

    @Override
    protected void entityInside(BlockState etat, Level niveau, BlockPos pos, Entity entity) {
        // les clochettes tintent parfois sous les pas et givrent un peu
        if (sorte == Sorte.CLOCHETTE && entity instanceof LivingEntity vivant) {
            // Runs on the server only, with a 1 in 12 chance per contact. The entity must be
            // moving horizontally faster than 0.01 blocks per tick, which is a squared speed above
            // 1.0E-4.
            if (!niveau.isClientSide && niveau.random.nextInt(12) == 0
                    && vivant.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4) {
                // The pitch varies between 1.4 and 1.9.
                niveau.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.BLOCKS, 0.9F, 1.4F + niveau.random.nextFloat() * 0.5F);
                if (vivant.canFreeze()) {
                    // Adds 12 freeze ticks, capped at the full threshold, so repeated chimes can
                    // fully freeze an entity.
                    vivant.setTicksFrozen(Math.min(vivant.getTicksRequiredToFreeze(),
                            vivant.getTicksFrozen() + 12));
                }
            }
            return;
        }
    }

    @Override
    public void animateTick(BlockState etat, Level niveau, BlockPos pos, RandomSource random) {
        ParticleOptions particule;
        int cadence;
        // HERBE has no case of its own and falls through to the default branch.
        switch (sorte) {
            case FLEUR -> {
                particule = ParticleTypes.SNOWFLAKE;
                cadence = 6;
            }
            case CLOCHETTE -> {
                particule = ParticleTypes.END_ROD;
                cadence = 50;
            }
            case CHAMPIGNON -> {
                particule = ParticleTypes.CLOUD;
                cadence = 30;
            }
            default -> {
                particule = ParticleTypes.WHITE_ASH;
                cadence = 40;
            }
        }
        // cadence is the odds of emitting a particle on a display tick: 1 in 6 for flowers and 1
        // in 50 for bells.
        if (random.nextInt(cadence) == 0) {
            Vec3 deco = etat.getOffset(niveau, pos);
            // The particle starts 0.6 above the block base, jittered by up to ±0.2 horizontally
            // around the offset centre. It rises at 0.015 for flowers and at 0.004 for the other
            // kinds.
            niveau.addParticle(particule,
                    pos.getX() + 0.5 + deco.x + (random.nextDouble() - 0.5) * 0.4,
                    pos.getY() + 0.6,
                    pos.getZ() + 0.5 + deco.z + (random.nextDouble() - 0.5) * 0.4,
                    0,
                    sorte == Sorte.FLEUR ? 0.015 : 0.004,
                    0);
        }
    }
}
