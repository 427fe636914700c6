/*
 * Runs a calm mob that, when a player hits it, recruits up to MAX nearby ownerless creatures and
 * for RALLIEMENT ticks steers them at that player. It also lands periodic hits on the player in
 * their name. rallier fills the allies list and starts the duree and recharge timers. aiStep
 * counts both down and drives each ally by path or direct damage. It calls finRalliement when time
 * runs out or the target becomes invalid. Only the cooldown is saved.
 */
package com.fentetia.hole.faune.s9;

import com.fentetia.hole.succes.EvenementsS9;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Lapinuage — petit lapin au pelage de nuage, calme et inoffensif. Frappé par un
 * joueur, il rallie jusqu'à six créatures paisibles sans propriétaire, qui
 * chargent ce joueur pendant un temps limité.
 */
public class Lapinuage extends PathfinderMob {
    /** Durée d'un ralliement, en tics. */
    public static final int RALLIEMENT = 200;
    /** Recharge entre deux ralliements, en tics. */
    public static final int RECHARGE = 600;
    /** Nombre maximum d'alliés. */
    public static final int MAX = 6;
    /**
     * Gathering radius; the box query inflates by it as a cube, and the list overload trims that
     * to a true sphere.
     */
    public static final double RAYON = 12.0;
    /** Dégâts d'un coup d'allié. */
    public static final float COUP = 2.0F;

    /** Compteurs — ralliements, coups donnés. */
    public static int ralliements = 0;
    /**
     * Shared by all instances and only incremented here.
     */
    public static int coups = 0;

    /**
     * Recruits of the current rally; cleared when a rally starts and when it ends.
     */
    private final List<PathfinderMob> allies = new ArrayList<>();
    private Player cible;
    private int duree;
    /**
     * Cooldown ticks; 600 exceeds the 200-tick rally, so a new rally can start no sooner than 400
     * ticks after one ends, and hits during a rally never restart it.
     */
    private int recharge;
    /**
     * Tick counter that only staggers ally orders; it is not reset between rallies.
     */
    private int rythme;

