/*
 * A passive mob that stays calm until struck, then charges its attacker together with nearby deer
 * of the same kind. It registers no target-selection goals, so hurt() is the only place in this
 * class that sets a target. Each server tick, customServerAiStep() drops any target that no longer
 * passes S7.proie. MeleeAttackGoal runs the charge, and doHurtTarget() counts each blow that lands
 * in a static counter shared by all deer.
 */
package com.fentetia.hole.faune.s7;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

/**
 * <h2>CERF-DE-FEU</h2>
 *
 * <p>Paisible tant qu'on le laisse. Frappé, il se fâche et toute la harde
 * alentour prend l'agresseur pour cible ; il charge, bois baissés.</p>
 */
public class CerfFeu extends PathfinderMob {

    /** Rayon dans lequel la harde est alertée. */
    public static final double HARDE = 16.0;

    /** <b>Bilan</b> — nombre de charges qui ont porté (tous cerfs). */
    public static int charges = 0;

    public CerfFeu(final EntityType<? extends CerfFeu> type, final Level niveau) {
        super(type, niveau);
        this.xpReward = 5;
        // A malus of 0 gives fire cells no extra path cost, so the navigator walks through and
        // beside fire as if it were open ground.
        this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 34.0)
            .add(Attributes.ATTACK_DAMAGE, 8.0)
            .add(Attributes.ATTACK_KNOCKBACK, 1.5)
            .add(Attributes.MOVEMENT_SPEED, 0.3)
            .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // la charge : course rapide vers l'agresseur
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.6, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean hurt(final DamageSource source, final float montant) {
        // Damage is applied first, so the herd rallies only when the blow was accepted.
        final boolean touche = super.hurt(source, montant);
        // Frappé par une proie, le cerf et la harde alentour la prennent pour cible.
        if (touche && this.isAlive() && !this.level().isClientSide
                && source.getEntity() instanceof LivingEntity agresseur && S7.proie(agresseur)) {
            this.setTarget(agresseur);
            // inflate(16) grows the box by 16 blocks on every side. Only deer with no target are
            // recruited, so a deer already fighting keeps its current foe.
            for (CerfFeu c : this.level().getEntitiesOfClass(CerfFeu.class,
                    this.getBoundingBox().inflate(HARDE), c -> c != this && c.isAlive() && c.getTarget() == null)) {
                c.setTarget(agresseur);
            }
        }
        return touche;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // une cible qui n'est plus une proie est oubliée
        LivingEntity cible = this.getTarget();
        // Runs every server tick, so a target that stops being a prey is released on the next
        // tick.
        if (cible != null && !S7.proie(cible)) this.setTarget(null);
    }

    @Override
    public boolean doHurtTarget(final Entity cible) {
        final boolean ok = super.doHurtTarget(cible);
        if (ok) {
            // The counter is static and is not saved, so it counts landed charges across every
            // deer since startup.
            charges++;
            this.playSound(SoundEvents.RAVAGER_ATTACK, 1.0F, 1.3F);
        }
        return ok;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.GOAT_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        return 0.7F;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.GOAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.GOAT_DEATH;
    }

    public static boolean peutApparaitre(final EntityType<CerfFeu> type, final ServerLevelAccessor niveau,
                                         final MobSpawnType raison, final BlockPos pos,
                                         final RandomSource rng) {
        return S7.apparition(niveau, raison, pos, CerfFeu.class, 6, false, false, 48.0);
    }
}
