/*
 * Defines a hostile mob that alternates between an active hunting state and a motionless cocoon
 * state, driven by one synced boolean. On the server, customServerAiStep counts ticks without a
 * target and cocoons the mob once it is on the ground. A cocoon hatches when valid prey comes
 * within four blocks, or when it takes damage. When a cocoon hatches through either route, it also
 * hatches the cocoons around it. Most AI goals, the ambient sound and pushing are switched off
 * while cocooned. A static spawn predicate limits natural spawns to a GenerateurStrate4 level and
 * caps local density.
 */
package com.fentetia.hole.faune.s4;

import com.fentetia.hole.faune.fond.OutilsFond;
import com.fentetia.hole.strate4.GenerateurStrate4;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * La coconnelle : au repos elle s'enroule en cocon ; au contact d'une proie elle éclot en
 * chasseuse, et les cocons voisins éclosent avec elle.
 */
public class Coconnelle extends Monster {

    /**
     * Synced so that client-side code, such as tick and isPushable, sees the same state. It is
     * persisted under the "Cocon" tag.
     */
    private static final EntityDataAccessor<Boolean> COCON =
            SynchedEntityData.defineId(Coconnelle.class, EntityDataSerializers.BOOLEAN);
    /** Temps de jeu de la dernière morsure. */
    private static final EntityDataAccessor<Integer> MORD =
            SynchedEntityData.defineId(Coconnelle.class, EntityDataSerializers.INT);

    /** Ticks sans cible avant de tisser le cocon (~30 s). */
    public static final int CALME_AVANT_COCON = 600;

    /**
     * Wake radius in blocks, used both as the targeting range and as the inflation of the search
     * box.
     */
    static final double EVEIL = 4.0;

    public float animAge = Float.NaN;

    public float animCocon = 1f;

    public float animElytres;

    /** Ticks consécutifs sans cible. */
    private int calme;

    /**
     * The experience reward of 3 is set here instead of through an attribute.
     */
    public Coconnelle(EntityType<? extends Coconnelle> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 3;
    }

