/*
 * SangsueRacine is a hostile mob that targets whatever hurt it, or living entities accepted by
 * OutilsFond.proieValide. It chases the target with Traquer, leaps at it from within 4 blocks, and
 * latches on at contact range. While latched, the host's entity id sits in synced data. Each
 * server tick then pins the mob to the host's back, and every 20 ticks it drains health and adds
 * weakness. It lets go when it is hurt, when the host is dead or cannot be resolved, or after 160
 * ticks. The shared recharge counter sets the timing between leaps and latches.
 */
package com.fentetia.hole.faune.s5;

import com.fentetia.hole.faune.fond.OutilsFond;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * SANGSUE-RACINE — prédatrice de la Strate 5. Elle bondit sur sa proie,
 * s'accroche à son dos et lui draine la vie (faiblesse). Elle lâche prise
 * quand elle est blessée, quand l'hôte meurt ou au bout de DUREE_ACCROCHE.
 *
 * État "figée" : libre et sans cible.
 */
public class SangsueRacine extends BeteS5 implements Enemy {

    /** Entity id de l'hôte accroché (-1 = libre). Miroir client. */
    private static final EntityDataAccessor<Integer> HOTE =
            SynchedEntityData.defineId(SangsueRacine.class, EntityDataSerializers.INT);

    /** Durée accrochée maximale (8 s → détachement naturel). */
    public static final int DUREE_ACCROCHE = 160;
    /** Compteurs. */
    public static int bonds = 0;
    /**
     * Counts successful drains across all instances.
     */
    public static int drains = 0;

    /** Variables d'animation pour le modèle (client). */
    public float animAccroche;
    public float animFige;

    /**
     * Ticks left while latched. accrocher sets it to 160, and it drops by one in each server tick
     * while latched.
     */
    private int accroche;
    /**
     * Set to 40 by a leap and to 60 on release. A latch needs a value below 30, so it can happen
     * 11 ticks after a leap, while another leap needs 0.
     */
    private int recharge; // délai avant bond/accroche

