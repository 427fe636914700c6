/*
 * Defines a small flying monster that hovers without gravity, targets players and spits resin
 * projectiles at them from range. The constructor sets up flying movement, and createNavigation
 * builds matching air pathfinding. registerGoals drives performRangedAttack, which aims and
 * launches a CrachatResine. The static engluer keeps a per-target tear count and timestamp in the
 * target's persistent data. Each call either grows that count and applies a mild slow, or, once
 * PRIS is reached, applies a heavy slow, resets the count and increments the shared static prises
 * counter.
 */
package com.fentetia.hole.faune.s11;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Mouche-Larme : crache des larmes de résine qui engluent ses cibles. */
public class MoucheLarme extends Monster implements GeoEntity, RangedAttackMob {

    /** Nombre de larmes avant que la cible soit engluée. */
    public static final int PRIS = 3;
    /** Fenêtre (ticks) au-delà de laquelle les larmes sèchent et repartent de zéro. */
    public static final int FENETRE = 120;
    /**
     * Persistent-data key for the target's current tear count; CLE_T below stores the game tick of
     * its latest tear.
     */
    public static final String CLE = "fentetia_larmes";
    public static final String CLE_T = "fentetia_larmes_t";
    /** Nombre de cibles engluées. */
    public static int prises = 0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MoucheLarme(EntityType<? extends MoucheLarme> type, Level level) {
        super(type, level);
        // Max turn of 20 degrees per tick, and the mob hovers in place instead of sinking when it
        // has no move target.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.xpReward = 5;
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /**
     * Air navigation that cannot open doors but may path through open ones and over fluids.
     */
    @Override protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override protected void registerGoals() {
        // Approaches at speed 1.0 and fires every 30 to 50 ticks when within 12 blocks.
        this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 30, 50, 12.0f));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0f));
        // Damage from other MoucheLarme never makes it retaliate, and setAlertOthers rallies
        // nearby mobs of the same type against its attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, MoucheLarme.class).setAlertOthers());
        // The true flag means a player is chosen only when it can be seen.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public void performRangedAttack(LivingEntity target, float power) {
        BeteS11.frappe(this);
        CrachatResine larme = new CrachatResine(this.level(), this);
        double dx = target.getX() - this.getX();
        // Aims at 40% of the target's height, measured from the projectile's spawn height rather
        // than the mob's feet.
        double dy = target.getY(0.4) - larme.getY();
        double dz = target.getZ() - this.getZ();
        double flat = Math.sqrt(dx * dx + dz * dz);
        // Lifts the aim by a tenth of the horizontal distance to offset the drop over distance,
        // e.g. 10 blocks away adds 1.0 to the vertical component. The projectile flies at speed
        // 1.1 with spread 4.0.
        larme.shoot(dx, dy + flat * 0.1, dz, 1.1f, 4.0f);
        // Pitch varies randomly between 0.9 and 1.2.
        this.playSound(FauneS11.MOUCHE_CRACHE.get(), 1.0f, 0.9f + this.random.nextFloat() * 0.3f);
        this.level().addFreshEntity(larme);
    }

    /**
     * Left empty so the base fall-distance handling never runs for this flyer.
     */
    @Override protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // elle vole
    }

    @Override public boolean causeFallDamage(float dist, float mult, DamageSource src) { return false; }

    /** Compte une larme sur cette cible. Au 3e contact récent, elle englue la cible
     *  (ralentissement très fort) et les larmes repartent de zéro ; la fenêtre
     *  temporelle fait sécher les gouttes seules. */
    public static int engluer(LivingEntity cible) {
        CompoundTag donnees = cible.getPersistentData();
        long now = cible.level().getGameTime();
        // A tear more than FENETRE ticks after the previous one restarts the count at 1. When
        // CLE_T is absent, getLong yields 0, so the gap is the whole game time. Example: tears at
        // ticks 1000, 1050 and 1100 give 1, 2, 3, and a fourth at 1300 gives 1.
        int n = now - donnees.getLong(CLE_T) > FENETRE ? 1 : donnees.getInt(CLE) + 1;
        // The timestamp is written before the branch, so the tear that glues also restarts the
        // window, and the next quick tear counts from the stored 0.
        donnees.putLong(CLE_T, now);
        if (n >= PRIS) {
            donnees.putInt(CLE, 0);
            // Amplifier 9 for 60 ticks is Slowness X, plus Mining Fatigue III.
            cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 9));
            cible.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 60, 2));
            if (cible instanceof Player joueur) {
                joueur.displayClientMessage(
                        Component.translatable("message.fentetia_hole.mouche.englue"), true);
            }
            prises++;
            // Returns 0 on a glue, otherwise the new count.
            return 0;
        }
        donnees.putInt(CLE, n);
        // Amplifier grows with the count: tear 1 gives Slowness II, tear 2 gives Slowness III,
        // each for 120 ticks.
        cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, n));
        return n;
    }

    @Override protected SoundEvent getAmbientSound() { return FauneS11.MOUCHE_AMBIANT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource src) { return FauneS11.MOUCHE_BLESSE.get(); }
    @Override protected SoundEvent getDeathSound() { return FauneS11.MOUCHE_MORT.get(); }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(BeteS11.controleur(this, "mouche_larme", "fly", "fly", "attack"));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
