/*
 * Implements a walking mob that can take off and then glide down. On each server tick, aiStep
 * counts consecutive ground ticks of fast horizontal movement. Once that count reaches ELAN and
 * the post-takeoff delay has run out, a random roll can call decoller, which throws the mob
 * forward and upward. While airborne and descending, aiStep caps the fall speed, steers the drift
 * toward the mob's facing and clears fall distance. It also sets the synced PLANE flag so clients
 * can read the glide state through plane().
 */
package com.fentetia.hole.faune.s9;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Coursaile (S9) – piéton qui, après au moins {@value #ELAN} ticks de course au sol,
 * peut s'envoler d'une poussée vers l'avant et le haut, puis redescend en planant
 * avec une chute plafonnée.
 */
public class Coursaile extends PathfinderMob {

    /** Ticks de course requis avant un envol. */
    public static final int ELAN = 30;
    /** Plafond de chute en plané (blocs/tick). */
    public static final double CHUTE_MAX = 0.09D;

    /** Envols réalisés. */
    public static int envols = 0;

    /**
     * Synced boolean flag: the server sets it in aiStep and any side reads it through plane().
     */
    private static final EntityDataAccessor<Boolean> PLANE =
            SynchedEntityData.defineId(Coursaile.class, EntityDataSerializers.BOOLEAN);

    /** Compteur de course (ticks au sol). */
    private int course;
    /** Délai après un envol (anti ré-envol immédiat). */
    private int repos;

    public Coursaile(EntityType<? extends Coursaile> type, Level niveau) { super(type, niveau); }

    public static AttributeSupplier.Builder attributs() {
        // A step height of 1.1 lets the mob walk up full blocks without jumping, which keeps its
        // run going over uneven ground.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 18.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.STEP_HEIGHT, 1.1D)
                .add(Attributes.FOLLOW_RANGE, 20.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // PLANE must be defined here with its default before aiStep or plane() touches it.
        builder.define(PLANE, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 2.2D));
        // The mob flees players within 10 blocks, except creative or spectator ones, at 1.6 or 2.2
        // times its speed. Panic and fleeing rank above strolling, and they are what usually build
        // up the run count.
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, 10.0F, 1.6D, 2.2D,
                e -> !(e instanceof Player p && (p.isCreative() || p.isSpectator()))));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /** En attitude « plane ». */
    public boolean plane() { return entityData.get(PLANE); }

    /** L'envol : poussée vers l'avant et vers le haut. */
    public void decoller() {
        // With zero pitch this gives a horizontal unit vector along the body's yaw.
        Vec3 av = Vec3.directionFromRotation(0.0F, getYRot());
        setDeltaMovement(av.x * 0.8D, 0.75D, av.z * 0.8D);
        // Marks the new velocity so the game sends it on instead of ignoring the change.
        this.hasImpulse = true;
        this.course = 0;
        // Blocks another takeoff for the next 60 server ticks, counted down at the start of
        // aiStep.
        this.repos = 60;
        envols++;
        playSound(SoundEvents.PARROT_FLY, 1.0F, 0.7F);
    }

    /** Exécute directement un aiStep. */
    public void essaiTic() { aiStep(); }

    @Override
    public void aiStep() {
        // The parent step has already moved the mob this tick, so the velocity changes below take
        // effect on the next tick.
        super.aiStep();
        if (level().isClientSide) return;
        if (repos > 0) repos--;
        Vec3 v = getDeltaMovement();
        // A squared value above 0.04 means a horizontal speed above 0.2 blocks per tick. At or
        // below that, the run count falls back to zero.
        double h = v.horizontalDistanceSqr();
        if (onGround()) {
            entityData.set(PLANE, false);
            // La course ne compte que tant que le mouvement horizontal est notable.
            course = h > 0.04D ? course + 1 : 0;
            // For example, after 30 fast ground ticks with no delay left, each further tick has a
            // 1 in 12 chance to take off.
            if (course >= ELAN && repos == 0 && random.nextInt(12) == 0) decoller();
        } else if (v.y < 0) {
            // Plané : la chute est ralentie, la trajectoire suit l'orientation.
            entityData.set(PLANE, true);
            // While airborne but still rising, nothing here runs, so PLANE keeps its previous
            // value.
            Vec3 av = Vec3.directionFromRotation(0.0F, getYRot());
            double vx = v.x * 0.96D + av.x * 0.02D;
            double vz = v.z * 0.96D + av.z * 0.02D;
            // Keeps 96% of the horizontal speed plus a 0.02 push toward the facing. The clamp
            // turns a fall speed of -0.4 into -0.09, while -0.05 stays as it is.
            setDeltaMovement(vx, Math.max(v.y, -CHUTE_MAX), vz);
            // Clearing this every gliding tick stops fall distance from building up during a long
            // descent.
            this.fallDistance = 0.0F;
        }
    }

    /** Pas de dégâts de chute. */
    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource source) { return false; }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.PARROT_AMBIENT; }
    /**
     * Gives a pitch between 0.7 and 0.9.
     */
    @Override public float getVoicePitch() { return 0.7F + random.nextFloat() * 0.2F; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PARROT_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.PARROT_DEATH; }

    public static boolean peutApparaitre(EntityType<Coursaile> type, ServerLevelAccessor niveau,
            MobSpawnType raison, BlockPos pos, RandomSource random) {
        // Natural spawns also need a block below whose top face is sturdy; other spawn reasons
        // skip that check.
        return BeteS9.apparition(Coursaile.class, niveau, raison, pos, 24.0D, 4)
                && (raison != MobSpawnType.NATURAL
                || niveau.getBlockState(pos.below()).isFaceSturdy(niveau, pos.below(), Direction.UP));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the run count is stored. The takeoff delay starts again at zero after loading, and
        // a missing tag reads back as 0.
        tag.putInt("Course", course);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        course = tag.getInt("Course");
    }
}
