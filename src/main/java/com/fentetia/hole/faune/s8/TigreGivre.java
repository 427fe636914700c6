/*
 * A hostile feline mob that cycles through three synced states: roaming, stalking and leaping.
 * While its target is between the leap and stalk ranges, the Traque goal calls pasTraque every
 * tick. pasTraque then launches a leap through bondir, freezes in place while the target looks at
 * it, or paths toward the target. Each server AI step counts the leap cooldown down and, during a
 * leap, lets finBond detect contact or landing. Bites from leaps and from melee hits both go
 * through morsure, which picks bleeding or freezing. Of the leap fields, only the cooldown is
 * written to save data.
 */
package com.fentetia.hole.faune.s8;

import com.fentetia.hole.faune.s7.S7;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate8.GenerateurStrate8;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Le tigre givre : felin de la strate 8 qui traque sa cible, se fige quand elle le regarde,
 * puis bondit a mi-distance. Sa morsure fait saigner ou geler.
 */
public class TigreGivre extends Monster {

    /**
     * Values stored in ETAT: RODE is the defined default, pasTraque sets TRAQUE, and bondir or
     * forcerBond set BOND.
     */
    public static final int RODE = 0;
    public static final int TRAQUE = 1;
    public static final int BOND = 2;

    /** Portees de traque et de bond (blocs) et attente entre deux bonds (ticks). */
    public static final double BOND_MIN = 4.0;
    public static final double BOND_MAX = 8.0;
    public static final double TRAQUE_MAX = 24.0;
    /**
     * Counted down by one on each server AI step, so a leap can repeat at most every 100 ticks.
     */
    public static final int RECHARGE_BOND = 100;
    public static final int SAIGNEMENT = 200;   // ticks
    public static final int GEL = 60;           // ticks

    /**
     * Kept in synced entity data so that tapi() also answers on the client, where the sound volume
     * and ambient sound depend on it.
     */
    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(TigreGivre.class, EntityDataSerializers.INT);

    /** Attente serveur entre deux bonds. */
    private int recharge;
    /**
     * Ticks since the current leap began, incremented by finBond; bondir and forcerBond reset it
     * so the landing timeout counts from the new leap.
     */
    private int enVol;
    /** Ticks passes fige sous le regard de la cible. */
    private int fige;

    /** Compteurs de jeu. */
    public int bonds;
    /**
     * These counters are raised by bondir, morsure and pasTraque, but they are never saved, so
     * they restart at zero after a reload.
     */
    public int saignements;
    public int gels;
    public int figes;

    public TigreGivre(EntityType<? extends TigreGivre> type, Level level) {
        super(type, level);
        xpReward = 12;
    }

