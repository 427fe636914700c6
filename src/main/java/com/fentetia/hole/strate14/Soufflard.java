/*
 * Runs a blowhole block through bursts of short scheduled ticks. While ACTIF is set, each tick
 * emits a jet of particles and sound, lifts entities in the column above, and advances PHASE;
 * after phase 13 the block goes idle until its next burst. Placement schedules a first start,
 * random ticks restart an idle block that has nothing scheduled, and demarrer is the shared path
 * that switches it on. Bubbles or clouds are chosen by comparing the block's top face with the
 * water height from Maree14.
 */
package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;

/** Blowhole: a periodic jet that lifts entities above it; bubbles when submerged, clouds when dry.
 *  Starts on placement and restarts by scheduled or random tick. */
public class Soufflard extends Block {
    public static final MapCodec<Soufflard> CODEC = simpleCodec(Soufflard::new);
    public static final BooleanProperty ACTIF = BooleanProperty.create("actif");
    /**
     * Counts jet ticks within the current burst; tick ends the burst at 13.
     */
    public static final IntegerProperty PHASE = IntegerProperty.create("phase", 0, 15);
    /**
     * Height in blocks of the lifting box, which also scales the dry spray.
     */
    public static final int JET = 6;
    /**
     * Shared by every blowhole: incremented on each burst start and on each entity lifted.
     */
    public static int gerbes, souleves;

    public Soufflard(BlockBehaviour.Properties p) {
        super(p);
        registerDefaultState(stateDefinition.any().setValue(ACTIF, false).setValue(PHASE, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(ACTIF, PHASE);
    }

    @Override
    protected void onPlace(BlockState e, Level l, BlockPos p, BlockState x, boolean m) {
        // Runs only on the server, and only when the block is newly placed rather than replacing a
        // state of itself; the first burst comes 100 to 299 ticks later.
        if (!l.isClientSide && !x.is(this)) l.scheduleTick(p, this, 100 + l.random.nextInt(200));
    }

    @Override
    protected void randomTick(BlockState e, ServerLevel l, BlockPos p, RandomSource r) {
        // An idle block waiting out its cooldown still has a tick pending, so only an idle block
        // with nothing scheduled is started here.
        if (!e.getValue(ACTIF) && !l.getBlockTicks().hasScheduledTick(p, this)) demarrer(e, l, p);
    }

    public static void demarrer(BlockState e, ServerLevel l, BlockPos p) {
        // Flag 2 sends the change to clients without neighbour updates, and the tick two ticks
        // later runs phase 0 of the jet.
        l.setBlock(p, e.setValue(ACTIF, true).setValue(PHASE, 0), 2);
        l.scheduleTick(p, e.getBlock(), 2);
        gerbes++;
        l.playSound(null, p, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.7f, 0.6f + l.random.nextFloat() * 0.2f);
    }

    @Override
    protected void tick(BlockState e, ServerLevel l, BlockPos p, RandomSource r) {
        // An inactive block reaching tick has finished its cooldown, so it starts a new burst
        // instead of jetting.
        if (!e.getValue(ACTIF)) {
            demarrer(e, l, p);
            return;
        }
        int ph = e.getValue(PHASE);
        double x = p.getX() + .5, y = p.getY() + 1, z = p.getZ() + .5;
        double hauteurEau = Maree14.hauteur(l);
        boolean sous = y < hauteurEau;
        // Strength is 0.5 at phase 0, 0.75 at phase 1, 1 for phases 2 to 11, then 0.6.
        double force = ph < 2 ? .5 + ph * .25 : ph > 11 ? .6 : 1;
        if (sous) {
            // Bubbles rise every 0.9 blocks from the top face up to the water surface or JET + 4
            // above the face, whichever is lower; a surface below the jet top also gets a cloud
            // puff.
            double haut = Math.min(hauteurEau, y + JET + 4);
            for (double hk = y; hk < haut; hk += .9)
                l.sendParticles(Strate14.BULLE.get(), x, hk, z, 2, .18, .2, .18, .1);
            l.sendParticles(ParticleTypes.SPLASH, x, hauteurEau + .05, z, 10, .4, .05, .4, .3);
            if (hauteurEau < y + JET)
                l.sendParticles(ParticleTypes.CLOUD, x, hauteurEau + .3, z, 3, .15, .4, .15, .06 * force);
        } else {
            l.sendParticles(ParticleTypes.CLOUD, x, y + .2, z, 4, .12, .1, .12, 0);
            for (int i = 0; i < 5; i++) {
                // Puffs are spaced 1.2 * force apart, so at force 1 the five span 4.8 blocks, and
                // falling water appears near height JET * force.
                double k = y + .3 + i * 1.2 * force;
                l.sendParticles(ParticleTypes.CLOUD, x, k, z, 2, .15 + i * .06, .25, .15 + i * .06, .02);
            }
            l.sendParticles(ParticleTypes.FALLING_WATER, x, y + JET * force, z, 6, .7, .3, .7, 0);
            if (ph % 3 == 0) l.sendParticles(ParticleTypes.SMOKE, x, y + .1, z, 3, .2, .05, .2, .01);
        }
        // Sound plays on phases 0, 4, 8 and 12.
        if (ph % 4 == 0)
            l.playSound(null, p, sous ? SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE : SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.BLOCKS, sous ? .6f : .35f, .5f + r.nextFloat() * .3f);
        // lift every entity in the jet column, with a strength that follows the phase
        var aile = new AABB(
                p.getX(), y, p.getZ(), p.getX() + 1, y + JET, p.getZ() + 1);
        var texte = l.getEntities((Entity) null, aile,
                t -> !t.isSpectator() && !t.noPhysics);
        for (var t : texte) {
            var v = t.getDeltaMovement();
            // Vertical speed is raised to at least 0.42 * force underwater or 0.82 * force in air,
            // never lowered, and horizontal speed loses 15 percent; hurtMarked has the server send
            // the new velocity to the client, and the fall reset spares landing damage.
            double vy = (sous ? .42 : .82) * force;
            t.setDeltaMovement(v.x * .85, Math.max(v.y, vy), v.z * .85);
            t.hurtMarked = true;
            t.resetFallDistance();
            souleves++;
            if (t instanceof ServerPlayer ps) Succes.declencher(ps, "s14_soufflard");
        }
        // The burst ends after phase 13, so it lasts 14 jet ticks two game ticks apart; the block
        // then rests idle at phase 0 for 300 to 899 ticks.
        if (ph >= 13) {
            l.setBlock(p, e.setValue(ACTIF, false).setValue(PHASE, 0), 2);
            l.scheduleTick(p, this, 300 + r.nextInt(600));
        } else {
            l.setBlock(p, e.setValue(PHASE, ph + 1), 2);
            l.scheduleTick(p, this, 2);
        }
    }

    @Override
    public void animateTick(BlockState e, Level l, BlockPos p, RandomSource r) {
        // Client-side idle effect, shown only while inactive and on about one display tick in
        // three.
        if (e.getValue(ACTIF) || r.nextInt(3) != 0) return;
        double y = p.getY() + 1.02;
        boolean sous = Maree14.sous(l, y);
        l.addParticle(sous ? Strate14.BULLE.get() : ParticleTypes.WHITE_SMOKE,
                p.getX() + .35 + r.nextDouble() * .3, y, p.getZ() + .35 + r.nextDouble() * .3,
                0, sous ? .08 : .025, 0);
    }
}
