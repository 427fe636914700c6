/*
 * An amphibious mob that closes in on its target and, within 6 blocks, either spits a water jet or
 * leaps out of the funnel water toward a higher target. The inner Cracher goal drives this every
 * tick and shares the recharge cooldown with aiStep, which counts it down and keeps the air supply
 * full. Spit and leap times go into synced data, so clients can read crache() and saute() for
 * animation. Inside EauEntonnoir fluid, travel swaps vanilla movement for its own damped swimming,
 * and natural spawns need water close by.
 */
package com.fentetia.hole.faune.s5;

import com.fentetia.hole.faune.fond.OutilsFond;
import com.fentetia.hole.strate5.EauEntonnoir;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

/** Jaillisseur : bête amphibie qui crache un jet d'eau. */
public class Jaillisseur extends BeteS5 {

    /**
     * JET and SAUT hold the level game time of the last spit and the last leap. Both start at -1000
     * so the animation flags are off at spawn.
     */
    private static final EntityDataAccessor<Integer> JET =
            SynchedEntityData.defineId(Jaillisseur.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SAUT =
            SynchedEntityData.defineId(Jaillisseur.class, EntityDataSerializers.INT);

    /**
     * Maximum spit range in blocks; cracher compares the squared distance against 64.
     */
    public static final double PORTEE_JET = 8.0;

    /**
     * Static tallies shared by all instances: jets counts successful spits and sauts counts leaps.
     */
    public static int jets;
    public static int sauts;

    public float animJet;
    public float animSaut;
    /**
     * Cooldown in ticks: 50 after a spit and 12 after a leap, lowered once per aiStep. Cracher
     * attacks only when it is 0.
     */
    private int recharge;

    public Jaillisseur(EntityType<? extends Jaillisseur> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 2;
        /* pas de pénalité à nager */
        this.setPathfindingMalus(PathType.WATER, 0.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(JET, -1000);
        b.define(SAUT, -1000);
    }

    public boolean crache() {
        // True for the 15 ticks after a spit.
        return (int) this.level().getGameTime() - this.entityData.get(JET) < 15;
    }

    public boolean saute() {
        // True for the 20 ticks after a leap, but only while airborne, so landing ends it early.
        return (int) this.level().getGameTime() - this.entityData.get(SAUT) < 20 && !this.onGround();
    }

    @Override
    protected PathNavigation createNavigation(Level niveau) {
        // Amphibious navigation lets paths run through both water and land, matching the zero
        // water malus set in the constructor.
        return new AmphibiousPathNavigation(this, niveau);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new Cracher());
        // Cracher holds MOVE, LOOK and JUMP, so while it runs the stroll and look goals at
        // priorities 6 to 8 cannot start.
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /* ---- mobilité immergée ---- */
    @Override
    public boolean isPushedByFluid(FluidType type) {
        // The EauEntonnoir fluid never pushes this mob; other fluids follow the inherited rule.
        return type != EauEntonnoir.TYPE.value() && super.isPushedByFluid(type);
    }

    @Override
    public void travel(Vec3 v) {
        // While the AI is in control and the mob is bathed in EauEntonnoir, input is applied at
        // 0.06 and velocity is damped by 0.85 each tick. super.travel is skipped, so it applies no
        // gravity there.
        if (this.isEffectiveAi() && EauEntonnoir.baigne(this)) {
            this.moveRelative(0.06F, v);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.85));
            return;
        }
        super.travel(v);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Air is refilled every tick, so the mob never drowns.
        this.setAirSupply(this.getMaxAirSupply());
        if (this.recharge > 0) {
            this.recharge--;
        }
    }

    /** Saut jailli : s'élance vers le haut, en direction de la proie. */
    public void jaillir(LivingEntity c) {
        // The vertical part is dropped. A target 3 east and 4 south gives (0.6,0,0.8) scaled to
        // (0.27,0,0.36), plus 0.75 upward. A target straight above gives a purely vertical leap.
        Vec3 d = c.position().subtract(this.position()).multiply(1, 0, 1);
        d = d.lengthSqr() < 0.001 ? Vec3.ZERO : d.normalize().scale(0.45);
        this.setDeltaMovement(d.add(0, 0.75, 0));
        // Stamping SAUT is what lets saute() report the leap on clients.
        this.entityData.set(SAUT, (int) this.level().getGameTime());
        sauts++;
        this.playSound(SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 0.8F, 1.3F);
    }