    /**
     * Builder that must be registered as this entity type's attributes; the navigation speed
     * modifiers elsewhere scale the 0.36 movement speed.
     */
    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 36.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.40)
                /* Depart de chute releve. */
                .add(Attributes.SAFE_FALL_DISTANCE, 8.0)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder donnees) {
        super.defineSynchedData(donnees);
        // Every tiger starts roaming; because the state is not saved, a reloaded tiger also starts
        // in RODE.
        donnees.define(ETAT, RODE);
    }

    public int etat() {
        return entityData.get(ETAT);
    }

    @Override
    public boolean canFreeze() {
        return false;
    }

    /**
     * Package-private setter, so the inner goal and the test hooks can switch state without
     * exposing it publicly.
     */
    void etat(int etat) {
        entityData.set(ETAT, etat);
    }

    public boolean tapi() {
        return etat() == TRAQUE;
    }

    public boolean enBond() {
        return etat() == BOND;
    }

    public int recharge() {
        return recharge;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Traque runs at a higher priority than melee and holds MOVE, LOOK and JUMP, so the melee
        // goal only gets to run while Traque refuses to start.
        goalSelector.addGoal(1, new Traque());
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.35, true));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.80));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Scans for a player at random intervals, requires sight, and filters candidates with the
        // S7::proie predicate.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                S7::proie));
    }

    /** Approche tapie vers la cible jusqu'a portee de bond. */
    final class Traque extends Goal {
        Traque() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            LivingEntity cible = getTarget();
            if (cible == null || !cible.isAlive() || enBond()) {
                return false;
            }
            double distance = distanceTo(cible);
            // Outside 4 blocks and inside 24 the goal runs, but during a cooldown only beyond 8
            // blocks. With recharge at 50, a target at 6 blocks leaves it to melee, while one at
            // 12 blocks keeps the tiger stalking.
            return distance > BOND_MIN && distance < TRAQUE_MAX
                    && (recharge == 0 || distance > BOND_MAX);
        }

        @Override
        public boolean canContinueToUse() {
            /* Un bond en cours se termine au sol : le goal ne doit pas s'arreter sous lui. */
            return canUse() || enBond();
        }

        @Override
        public void stop() {
            // Only TRAQUE is cleared, so a leap in flight stays in BOND until finBond resolves it.
            if (tapi()) {
                etat(RODE);
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Without this the goal would tick every other tick, halving the timing of the freeze
            // counter and the leap checks.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity cible = getTarget();
            if (cible == null || enBond()) {
                return;
            }
            pasTraque(cible);
        }
    }

    /** Un pas du cycle de traque, appele par le goal a chaque tick. */
    public void pasTraque(LivingEntity cible) {
        // Set on every call because a previous call may have moved the state to BOND or RODE.
        etat(TRAQUE);
        getLookControl().setLookAt(cible, 30.0F, 30.0F);
        double distance = distanceTo(cible);
        // The lower bound of 3.5 blocks sits just under canUse's 4, and requiring ground contact
        // prevents chaining leaps in midair.
        if (distance <= BOND_MAX && distance >= BOND_MIN * 0.875 && recharge == 0 && onGround()
                && hasLineOfSight(cible)) {
            getNavigation().stop();
            bondir(cible);
        } else if (observe(cible)) {
            /* Regarde par la cible : il se fige et siffle toutes les deux secondes. */
            getNavigation().stop();
            // The post-increment hisses on the first observed tick, then on every 40th one; fige
            // returns to 0 as soon as the target looks away.
            if (fige++ % 40 == 0) {
                figes++;
                playSound(SoundEvents.CAT_HISS, 0.5F, 0.6F);
            }
        } else {
            fige = 0;
            // The 0.55 multiplier makes the stalk slower than the 1.35 melee charge.
            getNavigation().moveTo(cible, 0.55);
        }
    }

    /** Vrai si la cible regarde le tigre dans un cone etroit et le voit. */
    public boolean observe(LivingEntity cible) {
        Vec3 vue = cible.getViewVector(1.0F).normalize();
        Vec3 delta = new Vec3(getX() - cible.getX(), getEyeY() - cible.getEyeY(), getZ() - cible.getZ());
        double distance = delta.length();
        // The dot product of the target's unit view vector with the unit vector toward the tiger's
        // eyes must exceed 0.94, which is about 20 degrees off-axis. The 0.01 floor avoids
        // dividing by a near-zero length.
        return distance > 0.01 && vue.dot(delta.scale(1.0 / distance)) > 0.94
                && cible.hasLineOfSight(this);
    }

    public void bondir(LivingEntity cible) {
        // Only the horizontal direction is used; height is handled separately in the vertical
        // speed.
        Vec3 dir = new Vec3(cible.getX() - getX(), 0.0, cible.getZ() - getZ());
        /* L'arc ne doit pas se degonfler au plus pres : le plancher de distance borne
           la vitesse horizontale. */
        double longueur = Math.max(0.5, dir.length());
        // Horizontal speed is min(1.5, 0.2 + 0.15·L). At 6 blocks that gives 1.1 per tick, at 8
        // blocks 1.4, and from about 8.67 blocks the 1.5 cap applies.
        Vec3 vitesse = dir.scale(Math.min(1.5, 0.2 + longueur * 0.15) / longueur);
        // The vertical launch is 0.5 plus 0.1 per block the target stands higher; a lower target
        // adds nothing.
        setDeltaMovement(vitesse.x, 0.5 + Math.max(0.0, cible.getY() - getY()) * 0.1, vitesse.z);
        hasImpulse = true;
        // Converts the radians from atan2 to degrees, then subtracts 90 to match the yaw
        // convention where 0 faces +Z.
        setYRot((float) (Mth.atan2(dir.z, dir.x) * 57.2957763671875) - 90.0F);
        yBodyRot = getYRot();
        etat(BOND);
        enVol = 0;
        recharge = RECHARGE_BOND;
        bonds++;
        playSound(SoundEvents.POLAR_BEAR_WARNING, 1.4F, 1.3F);
        playSound(SoundEvents.CAT_HISS, 1.0F, 0.5F);
    }

    /**
     * La morsure : saignement si elle vient d'un bond ou si la cible ne peut geler,
     * sinon gel et ralentissement.
     */
    public void morsure(LivingEntity cible, boolean bond) {
        // A leap bite always bleeds, at amplifier 1; a contact bite bleeds at amplifier 0 only on
        // targets that cannot freeze.
        boolean saigne = bond || !cible.canFreeze();
        if (saigne) {
            cible.addEffect(new MobEffectInstance(Strate3.SAIGNEMENT, SAIGNEMENT, bond ? 1 : 0), this);
            saignements++;
            if (cible instanceof ServerPlayer joueur) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.tigre_givre.saigne"), true);
            }
        } else {
            // Adds GEL frozen ticks, capped 100 above the freeze threshold: with a threshold of
            // 140 and 200 ticks already frozen, min(240, 260) gives 240.
            cible.setTicksFrozen(Math.min(cible.getTicksRequiredToFreeze() + 100, cible.getTicksFrozen() + GEL));
            cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0), this);
            gels++;
            if (cible instanceof ServerPlayer joueur) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.tigre_givre.gel"), true);
            }
        }
        // Particles are sent only from the server level, so a client-side call shows none.
        if (level() instanceof ServerLevel serveur) {
            serveur.sendParticles(saigne ? ParticleTypes.DAMAGE_INDICATOR : ParticleTypes.SNOWFLAKE,
                    cible.getX(), cible.getY(0.6), cible.getZ(), 8, 0.3, 0.3, 0.3, 0.05);
        }
    }

    /** La morsure au contact. */
    @Override
    public boolean doHurtTarget(Entity cible) {
        // The bite applies only if the vanilla attack actually landed.
        boolean r = super.doHurtTarget(cible);
        if (r && cible instanceof LivingEntity vivant) {
            morsure(vivant, false);
        }
        return r;
    }

    private void finBond() {
        LivingEntity cible = getTarget();
        enVol++;
        // Each tick of the leap tests a box widened by 0.6 against the target. Damage goes through
        // hurt rather than doHurtTarget, so there is no second, non-leap bite.
        if (cible != null && cible.isAlive() && getBoundingBox().inflate(0.6).intersects(cible.getBoundingBox())) {
            cible.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.5F);
            morsure(cible, true);
            /* Freine l'elan horizontal apres l'impact. */
            setDeltaMovement(getDeltaMovement().multiply(0.2, 1.0, 0.2));
            etat(RODE);
        } else if ((onGround() && enVol > 3) || enVol > 40) {
            etat(RODE);
        }
    }

    /* Decompte de la recharge et suivi du bond en cours. */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The cooldown keeps running in every state, including during melee.
        if (recharge > 0) {
            recharge--;
        }
        if (enBond()) {
            finBond();
        }
    }

    /* Points d'essai pour les tests. */
    public void etat0() {
        etat(RODE);
    }

    /**
     * Unlike bondir, this applies no velocity and no cooldown; it only places the tiger in
     * leap-tracking state.
     */
    public void forcerBond() {
        etat(BOND);
        enVol = 0;
    }

    /**
     * Runs one full server AI step, including the cooldown and leap checks.
     */
    public void essaiTic() {
        customServerAiStep();
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplicateur, DamageSource source) {
        /* Aucun degat de chute. */
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Silent while stalking; outside that state it has ambient sounds.
        return tapi() ? null : SoundEvents.OCELOT_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        // Pitch is drawn between 0.45 and 0.55.
        return 0.45F + random.nextFloat() * 0.10F;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.CAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.POLAR_BEAR_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        /* Qui se tapit se tait. */
        return tapi() ? 0.3F : 1.1F;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the cooldown persists; the state, flight ticks and freeze counter restart after
        // loading.
        tag.putInt("RechargeBond", recharge);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, so an older save leaves the tiger ready to leap.
        recharge = tag.getInt("RechargeBond");
    }

    /**
     * Condition de spawn : l'apparition naturelle exige la strate 8 hors difficulte paisible,
     * un sol solide et moins de deux tigres dans un rayon de 48 blocs.
     */
    public static boolean peutApparaitre(EntityType<TigreGivre> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos position, RandomSource random) {
        // Spawns other than natural and chunk-generation ones, such as eggs or commands, skip
        // every check.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        if (niveau.getDifficulty() == Difficulty.PEACEFUL || !(niveau.getLevel().getChunkSource().getGenerator()
                instanceof GenerateurStrate8)) {
            return false;
        }
        // Inflating a one-block box by 48 searches a 97-block cube; a result below 2 allows at
        // most one existing tiger.
        return niveau.getBlockState(position.below()).isFaceSturdy(niveau, position.below(), Direction.UP)
                && niveau.getEntitiesOfClass(TigreGivre.class, new AABB(position).inflate(48.0)).size() < 2;
    }

    @Nullable
    public LivingEntity proie() {
        return getTarget();
    }

}
