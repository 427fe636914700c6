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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Mimichampi — créature immobile de Strate 4.
 *
 * S'éveille à l'approche d'une proie, l'attire vers elle par une poussée de
 * vélocité (+Lenteur) et la mord quand elle est à portée. Ne se déplace jamais
 * d'elle-même (vitesse de déplacement nulle).
 */
public class Mimichampi extends Monster {
    /** Vrai quand elle est éveillée ; synchronisé au client. */
    private static final EntityDataAccessor<Boolean> EVEIL =
            SynchedEntityData.defineId(Mimichampi.class, EntityDataSerializers.BOOLEAN);
    /** Id de l'entité tirée (-1 = aucune), synchronisé au client. */
    private static final EntityDataAccessor<Integer> TIRE =
            SynchedEntityData.defineId(Mimichampi.class, EntityDataSerializers.INT);
    /** Dernier tick de morsure, synchronisé au client. */
    private static final EntityDataAccessor<Integer> MORD =
            SynchedEntityData.defineId(Mimichampi.class, EntityDataSerializers.INT);

    /** Rayon de recherche d'une proie. */
    public static final double PORTEE = 4.0;
    /** Distance au-delà de laquelle la cible est lâchée. */
    public static final double LACHE = 6.0;
    /** Ticks au calme avant de se rendormir (5 s). */
    public static final int RENDORT = 100;
    /** Cadence de morsure, en ticks (1 s). */
    public static final int CADENCE = 20;

    /** États d'animation côté client. */
    public float animAge = Float.NaN;
    public float animEveil;
    public float animTire;

    private int calme;
    private int recharge;

    public Mimichampi(EntityType<? extends Mimichampi> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 8.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(EVEIL, false);
        builder.define(TIRE, -1);
        // Starts at -100 so that, at spawn, the last bite lies well in the past.
        builder.define(MORD, -100);
    }

    public boolean eveille() {
        return this.entityData.get(EVEIL);
    }

    public int tireeId() {
        return this.entityData.get(TIRE);
    }

    public int tickMorsure() {
        return this.entityData.get(MORD);
    }

    /** IA entièrement manuelle (l'attraction est une vélocité forcée, pas un goal). */
    @Override
    protected void registerGoals() {
    }

    /** Immobile : ne se laisse pas pousser. */
    @Override
    public boolean isPushable() {
        return false;
    }

    /** Aucune poussée entre entités. */
    @Override
    public void push(Entity entite) {
    }

    /** IA manuelle : cible, éveil, attraction et morsure. */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (this.recharge > 0) this.recharge--;

        // Lâche une cible invalide ou trop éloignée ; en cherche une autre tous les 5 ticks.
        LivingEntity cible = getTarget();
        // Squared distances avoid a square root: LACHE 6 is compared as 36.
        if (cible != null && (!OutilsFond.proieValide(cible)
                || cible instanceof Mimichampi
                || this.distanceToSqr(cible) > LACHE * LACHE)) {
            setTarget(null);
            cible = null;
        }
        if (cible == null && this.tickCount % 5 == 0) {
            cible = chercher();
            if (cible != null) setTarget(cible);
        }

        if (cible == null) {
            this.entityData.set(TIRE, -1);
            // calme counts only steps spent awake with no target. After 100 in a row it goes back
            // to sleep. Finding a target or being hit resets it.
            if (eveille() && ++this.calme >= RENDORT) {
                this.entityData.set(EVEIL, false);
            }
            return;
        }
        this.calme = 0;
        if (!eveille()) {
            this.entityData.set(EVEIL, true);
            playSound(SoundEvents.SLIME_SQUISH, 1.2F, 0.5F);
        }

        // Orientation douce vers la proie.
        double dx = cible.getX() - this.getX();
        double dz = cible.getZ() - this.getZ();
        // atan2 returns radians measured from the +X axis. The factor converts them to degrees,
        // and the -90 shifts the result to Minecraft yaw, where 0 faces +Z.
        float lacet = (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90.0F;
        setYRot(Mth.approachDegrees(getYRot(), lacet, 20.0F));
        yBodyRot = getYRot();
        yHeadRot = getYRot();

        double dist = Math.sqrt(this.distanceToSqr(cible));
        if (dist > 1.6) {
            tirer(cible, dist);
        } else {
            this.entityData.set(TIRE, cible.getId());
        }
        // Between 1.6 and 2.4 blocks it pulls and bites in the same step. Because recharge is
        // decremented at the top of each step, bites come once every CADENCE steps.
        if (dist < 2.4 && this.recharge == 0) {
            mordre(cible);
        }
    }

