/*
 * MilleGueule is a hostile crawler built on RampeurS4 that targets its attacker or any valid prey
 * that is not another MilleGueule. Each server step it drops a target that is no longer valid,
 * counts down its grab cooldown, updates the synced raised flag, then calls ramper() followed by
 * tenir(). A melee hit that lands applies venom and, when no prey is held and the cooldown is
 * zero, has a one-in-three chance to grab a living target narrower than 1.5. The held prey is
 * stored as an entity id in the synced ENLACE value, with -1 meaning none. tenir() pulls the prey
 * in and bites it until a time, damage or distance limit triggers relacher(), which restarts the
 * cooldown.
 */
package com.fentetia.hole.faune.s4;

import com.fentetia.hole.faune.fond.OutilsFond;
import com.fentetia.hole.strate4.GenerateurStrate4;
import com.fentetia.hole.strate4.Strate4;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * MILLE-GUEULE — mille-pattes rampant. Armure modeste (6) mais morsure
 * venimeuse : un coup qui porte affaiblit et donne la nausée. Il enlace
 * parfois sa proie, la retient et la mord à intervalles.
 */
public class MilleGueule extends RampeurS4 {
    /**
     * Synced flag set each server step, true when the current target is within 4.5 blocks, nothing
     * is held, and appui() is DOWN.
     */
    private static final EntityDataAccessor<Boolean> DRESSE =
        SynchedEntityData.defineId(MilleGueule.class, EntityDataSerializers.BOOLEAN);
    /**
     * Entity id of the held prey, or -1; any value of 0 or more counts as holding, even if that id
     * no longer resolves.
     */
    private static final EntityDataAccessor<Integer> ENLACE =
        SynchedEntityData.defineId(MilleGueule.class, EntityDataSerializers.INT);
    /** Dernière morsure (tick). */
    private static final EntityDataAccessor<Integer> MORD =
        SynchedEntityData.defineId(MilleGueule.class, EntityDataSerializers.INT);

    /** Durée de tenue maximale : au-delà, il lâche. ≈ 3 s. */
    public static final int DUREE_ENLACE = 60;
    /** Dégâts reçus pendant la tenue avant de lâcher prise. */
    public static final float LACHE_SI_BLESSEE = 6.0F;

    public float animAge = Float.NaN;
    public float animDresse;
    public float animEnlace;

    /**
     * Hold state on the server only: ticks spent holding, raw damage taken while holding, and the
     * ticks left before another grab is allowed.
     */
    private int ticksEnlace;
    private float blessuresEnlace;
    private int rechargeEnlace;

