/*
 * Spore-weaving spider mob built on RampeurS4's crawling. Server ticks count down a timer that
 * plays a random cry from another mob 6–10 blocks away and alerts other BeteS5 mobs. When it has
 * no target it sometimes places spore webs near its cell, capped by a local count. Its hits
 * poison. Being hurt triggers a roar with a cooldown, and a single poison-and-blindness cloud once
 * health falls below 30%. Three synced integers hold the game time of the last cry, weave and
 * attack, so both sides can derive the imite, tisse and attaque flags.
 */
package com.fentetia.hole.faune.s5;

import com.fentetia.hole.faune.fond.OutilsFond;
import com.fentetia.hole.faune.s4.RampeurS4;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Araignee verte. */
public class TisseurSpores extends RampeurS4 {

    /**
     * Game-time stamps. They start at -1000, so at game time 0 the gap is 1000, well past any
     * window, and every flag reads false.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer>
            IMITE = SynchedEntityData.defineId(TisseurSpores.class,
            net.minecraft.network.syncher.EntityDataSerializers.INT);
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer>
            TISSE = SynchedEntityData.defineId(TisseurSpores.class,
            net.minecraft.network.syncher.EntityDataSerializers.INT);
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer>
            ATTAQUE = SynchedEntityData.defineId(TisseurSpores.class,
            net.minecraft.network.syncher.EntityDataSerializers.INT);

    /**
     * Six cries; cri picks one uniformly.
     */
    private static final SoundEvent[] CRIS = {SoundEvents.WOLF_GROWL,
            SoundEvents.RAVAGER_ROAR, SoundEvents.WARDEN_HEARTBEAT,
            SoundEvents.WARDEN_ROAR, SoundEvents.HOGLIN_ANGRY,
            SoundEvents.POLAR_BEAR_WARNING};

    /** Nombre maximal de toiles autour du point ou il tisse. */
    public static final int MAX_TOILES = 3;

    /** Compteurs de preuve pour les tests. */
    public static int imitations;
    /**
     * Static, so these counters add up across every instance and are never reset in this class.
     */
    public static int toiles;
    public static int nuages;

    /**
     * NaN means dt has not been called yet.
     */
    public float animAge = Float.NaN;
    public float animImite;
    public float animTisse;
    public float animAttaque;
    public float animMarche;

    /**
     * Everything after super runs server-side only. The pre-decrement means that, starting from
     * 200, the first cry comes on the 200th server tick; imiter then resets the timer.
     */
    @Override
    public void tick() {
        super.tick();
        // La suite ne tourne que cote serveur
        if (level().isClientSide) {
            return;
        }
        if (rugissement > 0) {
            rugissement--;
        }
        if (--prochaineImitation <= 0) {
            imiter();
        }
    }

    // --- AI ---
    private int prochaineImitation = 200;
    /**
     * Ticks left before another roar is allowed when hurt.
     */
    private int rugissement;
    /**
     * Set once the spore cloud has been released, so each instance releases at most one.
     */
    private boolean nuageLache;

    public TisseurSpores(EntityType<? extends TisseurSpores> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 10;
    }

    @Override
    protected int dureePas(boolean chasse) {
        // Plus lent hors chasse.
        return chasse ? 4 : 7;
    }

