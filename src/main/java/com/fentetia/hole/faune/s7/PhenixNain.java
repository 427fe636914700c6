package com.fentetia.hole.faune.s7;

import com.fentetia.hole.succes.Succes;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * <h2>PHÉNIX NAIN — petit oiseau de braise</h2>
 *
 * <p>Créature volante paisible qui, de temps en temps, cherche une mare de
 * lave proche, s'y plonge {@value #BAIN} ticks puis en jaillit dans une
 * gerbe de flammes. Touché, il fanfaronne un moment sur place. Le premier
 * coup qui devrait le tuer est absorbé : il renaît une seule fois, avec
 * toute sa vie.</p>
 */
public class PhenixNain extends PathfinderMob {

    /** Durée d'un bain en ticks (immobilité totale dans la mare). */
    public static final int BAIN = 40;

    /** <b>Bilan</b> — renaissances déclenchées (une seule par Phénix). */
    public static int renaissances = 0;

    /** <b>Bilan</b> — plongeons dans la lave (tous Phénix Nains). */
    public static int plongees = 0;

    /** <b>Bilan</b> — sorties de lave réellement ressorties. */
    public static int sorties = 0;

    /** <b>Bilan</b> — moments de fierté (après un coup reçu). */
    public static int fanfaronnades = 0;

    /** Déjà ressuscité — la deuxième mort est définitive. */
    private boolean rene = false;
    /**
     * Bath ticks left; a value above 0 means it is bathing, even after leaving the lava.
     */
    private int bain = 0;
    /**
     * Ticks of swagger left after a hit; while above 0 no new dive can start.
     */
    private int fierte = 0;
    /**
     * Cooldown before the next lava search, counted down only in customServerAiStep.
     */
    private int envie = 200; // premier bain retardé