    public Lapinuage(EntityType<? extends Lapinuage> type, Level niveau) {
        super(type, niveau);
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.8));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    public boolean ralliement() {
        return this.duree > 0;
    }

    public int nbAllies() {
        return this.allies.size();
    }

    /** Recharge terminée. */
    public boolean peutRallier() {
        return this.recharge <= 0;
    }

    /** Créature vivante, pas un Lapinuage, sans propriétaire. */
    public static boolean paisible(PathfinderMob m) {
        // Ownable mobs qualify only with no owner UUID; other living creature-category mobs always
        // qualify.
        return m.isAlive()
                && !(m instanceof Lapinuage)
                && m.getType().getCategory() == MobCategory.CREATURE
                && (!(m instanceof OwnableEntity o) || o.getOwnerUUID() == null);
    }

    /** Rallie les animaux paisibles autour de lui. True si le ralliement part. */
    public boolean rallier(Player j) {
        return rallier(j, this.level().getEntitiesOfClass(PathfinderMob.class,
                this.getBoundingBox().inflate(RAYON), Lapinuage::paisible));
    }

    /** Rallie parmi les candidats donnés. True si le ralliement part. */
    public boolean rallier(Player j, List<? extends PathfinderMob> candidats) {
        // A refusal leaves allies, target and timers untouched.
        if (!peutRallier() || j == null || j.isCreative() || j.isSpectator()) return false;
        this.allies.clear();
        for (PathfinderMob m : candidats) {
            // The first qualifying candidates in list order are taken, at most six; checks are
            // repeated because callers may pass any list.
            if (this.allies.size() >= MAX) break;
            if (paisible(m) && m.distanceToSqr(this) <= RAYON * RAYON) {
                this.allies.add(m);
            }
        }
        // le ralliement part même sans allié
        this.cible = j;
        this.duree = RALLIEMENT;
        EvenementsS9.pour(j, "lapinuage_ralliement");
        this.recharge = RECHARGE;
        ralliements++;
        this.playSound(SoundEvents.RABBIT_ATTACK, 2.0F, 1.6F);
        // The true flag shows the message above the hotbar rather than in chat.
        j.displayClientMessage(Component.translatable("message.fentetia_hole.lapinuage.ralliement"), true);
        if (this.level() instanceof ServerLevel n) {
            // nuage autour du lapin
            n.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 0.5, this.getZ(),
                    20, 0.5, 0.3, 0.5, 0.02);
            // colère au-dessus de chaque allié
            for (PathfinderMob m : this.allies) {
                n.sendParticles(ParticleTypes.ANGRY_VILLAGER, m.getX(),
                        m.getY() + m.getBbHeight(), m.getZ(), 2, 0.2, 0.1, 0.2, 0.0);
            }
        }
        return true;
    }

    /** Rompt le ralliement et rend les animaux à leur paix. */
    public void finRalliement() {
        // Only living allies have their path cancelled; dead ones just leave with the list.
        for (PathfinderMob m : this.allies) {
            if (m.isAlive()) m.getNavigation().stop();
        }
        this.allies.clear();
        this.cible = null;
        this.duree = 0;
    }

    /** Tic de décision, appelable directement. */
    public void essaiTic() {
        this.aiStep();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide) return;

        // chute freinée, sans dégâts de chute
        if (!this.onGround() && this.getDeltaMovement().y < -0.1) {
            // Airborne and falling faster than 0.1 per tick, vertical speed is cut to 60% each
            // tick and fallDistance is reset.
            this.setDeltaMovement(this.getDeltaMovement().multiply(1.0, 0.6, 1.0));
            this.fallDistance = 0.0F;
        }

        // The cooldown ticks down whether or not a rally is active.
        if (this.recharge > 0) this.recharge--;
        if (this.duree <= 0) return;
        // Pre-decrement makes a 200 rally last 200 ticks; it also ends early if the target is
        // gone, dead, creative, spectator or beyond 32 blocks (1024 squared).
        if (--this.duree == 0 || this.cible == null || !this.cible.isAlive()
                || this.cible.isCreative() || this.cible.isSpectator()
                || this.cible.distanceToSqr(this) > 32 * 32) {
            finRalliement();
            return;
        }

        this.rythme++;
        // Dead allies are pruned before any orders go out.
        this.allies.removeIf(m -> !m.isAlive());
        for (PathfinderMob m : this.allies) {
            if (m.distanceToSqr(this.cible) > 2.5 * 2.5) {
                // chemins recalculés en décalé selon l'identifiant de chaque allié
                if ((this.rythme + m.getId()) % 10 == 0) {
                    m.getNavigation().moveTo(this.cible, 1.5);
                }
            } else if ((this.rythme + m.getId()) % 20 == 0) {
                m.lookAt(this.cible, 30.0F, 30.0F);
                // The damage is attributed to the ally; the counter and knockback follow only a
                // hit the target accepted.
                if (this.cible.hurt(this.damageSources().mobAttack(m), COUP)) {
                    coups++;
                    // d runs from ally to target in the horizontal plane; the guard skips
                    // knockback when both share a spot and no direction exists.
                    Vec3 d = this.cible.position().subtract(m.position()).multiply(1.0, 0.0, 1.0);
                    if (d.lengthSqr() > 1.0E-4) {
                        this.cible.knockback(0.3, -d.x, -d.z);
                    }
                }
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float montant) {
        boolean ok = super.hurt(source, montant);
        // frappé par un joueur et encore en vie : il rallie
        if (ok && !this.level().isClientSide && source.getEntity() instanceof Player j && this.isAlive()) {
            rallier(j);
        }
        return ok;
    }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource source) {
        return false; // jamais de dégâts de chute
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RABBIT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RABBIT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RABBIT_DEATH;
    }

    public static boolean peutApparaitre(EntityType<Lapinuage> type, ServerLevelAccessor niveau,
            MobSpawnType raison, BlockPos position, RandomSource hasard) {
        // Radius 32 and count 2; natural spawns also need a sturdy floor.
        return BeteS9.apparition(Lapinuage.class, niveau, raison, position, 32.0, 2)
                && (raison != MobSpawnType.NATURAL
                    || niveau.getBlockState(position.below()).isFaceSturdy(niveau, position.below(), Direction.UP));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Rally state is not stored, so a reloaded mob has no active rally but keeps its cooldown.
        tag.putInt("Recharge", this.recharge);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.recharge = tag.getInt("Recharge");
    }
}