    /** Jet d'eau à distance : éclabousse, éteint le feu, blesse, repousse. */
    public boolean cracher(LivingEntity c) {
        // Returns false with no side effects when the target is beyond 8 blocks or out of sight.
        // recharge then stays 0 and Cracher tries again on the next tick.
        if (this.distanceToSqr(c) > PORTEE_JET * PORTEE_JET || !this.hasLineOfSight(c)) {
            return false;
        }
        this.entityData.set(JET, (int) this.level().getGameTime());
        jets++;
        this.recharge = 50;
        // The jet runs from 90% of this mob's height to the target's mid-height.
        Vec3 a = this.position().add(0, this.getBbHeight() * 0.9, 0);
        Vec3 b = c.position().add(0, c.getBbHeight() * 0.5, 0);
        /* particules du jet, envoyées par le serveur */
        if (this.level() instanceof ServerLevel sl) {
            // k runs from 0 to 12 inclusive, giving 13 evenly spaced points, so both ends get
            // particles.
            for (int k = 0; k <= 12; k++) {
                Vec3 p = a.lerp(b, k / 12.0);
                sl.sendParticles(ParticleTypes.SPLASH,
                        p.x, p.y, p.z, 4, 0.08, 0.08, 0.08, 0.0);
                sl.sendParticles(ParticleTypes.FALLING_WATER,
                        p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.0);
            }
        }
        this.playSound(SoundEvents.BUCKET_EMPTY, 1.0F, 1.4F);
        // Fire is put out first, then a fixed 2 damage is dealt as this mob's attack, whatever
        // ATTACK_DAMAGE is.
        c.clearFire();
        c.hurt(this.damageSources().mobAttack(this), 2.0F);
        // Vanilla knockback pushes against the given x and z, so the negated direction pushes the
        // target away from the spitter at strength 1.6. hurtMarked gets the new velocity sent. A
        // target straight above or below gets no knockback.
        Vec3 d = b.subtract(a).multiply(1, 0, 1);
        if (d.lengthSqr() > 0.001) {
            d = d.normalize();
            c.knockback(1.6, -d.x, -d.z);
            c.hurtMarked = true;
        }
        return true;
    }

    @Override
    public void effrayer(Vec3 src) {
        super.effrayer(src);
        /* immergé : plonge vers le fond */
        if (EauEntonnoir.baigne(this)) {
            // Adds a downward push on top of the inherited fear response when in the funnel water.
            this.setDeltaMovement(this.getDeltaMovement().add(0, -0.3, 0));
        }
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.FROG_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.FROG_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.FROG_DEATH; }

    @Override
    public float getVoicePitch() {
        return 0.55F + this.getRandom().nextFloat() * 0.1F;
    }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource s) {
        return false;
    }

    public static boolean peutApparaitre(EntityType<Jaillisseur> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource r) {
        // The shared checks run first, and failing them rejects every spawn reason.
        if (!BeteS5.apparition(niveau, raison, pos, Jaillisseur.class, 6, false, false)) {
            return false;
        }
        /* spawn naturel ou à la génération : exige de l'eau dans la zone. Autres raisons : libre. */
        if (raison == MobSpawnType.NATURAL || raison == MobSpawnType.CHUNK_GENERATION) {
            for (BlockPos p : BlockPos.betweenClosed(pos.offset(-3, -2, -3), pos.offset(3, 1, 3))) {
                if (niveau.getFluidState(p).is(FluidTags.WATER)
                        || niveau.getFluidState(p).getFluidType() == EauEntonnoir.TYPE.value()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    class Cracher extends Goal {
        Cracher() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            LivingEntity c = Jaillisseur.this.getTarget();
            // canContinueToUse is not overridden, so the goal stops as soon as any condition
            // fails, including when fear begins.
            return c != null && c.isAlive() && OutilsFond.proieValide(c) && !Jaillisseur.this.apeuree();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Runs every tick, so the cooldown check and the 10-tick path refresh are not skipped.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity c = Jaillisseur.this.getTarget();
            if (c == null) return;
            Jaillisseur.this.getLookControl().setLookAt(c, 30.0F, 30.0F);
            double d = Jaillisseur.this.distanceToSqr(c);
            // 36 is 6 blocks squared. Beyond it the goal only moves in, re-pathing at speed 1.2 on
            // ticks divisible by 10.
            if (d > 36.0) {
                if (Jaillisseur.this.tickCount % 10 == 0) {
                    Jaillisseur.this.getNavigation().moveTo(c, 1.2);
                }
                return;
            }
            // Within 6 blocks the mob stands still. Since 6 is less than PORTEE_JET, cracher can
            // fail here only on line of sight.
            Jaillisseur.this.getNavigation().stop();
            if (Jaillisseur.this.recharge > 0) {
                return;
            }
            // In funnel water, a target more than half a block higher gets a leap with the short
            // 12-tick cooldown. Every other case spits, and a successful spit sets 50.
            if (EauEntonnoir.baigne(Jaillisseur.this) && c.getY() > Jaillisseur.this.getY() + 0.5) {
                Jaillisseur.this.jaillir(c);
                Jaillisseur.this.recharge = 12; /* recharge courte après le saut */
            } else {
                Jaillisseur.this.cracher(c);
            }
        }
    }
}
