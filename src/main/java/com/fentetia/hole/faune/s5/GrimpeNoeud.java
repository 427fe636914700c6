/*
 * A crawler mob built on RampeurS4 that registers only a float goal and a retaliation goal, and
 * gets its movement from ramper() on each server tick, steered by but(). effrayer() fixes a flee
 * point 10 blocks from a source and starts a 100-tick fear timer, which customServerAiStep counts
 * down; while afraid, but() returns that point and dureePas gives the hunting value. Each attack
 * stamps the game time into synced data, so clients can show a 10-tick strike through coup(). It
 * never despawns, takes no fall damage and does not keep players from sleeping.
 */
package com.fentetia.hole.faune.s5;

import com.fentetia.hole.faune.s4.RampeurS4;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Grimpe-noeud : l'« araignée » de paroi. */
public class GrimpeNoeud extends RampeurS4 {

    /**
     * Holds the level game time of the last attack. It starts at -1000 so coup() is false on a
     * freshly spawned entity.
     */
    private static final EntityDataAccessor<Integer> COUP =
            SynchedEntityData.defineId(GrimpeNoeud.class, EntityDataSerializers.INT);

    public float animGrimpe;
    public float animCoup;
    public float animAge = Float.NaN;

    /**
     * Fear countdown in server ticks: set to 100 by effrayer and lowered once per
     * customServerAiStep, so fear lasts 100 ticks. It is a plain field and is not synced to
     * clients.
     */
    private int peur;
    /**
     * Flee destination, fixed when fear starts. It is not cleared when fear ends, but but()
     * ignores it once peur reaches 0.
     */
    @Nullable
    private Vec3 fuite;

    public GrimpeNoeud(EntityType<? extends GrimpeNoeud> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(COUP, -1000);
    }

    public boolean grimpe() { return false; }

    /**
     * True for the 10 game ticks after doHurtTarget stamped COUP: a stamp at 500 gives true from
     * 500 through 509. It reads synced data, so it also works on the client.
     */
    public boolean coup() {
        return (int) this.level().getGameTime() - this.entityData.get(COUP) < 10;
    }

    /** Acquiert le dt d'animation depuis le précédent appel. */
    public float dt(float age) {
        // The first call (animAge still NaN) returns a large step of 100. Later calls return the
        // elapsed age clamped to 0..5: 10.0 then 12.5 gives 2.5, an age going backwards gives 0,
        // and a 20-tick gap gives 5.
        float d = Float.isNaN(this.animAge) ? 100.0F : Math.max(0.0F, Math.min(5.0F, age - this.animAge));
        this.animAge = age;
        return d;
    }

    public boolean apeuree() { return this.peur > 0; }

    public void effrayer(Vec3 src) {
        // Fear is only set on the server, where peur and fuite are used.
        if (this.level().isClientSide) {
            return;
        }
        Vec3 d = this.position().subtract(src);
        // A source at the entity's own position gives no direction, so +X is used instead of
        // normalizing a zero vector.
        if (d.lengthSqr() < 0.001) {
            d = new Vec3(1.0, 0.0, 0.0);
        }
        // Example: at (0,64,0) with a source at (3,64,4), d is (-3,0,-4), its unit vector is
        // (-0.6,0,-0.8), and fuite becomes (-6,64,-8).
        this.fuite = this.position().add(d.normalize().scale(10.0));
        this.peur = 100;
        BeteS5.fuites++;
        this.setTarget(null);
    }

    @Override
    protected void registerGoals() {
        // No attack or wander goal is registered, because movement comes from ramper().
        // setAlertOthers spreads retaliation to nearby mobs of this type when one is hurt.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }

    @Override
    protected int dureePas(boolean chasse) { return (!chasse && this.peur <= 0) ? 7 : 4; }

    @Override
    @Nullable
    protected Vec3 but() {
        return (this.peur > 0 && this.fuite != null) ? this.fuite : super.but();
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance diff,
                                        MobSpawnType raison, @Nullable SpawnGroupData donnees) {
        SpawnGroupData d = super.finalizeSpawn(niveau, diff, raison, donnees);
        // Spawn eggs and commands attach the mob at its own block facing Direction.DOWN. Every
        // other spawn reason goes through placerSurFace with 0.15 and 0.6.
        if (raison == MobSpawnType.SPAWN_EGG || raison == MobSpawnType.COMMAND) {
            this.accrocherIci(this.blockPosition(), Direction.DOWN);
        } else {
            this.placerSurFace(this.blockPosition(), 0.15F, 0.6F);
        }
        return d;
    }

    @Override
    protected void customServerAiStep() {
        // super runs first, then fear ticks down and a dead target is dropped, so ramper() runs
        // last and sees this tick's fear and target.
        super.customServerAiStep();
        if (this.peur > 0) {
            this.peur--;
        }
        LivingEntity c = this.getTarget();
        if (c != null && !c.isAlive()) {
            this.setTarget(null);
        }
        this.ramper();
    }

    @Override
    protected boolean shouldDespawnInPeaceful() { return false; }

    @Override
    public boolean isPreventingPlayerRest(Player j) { return false; }

    @Override
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    @Override
    public boolean removeWhenFarAway(double d) { return false; }

    @Override
    public boolean doHurtTarget(Entity cible) {
        // Stamped before super.doHurtTarget, so the strike animation plays even when the hit
        // fails.
        this.entityData.set(COUP, (int) this.level().getGameTime());
        return super.doHurtTarget(cible);
    }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource s) { return false; }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.PARROT_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PARROT_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PARROT_DEATH; }

    @Override
    public float getVoicePitch() {
        // Pitch falls between 0.6 and 0.7.
        return 0.6F + this.getRandom().nextFloat() * 0.1F;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState s) {
        this.playSound(SoundEvents.SPIDER_STEP, 0.15F, 1.4F);
    }

    public static boolean peutApparaitre(EntityType<GrimpeNoeud> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource r) {
        // Spawn rules come from the shared BeteS5 check. Unlike the other two mobs here, it passes
        // true as the last flag.
        return BeteS5.apparition(niveau, raison, pos, GrimpeNoeud.class, 6, false, true);
    }
}
