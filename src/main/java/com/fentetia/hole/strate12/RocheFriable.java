/*
 * A block that, when a living creature steps on it on the server, switches to its cracked state
 * and schedules its own collapse. `fissurer` sets FISSUREE and queues a block tick DELAI ticks
 * later. `tick` then spawns break particles, plays a sound and removes the block. While cracked,
 * `animateTick` sheds dust on the client, and the flag keeps repeated steps from rescheduling.
 */
package com.fentetia.hole.strate12;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Roche friable : se fissure quand une créature marche dessus, puis s'effondre
 * {@link #DELAI} tics plus tard.
 */
public class RocheFriable extends Block {

    /** Codec du bloc. */
    public static final MapCodec<RocheFriable> CODEC = simpleCodec(RocheFriable::new);

    /** Fissurée : les craquelures s'animent, la chute est programmée. */
    public static final BooleanProperty FISSUREE = BooleanProperty.create("fissuree");

    /** Délai en tics entre la fissure et l'effondrement (1,2 s). */
    public static final int DELAI = 24;

    public RocheFriable(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start uncracked, so nothing is scheduled until a creature first steps on
        // them.
        this.registerDefaultState(this.stateDefinition.any().setValue(FISSUREE, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FISSUREE has to be registered here, otherwise the `setValue` calls in the constructor
        // and in `fissurer` would reject the unknown property.
        builder.add(FISSUREE);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Because cracked rock is skipped, the collapse always falls DELAI ticks after the first
        // step. Items, arrows and other non-living entities never trigger it.
        if (!level.isClientSide && !state.getValue(FISSUREE) && entity instanceof LivingEntity) {
            fissurer(level, pos, state);
        }
        super.stepOn(level, pos, state, entity);
    }

    /**
     * Fissure la roche et programme son effondrement.
     *
     * @param level monde.
     * @param pos position.
     * @param state état courant.
     */
    public static void fissurer(Level level, BlockPos pos, BlockState state) {
        // `state` must be a state of this block, since it is given the FISSUREE property. The
        // scheduled tick targets this same block.
        level.setBlock(pos, state.setValue(FISSUREE, true), Block.UPDATE_ALL);
        level.scheduleTick(pos, state.getBlock(), DELAI);
        level.playSound(null, pos, SoundEvents.POINTED_DRIPSTONE_LAND, SoundSource.BLOCKS, 0.8f, 0.6f);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick on uncracked rock does nothing, so only a tick scheduled after cracking brings it
        // down.
        if (!state.getValue(FISSUREE)) return;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5,
                24, 0.35, 0.3, 0.35, 0.05);
        level.playSound(null, pos, SoundEvents.GRAVEL_BREAK, SoundSource.BLOCKS, 1.0f, 0.7f);
        // `removeBlock` replaces the block without spawning drops.
        level.removeBlock(pos, false);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Dust appears on about one animation tick in two, just above the top face.
        if (!state.getValue(FISSUREE) || random.nextInt(2) != 0) return;
        level.addParticle(new BlockParticleOption(ParticleTypes.FALLING_DUST, state),
                pos.getX() + random.nextDouble(), pos.getY() + 1.02,
                pos.getZ() + random.nextDouble(), 0.0, 0.0, 0.0);
    }
}