    /** Proie valide la plus proche en vue, à portée, sinon {@code null}. */
    @Nullable
    private LivingEntity chercher() {
        LivingEntity mieux = null;
        // Starting at PORTEE² accepts only prey strictly closer than 4 blocks, even though the
        // inflated box reaches further at its corners.
        double dm = PORTEE * PORTEE;
        for (LivingEntity proie : this.level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(PORTEE))) {
            if (proie == this || proie instanceof Mimichampi
                    || !OutilsFond.proieValide(proie) || !hasLineOfSight(proie)) continue;
            double d2 = this.distanceToSqr(proie);
            if (d2 < dm) {
                dm = d2;
                mieux = proie;
            }
        }
        return mieux;
    }

    /** Pousse la proie vers elle (au plus 0,3 bloc/tick, +Lenteur). */
    private void tirer(LivingEntity cible, double dist) {
        this.entityData.set(TIRE, cible.getId());
        // The pull aims 0.2 above its own feet. Speed is dist × 0.1, capped at 0.3: at 2 blocks it
        // is 0.2, at 3 blocks or more it is 0.3. Here dist > 1.6, so the normalized vector is
        // never zero.
        Vec3 v = this.position().add(0, 0.2, 0)
                .subtract(cible.position()).normalize()
                .scale(Math.min(0.3, dist * 0.1));
        // The larger vertical speed is kept, so prey that is rising is not pulled down.
        cible.setDeltaMovement(v.x, Math.max(cible.getDeltaMovement().y, v.y), v.z);
        // Forces the new velocity to be sent to the client. Without it, a player's own movement
        // would override the pull.
        cible.hurtMarked = true;
        // Slowness with amplifier 2 lasts 10 ticks and shows no particles. It is renewed on every
        // pulling step, so it ends half a second after the pull stops.
        cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 2, false, false),
                this);
    }

    /** Morsure, puis recharge de {@link #CADENCE} ticks. */
    private void mordre(LivingEntity cible) {
        this.recharge = CADENCE;
        this.entityData.set(MORD, (int) this.level().getGameTime());
        this.doHurtTarget(cible);
        playSound(SoundEvents.EVOKER_FANGS_ATTACK, 0.8F, 0.6F);
    }

    @Override
    public boolean hurt(DamageSource source, float degats) {
        boolean ok = super.hurt(source, degats);
        // A hit from valid prey wakes it at once, without waiting for the 5-tick search. An
        // attacker farther away than LACHE is still dropped on the next step.
        if (ok && !level().isClientSide && source.getEntity() instanceof LivingEntity attaquant
                && OutilsFond.proieValide(attaquant)) {
            setTarget(attaquant);
            this.entityData.set(EVEIL, true);
            this.calme = 0;
        }
        return ok;
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effet) {
        return !effet.is(MobEffects.POISON) && super.canBeAffected(effet);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the awake flag is saved. Target, calme and recharge start from zero after loading.
        tag.putBoolean("Eveille", eveille());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(EVEIL, tag.getBoolean("Eveille"));
    }

    /** Silencieuse quand elle dort. */
    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return eveille() ? SoundEvents.SLIME_SQUISH_SMALL : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SLIME_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SLIME_DEATH;
    }

    /** Voix grave. */
    @Override
    public float getVoicePitch() {
        return 0.45F + getRandom().nextFloat() * 0.1F;
    }

    /**
     * Spawn naturel en Strate 4 seulement : une chance sur trois, et moins de
     * 2 Mimichampi déjà présents à 32 blocs.
     */
    public static boolean peutApparaitre(EntityType<Mimichampi> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource r) {
        if (niveau.getDifficulty() == Difficulty.PEACEFUL) return false;
        // Spawns from spawners, eggs, commands and similar skip the dimension and density rules.
        // Only Peaceful blocks them.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate4)) {
            return false;
        }
        return r.nextInt(3) == 0
                && niveau.getEntitiesOfClass(Mimichampi.class, new AABB(pos).inflate(32.0)).size() < 2;
    }
}