    public MilleGueule(EntityType<? extends MilleGueule> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 34.0)
            .add(Attributes.ARMOR, 6.0)
            .add(Attributes.MOVEMENT_SPEED, 0.32)
            .add(Attributes.ATTACK_DAMAGE, 6.0)
            .add(Attributes.FOLLOW_RANGE, 24.0)
            .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(DRESSE, false);
        b.define(ENLACE, -1);
        b.define(MORD, -100);
    }

    public boolean dressee() { return entityData.get(DRESSE); }

    public int enlaceeId() { return entityData.get(ENLACE); }

    /** Tick de la dernière morsure. */
    public int tickMorsure() { return entityData.get(MORD); }

    /**
     * Returns null when nothing is held, or when the stored id no longer resolves to a living
     * entity in this level.
     */
    @Nullable
    public LivingEntity enlacee() {
        int id = enlaceeId();
        return id >= 0 && level().getEntity(id) instanceof LivingEntity l ? l : null;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targeting filters out other MilleGueule and anything OutilsFond.proieValide rejects;
        // customServerAiStep applies the same check again each step.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
            this, LivingEntity.class, 10, true, false,
            e -> !(e instanceof MilleGueule) && OutilsFond.proieValide(e)));
    }

    @Override
    protected int dureePas(boolean chasse) {
        return chasse ? 3 : 6;
    }

    /** Immobile tant qu'il tient une proie. */
    @Override
    protected boolean figee() {
        return enlaceeId() >= 0;
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau,
            DifficultyInstance diff, MobSpawnType raison, @Nullable SpawnGroupData donnees) {
        SpawnGroupData d = super.finalizeSpawn(niveau, diff, raison, donnees);
        if (raison == MobSpawnType.SPAWN_EGG || raison == MobSpawnType.COMMAND) {
            accrocherIci(blockPosition(), Direction.DOWN);
        } else {
            placerSurFace(blockPosition(), 0.15F, 0.5F);
        }
        return d;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity cible = getTarget();
        if (cible != null && !OutilsFond.proieValide(cible)) {
            setTarget(null);
            cible = null;
        }
        // Cooldown of 120 ticks set by relacher(); doHurtTarget grabs only when it reaches zero.
        if (rechargeEnlace > 0) rechargeEnlace--;

        // Il se dresse quand une proie est proche et qu'il repose au sol.
        entityData.set(DRESSE, cible != null
            && distanceToSqr(cible) < 20.25
            && enlaceeId() < 0
            && appui() == Direction.DOWN);

        ramper();
        tenir();
    }

    // --- enlacer ------------------------------------------------------------------

    private void tenir() {
        // If an id is stored but the prey is missing, dead or more than 3 blocks away (squared
        // distance over 9), the hold is released before any pull.
        LivingEntity l = enlacee();
        if (enlaceeId() >= 0 && (l == null || !l.isAlive() || l.distanceToSqr(this) > 9.0)) {
            relacher();
            return;
        }
        if (l == null) return;
        ticksEnlace++;
        getNavigation().stop();
        // Ramène la proie vers un point juste devant lui.
        Vec3 c = position().add(Vec3.directionFromRotation(0.0F, getYRot()).scale(0.6));
        Vec3 d = c.subtract(l.position());
        // Horizontal velocity is set to half the gap to that point, and vertical velocity is
        // capped at zero so the prey cannot rise out of the hold.
        l.setDeltaMovement(d.x * 0.5, Math.min(l.getDeltaMovement().y, 0.0), d.z * 0.5);
        // Flags the new velocity so it is sent to the prey's client.
        l.hurtMarked = true;
        // A 10-tick slowness at amplifier 4, with particles hidden, refreshed every held tick.
        l.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 4, false, false), this);
        // Il s'y accroche et mord à intervalles.
        getLookControl().setLookAt(l, 30.0F, 30.0F);
        // Bites fall on held ticks 15, 30, 45 and 60, so a full hold gives four 2-damage bites.
        // The last one comes on the same tick that DUREE_ENLACE releases the prey.
        if (ticksEnlace % 15 == 0) {
            mordre(l, 2.0F);
        }
        if (ticksEnlace >= DUREE_ENLACE || blessuresEnlace >= LACHE_SI_BLESSEE) {
            relacher();
        }
    }

    private void enlacer(LivingEntity l) {
        // Resets both release counters for the new hold; the cooldown is left alone because
        // doHurtTarget only reaches this when it is zero.
        entityData.set(ENLACE, l.getId());
        ticksEnlace = 0;
        blessuresEnlace = 0.0F;
        playSound(SoundEvents.SILVERFISH_AMBIENT, 1.2F, 0.5F);
    }

    public void relacher() {
        if (enlaceeId() >= 0) {
            entityData.set(ENLACE, -1);
            // The cooldown restarts only when something was actually held, so an extra call while
            // free changes nothing.
            rechargeEnlace = 120;
        }
    }

    private void mordre(LivingEntity l, float degats) {
        // The bite tick is stamped before the damage roll, so it is synced even if the bite does
        // no damage; venom follows only when hurt succeeds.
        entityData.set(MORD, (int) level().getGameTime());
        if (l.hurt(damageSources().mobAttack(this), degats)) {
            venin(l);
        }
        playSound(SoundEvents.SILVERFISH_HURT, 0.8F, 0.5F);
    }

    private void venin(LivingEntity l) {
        l.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 0), this);
        l.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0), this);
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        entityData.set(MORD, (int) level().getGameTime());
        boolean ok = super.doHurtTarget(cible);
        // Une morsure qui porte envenime ; une fois sur trois, il enlace une
        // proie assez petite.
        if (ok && cible instanceof LivingEntity l) {
            venin(l);
            // A grab needs no current hold, a finished cooldown, prey narrower than 1.5 blocks,
            // and a 1-in-3 roll.
            if (enlaceeId() < 0 && rechargeEnlace == 0
                    && l.getBbWidth() < 1.5F && getRandom().nextInt(3) == 0) {
                enlacer(l);
            }
        }
        return ok;
    }

    /** Force la tenue sans dépendre du jet. */
    public void enlacerTest(LivingEntity l) {
        // Skips the hold, cooldown, size and roll checks that doHurtTarget applies.
        enlacer(l);
    }

    @Override
    public boolean hurt(DamageSource source, float degats) {
        boolean ok = super.hurt(source, degats);
        // Counts the damage before armor from every landed hit while holding; 6 or more makes
        // tenir() let go.
        if (ok && enlaceeId() >= 0) blessuresEnlace += degats;
        return ok;
    }

    /** Les toiles ne l'entravent pas. */
    @Override
    public void makeStuckInBlock(BlockState s, Vec3 v) {
        // Vanilla cobwebs and Strate4.TOILE do not slow this mob at all.
        if (s.is(Blocks.COBWEB) || s.is(Strate4.TOILE.get())) return;
        super.makeStuckInBlock(s, v);
    }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource source) {
        // The first 6 blocks of a fall are ignored and the multiplier is halved: a 10-block fall
        // reaches super with distance 4 and half the multiplier.
        return super.causeFallDamage(Math.max(0.0F, distance - 6.0F), mult * 0.5F, source);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance e) {
        // Poison is refused; every other effect goes through the normal check.
        return !e.is(MobEffects.POISON) && super.canBeAffected(e);
    }

    // --- présentation -------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.SILVERFISH_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SILVERFISH_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.SILVERFISH_DEATH; }

    @Override
    protected void playStepSound(BlockPos pos, BlockState s) {
        playSound(SoundEvents.SILVERFISH_STEP, 0.3F, 0.6F);
    }

    @Override
    public float getVoicePitch() { return 0.55F + getRandom().nextFloat() * 0.1F; }

    public static boolean peutApparaitre(EntityType<MilleGueule> type,
            ServerLevelAccessor niveau, MobSpawnType raison, BlockPos pos, RandomSource r) {
        // On peaceful difficulty this check fails for every spawn reason, including eggs and
        // commands.
        if (niveau.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate4)) return false;
        // A natural spawn also needs a 1-in-3 roll and fewer than 2 MilleGueule in the box grown
        // 32 blocks around the position.
        return r.nextInt(3) == 0
            && niveau.getEntitiesOfClass(MilleGueule.class, new AABB(pos).inflate(32.0)).size() < 2;
    }
}
