/*
 * A skittish mob. When it is not angry, it checks every fifth tick for the nearest player within 7
 * blocks and leaps away from that player, with a 20-tick cooldown between leaps. Any hit from a
 * living attacker that is not a creative player sets that attacker as its target and starts a
 * 300-tick anger. During the anger it does not flee, and its melee goal attacks; each bite that
 * lands adds poison. Static counters total leaps and bites for all instances, and the mob never
 * despawns because of distance.
 */
package com.fentetia.hole.faune.s6;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Creature craintive de la strate 6 : elle bondit loin d'un joueur trop proche, mais riposte
 * par une morsure empoisonnee quand on la frappe.
 */
public class Tsuchinoko extends PathfinderMob {

    /**
     * Fear radius in blocks; effrayer compares it squared (49) with the squared distance.
     */
    public static final double PEUR = 7.0;
    /**
     * Anger length in server AI steps, 15 seconds at 20 ticks per second.
     */
    public static final int COLERE = 300;

    public static int sauts = 0;
    public static int morsures = 0;

    /**
     * colere is the anger ticks left and recharge is the leap cooldown; both count down in
     * customServerAiStep.
     */
    private int colere;
    private int recharge;

    public Tsuchinoko(EntityType<? extends Tsuchinoko> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 6;
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Chases at 1.4 speed and keeps following the target even when it cannot see it.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.4, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /** Bondit a l'oppose du joueur et file vers un point a dix blocs ; vrai s'il a saute. */
    public boolean effrayer(@Nullable Player joueur) {
        // No leap for a missing, dead, creative or spectator player, while angry, during the
        // cooldown, or beyond the fear radius.
        if (joueur == null || !joueur.isAlive() || joueur.isCreative() || joueur.isSpectator()
                || colere > 0 || recharge > 0 || joueur.distanceToSqr(this) > PEUR * PEUR) {
            return false;
        }
        // Escape direction from the player to the mob, flattened to the horizontal. If the player
        // stands on the same spot, it falls back to +X to avoid normalizing a zero vector.
        Vec3 fuite = position().subtract(joueur.position()).multiply(1, 0, 1);
        fuite = fuite.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : fuite.normalize();
        // Example: a player 3 blocks west gives a direction of (1, 0, 0), a velocity of (0.9,
        // 0.55, 0) and a path target 10 blocks east. hasImpulse makes the new motion reach
        // clients.
        setDeltaMovement(fuite.x * 0.9, 0.55, fuite.z * 0.9);
        hasImpulse = true;
        Vec3 loin = position().add(fuite.scale(10.0));
        getNavigation().moveTo(loin.x, loin.y, loin.z, 1.6);
        recharge = 20;
        sauts++;
        playSound(SoundEvents.GOAT_LONG_JUMP, 0.6F, 1.5F);
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Anger starts only if the damage was actually taken, and each new hit resets it to the
        // full 300.
        boolean touche = super.hurt(source, amount);
        if (touche && source.getEntity() instanceof LivingEntity attaquant
                && !(attaquant instanceof Player joueur && joueur.isCreative())) {
            setTarget(attaquant);
            colere = COLERE;
        }
        return touche;
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        boolean r = super.doHurtTarget(cible);
        if (r && cible instanceof LivingEntity l) {
            l.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0), this);
            morsures++;
            playSound(SoundEvents.SPIDER_AMBIENT, 0.6F, 1.8F);
        }
        return r;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (recharge > 0) {
            recharge--;
        }
        // When the anger ends, the target is cleared on that same step. If tickCount is then a
        // multiple of 5, the flee check below runs at once.
        if (colere > 0 && --colere == 0) {
            setTarget(null);
        }
        if (colere == 0 && tickCount % 5 == 0) {
            Player joueur = level().getNearestPlayer(this, PEUR);
            effrayer(joueur);
        }
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /** Au sol, deux au plus dans un rayon de 48 blocs. */
    public static boolean peutApparaitre(EntityType<Tsuchinoko> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource random) {
        // It needs solid ground and fewer than 2 Tsuchinoko within 48 blocks; it is not hostile,
        // so peaceful does not block it.
        return S6.apparition(niveau, raison, pos, Tsuchinoko.class, 2, false, true, 48.0);
    }
}
