/*
 * Defines a shore monster whose single synced flag switches it between a rolled, motionless
 * posture that halves most incoming damage and a deployed posture that walks, hunts and whips.
 * Server behaviour runs through customServerAiStep each tick: it counts down the recharge, wind-up
 * and closing timers, drops targets that stray too far from the stored bank position, and
 * otherwise rolls or unrolls on idle counters. A whip has two stages: the step records the game
 * time and arms a five-tick countdown, then frapper re-checks range and applies damage, poison and
 * knockback. hurt feeds back into the same timers by forcing a 40-tick closed state after a heavy
 * hit, and the static predicates place spawns on dry bank columns of the Strate3 terrain.
 */
package com.fentetia.hole.faune.plaine;

import com.fentetia.hole.faune.fond.OutilsFond;
import com.fentetia.hole.strate3.GenerateurStrate3;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate3.TerrainStrate3;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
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
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Carapince — monstre à carapace des rives. Il évite l'eau et reste attaché à
 * sa rive de naissance : il abandonne toute cible éloignée de plus de 24 blocs
 * de celle-ci.
 *
 * <p><b>Deux postures, une seule variable.</b> {@link #DEPLOYEE} : roulé, il
 * reste immobile et les dégâts qu'il subit sont divisés par deux ; déployé, il
 * se déplace et frappe sa cible d'un coup de fouet qui empoisonne brièvement.
 * Après un gros choc, il se referme un moment.
 */
public class Carapince extends Monster {

    public static final int FOUET = 14;
    /** Délai entre la décision de fouetter et l'impact. */
    public static final int IMPACT = 5;
    /** Délai de recharge après un fouet. */
    private static final int RECHARGE = 26;

    /**
     * Synced posture flag: false means rolled (the default from defineSynchedData), true means
     * deployed; clients read it through deployee() for sounds and particles.
     */
    private static final EntityDataAccessor<Boolean> DEPLOYEE = SynchedEntityData
            .defineId(Carapince.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> TIC_FOUET = SynchedEntityData
            .defineId(Carapince.class, EntityDataSerializers.INT);

    /** Compte d'inactivité : se roule après un moment sans cible. */
    private int calme;
    /** Compte de fermeture défensive (après un gros choc). */
    private int fermee;
    /** Délai de recharge du fouet. */
    private int recharge;
    /** Compte avant l'impact du fouet (côté serveur). */
    private int impact = -1;

    /** Proies touchées par le fouet. */
    public int touches;

    /**
     * Home bank used as the leash anchor; null until rive(), finalizeSpawn, a loaded save or the
     * first server AI step fills it.
     */
    @Nullable
    private BlockPos rive;

    /** Âge d'animation. */
    public float animAge = Float.NaN;
    /** 0 = roulé, 1 = déplié. */
    public float animDeploie;

    public Carapince(EntityType<? extends Carapince> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 7;
        // A negative malus makes water cells unpathable, while the positive border cost only
        // discourages walking along the water's edge.
        this.setPathfindingMalus(PathType.WATER, -1.0F); // évite l'eau
        this.setPathfindingMalus(PathType.WATER_BORDER, 4.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.ARMOR_TOUGHNESS, 1.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(DEPLOYEE, false);
        // Holds the game time at which the last wind-up began, synced to clients through
        // ticFouet(). The -100 default places a fresh entity's last strike well before tick 0.
        b.define(TIC_FOUET, -100);
    }

    public boolean deployee() {
        return this.entityData.get(DEPLOYEE);
    }

    public int ticFouet() {
        return this.entityData.get(TIC_FOUET);
    }

    /**
     * Writes and plays a sound only when the posture actually changes, so the per-tick calls in
     * customServerAiStep stay silent while the state holds.
     */
    private void deployer(boolean d) {
        if (d != deployee()) {
            this.entityData.set(DEPLOYEE, d);
            this.playSound(d ? SoundEvents.ARMADILLO_UNROLL_START : SoundEvents.ARMADILLO_ROLL,
                    0.8F, 0.8F);
        }
    }

    /** Définit la rive de naissance. */
    public void rive(BlockPos p) {
        this.rive = p;
    }

    // ------------------------------------------------------------------
    // Objectifs.
    // ------------------------------------------------------------------
    @Override
    protected void registerGoals() {
        // Random strolling is paired with a condition that requires being deployed, having no
        // target and not being in the closed state; chasing a target is driven by
        // customServerAiStep, not by a goal.
        this.goalSelector.addGoal(6, new OutilsFond.Conditionnel(
                new WaterAvoidingRandomStrollGoal(this, 0.6, 0.0F),
                () -> deployee() && getTarget() == null && fermee == 0));
        this.goalSelector.addGoal(7, new OutilsFond.Conditionnel(
                new LookAtPlayerGoal(this, Player.class, 8.0F), this::deployee));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players are taken only within 8 blocks (64 squared) and only if OutilsFond.proieValide
        // accepts them; the 10 is the goal's random check interval and true requires line of
        // sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10,
                true, false, e -> OutilsFond.proieValide(e)
                        && e.distanceToSqr(this) < 64.0));
        // Animals are taken only within 6 blocks (36 squared), with no proieValide check.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Animal.class, 10,
                true, false, e -> e.distanceToSqr(this) < 36.0));
    }

    static boolean cibleValide(@Nullable LivingEntity e) {
        // Any living Animal counts even when proieValide would reject it, which matches the
        // separate animal targeting goal.
        return OutilsFond.proieValide(e) || (e != null && e.isAlive() && e instanceof Animal);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Falls back to the current position when no bank was ever set, so the leash checks below
        // never see null.
        if (rive == null) rive = blockPosition();
        if (recharge > 0) recharge--;
        // The countdown runs before the closed-state return, but hurt resets impact to -1 whenever
        // it starts a closure, so a pending strike does not land while closed.
        if (impact > 0 && --impact == 0) frapper();
        // While closed, the step returns early each tick: the creature stays rolled and stationary
        // and skips all targeting; recharge still counts down above.
        if (fermee > 0) {
            fermee--;
            deployer(false);
            getNavigation().stop();
            return;
        }
        LivingEntity cible = getTarget();
        // Drops the target when it is invalid, more than 20 blocks away (400 squared), or more
        // than 24 blocks from the bank (576 squared).
        if (cible != null && (!cibleValide(cible) || distanceToSqr(cible) > 400.0
                || rive.distSqr(cible.blockPosition()) > 576.0)) {
            setTarget(null);
            cible = null;
        }
        if (cible != null) {
            calme = 0;
            deployer(true);
            getLookControl().setLookAt(cible, 40.0F, 30.0F);
            double d = distanceToSqr(cible);
            // Beyond 2 blocks, the path is refreshed every sixth tick or when the current one
            // ends, which avoids replanning every tick.
            if (d > 4.0 && (tickCount % 6 == 0 || getNavigation().isDone())) {
                getNavigation().moveTo(cible, 1.35);
            } else if (d <= 4.0) {
                getNavigation().stop();
                // Yaw toward the target: atan2 in radians is converted to degrees and shifted by
                // 90; a target straight along +Z gives 90 − 90 = 0. The turn is capped at 20
                // degrees per tick.
                float a = (float) (Mth.atan2(cible.getZ() - getZ(),
                        cible.getX() - getX()) * 57.2957763671875) - 90.0F;
                setYRot(Mth.approachDegrees(getYRot(), a, 20.0F));
                setYBodyRot(getYRot());
            }
            // Wind-up starts under 3.2 blocks (10.24 squared), once recharge is zero, with no
            // strike already pending and with line of sight; frapper later accepts up to 3.6
            // blocks, so a target that steps back slightly is still hit.
            if (d < 10.240000000000002 && recharge == 0 && impact < 0
                    && hasLineOfSight(cible)) {
                // The synced start time lets clients time the whip animation; impact 5 lands
                // frapper on the fifth following step.
                this.entityData.set(TIC_FOUET, (int) level().getGameTime());
                impact = IMPACT;
                recharge = RECHARGE;
                playSound(SoundEvents.SPIDER_AMBIENT, 0.7F, 1.6F);
            }
        } else {
            calme++;
            // After more than 100 target-free ticks a deployed creature rolls up; once rolled it
            // has a 1 in 600 chance per tick to unroll.
            if (calme > 100 && deployee()) {
                deployer(false); // roulé : la passivité
            } else if (calme > 100 && getRandom().nextInt(600) == 0) {
                deployer(true); // se déploie de temps à autre
                // From -200, calme needs 301 ticks to exceed 100 again, so a spontaneous unroll
                // lasts about that long unless a target appears.
                calme = -200;   // reste déployé un long moment avant de se rouler
            }
            if (!deployee()) {
                getNavigation().stop();
            } else if (rive.distSqr(blockPosition()) > 400.0
                    && getNavigation().isDone()) {
                getNavigation().moveTo(rive.getX() + 0.5, rive.getY(), rive.getZ() + 0.5, 1.0);
            }
        }
    }

    /** Fouet : blesse, empoisonne brièvement et repousse la cible. */
    private void frapper() {
        // Clears the pending flag first, so a new wind-up can start even when this strike misses
        // or has no target.
        impact = -1;
        LivingEntity c = getTarget();
        if (c == null || !c.isAlive() || distanceToSqr(c) > 12.96) return;
        if (c.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE))) {
            touches++;
            c.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0), this);
            Vec3 v = c.position().subtract(position()).multiply(1, 0, 1);
            // The direction is flattened to the horizontal plane and negated because knockback
            // pushes opposite to the vector it is given; the result sends the target away from the
            // creature. The length guard skips a zero direction when both positions coincide.
            if (v.lengthSqr() > 1.0E-4) c.knockback(0.3, -v.x, -v.z);
            playSound(SoundEvents.TRIDENT_HIT, 0.8F, 1.3F);
        }
    }

    @Override
    public boolean doHurtTarget(Entity e) {
        return false; // pas de morsure de corps à corps : le fouet s'en charge
    }

    @Override
    public boolean hurt(DamageSource source, float degats) {
        // Roulé, la carapace absorbe la moitié des dégâts, sauf ceux qui ignorent l'armure.
        if (!deployee() && !source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            // The 6-damage threshold below is checked after this halving, so a rolled creature
            // closes only from 12 raw damage: 8 raw gives 4 and no closure, while a deployed
            // creature takes 8 and closes.
            degats *= 0.5F;
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.CRIT, getX(), getY() + 0.5, getZ(), 4,
                        0.3, 0.2, 0.3, 0.1);
            }
        }
        boolean ok = super.hurt(source, degats);
        if (ok && !level().isClientSide && degats >= 6.0F && isAlive()) {
            // Forty ticks of enforced rolling, handled by the early return in customServerAiStep;
            // cancelling impact drops any strike in progress.
            fermee = 40; // se clôt après un gros choc
            impact = -1;
        }
        return ok;
    }

    @Override
    public void travel(Vec3 v) {
        // Roulé sur la berge : immobile comme une bille piquante.
        if (!deployee() && onGround()) {
            // Feeding zero input and keeping only vertical velocity pins a rolled creature on the
            // ground while it can still fall.
            super.travel(Vec3.ZERO);
            this.setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
        } else {
            super.travel(v);
        }
    }

    // ------------------------------------------------------------------
    // Path : évite l'eau, préfère le sable.
    // ------------------------------------------------------------------
    public float getWalkTargetValue(BlockPos pos, LevelReader niveau) {
        // Water scores -10, cells over vanilla sand or Strate3 sand score 10, and everything else
        // scores 0, which steers random wandering onto beaches.
        if (niveau.getFluidState(pos).is(FluidTags.WATER)) return -10.0F;
        return (niveau.getBlockState(pos.below()).is(Blocks.SAND)
                || niveau.getBlockState(pos.below()).getBlock() == Strate3.SABLE.get()) ? 10.0F : 0.0F;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Client-only dust from the block underfoot, at roughly 1 chance in 80 per tick while
        // rolled on the ground.
        if (level().isClientSide && !deployee() && onGround()
                && getRandom().nextInt(80) == 0) {
            level().addParticle(new BlockParticleOption(
                    ParticleTypes.BLOCK, level().getBlockState(blockPosition().below())),
                    getRandomX(0.6), getY() + 0.1, getRandomZ(0.6), 0, 0, 0);
        }
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance d,
            MobSpawnType raison, @Nullable SpawnGroupData data) {
        // Runs at spawn time and replaces any bank set earlier through rive(), so a caller that
        // wants a different bank must call rive() after this.
        this.rive = blockPosition();
        return super.finalizeSpawn(niveau, d, raison, data);
    }

    // ------------------------------------------------------------------
    // Son & NBT.
    // ------------------------------------------------------------------
    @Override
    protected SoundEvent getAmbientSound() {
        // A null ambient sound keeps a rolled creature silent.
        return deployee() ? SoundEvents.SPIDER_AMBIENT : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return deployee() ? SoundEvents.SPIDER_HURT : SoundEvents.TURTLE_SHAMBLE;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SPIDER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState etat) {
        this.playSound(SoundEvents.SPIDER_STEP, 0.12F, 1.6F);
    }

    @Override
    public float getVoicePitch() {
        return 1.3F + getRandom().nextFloat() * 0.2F;
    }

    @Override
    protected float getSoundVolume() {
        return 0.5F;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Deployee", deployee());
        // Stored as a three-int array; a null bank is not written, and the AI step will later
        // rebuild it from the current position.
        if (rive != null) tag.putIntArray("Rive", new int[]{rive.getX(), rive.getY(), rive.getZ()});
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Setting the data directly restores the posture without the sound that deployer would
        // play.
        this.entityData.set(DEPLOYEE, tag.getBoolean("Deployee"));
        int[] r = tag.getIntArray("Rive");
        // A missing key yields an empty array, so any length other than 3 leaves rive as it is.
        if (r.length == 3) rive = new BlockPos(r[0], r[1], r[2]);
    }

    // ------------------------------------------------------------------
    // Prédicats de spawn.
    // ------------------------------------------------------------------
    /**
     * En apparition naturelle : seulement sur une rive sèche hors de l'eau,
     * à partir de y = 78, une fois sur deux, et sans autre Carapince dans un
     * rayon de 24 blocs.
     */
    public static boolean peutApparaitre(EntityType<Carapince> type, ServerLevelAccessor niveau,
            MobSpawnType raison, BlockPos pos, RandomSource r) {
        if (niveau.getDifficulty() == Difficulty.PEACEFUL) return false;
        // Only natural and chunk-generation spawns are filtered; every other reason is allowed
        // unless the difficulty is peaceful.
        if (raison == MobSpawnType.NATURAL || raison == MobSpawnType.CHUNK_GENERATION) {
            if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate3)) return false;
            TerrainStrate3 t = TerrainStrate3.actuel();
            if (t == null || niveau.getFluidState(pos).is(FluidTags.WATER)
                    || niveau.getFluidState(pos.below()).is(FluidTags.WATER)) return false;
            TerrainStrate3.Colonne c = t.colonne(pos.getX(), pos.getZ());
            if (!c.rive || c.eau || pos.getY() < 78 || r.nextInt(2) != 0) return false;
            // AABB(pos) inflated by 24 on each side is a 49-block-wide box, so any Carapince in it
            // blocks the spawn.
            return niveau.getEntitiesOfClass(Carapince.class,
                    new AABB(pos).inflate(24.0)).isEmpty();
        }
        return true;
    }

    /** Cherche une place libre sur une rive sèche, entre 11 et 22 blocs d'un point. */
    @Nullable
    public static BlockPos surRive(ServerLevel niveau, int cx, int cz) {
        TerrainStrate3 t = TerrainStrate3.actuel();
        if (t == null) return null;
        // Scans 32 directions 11.25 degrees apart, each from 11 to 22 blocks outward, and returns
        // the first match; a = 0, d = 11 tests (cx + 11, cz), and a = 8, d = 11 tests (cx, cz +
        // 11).
        for (int a = 0; a < 32; a++) {
            double ang = a * Math.PI * 2 / 32;
            for (int d = 11; d < 23; d++) {
                int x = cx + Mth.floor(Math.cos(ang) * d);
                int z = cz + Mth.floor(Math.sin(ang) * d);
                TerrainStrate3.Colonne c = t.colonne(x, z);
                if (!c.rive || c.eau) continue;
                // The candidate sits one above the column's ground height and needs two air blocks
                // with no fluid, and no fluid in the block below.
                BlockPos p = new BlockPos(x, c.sol + 1, z);
                if (niveau.getFluidState(p).isEmpty() && niveau.getBlockState(p).isAir()
                        && niveau.getBlockState(p.above()).isAir()
                        && niveau.getFluidState(p.below()).isEmpty()) return p;
            }
        }
        return null;
    }
}