    /**
     * Eight health and two armor make the mob fragile. The 16-block follow range bounds how far a
     * hunter keeps chasing.
     */
    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder donnees) {
        super.defineSynchedData(donnees);
        donnees.define(COCON, false);
        // Starts at -100 so a fresh entity, even at game time 0, reads as bitten 100 ticks ago
        // rather than just now.
        donnees.define(MORD, -100);
    }

    public boolean enCocon() {
        return entityData.get(COCON);
    }

    /** Temps de jeu de la dernière morsure. */
    public int tickMorsure() {
        return entityData.get(MORD);
    }

    /**
     * Every state change resets the calm counter, so a freshly hatched hunter needs a full 600
     * quiet ticks before it cocoons again. Cocooning also drops the target, stops pathing and
     * zeroes velocity, so nothing carries over into the still state.
     */
    public void mettreEnCocon(boolean c) {
        entityData.set(COCON, c);
        calme = 0;
        if (c) {
            setTarget(null);
            getNavigation().stop();
            setDeltaMovement(Vec3.ZERO);
        }
    }

    /** Plus que 20 ticks de calme avant de tisser le cocon. */
    public void presqueCalme() {
        // With CALME_AVANT_COCON at 600, setting 580 leaves 20 more ticks without a target before
        // cocooning.
        calme = 580;
    }

    @Override
    protected void registerGoals() {
        // FloatGoal carries no condition, while the attack, stroll and both targeting goals are
        // each paired with !enCocon(). The targeting goal scans every 10 ticks on average, must
        // see its prey, and filters candidates through proieValide.
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(3, new OutilsFond.Conditionnel(
                new MeleeAttackGoal(this, 1.3, true), () -> !enCocon()));
        goalSelector.addGoal(6, new OutilsFond.Conditionnel(
                new WaterAvoidingRandomStrollGoal(this, 0.7), () -> !enCocon()));

        targetSelector.addGoal(1, new OutilsFond.Conditionnel(
                new HurtByTargetGoal(this), () -> !enCocon()));
        targetSelector.addGoal(2, new OutilsFond.Conditionnel(
                new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                        OutilsFond::proieValide), () -> !enCocon()));
    }

    @Override
    public void tick() {
        super.tick();
        if (enCocon()) {
            // immobile : on peut descendre, jamais remonter
            setDeltaMovement(0, Math.min(getDeltaMovement().y, 0), 0);
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (enCocon()) {
            // éclot dès qu'une proie s'approche
            if (tickCount % 5 == 0) {
                LivingEntity proie = level().getNearestEntity(LivingEntity.class,
                        TargetingConditions.forCombat().range(EVEIL).selector(OutilsFond::proieValide),
                        this, getX(), getY(), getZ(), getBoundingBox().inflate(EVEIL));
                if (proie != null) {
                    eclore(proie, true);
                }
            }
            return;
        }
        LivingEntity cible = getTarget();
        // A target that stops passing proieValide is dropped, so it counts as calm time instead of
        // holding the mob awake.
        if (cible != null && !OutilsFond.proieValide(cible)) {
            setTarget(null);
            cible = null;
        }
        // Any tick with a target resets the count to 0, so only 600 consecutive empty ticks, about
        // 30 seconds, trigger a cocoon. The onGround check keeps a falling or swimming mob awake
        // until it lands.
        calme = cible == null ? calme + 1 : 0;
        if (calme >= CALME_AVANT_COCON && onGround()) {
            mettreEnCocon(true);
            playSound(SoundEvents.WOOL_PLACE, 0.6f, 1.4f);
        }
    }

    /** Éclot : retour en chasseuse. Les voisines en cocon éclosent ensemble. */
    public void eclore(@Nullable LivingEntity proie, boolean voisines) {
        // The early return makes repeated calls harmless, and neighbours that already hatched are
        // skipped.
        if (!enCocon()) {
            return;
        }
        mettreEnCocon(false);
        playSound(SoundEvents.WOOL_BREAK, 0.8f, 1.3f);
        if (proie != null) {
            setTarget(proie);
        }
        // Neighbours are called with voisines false, so the wake spreads only one hop, to cocoons
        // within 8 blocks of this one, and cannot recurse back and forth. The neighbours share the
        // same prey, or none.
        if (voisines) {
            for (Coconnelle c : level().getEntitiesOfClass(Coconnelle.class,
                    getBoundingBox().inflate(8.0))) {
                if (c != this && c.enCocon()) {
                    c.eclore(proie, false);
                }
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float degats) {
        // Read before super.hurt so the halving and the hatch both depend on the state at impact.
        // For example, 6 damage to a cocoon lands as 3.
        boolean cocon = enCocon();
        // le cocon absorbe la moitié des dégâts
        boolean ok = super.hurt(source, cocon ? degats * 0.5f : degats);
        // Hatching happens only on the server and only if the hit landed. An attacker that fails
        // proieValide still wakes the mob, just without becoming its target.
        if (ok && cocon && !level().isClientSide) {
            eclore(source.getEntity() instanceof LivingEntity l && OutilsFond.proieValide(l) ? l : null, true);
        }
        return ok;
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        // The bite time is recorded before the attack resolves, so it updates even when the hit
        // fails, and the sound below plays in both cases.
        entityData.set(MORD, (int) level().getGameTime());
        boolean ok = super.doHurtTarget(cible);
        if (ok && cible instanceof LivingEntity l) {
            l.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0), this);
        }
        playSound(SoundEvents.SILVERFISH_HURT, 0.5f, 1.8f);
        return ok;
    }

    @Override
    public boolean isPushable() {
        return !enCocon() && super.isPushable();
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance diff,
            MobSpawnType raison, @Nullable SpawnGroupData donnees) {
        SpawnGroupData d = super.finalizeSpawn(niveau, diff, raison, donnees);
        // Spawn eggs and commands produce an awake hunter. Every other spawn reason starts as a
        // cocoon facing a random yaw in [0, 360), with the body rotation matched to that yaw.
        if (raison != MobSpawnType.SPAWN_EGG && raison != MobSpawnType.COMMAND) {
            mettreEnCocon(true); // hors œuf et commande, elle apparaît en cocon
            setYRot(getRandom().nextFloat() * 360f);
            yBodyRot = getYRot();
        }
        return d;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean("Cocon", enCocon());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Sets the flag directly instead of calling mettreEnCocon, so loading leaves the target,
        // navigation and velocity untouched.
        entityData.set(COCON, compound.getBoolean("Cocon"));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // A null ambient sound keeps cocoons silent.
        return enCocon() ? null : SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState etat) {
        playSound(SoundEvents.SILVERFISH_STEP, 0.15f, 1.6f);
    }

    @Override
    public float getVoicePitch() {
        // Pitch falls in [1.5, 1.7).
        return 1.5f + getRandom().nextFloat() * 0.2f;
    }

    /** Naturel : uniquement dans la strate 4, au plus 8 voisines à 24 blocs. */
    public static boolean peutApparaitre(EntityType<Coconnelle> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource r) {
        // Peaceful always blocks spawning. Reasons other than natural and chunk generation skip
        // the stratum and density checks and are allowed.
        if (niveau.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate4)) {
            return false;
        }
        // The 1-block box around pos inflated by 24 spans 49 blocks per side. Spawning is allowed
        // only while it holds at most 7 Coconnelles.
        return niveau.getEntitiesOfClass(Coconnelle.class, new AABB(pos).inflate(24.0)).size() < 8;
    }
}
