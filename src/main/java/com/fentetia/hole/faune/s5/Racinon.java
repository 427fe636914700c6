/*
 * Racinon is a peaceful mob that now and then picks a nearby humus block with air above it, walks
 * there and digs it. Its goals run in priority order: panic, then flight from a cry, then digging,
 * then idle wandering. A successful dig stores the game time in synced data so clients can play a
 * 60-tick animation, counts the dig in a static counter, and starts a 400 to 799 tick cooldown.
 * The cooldown is counted down in aiStep and checked by Fouiller.canUse. On the server a dig also
 * sends block particles and has an 8% chance to drop a golden tuber.
 */
package com.fentetia.hole.faune.s5;

import com.fentetia.hole.strate5.Strate5;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * RACINON — bête paisible de la Strate 5. Elle FOUILLE l'humus et peut y
 * déterrer un tubercule doré. Un cri d'alarme la fait fuir.
 *
 * Animation de fouille serveur→client : l'appel {@link #fouiller} date la
 * dernière fouille dans une donnée synchronisée.
 */
public class Racinon extends BeteS5 {

    /**
     * Holds the level game time of the last dig; clients compare it with their own level game time
     * to drive the dig animation.
     */
    private static final EntityDataAccessor<Integer> FOUILLE =
            SynchedEntityData.defineId(Racinon.class, EntityDataSerializers.INT);
    /** Durée de l'animation de fouille (ticks) — miroir client. */
    public static final int DUREE_FOUILLE = 60;
    /** Compte des fouilles. */
    public static int fouilles = 0;

    /** Variables d'animation pour le modèle (client). */
    public float animFouille;

    /**
     * Ticks left before Fouiller may start again. fouiller sets it to 400..799, aiStep lowers it
     * by one per step, and it never goes below zero.
     */
    private int repos; // pas de re-fouille immédiate

    public Racinon(EntityType<? extends Racinon> et, Level niveau) {
        super(et, niveau);
        this.xpReward = 1;
    }

