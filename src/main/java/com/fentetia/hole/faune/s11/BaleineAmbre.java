/*
 * The Amber Whale is a large animal that protects its calves. It targets players found near a
 * Baleineau through menace, and anyone who hurts it. Its server-side aiStep turns gravity off
 * while Resine.dedans holds and drops targets that become invalid. With a target it charges and
 * strikes on contact, with RECHARGE ticks between hits. Without one it wanders toward Nage points
 * inside, or crawls by navigation outside while drying out. finalizeSpawn adds one or two calves
 * to natural, chunk-generation and spawn-egg adults. suivreMere is the hook through which a
 * Baleineau replaces its own wandering with following an adult.
 */
package com.fentetia.hole.faune.s11;

import com.fentetia.hole.strate11.Resine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BaleineAmbre extends Animal implements GeoEntity, NageurResine {

    /**
     * PETITS is the guard distance; menace inflates the player's box by half of it, 5 blocks.
     */
    public static final double PETITS = 10.0;
    public static final int RECHARGE = 30;
    /**
     * Static counters shared by all whales: attack attempts, and families spawned.
     */
    public static int charges = 0;
    public static int familles = 0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private Vec3 cap;
    /**
     * Ticks until the next contact hit is allowed.
     */
    private int recharge;
    /**
     * Dry-check count; it only rises on the 20-tick checks spent on the ground outside.
     */
    private int aSec;

    public BaleineAmbre(EntityType<? extends BaleineAmbre> type, Level level) {
        super(type, level);
        this.xpReward = 20;
    }

    public static AttributeSupplier.Builder attributs() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 140.0)
                .add(Attributes.MOVEMENT_SPEED, 0.20)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_KNOCKBACK, 2.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /**
     * True only for an adult, and only when some Baleineau lies within 5 blocks of e's box and
     * less than 24 blocks from this whale, whether or not it is this whale's calf. Example: a
     * player 3 blocks from a calf that is 20 blocks from the whale is a threat; the same calf at
     * 30 blocks is not.
     */
    public boolean menace(LivingEntity e) {
        return !isBaby() && !level().getEntitiesOfClass(
                com.fentetia.hole.faune.s11.Baleineau.class,
                e.getBoundingBox().inflate(PETITS / 2),
                b -> b.distanceTo(this) < 24.0F)
                .isEmpty();
    }

    @Override
    protected void registerGoals() {
        // Breeding is the only movement goal; all other movement is driven from aiStep.
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // Checks about once every 20 ticks, needs line of sight, and only picks players that pass
        // menace.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 20, true, false, this::menace));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance diff, MobSpawnType type, SpawnGroupData data) {
        SpawnGroupData res = super.finalizeSpawn(level, diff, type, data);
        // Only adults spawned naturally, at chunk generation or from an egg get calves; bred or
        // converted whales do not pass through here.
        if (!isBaby() && (type == MobSpawnType.NATURAL || type == MobSpawnType.CHUNK_GENERATION || type == MobSpawnType.SPAWN_EGG)) {
            // Gives 1 or 2 calves.
            int n = 1 + random.nextInt(2);
            for (int i = 0; i < n; i++) {
                Baleineau b = FauneS11.BALEINEAU.get().create(level.getLevel());
                if (b == null) continue;
                b.moveTo(getX() + random.nextGaussian() * 2, getY(), getZ() + random.nextGaussian() * 2, getYRot(), 0.0F);
                // -24000 matches Baleineau.CROISSANCE, which the calf constructor already sets.
                b.setAge(-24000);
                level.addFreshEntity(b);
            }
            // Counts the family even if every create call returned null.
            familles++;
        }
        return res;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) return;
        if (recharge > 0) recharge--;

        boolean dedans = Resine.dedans(this);
        // Gravity is re-evaluated each tick, so leaving the medium makes the whale fall at once.
        setNoGravity(dedans);

        LivingEntity cible = getTarget();
        // The target is dropped if it is dead, a creative or spectator player, or more than 32
        // blocks away.
        if (cible != null && (!cible.isAlive() || (cible instanceof Player p && (p.isCreative() || p.isSpectator())) || distanceTo(cible) > 32.0F)) {
            setTarget(null);
            cible = null;
        }

        if (cible != null) {
            // charge : fond sur la cible, frappe au contact
            Nage.vers(this, cible.position().add(0, cible.getBbHeight() / 2, 0), dedans ? 0.22 : 0.08);
            // Contact means this box, grown by 1.2, overlaps the target's box. The cooldown
            // restarts after every attempt, even one that misses.
            if (recharge <= 0 && getBoundingBox().inflate(1.2).intersects(cible.getBoundingBox())) {
                doHurtTarget(cible);
                recharge = RECHARGE;
            }
        } else if (dedans) {
            aSec = 0;
            // A new point is picked when there is none, when within 2 blocks (squared 4.0), or on
            // a 1-in-200 chance; calves get 6 passed to Nage.cap and adults 14.
            if (cap == null || position().distanceToSqr(cap) < 4.0 || random.nextInt(200) == 0)
                cap = Nage.cap(this, isBaby() ? 6 : 14);
            // le petit qui suit sa mère ne prend pas son propre cap
            if (!isBaby() || !suivreMere()) if (cap != null) Nage.vers(this, cap, isBaby() ? 0.10 : 0.08);
        } else {
            // à terre : elle rampe (lente) et meurt de soif sur la durée
            if (tickCount % 20 == 0) {
                Vec3 c = Nage.cap(this, 10);
                if (c != null) getNavigation().moveTo(c.x, c.y, c.z, 1.0);
                if (onGround() && ++aSec > 30) this.hurt(damageSources().dryOut(), 2.0F);
            }
        }
    }

    /** Le Baleineau surcharge pour nager vers sa mère ; l'adulte ne suit personne. */
    protected boolean suivreMere() { return false; }

    @Override
    public boolean doHurtTarget(Entity e) {
        BeteS11.frappe(this);
        // The roar plays on every attempt, pitched 1.5 for calves and 0.8 for adults.
        playSound(FauneS11.BALEINE_RUGIT.get(), 2.0F, isBaby() ? 1.5F : 0.8F);
        charges++;
        return super.doHurtTarget(e);
    }

    @Override
    public boolean isFood(ItemStack s) {
        // Only raw Ailerine is accepted as food, which drives breeding.
        return s.is(ButinS11.AILERINE_CRUE.get());
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return FauneS11.BALEINEAU.get().create(level);
    }

    @Override
    public boolean canDrownInFluidType(net.neoforged.neoforge.fluids.FluidType t) { return false; }
    @Override
    protected void checkFallDamage(double y, boolean g, BlockState s, BlockPos p) { }
    @Override
    public boolean causeFallDamage(float d, float m, DamageSource src) { return false; }

    /**
     * Never despawns for distance, so the whale and its protective state persist.
     */
    @Override
    public boolean removeWhenFarAway(double dist) { return false; }

    @Override
    protected SoundEvent getAmbientSound() {
        return FauneS11.BALEINE_AMBIANT.get();
    }

    @Override
    public int getAmbientSoundInterval() { return 400; }

    /**
     * Adults are heard at three times the calf volume.
     */
    @Override
    protected float getSoundVolume() { return isBaby() ? 1.0F : 3.0F; }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return FauneS11.BALEINE_BLESSE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return FauneS11.BALEINE_MORT.get();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar r) {
        r.add(BeteS11.controleur(this, "baleine_ambre", "idle", "swim", "attack"));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
