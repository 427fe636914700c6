package com.fentetia.hole.faune.s7;

import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

/**
 * <h2>BRAISILLON — le diablotin de braise</h2>
 *
 * <p>Petit démon ailé qui chasse en meute. Celui qui repère une proie alerte
 * les braisillons voisins sans cible, qui la prennent aussitôt pour cible.
 * Ses coups enflamment.</p>
 */
public class Braisillon extends Monster {

    /** Rayon d'alerte de la meute. */
    public static final double MEUTE = 16.0;

    /** <b>Bilan</b> — nombre d'alertes données à la meute (tous braisillons). */
    public static int alertes = 0;

    /** <b>Bilan</b> — nombre de coups qui ont enflammé leur cible. */
    public static int brulures = 0;

    /** La dernière cible pour laquelle la meute a été alertée. */
    private LivingEntity alertee;

    public Braisillon(final EntityType<? extends Braisillon> type, final Level niveau) {
        super(type, niveau);
        this.xpReward = 6;
        this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 16.0)
            .add(Attributes.ATTACK_DAMAGE, 6.0)
            .add(Attributes.MOVEMENT_SPEED, 0.32)
            .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity cible = this.getTarget();
        // abandonne les cibles qui ne sont pas des proies
        if (cible != null && !S7.proie(cible)) {
            this.setTarget(null);
            cible = null;
        }
        // une cible nouvelle : la meute alentour la prend aussi
        if (cible != null && cible != this.alertee) {
            this.alertee = cible;
            int n = 0;
            for (Braisillon b : this.level().getEntitiesOfClass(Braisillon.class,
                    this.getBoundingBox().inflate(MEUTE), b -> b != this && b.isAlive() && b.getTarget() == null)) {
                b.setTarget(cible);
                // The alerted one already knows this target and does not alert the pack again.
                b.alertee = cible;
                n++;
            }
            if (n > 0) {
                alertes++;
                this.playSound(SoundEvents.BLAZE_SHOOT, 0.8F, 1.6F);
                if (cible instanceof ServerPlayer sp) Succes.declencher(sp, "braisillon_meute");
            }
        }
    }

    @Override
    public boolean doHurtTarget(final Entity cible) {
        final boolean ok = super.doHurtTarget(cible);
        if (ok) {
            // Fire is applied only when the blow actually hit.
            S7.enflammer(cible, 4);
            brulures++;
        }
        return ok;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Braises sur le client, une fois sur trois.
        if (this.level().isClientSide && this.random.nextInt(3) == 0) {
            this.level().addParticle(ParticleTypes.SMALL_FLAME,
                this.getRandomX(0.4), this.getY() + this.getBbHeight() * 0.8, this.getRandomZ(0.4), 0.0, 0.02, 0.0);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BLAZE_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        return 1.6F;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.BLAZE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BLAZE_DEATH;
    }

    public static boolean peutApparaitre(final EntityType<Braisillon> type, final ServerLevelAccessor niveau,
                                         final MobSpawnType raison, final BlockPos pos,
                                         final RandomSource rng) {
        return S7.apparition(niveau, raison, pos, Braisillon.class, 10, true, false, 48.0);
    }
}