    /**
     * Builds on the default Mob attributes: 10 health, speed 0.23 and a 12-block follow range.
     */
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.FOLLOW_RANGE, 12.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // Starts far in the past so fouille() is false at spawn: time - (-1000) is at least 1000,
        // which is not below 60.
        b.define(FOUILLE, -1000);
    }

    /** Miroir client : en train de fouiller (60 derniers ticks d'animation). */
    public boolean fouille() {
        // True for 60 ticks after the stored time. With a stored 500 and a game time of 530, 30 <
        // 60 holds.
        return (int) this.level().getGameTime() - this.entityData.get(FOUILLE) < DUREE_FOUILLE;
    }

    /**
     * A lower number means a higher priority. FuirCri (2) and Fouiller (4) both take the MOVE
     * flag, so fleeing interrupts digging, and PanicGoal (1) outranks both.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.7));
        this.goalSelector.addGoal(2, new FuirCri());
        this.goalSelector.addGoal(4, new Fouiller());
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs after super.aiStep, so the digging cooldown only counts down while AI steps are
        // running.
        if (this.repos > 0) this.repos--;
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.PIG_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource ds) { return SoundEvents.PIG_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.PIG_DEATH; }
    @Override protected void playStepSound(BlockPos p, BlockState s) {
        this.playSound(SoundEvents.ROOTED_DIRT_STEP, 0.2F, 1.3F);
    }
    /**
     * Pitch is uniform in [1.5, 1.7), well above the pig sounds' default.
     */
    @Override public float getVoicePitch() { return 1.5F + this.getRandom().nextFloat() * 0.2F; }

    public static boolean peutApparaitre(EntityType<Racinon> t, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos,
                                         RandomSource r) {
        // The spawn check passes 8, false and true to BeteS5.apparition, together with this class.
        return apparition(niveau, raison, pos, Racinon.class, 8, false, true);
    }

    /** Fuit à l'opposé d'un cri d'alarme (priorité sur la fouille). */
    class FuirCri extends Goal {
        /**
         * Claims only MOVE, so the look goals can still run while fleeing.
         */
        FuirCri() { this.setFlags(EnumSet.of(Flag.MOVE)); }
        @Override public boolean canUse() { return apeuree(); }
        @Override public void tick() {
            // Picks a new escape point only once the current path is done, not every tick. While
            // apeuree() stays true, each arrival triggers another move away from criVenu.
            if (Racinon.this.getNavigation().isDone()) {
                Vec3 cible = DefaultRandomPos
                        .getPosAway(Racinon.this, 12, 5, criVenu);
                // getPosAway can fail to find a spot, so the fallback goes 8 blocks straight away
                // from the cry on the horizontal plane. Example: standing at (10,64,0) with the
                // cry at (4,64,0), d is (6,0,0) and the target is (18,64,0).
                if (cible == null) {
                    Vec3 d = Racinon.this.position().subtract(criVenu).multiply(1, 0, 1);
                    // If the creature stands almost on the cry point (squared length below 0.001),
                    // it uses +X instead, so a near-zero vector is never normalized.
                    cible = Racinon.this.position().add((d.lengthSqr() < 1.0E-3
                            ? new Vec3(1, 0, 0) : d.normalize()).scale(8));
                }
                Racinon.this.getNavigation().moveTo(cible.x, cible.y, cible.z, 1.6);
            }
        }
    }

    /** Cherche un bloc d'humus à découvert proche, s'y rend et le fouille. */
    class Fouiller extends Goal {
        @Nullable private BlockPos cible;
        private int duree;

        /**
         * MOVE and LOOK keep the strolling and look goals out while the creature digs.
         */
        Fouiller() { this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            if (repos > 0 || apeuree()) return false;
            // Random gate: the search runs on about one call in reducedTickDelay(20), so it is not
            // done every tick.
            if (getRandom().nextInt(reducedTickDelay(20)) != 0) return false;
            BlockPos ici = blockPosition();
            // Makes 24 random tries in a box of x and z from -6 to +6 and y from -3 to +1 around
            // the creature. The first humus block with air above it wins; if none is found it
            // returns false and tries again later.
            for (int k = 0; k < 24; k++) {
                BlockPos p = ici.offset(getRandom().nextInt(13) - 6, getRandom().nextInt(5) - 3,
                        getRandom().nextInt(13) - 6);
                if (Racinon.this.level().getBlockState(p).is(Strate5.HUMUS.get())
                        && Racinon.this.level().getBlockState(p.above()).isAir()) {
                    this.cible = p.immutable();
                    return true;
                }
            }
            return false;
        }

        @Override public boolean canContinueToUse() {
            // The goal ends after 300 ticks, when the creature becomes afraid, or once tick clears
            // cible after a dig.
            return cible != null && duree < 300 && !apeuree();
        }

        @Override public void start() {
            // Resets the timeout on every start and heads for the centre of the target block's top
            // face.
            duree = 0;
            Racinon.this.getNavigation().moveTo(
                    cible.getX() + 0.5, cible.getY() + 1, cible.getZ() + 0.5, 1.0);
        }

        @Override public void stop() { cible = null; }
        /**
         * Ticking every tick makes duree count real ticks and checks the reach distance each tick.
         */
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void tick() {
            if (cible == null) return;
            duree++;
            Racinon.this.getLookControl().setLookAt(cible.getX() + 0.5, cible.getY() + 1, cible.getZ() + 0.5);
            // The block centre is compared with a point one block below the creature. Standing on
            // top of the block gives only 0.25 squared distance. Standing one block to the side
            // and one up gives 1 + 0.25 = 1.25, which is within 3.5 and triggers the dig.
            if (cible.distToCenterSqr(Racinon.this.getX(), Racinon.this.getY() - 1, Racinon.this.getZ()) <= 3.5) {
                Racinon.this.getNavigation().stop();
                fouiller(cible);
                // Clearing cible makes canContinueToUse false, so the goal stops right after one
                // dig.
                cible = null;
            } else if (duree % 20 == 0) {
                Racinon.this.getNavigation().moveTo(
                        cible.getX() + 0.5, cible.getY() + 1, cible.getZ() + 0.5, 1.0);
            }
        }
    }

    /** Fouille le bloc donné : anim, son, particules et parfois un tubercule doré. */
    public void fouiller(BlockPos p) {
        // Stored with the same int cast that fouille() uses, so both sides compare in the same
        // range.
        this.entityData.set(FOUILLE, (int) this.level().getGameTime());
        // The static counter is shared by every Racinon in the JVM.
        fouilles++;
        // 400 + nextInt(400) gives a cooldown of 400..799 ticks.
        this.repos = 400 + getRandom().nextInt(400);
        this.playSound(SoundEvents.ROOTED_DIRT_BREAK, 0.6F, 1.2F);
        // Particles and drops happen only on the server. The sound and cooldown run on whichever
        // side calls this.
        if (this.level() instanceof ServerLevel sl) {
            // Sends 16 particles of the dug block's own state, spread 0.3/0.1/0.3, just above its
            // top face.
            sl.sendParticles(new BlockParticleOption(
                    ParticleTypes.BLOCK, sl.getBlockState(p)),
                    p.getX() + 0.5, p.getY() + 1.05, p.getZ() + 0.5, 16, 0.3, 0.1, 0.3, 0.0);
            // nextFloat() below 0.08 gives an 8% chance of a golden tuber per dig.
            if (getRandom().nextFloat() < 0.08F) {
                sl.addFreshEntity(new ItemEntity(sl, p.getX() + 0.5, p.getY() + 1.1, p.getZ() + 0.5,
                        new ItemStack(FauneS5.TUBERCULE_DORE.get())));
            }
        }
    }
}
