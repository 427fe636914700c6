/*
 * A slow, heavily armoured hostile mob that attacks players in melee. Through doHurtTarget, every
 * living target its hit lands on is slowed for five seconds. Its target goals first answer whoever
 * hurt it, then look for the nearest visible player. Its stroll and look goals fill idle time.
 * Every landed sting raises the shared piqures count, and S7.apparition decides where it may
 * spawn.
 */
package com.fentetia.hole.faune.s7;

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
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

/**
 * <h2>SCORPION-DE-LAVE</h2>
 *
 * <p>Lent, cuirassé d'une carapace que les coups entament à peine. Son dard
 * ralentit lourdement ce qu'il pique (lenteur II).</p>
 */
public class ScorpionLave extends Monster {

    /** <b>Bilan</b> — nombre de piqûres portées (tous scorpions). */
    public static int piqures = 0;

    /**
     * As with the salamandre, a zero fire malus lets it path through fire cells.
     */
    public ScorpionLave(final EntityType<? extends ScorpionLave> type, final Level niveau) {
        super(type, niveau);
        this.xpReward = 10;
        this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        // Under the vanilla armor formula, 15 armor with 4 toughness cuts a 6-damage hit by 52%.
        // The steps are 6 / (2 + 4/4) = 2, then 15 − 2 = 13 effective points, then 13/25.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 30.0)
            .add(Attributes.ARMOR, 15.0) // la carapace
            .add(Attributes.ARMOR_TOUGHNESS, 4.0)
            .add(Attributes.ATTACK_DAMAGE, 8.0)
            .add(Attributes.MOVEMENT_SPEED, 0.24)
            .add(Attributes.FOLLOW_RANGE, 20.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.6);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The true flag keeps it chasing a target after losing sight of it. The factor 1.2 scales
        // its low 0.24 base speed during the chase.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // HurtByTargetGoal at priority 1 comes before the nearest-player search at 2. The true
        // flag on that search requires line of sight to pick a player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(final Entity cible) {
        // The parent call deals the attack damage. Its result gates the sting, so a hit that fails
        // adds neither slowness nor a count.
        final boolean ok = super.doHurtTarget(cible);
        // Le dard : lenteur II pendant 5 s, seulement si le coup a porté.
        if (ok && cible instanceof LivingEntity l) {
            // Amplifier 1 is level II and 100 ticks are 5 seconds. Passing this records the
            // scorpion as the source of the effect.
            l.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1), this);
            piqures++;
        }
        return ok;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        return 0.5F;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    public static boolean peutApparaitre(final EntityType<ScorpionLave> type, final ServerLevelAccessor niveau,
                                         final MobSpawnType raison, final BlockPos pos,
                                         final RandomSource rng) {
        return S7.apparition(niveau, raison, pos, ScorpionLave.class, 3, true, false, 48.0);
    }
}
