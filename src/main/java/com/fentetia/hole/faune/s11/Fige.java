/*
 * A slow, heavy monster that starts asleep, tracked by a synced DORT flag that defaults to true.
 * While asleep, the server each tick stops its horizontal movement, navigation and target. Its
 * goal selectors are switched off, and it makes no ambient sound, plays no animation and never
 * despawns. eveiller wakes it one way only, either when a player damages it in hurt or through
 * reveillerAutour for every sleeper nearby, and turns it on that player. The flag is saved under
 * "Dort", so a sleeping Fige stays asleep across reloads.
 */
package com.fentetia.hole.faune.s11;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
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
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Monstre lent et résistant qui dort à l'apparition : immobile et sans IA jusqu'à ce qu'un
 * joueur le blesse ou qu'on le réveille.
 */
public class Fige extends Monster implements GeoEntity {
    /**
     * Kept in synced entity data so clients can read it too, for example in the animation speed
     * handler.
     */
    private static final EntityDataAccessor<Boolean> DORT =
            SynchedEntityData.defineId(Fige.class, EntityDataSerializers.BOOLEAN);

    /** Rayon (blocs) de reveillerAutour. */
    public static final double REVEIL = 12.0;

    /** Nombre total de réveils. */
    public static int reveils;

    /**
     * One animation cache per entity, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public Fige(EntityType<? extends Fige> type, Level level) {
        super(type, level);
        this.xpReward = 15;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.MOVEMENT_SPEED, 0.17)
                .add(Attributes.ATTACK_DAMAGE, 11.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every new Fige starts asleep, whether it comes from natural spawning, an egg or a
        // command; readAdditionalSaveData can later override this.
        builder.define(DORT, true);
    }

    public boolean dort() {
        return entityData.get(DORT);
    }

    /** Tire de son sommeil et prend pour cible le joueur, s'il y en a un. */
    public void eveiller(Player joueur) {
        // This guard makes waking happen once per Fige, so the counter, sound and message fire
        // only on the first call.
        if (!dort()) return;
        entityData.set(DORT, false);
        // Shared by all Figes, never saved and never reset here, so it counts wakes only for the
        // life of the running process.
        reveils++;
        playSound(FauneS11.FIGE_EVEIL.get(), 1.6F, 0.8F);
        // With a null player, the Fige wakes but gets no target and no message is shown.
        if (joueur != null) {
            setTarget(joueur);
            // Passing true shows the text on the action bar rather than in chat.
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.fige.reveil"), true);
        }
    }

    /** Réveille toutes les Figes endormies autour de centre ; renvoie leur nombre. */
    public static int reveillerAutour(Level level, BlockPos centre, Player joueur) {
        int n = 0;
        // The box is the centre block grown by 12 on every side, a 25-block cube rather than a
        // sphere. The Fige::dort filter skips awake Figes, so the count covers only newly woken
        // ones.
        for (Fige fige : level.getEntitiesOfClass(Fige.class,
                new AABB(centre).inflate(REVEIL), Fige::dort)) {
            fige.eveiller(joueur);
            n++;
        }
        return n;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulte,
                                        MobSpawnType raison, SpawnGroupData spawnData) {
        // A sleeper cannot turn by itself, so a random yaw, copied to head and body, keeps spawned
        // Figes from all facing the same way.
        setYRot(random.nextFloat() * 360.0F);
        setYHeadRot(getYRot());
        yBodyRot = getYRot();
        return super.finalizeSpawn(level, difficulte, raison, spawnData);
    }

    @Override
    protected void registerGoals() {
        // The stroll's third argument is its chance per tick, 0.0005 here, so an awake Fige seldom
        // wanders.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6, 0.0005F));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep() {
        if (dort()) return; // endormie : pas d'IA serveur
        super.customServerAiStep();
    }

    @Override
    public void aiStep() {
        // Only horizontal motion is zeroed, so a sleeping Fige still falls and stays on the
        // ground.
        if (dort() && !level().isClientSide) {
            // Tenue immobile tant qu'elle dort.
            setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
            getNavigation().stop();
            setTarget(null);
        }
        // Les goals ne tournent que réveillée.
        for (Goal.Flag flag : Goal.Flag.values()) {
            goalSelector.setControlFlag(flag, !dort());
            targetSelector.setControlFlag(flag, !dort());
        }
        super.aiStep();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage is applied first. The Fige wakes only if the hit is accepted and its causing
        // entity, such as the shooter of an arrow, is a player, so other damage leaves it asleep.
        boolean ok = super.hurt(source, amount);
        if (ok && dort() && source.getEntity() instanceof Player joueur) {
            eveiller(joueur);
        }
        return ok;
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        BeteS11.frappe(this);
        boolean ok = super.doHurtTarget(cible);
        // Only a successful hit on a living target gives Slowness II (amplifier 1) for 60 ticks,
        // that is 3 seconds.
        if (ok && cible instanceof LivingEntity vivant) {
            // Ralentit la cible touchée.
            vivant.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
        }
        return ok;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return !dort() && super.removeWhenFarAway(distance); // endormie, elle ne disparaît pas
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Dort", dort());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Saves without the key keep the default, so they load asleep.
        if (tag.contains("Dort")) entityData.set(DORT, tag.getBoolean("Dort"));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null makes a sleeping Fige silent between hurt and death sounds.
        return dort() ? null : FauneS11.FIGE_AMBIANT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return FauneS11.FIGE_BLESSE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return FauneS11.FIGE_MORT.get();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(BeteS11.controleur(this, "fige", "idle", "walk", "attack")
                .setAnimationSpeedHandler(etat -> dort() ? 0.0 : 1.0)); // endormie : animation figée
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
