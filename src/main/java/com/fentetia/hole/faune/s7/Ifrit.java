/*
 * Defines a fire monster that fights in melee, teleports away in smoke when hit, and fires a fan
 * of three small fireballs at a visible target. Two per-entity countdowns, decremented once per
 * server tick in customServerAiStep, gate the special moves. hurt reads fumee and sets it after a
 * teleport, while the tick step counts salve down and resets it after each volley. Two static
 * counters tally teleports and volleys, and client-side smoke is drawn in aiStep.
 */
package com.fentetia.hole.faune.s7;

import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * Ifrit — démon de feu. Trois attaques : corps-à-corps enflammant,
 * téléportation dans la fumée lorsqu'il est blessé, et salve de trois
 * boules de feu en éventail (toutes les ~4 s).
 */
public class Ifrit extends Monster {

    /**
     * Static, so every Ifrit adds to the same count, incremented on each successful teleport and
     * never reset here.
     */
    public static int teleports;
    public static int salves;

    /**
     * Zero means a teleport is allowed; it is set to 40 ticks, two seconds, after one succeeds.
     */
    private int fumee;          // cooldown entre deux téléportations
    /**
     * 60 ticks is three seconds at 20 ticks per second; after each volley the count restarts at
     * 80.
     */
    private int salve = 60;     // délai avant le premier tir

    public Ifrit(EntityType<? extends Ifrit> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 25;
        // A zero malus makes lava and fire cells cost the same as open ground, so paths run
        // straight through them; the type is fire immune.
        this.setPathfindingMalus(PathType.LAVA, 0.0F);
        this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        // 50 health is 25 hearts, and the 9 melee damage is dealt before doHurtTarget adds
        // ignition. Knockback resistance 0.5 halves knockback.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 50.0)
            .add(Attributes.ARMOR, 6.0)
            .add(Attributes.ATTACK_DAMAGE, 9.0)
            .add(Attributes.MOVEMENT_SPEED, 0.28)
            .add(Attributes.FOLLOW_RANGE, 32.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The true flag keeps the chase going when the target leaves sight; lower numbers take
        // priority over the stroll and look goals.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Retaliation against an attacker comes first; otherwise the nearest player it can see
        // becomes the target.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean hurt(DamageSource source, float montant) {
        boolean touche = super.hurt(source, montant);
        // Only a hit that actually landed, on a living Ifrit whose cooldown is over, triggers a
        // teleport, and only on the server, where ServerLevel can broadcast particles.
        if (touche && this.isAlive() && this.fumee == 0 && this.level() instanceof ServerLevel sl) {
            Vec3 avant = this.position();
            // Téléportation aléatoire : jusqu'à 16 tentatives autour de la position actuelle
            for (int t = 0; t < 16; t++) {
                // Offsets span -8 to just under +8 blocks: a roll of 0.75 gives (0.75 - 0.5) × 16
                // = +4. Height shifts by -2 to +2 blocks.
                double x = this.getX() + (this.random.nextDouble() - 0.5) * 16.0;
                double z = this.getZ() + (this.random.nextDouble() - 0.5) * 16.0;
                double y = this.getY() + this.random.nextInt(5) - 2.0;
                // randomTeleport returns false when no valid standing spot is found, and the loop
                // then tries another candidate. Passing false skips the built-in teleport effect
                // in favour of the smoke below.
                if (this.randomTeleport(x, y, z, false)) {
                    sl.sendParticles(ParticleTypes.LARGE_SMOKE, avant.x, avant.y + 1.0, avant.z,
                        30, 0.4, 0.8, 0.4, 0.02);
                    sl.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 1.0, this.getZ(),
                        20, 0.4, 0.8, 0.4, 0.02);
                    this.playSound(SoundEvents.FIRECHARGE_USE, 1.0F, 0.5F);
                    teleports++;
                    if (source.getEntity() instanceof ServerPlayer sp) {
                        Succes.declencher(sp, "ifrit_fumee");
                    }
                    // The cooldown is set only on success; if all 16 attempts fail, the next hit
                    // tries again.
                    this.fumee = 40;
                    break;
                }
            }
        }
        return touche;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (this.fumee > 0) this.fumee--;
        if (this.salve > 0) this.salve--;

        LivingEntity cible = this.getTarget();
        // salve stays at 0 while no target is visible, so a volley fires as soon as one comes into
        // sight.
        if (cible != null && this.salve == 0 && this.hasLineOfSight(cible)) {
            this.salve = 80;
            salves++;
            // The aim runs from 0.6 of the Ifrit's height to the target's mid-height and is
            // normalized to length 1.
            Vec3 vers = new Vec3(cible.getX() - this.getX(),
                cible.getY(0.5) - this.getY(0.6),
                cible.getZ() - this.getZ()).normalize();
            // Salve en éventail : la boule centrale vise, les deux autres dévient
            for (int i = -1; i <= 1; i++) {
                // Turns around the vertical axis by -0.25, 0 and +0.25 radians, about 14 degrees
                // to each side.
                Vec3 d = vers.yRot(i * 0.25F);
                SmallFireball boule = new SmallFireball(this.level(), this, d);
                // Each ball starts about one block out along its own direction, at 0.6 of the
                // Ifrit's height plus 0.3.
                boule.setPos(this.getX() + d.x, this.getY(0.6) + 0.3, this.getZ() + d.z);
                this.level().addFreshEntity(boule);
            }
            this.playSound(SoundEvents.BLAZE_SHOOT, 1.2F, 0.6F);
        }
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        boolean touche = super.doHurtTarget(cible);
        // Ignition is applied only when the melee hit landed.
        if (touche) S7.enflammer(cible, 6);
        return touche;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Client side only, with a 1-in-2 chance on each tick.
        if (this.level().isClientSide && this.random.nextInt(2) == 0) {
            this.level().addParticle(ParticleTypes.SMOKE,
                this.getRandomX(0.5), this.getY() + 0.2, this.getRandomZ(0.5), 0.0, 0.02, 0.0);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BLAZE_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        // Lowers the borrowed blaze sounds to suit a larger creature.
        return 0.55F;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.BLAZE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BLAZE_DEATH;
    }

    public static boolean peutApparaitre(EntityType<Ifrit> type, ServerLevelAccessor niveau, MobSpawnType raison,
                                         BlockPos pos, RandomSource aleatoire) {
        // Spawn rule registered by the placement handler; the decision is left to S7.apparition
        // with these fixed arguments.
        return S7.apparition(niveau, raison, pos, Ifrit.class, 1, true, false, 64.0);
    }
}