    public PhenixNain(final EntityType<? extends PhenixNain> type, final Level niveau) {
        super(type, niveau);
        this.xpReward = 5; // maigrichon
        // With 20 as the turn limit and true, it hovers in place instead of dropping when it has
        // no move target.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        // A zero malus lets paths run through lava, which the pool approach needs.
        this.setPathfindingMalus(PathType.LAVA, 0.0F); // c'est de là qu'il vient
        this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 10.0)
            .add(Attributes.FLYING_SPEED, 0.6)
            .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected PathNavigation createNavigation(final Level niveau) {
        // navigation en vol ; n'ouvre pas les portes mais peut les franchir
        final FlyingPathNavigation nav = new FlyingPathNavigation(this, niveau);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    /** Donne immédiatement envie de plonger dans la lave. */
    public void envieDePlonger() {
        // The dive can start on the next goal check, unless fierte is still counting.
        this.envie = 0;
    }

    /** Déjà ressuscité — la deuxième mort est définitive. */
    public boolean rene() {
        return this.rene;
    }

    /** Vrai pendant le bain (immobile dans la lave). */
    public boolean auBain() {
        return this.bain > 0;
    }

    @Override
    protected void registerGoals() {
        // Priority 1 with the MOVE flag lets the dive take over from the random flight at 5.
        this.goalSelector.addGoal(1, new Plongeon());
        this.goalSelector.addGoal(5, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /**
     * Le goût du plongeon : s'il a envie de lave et qu'il en trouve une mare
     * proche, il s'y dirige et s'immobilise 2 secondes. Si le chemin
     * n'aboutit pas, il renonce un moment.
     */
    final class Plongeon extends Goal {

        /**
         * The chosen pool; setting it to null is the only way this goal ends.
         */
        BlockPos lave;

        Plongeon() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (envie > 0 || fierte > 0) {
                return false;
            }
            // On success envie stays at 0 until the bath ends or the attempt is abandoned.
            lave = S7.laveProche(PhenixNain.this, 12, 10);
            if (lave == null) {
                envie = 100; // rien trouvé : on réessaie un peu plus tard
            }
            return lave != null;
        }

        @Override
        public boolean canContinueToUse() {
            return lave != null;
        }

        @Override
        public void start() {
            bain = 0;
        }

        @Override
        public void tick() {
            // Once bain is set, the bath runs to the end even if it drifts out of the lava.
            if (bain > 0 || isInLava()) {
                if (bain == 0) {
                    bain = BAIN; // posé dans la mare, il s'abandonne
                    plongees++;
                    PhenixNain.this.playSound(SoundEvents.LAVA_POP, 1.0F, 1.4F);
                }
                PhenixNain.this.getNavigation().stop();
                // This removes vertical motion and damps horizontal motion to 30% each tick.
                PhenixNain.this.setDeltaMovement(PhenixNain.this.getDeltaMovement().multiply(0.3, 0.0, 0.3));
                // The first tick sets 40 and decrements to 39, so the exit comes on the 40th tick
                // of the bath.
                if (--bain == 0) {
                    // la sortie : un jaillissement de flammes vers le haut
                    PhenixNain.this.setDeltaMovement(
                        PhenixNain.this.getDeltaMovement().x, 0.9, PhenixNain.this.getDeltaMovement().z);
                    sorties++;
                    PhenixNain.this.playSound(SoundEvents.FIRECHARGE_USE, 1.0F, 1.6F);
                    if (PhenixNain.this.level() instanceof ServerLevel niveau) {
                        S7.particules(niveau, ParticleTypes.LAVA, PhenixNain.this, 16, 0.2);
                        S7.particules(niveau, ParticleTypes.FLAME, PhenixNain.this, 30, 0.1);
                    }
                    lave = null;
                    // The next cooldown is 200 to 399 ticks.
                    envie = 200 + PhenixNain.this.random.nextInt(200);
                }
                return;
            }
            // vers la mare
            final Vec3 cible = Vec3.atBottomCenterOf(lave);
            final Vec3 vers = cible.subtract(PhenixNain.this.position());
            // Squared: beyond 2 blocks it pathfinds to a point half a block above the pool. Closer
            // than that, it pushes straight at the pool at 0.35 per tick.
            if (vers.lengthSqr() > 4.0) {
                PhenixNain.this.getNavigation().moveTo(cible.x, cible.y + 0.5, cible.z, 1.2);
            } else {
                PhenixNain.this.getNavigation().stop();
                PhenixNain.this.setDeltaMovement(vers.normalize().scale(0.35));
            }
            // Checked only on ticks that are multiples of 200. It gives up when navigation has
            // finished but the pool is still more than 3 blocks away (9.0 squared), or when it is
            // still pushing at close range without having entered the lava.
            if (PhenixNain.this.tickCount % 200 == 0
                && PhenixNain.this.getNavigation().isDone()
                && (vers.lengthSqr() > 9.0 || vers.lengthSqr() <= 4.0)) {
                lave = null; // le chemin n'aboutit pas : on renonce un moment
                envie = 200;
            }
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (envie > 0) {
            envie--;
        }
        // Decremented only while positive; aggression is switched off on the tick the counter
        // reaches 0.
        if (fierte > 0 && --fierte == 0) {
            this.setAggressive(false);
        }
    }

    @Override
    public boolean hurt(final DamageSource source, final float quantite) {
        final boolean ok = super.hurt(source, quantite);
        // Only a hit that landed and left it alive counts, and only on the server. Every such hit
        // resets the counter to 40, so repeated hits prolong the swagger.
        if (ok && this.isAlive() && !this.level().isClientSide) {
            // la fierté : il s'arrête et fanfaronne pendant 40 ticks
            fierte = 40;
            this.setAggressive(true);
            fanfaronnades++;
            // getEntity() is the cause of the damage, so the shooter of a projectile gets the
            // success.
            if (source.getEntity() instanceof ServerPlayer sp) {
                Succes.declencher(sp, "phenix_fierte");
            }
            this.getNavigation().stop();
            if (this.level() instanceof ServerLevel niveau) {
                S7.particules(niveau, ParticleTypes.FLAME, this, 12, 0.06);
            }
        }
        return ok;
    }

    @Override
    protected void actuallyHurt(final DamageSource source, final float quantite) {
        // une seule renaissance : le premier coup qui devrait le tuer est
        // absorbé, et il revient avec toute sa vie
        if (!rene && !this.level().isClientSide && quantite >= this.getHealth()
            && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            rene = true;
            renaissances++;
            if (source.getEntity() instanceof ServerPlayer sp) {
                Succes.declencher(sp, "phenix_renait");
            }
            this.setHealth(this.getMaxHealth());
            this.playSound(SoundEvents.TOTEM_USE, 0.6F, 1.8F);
            if (this.level() instanceof ServerLevel niveau) {
                S7.particules(niveau, ParticleTypes.FLAME, this, 60, 0.15);
                S7.particules(niveau, ParticleTypes.LARGE_SMOKE, this, 20, 0.05);
            }
            // Returning skips super, so the lethal hit does no damage at all.
            return;
        }
        super.actuallyHurt(source, quantite);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // traînée de petites flammes derrière lui
        if (this.level().isClientSide && this.random.nextInt(4) == 0) {
            this.level().addParticle(
                ParticleTypes.SMALL_FLAME,
                this.getX() - this.getLookAngle().x * 0.4,
                this.getY() + 0.2,
                this.getZ() - this.getLookAngle().z * 0.4,
                0.0, 0.01, 0.0);
        }
    }

    // il vole : pas de dégâts de chute
    @Override
    public boolean causeFallDamage(final float h, final float m, final DamageSource ds) {
        return false;
    }

    @Override
    public boolean isPushedByFluid() {
        // Fluid currents cannot drag it, including during the bath.
        return false;
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only rene is saved. bain, fierte and envie start again from their initial values after a
        // reload.
        tag.putBoolean("Rene", rene);
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        rene = tag.getBoolean("Rene");
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.PARROT_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        return 1.7F;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.PARROT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PARROT_DEATH;
    }

    public static boolean peutApparaitre(final EntityType<PhenixNain> type, final ServerLevelAccessor niveau,
                                         final MobSpawnType raison, final BlockPos pos,
                                         final RandomSource rng) {
        return S7.apparition(niveau, raison, pos, PhenixNain.class, 4, false, false, 40.0);
    }
}
