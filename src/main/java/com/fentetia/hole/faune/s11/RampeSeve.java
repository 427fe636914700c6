/*
 * Defines a heavy ground monster that melees players, yanks its target toward itself from
 * mid-range and leaves a slowing trail. registerGoals supplies walking, melee and targeting.
 * aiStep runs every server tick: it adds buoyancy inside resin, counts down the pull cooldown in
 * tire, and fires tirer when the target is in view between 3 and PORTEE_TIRE blocks away. Every 10
 * ticks it also records a grounded position into the trainee deque, expires old entries and slows
 * players standing near each remaining one. Neither the deque nor the cooldown is written to NBT.
 */
package com.fentetia.hole.faune.s11;

import com.fentetia.hole.strate11.Resine;

import java.util.ArrayDeque;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Rampe-Sève : bête lourde qui attaque les joueurs au corps à corps, tire sa
 *  cible à elle à distance et laisse derrière elle une piste de gouttes de
 *  sève qui ralentit les joueurs. */
public class RampeSeve extends Monster implements GeoEntity, NageurResine {

    /** Portée maximale à laquelle il tire sa cible à lui. */
    public static final double PORTEE_TIRE = 9.0;
    /** Durée pendant laquelle la piste de gouttes est conservée (ticks). */
    public static final int TRAINEE = 200;

    /** Nombre de tirages effectués. */
    public static int tirages = 0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Each entry is {x, y, z, tickCount}, appended in tick order, so the oldest entry is always at
     * the head.
     */
    private final ArrayDeque<double[]> trainee = new ArrayDeque<>();
    /**
     * Ticks left before another pull is allowed; a pull sets it to 60.
     */
    private int tire;

    public RampeSeve(EntityType<? extends RampeSeve> type, Level level) {
        super(type, level);
        this.xpReward = 8;
        // Zero cost for water and water edges, so paths cross them as freely as dry ground.
        this.setPathfindingMalus(PathType.WATER, 0.0f);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0f);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 34.0)
                .add(Attributes.MOVEMENT_SPEED, 0.16)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 20.0);
    }

    @Override protected void registerGoals() {
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Ne se noie pas dans la résine. */
    @Override public boolean canDrownInFluidType(FluidType type) {
        // Only resin is exempt; every other fluid follows the base drowning rule.
        return type != Resine.TYPE.value()
                && super.canDrownInFluidType(type);
    }

    /** Tire sa cible à lui et la ralentit. */
    public void tirer(LivingEntity cible) {
        // Points from the target toward this mob.
        Vec3 delta = this.position().subtract(cible.position());
        // Divides by at least 1 so a very close target gets no oversized push. The vertical gap
        // counts toward d, which weakens the horizontal pull.
        double d = Math.max(1.0, delta.length());
        // Horizontal pull of up to 0.9 per tick toward the mob, plus a fixed 0.35 upward hop.
        // Example: delta (3, 0, 4), d = 5, adds (0.54, 0.35, 0.72).
        cible.setDeltaMovement(cible.getDeltaMovement()
                .add(delta.x / d * 0.9, 0.35, delta.z / d * 0.9));
        // Flags the velocity change so it is sent to the client, which players need to actually
        // feel the pull.
        cible.hurtMarked = true;
        // Slowness II for 40 ticks.
        cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
        this.playSound(FauneS11.RAMPE_TIRE.get(), 1.2f, 1.0f);
        BeteS11.frappe(this);
        tirages++;
    }

    @Override public void aiStep() {
        super.aiStep();
        // Everything below needs a ServerLevel for particles and entity queries, so clients stop
        // here.
        if (!(this.level() instanceof ServerLevel slevel)) return;

        // Dans la résine, il remonte doucement.
        if (Resine.dedans(this)) {
            // A small +0.01 lift every tick while in resin.
            this.setDeltaMovement(this.getDeltaMovement().add(0, 0.01, 0));
        }

        if (tire > 0) tire--;

        // Quand la cible est à portée de tir, il la tire à lui.
        LivingEntity cible = this.getTarget();
        if (cible != null && tire <= 0 && this.hasLineOfSight(cible)) {
            double d = this.distanceTo(cible);
            // Exclusive band: closer than 3 blocks the melee goal handles it, and 9 or more blocks
            // is out of pull range.
            if (d > 3.0 && d < PORTEE_TIRE) {
                tirer(cible);
                tire = 60;
            }
        }

        // Trail work runs every 10 ticks, so the deque holds at most 21 entries over the 200-tick
        // lifetime.
        if (this.tickCount % 10 == 0) {
            if (this.onGround() && !Resine.dedans(this)) {
                // Drops are recorded only on solid ground outside resin; the tick is stored as a
                // double beside the coordinates.
                trainee.addLast(new double[]{this.getX(), this.getY(), this.getZ(), this.tickCount});
            }
            // Entries are in tick order, so expiry stops at the first drop not yet older than
            // TRAINEE.
            while (!trainee.isEmpty() && this.tickCount - trainee.peekFirst()[3] > TRAINEE) {
                trainee.pollFirst();
            }
            // La piste : des gouttes qui ralentissent les joueurs qui passent dessus.
            for (double[] g : trainee) {
                slevel.sendParticles(ParticleTypes.DRIPPING_HONEY,
                        g[0], g[1] + 0.1, g[2], 1, 0.3, 0.0, 0.3, 0.0);
                // A box 1.6 wide around each drop, from 0.2 below it to 0.8 above.
                AABB zone = new AABB(g[0] - 0.8, g[1] - 0.2, g[2] - 0.8,
                        g[0] + 0.8, g[1] + 0.8, g[2] + 0.8);
                for (Player joueur : slevel.getEntitiesOfClass(Player.class, zone)) {
                    if (!joueur.isCreative() && !joueur.isSpectator()) {
                        // Slowness III for 30 ticks, renewed every 10 ticks while the player stays
                        // on the trail.
                        joueur.addEffect(new MobEffectInstance(
                                MobEffects.MOVEMENT_SLOWDOWN, 30, 2));
                    }
                }
            }
        }
    }

    @Override public boolean doHurtTarget(Entity cible) {
        BeteS11.frappe(this);
        return super.doHurtTarget(cible);
    }

    @Override protected SoundEvent getAmbientSound() { return FauneS11.RAMPE_AMBIANT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource src) { return FauneS11.RAMPE_BLESSE.get(); }
    @Override protected SoundEvent getDeathSound() { return FauneS11.RAMPE_MORT.get(); }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(BeteS11.controleur(this, "rampe_seve", "idle", "walk", "attack"));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
