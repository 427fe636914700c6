package com.fentetia.hole.faune.s7;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * <h2>ÉLÉMENTAIRE-DE-FEU — le gardien du foyer</h2>
 *
 * <p>Il garde le lieu où il est apparu, son foyer. Qui s'en approche est un
 * intrus : il le prend pour cible et lui tire des boules de feu. Quand
 * l'intrus s'éloigne du territoire, il l'oublie et rentre au foyer.</p>
 */
public class ElementaireFeu extends Monster {

    /** Rayon du foyer : un joueur plus près est un intrus. */
    public static final double GARDE = 12.0;
    /** Au-delà de cette distance au foyer, la cible est abandonnée. */
    public static final double TERRITOIRE = 24.0;

    /** <b>Bilan</b> — nombre d'intrus repérés (tous élémentaires). */
    public static int intrusions = 0;

    /** <b>Bilan</b> — nombre de boules de feu tirées. */
    public static int tirs = 0;

    /** Le foyer gardé ; fixé au premier tick serveur, sauvegardé. */
    private BlockPos foyer;

    /** Ticks avant le prochain tir. */
    private int recharge = 0;

    public ElementaireFeu(final EntityType<? extends ElementaireFeu> type, final Level niveau) {
        super(type, niveau);
        this.xpReward = 10;
        this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 24.0)
            .add(Attributes.ARMOR, 2.0)
            .add(Attributes.ATTACK_DAMAGE, 6.0)
            .add(Attributes.MOVEMENT_SPEED, 0.26)
            .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** Le foyer gardé, ou null avant le premier tick. */
    public BlockPos foyer() {
        return this.foyer;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    private double auFoyer(Entity e) {
        return this.foyer.distToCenterSqr(e.position());
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (this.foyer == null) this.foyer = this.blockPosition();
        if (this.recharge > 0) this.recharge--;

        LivingEntity cible = this.getTarget();
        // une cible qui n'est plus une proie, ou sortie du territoire, est oubliée
        if (cible != null && (!S7.proie(cible) || auFoyer(cible) > TERRITOIRE * TERRITOIRE)) {
            this.setTarget(null);
            cible = null;
        }

        if (cible == null) {
            // Every 5 ticks: a prey near the hearth is an intruder.
            if (this.tickCount % 5 == 0) {
                List<Player> intrus = S7.joueurs(this, TERRITOIRE + GARDE,
                        p -> S7.proie(p) && auFoyer(p) < GARDE * GARDE);
                if (!intrus.isEmpty()) {
                    Player p = intrus.get(0);
                    this.setTarget(p);
                    intrusions++;
                    this.playSound(SoundEvents.BLAZE_AMBIENT, 1.2F, 1.4F);
                    if (p instanceof ServerPlayer sp) Succes.declencher(sp, "elementaire_intrusion");
                    return;
                }
            }
            // au calme, il rentre au foyer
            if (this.tickCount % 20 == 0 && auFoyer(this) > 36.0) {
                this.getNavigation().moveTo(this.foyer.getX() + 0.5, this.foyer.getY(), this.foyer.getZ() + 0.5, 1.0);
            }
            return;
        }

        // tir : une boule de feu toutes les 40 ticks, à vue et à moins de 16 blocs
        if (this.recharge == 0 && this.distanceToSqr(cible) < 256.0 && this.hasLineOfSight(cible)) {
            this.recharge = 40;
            tirs++;
            Vec3 d = new Vec3(cible.getX() - this.getX(), cible.getY(0.5) - this.getY(0.6),
                    cible.getZ() - this.getZ()).normalize();
            SmallFireball boule = new SmallFireball(this.level(), this, d);
            // One block out along the aim, clear of its own hitbox.
            boule.setPos(this.getX() + d.x, this.getY(0.6) + 0.3, this.getZ() + d.z);
            this.level().addFreshEntity(boule);
            this.playSound(SoundEvents.BLAZE_SHOOT, 1.0F, 1.2F);
        }
    }

    @Override
    public boolean doHurtTarget(final Entity cible) {
        final boolean ok = super.doHurtTarget(cible);
        if (ok) S7.enflammer(cible, 4);
        return ok;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide && this.random.nextInt(2) == 0) {
            this.level().addParticle(ParticleTypes.FLAME,
                this.getRandomX(0.5), this.getRandomY(), this.getRandomZ(0.5), 0.0, 0.03, 0.0);
        }
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.foyer != null) tag.putLong("Foyer", this.foyer.asLong());
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Foyer")) this.foyer = BlockPos.of(tag.getLong("Foyer"));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BLAZE_BURN;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.BLAZE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BLAZE_DEATH;
    }

    public static boolean peutApparaitre(final EntityType<ElementaireFeu> type, final ServerLevelAccessor niveau,
                                         final MobSpawnType raison, final BlockPos pos,
                                         final RandomSource rng) {
        return S7.apparition(niveau, raison, pos, ElementaireFeu.class, 3, true, false, 64.0);
    }
}
