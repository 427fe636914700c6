/*
 * A hostile mob that hunts one player, strikes to apply the Strate3.SAIGNEMENT effect, and removes
 * itself after DUREE ticks. chasser stores the player's UUID in proie and sets it as the current
 * target. On the server, aiStep counts age each tick, re-targets proie whenever the current target
 * is missing or dead, and calls dissiper once age reaches DUREE. Both proie and age are saved and
 * restored, so the hunt and the remaining lifetime continue after a reload.
 */
package com.fentetia.hole.oeuf;

import com.fentetia.hole.strate3.Strate3;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * L'écho de l'orgueil.
 *
 * <p>Une créature qui traque son propre créateur (elle garde son UUID) et
 * fait saigner ce qu'elle frappe.
 *
 * <p>Bornée dans le temps : s'estompe seule après {@value #DUREE} ticks.
 */
public class EchoOrgueil extends Monster {
    /** Durée de vie ≈ 3 minutes en jeu. */
    public static final int DUREE = 3600;

    /** Celui que l'écho chasse (celui qui l'a créé). */
    @Nullable
    private UUID proie;
    /**
     * Counts server ticks only, because the client branch of aiStep returns first; at 20 ticks per
     * second, DUREE 3600 gives three minutes.
     */
    private int age;

    public EchoOrgueil(EntityType<? extends EchoOrgueil> type, Level niveau) {
        super(type, niveau);
        // Killing the echo yields no experience.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    /** Appelé à l'éveil : cet écho ne connaît QU'UNE chose — son créateur. */
    public void chasser(ServerPlayer joueur) {
        this.proie = joueur.getUUID();
        this.setTarget(joueur);
        // Along with removeWhenFarAway returning false, this stops the echo despawning while it
        // chases.
        this.setPersistenceRequired();
    }

    @Nullable
    public UUID proie() {
        return proie;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // The hurt-by goal at priority 1 outranks the player search, so anyone who hits the echo
        // can become its target even if it is not proie. The search filter accepts any player
        // while proie is null, and otherwise only the player whose UUID matches.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Elle n'a qu'un but — et il n'accepte qu'une cible.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10,
                true, false, j -> proie == null || j.getUUID().equals(proie)));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        Level monde = level();
        if (monde.isClientSide()) {
            // Roughly one tick in three spawns a particle, and about a quarter of those are small
            // flames rather than smoke.
            if (random.nextInt(3) == 0) {
                monde.addParticle(random.nextInt(4) == 0 ? ParticleTypes.SMALL_FLAME : ParticleTypes.SMOKE,
                        getRandomX(0.5), getRandomY(), getRandomZ(0.5), 0, 0.02, 0);
            }
            // Returning here keeps the aging and re-targeting below on the server only.
            return;
        }
        age++;
        // Sans cible vivante, elle retrouve son créateur s'il est à portée
        // (ni spectateur ni en créatif).
        if (proie != null && (getTarget() == null || !getTarget().isAlive())) {
            if (monde instanceof ServerLevel serveur) {
                // getEntity by UUID only finds entities in this level, so a creator in another
                // dimension is not found and the target is left as it is.
                Entity entite = serveur.getEntity(proie);
                if (entite instanceof ServerPlayer joueurProie && joueurProie.isAlive()
                        && !joueurProie.isSpectator() && !joueurProie.isCreative()
                        && distanceTo(joueurProie) < 96) {
                    setTarget(joueurProie);
                }
            }
        }
        // Elle s'estompe — seule, sans violence.
        if (age >= DUREE) dissiper();
    }

    /** S'estompe : fumée, et néant. */
    public void dissiper() {
        // Smoke and sound are sent only from a server level, but discard runs in every case.
        if (level() instanceof ServerLevel serveur) {
            serveur.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(),
                    30, 0.3, 0.6, 0.3, 0.02);
            serveur.playSound(null, blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                    SoundSource.HOSTILE, 1.0f, 0.6f);
        }
        // discard removes the entity without a death, so no loot or death sound follows.
        discard();
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        // Bleeding is applied only when the hit landed. It is skipped for targets that carry
        // COAGULATION, and lasts 201 ticks at amplifier 0.
        boolean ok = super.doHurtTarget(cible);
        if (ok && cible instanceof LivingEntity cibleVivante
                && !cibleVivante.hasEffect(Strate3.COAGULATION)) {
            cibleVivante.addEffect(new MobEffectInstance(Strate3.SAIGNEMENT, 201, 0), this);
        }
        return ok;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false; // elle chasse, elle ne renonce pas
    }

    @Override
    protected boolean shouldDropLoot() {
        // Loot drops only if a player hurt the echo recently.
        return lastHurtByPlayer != null;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public float getVoicePitch() {
        // Produces a pitch in the range 0.55 to 0.65.
        return 0.55f + this.random.nextFloat() * 0.1f;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.VEX_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VEX_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VEX_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // proie is written only when set; on read, a missing key restores null.
        if (proie != null) tag.putUUID("proie", proie);
        tag.putInt("age_echo", age);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.proie = tag.hasUUID("proie") ? tag.getUUID("proie") : null;
        // getInt returns 0 for a missing key, so a save without age_echo starts a full lifetime.
        age = tag.getInt("age_echo");
    }
}