    /**
     * 30 health, 5 attack damage, 2 armour, 24-block follow range.
     */
    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ARMOR, 2.0);
    }

    public static SoundEvent cri(RandomSource rng) {
        return CRIS[rng.nextInt(CRIS.length)];
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder donnees) {
        super.defineSynchedData(donnees);
        // The -1000 defaults keep imite, tisse and attaque false until the first real stamp.
        donnees.define(IMITE, -1000);
        donnees.define(TISSE, -1000);
        donnees.define(ATTAQUE, -1000);
    }

    /** Ecart depuis l'appel precedent, borne entre 0 et 5 (100 au premier appel). */
    public float dt(float age) {
        // Example: with animAge 10 and age 12.5 it returns 2.5; age 30 is clamped to 5; an age
        // earlier than animAge gives 0.
        float dt = Float.isNaN(animAge) ? 100f : Math.max(0f, Math.min(5f, age - animAge));
        animAge = age;
        return dt;
    }

    public boolean imite() {
        // True for 40 ticks after the stamp. A stamp at 100 reads true up to game time 139.
        return (int) level().getGameTime() - entityData.get(IMITE) < 40;
    }

    /**
     * Same 40-tick window as imite, counted from the last web placed.
     */
    public boolean tisse() {
        return (int) level().getGameTime() - entityData.get(TISSE) < 40;
    }

    /**
     * A shorter 10-tick window, counted from the start of the last attack.
     */
    public boolean attaque() {
        return (int) level().getGameTime() - entityData.get(ATTAQUE) < 10;
    }

    /**
     * Arguments 10, true and false give a target check interval of 10, require line of sight and
     * do not require a path; proieValide filters every candidate.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false, OutilsFond::proieValide));
    }

    // Oeuf ou commande : accroche sur place ; sinon pose sur une surface.
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance diff,
                                        MobSpawnType raison, @Nullable SpawnGroupData donnees) {
        // The spawn is finalised by the parent first, then the spider is attached where it stands
        // or placed on a nearby surface.
        SpawnGroupData d = super.finalizeSpawn(niveau, diff, raison, donnees);
        if (raison == MobSpawnType.SPAWN_EGG || raison == MobSpawnType.COMMAND) {
            accrocherIci(blockPosition(), net.minecraft.core.Direction.DOWN);
        } else {
            placerSurFace(blockPosition(), 0.3f, 0.7f);
        }
        return d;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Ne garde que les proies valides.
        LivingEntity cible = getTarget();
        // Drops a dead or no-longer-valid target before ramper runs, so crawling does not chase
        // it.
        if (cible != null && (!cible.isAlive() || !OutilsFond.proieValide(cible))) {
            setTarget(null);
        }
        ramper();
        // Sans cible, tisse de temps en temps une toile pres de lui.
        BlockPos c = cellule();
        // A 1-in-400 chance per AI step while idle. The x and z offsets range over -2..2 and y
        // over -1..1. The spider's own cell is skipped, and tisser may still refuse.
        if (getTarget() == null && c != null && getRandom().nextInt(400) == 0) {
            BlockPos dest = c.offset(getRandom().nextInt(5) - 2,
                    getRandom().nextInt(3) - 1, getRandom().nextInt(5) - 2);
            if (!dest.equals(c)) {
                tisser(dest);
            }
        }
    }

    /** Ses propres toiles ne le ralentissent pas. */
    @Override
    public void makeStuckInBlock(BlockState etat, net.minecraft.world.phys.Vec3 lenteur) {
        // Only ToileSpores blocks are exempt; other sticky blocks still slow it normally.
        if (!(etat.getBlock() instanceof ToileSpores)) {
            super.makeStuckInBlock(etat, lenteur);
        }
    }

    /** Joue un cri au hasard a 6-10 blocs de lui. */
    public Vec3 imiter() {
        // The next cry is scheduled 200 to 499 ticks ahead. The sound plays at a random angle 6 to
        // 10 blocks away and half a block up, with pitch 0.85 to 1.05. Other beasts are alerted
        // within 16 blocks of that spot, not of the spider. Returns the spot.
        prochaineImitation = 200 + getRandom().nextInt(300);
        double angle = getRandom().nextDouble() * Math.PI * 2;
        double distance = 6.0 + getRandom().nextDouble() * 4.0;
        Vec3 lieu = position().add(Math.cos(angle) * distance, 0.5,
                Math.sin(angle) * distance);
        level().playSound(null, lieu.x, lieu.y, lieu.z, cri(getRandom()),
                SoundSource.HOSTILE, 1.5f, 0.85f + getRandom().nextFloat() * 0.2f);
        entityData.set(IMITE, (int) level().getGameTime());
        imitations++;
        // Les autres betes sont prevenues du cri
        BeteS5.crier(level(), lieu, 16.0, this);
        return lieu;
    }

    /** Pose une toile de spores si la place est libre et la zone pas encore pleine. */
    public boolean tisser(BlockPos pos) {
        // Refuses a block that is not air, or any spot that already has MAX_TOILES webs nearby.
        // The count box is centred on the target.
        if (!level().getBlockState(pos).isAir() || toilesProches(pos) >= MAX_TOILES) {
            return false;
        }
        level().setBlockAndUpdate(pos, FauneS5.TOILE.get().defaultBlockState());
        entityData.set(TISSE, (int) level().getGameTime());
        toiles++;
        playSound(SoundEvents.SPIDER_STEP, 0.6f, 0.6f);
        return true;
    }

    /** Compte les toiles a 8 blocs a l'horizontale et 4 a la verticale. */
    private int toilesProches(BlockPos centre) {
        // Scans 17 × 9 × 17 = 2601 block states on every call.
        int compte = 0;
        for (BlockPos pos : BlockPos.betweenClosed(
                centre.offset(-8, -4, -8), centre.offset(8, 4, 8))) {
            if (level().getBlockState(pos).is(FauneS5.TOILE.get())) {
                compte++;
            }
        }
        return compte;
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        // The attack stamp is set before the hit resolves, so the animation plays even on a miss.
        // The 100-tick, level-one poison is applied only when the hit lands on a living entity.
        entityData.set(ATTAQUE, (int) level().getGameTime());
        boolean touche = super.doHurtTarget(cible);
        if (touche && cible instanceof LivingEntity vivant) {
            vivant.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0), this);
        }
        return touche;
    }

    @Override
    public boolean hurt(DamageSource source, float quantite) {
        // Acts only when the damage was taken, on the server, and the spider survives. The roar
        // reuses the IMITE stamp and counter and alerts beasts within 16 blocks, then waits 100
        // ticks. Example: with 30 maximum health, the cloud is released once health drops below 9.
        // Its radius starts at 3, loses 0.01 per tick and ends near 1.8 after 120 ticks.
        boolean touche = super.hurt(source, quantite);
        if (touche && !level().isClientSide && isAlive()) {
            // Rugissement (cooldown 5 s)
            if (rugissement <= 0) {
                rugissement = 100;
                level().playSound(null, getX(), getY(), getZ(),
                        SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.4f, 1.1f);
                entityData.set(IMITE, (int) level().getGameTime());
                imitations++;
                BeteS5.crier(level(), position(), 16.0, this);
            }
            // Sous 30 % de vie, un seul nuage de spores : poison et cecite
            if (!nuageLache && getHealth() < getMaxHealth() * 0.3f) {
                nuageLache = true;
                nuages++;
                AreaEffectCloud nuage = new AreaEffectCloud(level(), getX(), getY(), getZ());
                nuage.setOwner(this);
                nuage.addTag("fentetia_hole_nuage_spores");
                nuage.setRadius(3.0f);
                nuage.setRadiusPerTick(-0.01f);
                nuage.setDuration(120);
                nuage.setParticle(new DustParticleOptions(
                        new org.joml.Vector3f(0.7f, 1.0f, 0.45f), 1.2f));
                nuage.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
                nuage.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
                level().addFreshEntity(nuage);
                playSound(SoundEvents.PUFFER_FISH_BLOW_OUT, 1.0f, 0.6f);
            }
        }
        return touche;
    }

    @Override
    public boolean causeFallDamage(float hauteur, float degats, DamageSource source) {
        // Never takes fall damage.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SPIDER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SPIDER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SPIDER_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 0.6f;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState etat) {
        playSound(SoundEvents.SPIDER_STEP, 0.15f, 0.7f);
    }

    public static boolean peutApparaitre(EntityType<TisseurSpores> type,
                                         ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos,
                                         net.minecraft.util.RandomSource alea) {
        return BeteS5.apparition(niveau, raison, pos, TisseurSpores.class, 2, true, true);
    }

    /**
     * Box around the block c, grown by marge on each side: a marge of 2 gives a 5 × 5 × 5 box.
     */
    static net.minecraft.world.phys.AABB zone(BlockPos c, double marge) {
        return new net.minecraft.world.phys.AABB(c).inflate(marge);
    }
}