    public SangsueRacine(EntityType<? extends SangsueRacine> et, Level niveau) {
        super(et, niveau);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.20)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 12.0);
    }

    @Override public boolean craintive() { return false; } // prédateur

    @Override
    public boolean shouldDespawnInPeaceful() { return true; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // -1 means free. Any value of 0 or more is treated as a host id.
        b.define(HOTE, -1);
    }

    /** Hôte accroché (null si libre ou entité absente côté client). */
    @Nullable
    public LivingEntity hote() {
        int id = this.entityData.get(HOTE);
        // The stored id is looked up in this level. On a client the host may not be loaded yet, so
        // this can return null even while accrochee() is true.
        return (id >= 0 && this.level().getEntity(id) instanceof LivingEntity l) ? l : null;
    }

    public boolean accrochee() { return this.entityData.get(HOTE) >= 0; }

    /** Libre ET sans cible. */
    public boolean figee() { return !accrochee() && this.getTarget() == null; }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new Traquer());
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Whoever hurt the mob (target priority 1) comes before the nearest valid prey. The prey
        // search uses interval 10, must see its target, and does not need to reach it.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false, OutilsFond::proieValide));
    }

    @Override
    public void tick() {
        super.tick();
        // All latch, drain and recharge logic runs only on the server. Clients learn of it only
        // through the HOTE id.
        if (this.level().isClientSide) return;
        if (recharge > 0) recharge--;

        LivingEntity h = hote();
        if (accrochee()) {
            // Failure checks come before the decrement. Starting at 160, the pre-decrement reaches
            // 0 on the 160th tick, which releases the host before any drain that tick.
            if (h == null || !h.isAlive() || --accroche <= 0) {
                lacher();
                return;
            }
            // Colle la sangsue sur l'échine de l'hôte.
            Vec3 dos = h.position().add(0, h.getBbHeight() * 0.55, 0)
                    .add(h.getLookAngle().multiply(-0.35, 0, -0.35));
            this.setPos(dos.x, dos.y, dos.z);
            // Zeroing velocity and copying the host's yaw keep the mob from drifting or turning
            // between ticks.
            this.setDeltaMovement(Vec3.ZERO);
            this.setYRot(h.getYRot());
            // Drain toutes les 20 ticks.
            if (this.accroche % 20 == 0) drainer(h);
        }
    }

    /** Suce la vie de l'hôte. */
    public void drainer(LivingEntity h) {
        // Only damage the host actually takes counts. A hit that is blocked or ignored gives no
        // heal, no effect and no counter increase.
        if (h.hurt(this.damageSources().mobAttack(this), 1.5F)) {
            drains++;
            this.heal(1.5F);
            // Weakness lasts 100 ticks and is renewed every 20, so it continues for some time
            // after the mob lets go.
            h.addEffect(new MobEffectInstance(
                    MobEffects.WEAKNESS, 100, 0), this);
            this.playSound(SoundEvents.HONEY_DRINK, 0.8F, 0.6F);
            if (this.level() instanceof ServerLevel sl) {
                sl.sendParticles(new DustParticleOptions(
                        new Vector3f(0.6F, 0.05F, 0.08F), 1.0F),
                        h.getX(), h.getY() + h.getBbHeight() * 0.6, h.getZ(), 6, 0.2, 0.2, 0.2, 0.0);
            }
        }
    }

    /** S'accroche (appelé par Traquer au contact). */
    public void accrocher(LivingEntity h) {
        // Writes the id first, which turns accrochee() true. That ends Traquer and makes tick take
        // over.
        this.entityData.set(HOTE, h.getId());
        this.accroche = DUREE_ACCROCHE;
        this.getNavigation().stop();
        this.playSound(SoundEvents.SLIME_ATTACK, 1.0F, 0.5F);
    }

    public void lacher() {
        this.entityData.set(HOTE, -1);
        this.accroche = 0;
        // A 60-tick recharge, plus a small upward push that lifts the mob off the host.
        this.recharge = 60;
        this.setDeltaMovement(this.getDeltaMovement().add(0, 0.2, 0));
    }

    /** Saut vers une cible. */
    public void bondir(LivingEntity c) {
        // Aims at the target's mid-height. The normalized direction scaled by 0.9, plus 0.35
        // upward, sets the leap velocity.
        Vec3 d = c.position().add(0, c.getBbHeight() * 0.5, 0).subtract(this.position());
        this.setDeltaMovement(d.normalize().scale(0.9).add(0, 0.35, 0));
        bonds++;
        // Sets the recharge to 40, so the next leap is 40 ticks away and a latch is 11 ticks away.
        recharge = 40;
        this.playSound(SoundEvents.SLIME_JUMP, 1.0F, 0.5F);
    }

    /** Lâche prise dès qu'elle est blessée. */
    @Override
    public boolean hurt(DamageSource source, float degats) {
        boolean ok = super.hurt(source, degats);
        // Releases only if the damage actually landed, the mob was latched, and this is the
        // server.
        if (ok && accrochee() && !this.level().isClientSide) lacher();
        return ok;
    }

    @Override
    public boolean isPushable() { return !accrochee() && super.isPushable(); }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource s) { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); }

    @Override
    protected SoundEvent getAmbientSound() { return null; } // silencieuse
    @Override protected SoundEvent getHurtSound(DamageSource ds) { return SoundEvents.SLIME_HURT_SMALL; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.SLIME_DEATH; }

    public static boolean peutApparaitre(EntityType<SangsueRacine> t, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos,
                                         RandomSource r) {
        // The spawn check passes 5, true and true to BeteS5.apparition, together with this class.
        return apparition(niveau, raison, pos, SangsueRacine.class, 5, true, true);
    }

    /** Traque la cible, bondit à portée et s'accroche au contact. */
    class Traquer extends Goal {
        Traquer() { this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }
        @Override public boolean canUse() {
            LivingEntity c = SangsueRacine.this.getTarget();
            // Yields once latched, so the goal does not fight the position pinning done in tick.
            return c != null && c.isAlive() && !accrochee();
        }
        @Override public boolean requiresUpdateEveryTick() { return true; }
        @Override public void stop() { SangsueRacine.this.getNavigation().stop(); }
        @Override public void tick() {
            LivingEntity c = SangsueRacine.this.getTarget();
            if (c == null) return;
            SangsueRacine.this.getLookControl().setLookAt(c, 30, 30);
            double d = SangsueRacine.this.distanceToSqr(c);
            // A squared distance of 1.8 is about 1.34 blocks. Latching is tested first, so contact
            // range wins over leaping.
            if (d < 1.8 && recharge < 30) {
                accrocher(c);
            } else if (d < 16.0 && SangsueRacine.this.onGround() && recharge <= 0) {
                bondir(c);
            } else if (SangsueRacine.this.tickCount % 10 == 0) {
                SangsueRacine.this.getNavigation().moveTo(c, 1.2);
            }
        }
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        return super.doHurtTarget(cible);
    }
}
