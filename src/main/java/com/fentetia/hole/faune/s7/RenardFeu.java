/*
 * Melee monster whose bite sets targets on fire and which fakes its death once. The first hit that
 * leaves it alive below 30 % of its maximum health starts a countdown of FEINTE ticks. During the
 * countdown a flag synced to clients marks it as lying down, it ignores most damage, and its melee
 * goal stays off. It also does not move sideways and makes no ambient sound. When the countdown
 * reaches zero, sursaut clears the flag, sets its health to 60 % and burns everything nearby. The
 * ruse flag and the countdown are saved with the entity, so a feint that is cut off resumes after
 * a reload. The static counters are shared by every instance.
 */
package com.fentetia.hole.faune.s7;

import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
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
 * <h2>RENARD-FEU — la feinte, puis le sursaut</h2>
 *
 * <p>Monstre de corps à corps dont la morsure enflamme. Une fois par vie,
 * sous 30 % de ses PV, il se couche et fait le mort pendant
 * {@value #FEINTE} ticks, invulnérable ; puis il se relève dans un
 * {@link #sursaut() soufflet} de flammes qui blesse et enflamme tout
 * ce qui l'entoure, et reprend à 60 % de ses PV.</p>
 */
public class RenardFeu extends Monster implements S7.Couchable {

    /** Durée de la feinte, en ticks. */
    public static final int FEINTE = 50;
    /** Rayon du soufflet consumant du sursaut. */
    public static final double SOUFFLE = 4.0;

    /**
     * Synced flag for the lying-down pose, so clients can read it through couche(). It is set in
     * actuallyHurt, cleared in sursaut and rebuilt from feinte when the entity loads.
     */
    private static final EntityDataAccessor<Boolean> COUCHE = SynchedEntityData.defineId(
        RenardFeu.class, EntityDataSerializers.BOOLEAN);

    /** <b>Bilan</b> — feintes jouées (tous Renards-Feu). */
    public static int feintes = 0;

    /** <b>Bilan</b> — sursauts effectivement déclenchés. */
    public static int sursauts = 0;

    /** <b>Bilan</b> — morsures portées (tous Renards-Feu). */
    public static int morsures = 0;

    /**
     * Ticks of feint left; 0 means it is not feigning. Any positive value turns on
     * invulnerability, the movement freeze and silence, and blocks the melee goal.
     */
    private int feinte = 0;
    /** La feinte a-t-elle déjà été jouée cette vie ? */
    private boolean ruse = false;

    public RenardFeu(final EntityType<? extends RenardFeu> type, final Level niveau) {
        // A malus of 0 removes the pathfinding cost of fire cells, so its paths may go through or
        // next to fire.
        super(type, niveau);
        this.xpReward = 10;
        this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        // With 30 maximum health, the feint triggers below 9 HP and the sursaut puts it back at 18
        // HP.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 30.0)
            .add(Attributes.ARMOR, 3.0)
            .add(Attributes.ATTACK_DAMAGE, 7.0)
            .add(Attributes.MOVEMENT_SPEED, 0.34)
            .add(Attributes.FOLLOW_RANGE, 28.0);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder def) {
        super.defineSynchedData(def);
        def.define(COUCHE, false);
    }

    @Override
    public boolean couche() {
        return this.entityData.get(COUCHE);
    }

    /** La feinte a été jouée cette vie ? */
    public boolean ruse() {
        return this.ruse;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Both checks also require feinte == 0, so the goal will not start or keep chasing while
        // it lies down.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3, true) {
            @Override
            public boolean canUse() {
                return feinte == 0 && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return feinte == 0 && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // It does not fight back against damage from other RenardFeu, and it alerts nearby mobs of
        // its own type to the attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, RenardFeu.class).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean isInvulnerableTo(final DamageSource source) {
        // couché, seuls les dégâts qui ignorent l'invulnérabilité l'atteignent
        if (feinte > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }

    @Override
    protected void actuallyHurt(final DamageSource source, final float quantite) {
        // Damage is applied first, so the threshold test below sees the new health. Example: a
        // 7-point hit at 12 HP leaves 5, which is under 9, so the feint starts. A hit that kills
        // it fails isAlive, so a killing blow never triggers the feint.
        super.actuallyHurt(source, quantite);
        // une seule feinte par vie, dès qu'il passe sous 30 % de ses PV
        if (!ruse && this.isAlive() && this.getHealth() < this.getMaxHealth() * 0.3F
            && !this.level().isClientSide) {
            ruse = true;
            feinte = FEINTE;
            feintes++;
            if (source.getEntity() instanceof ServerPlayer sp) {
                Succes.declencher(sp, "renard_feinte");
            }
            this.entityData.set(COUCHE, true);
            this.getNavigation().stop();
            this.playSound(SoundEvents.FOX_DEATH, 1.0F, 1.0F);
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Counts down once per server AI step.
        if (feinte > 0) {
            // couché le temps de la ruse : aucun mouvement
            this.getNavigation().stop();
            // Only horizontal velocity is zeroed; vertical velocity is kept, so it can still fall.
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.0, 1.0, 0.0));
            // Pre-decrement: starting from 50, the 50th step brings feinte to 0 and calls sursaut
            // exactly once.
            if (--feinte == 0) {
                sursaut();
            }
        }
    }

    /** Le soufflet : il se redresse, les braises rongent les alentours, ses PV remontent. */
    void sursaut() {
        this.entityData.set(COUCHE, false);
        sursauts++;
        // Health is set to 60 %, not raised by it, so it becomes 18 no matter how low it was.
        this.setHealth(this.getMaxHealth() * 0.6F);
        this.playSound(SoundEvents.BLAZE_SHOOT, 1.3F, 0.7F);
        if (this.level() instanceof ServerLevel niveau) {
            niveau.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY() + 0.5, this.getZ(),
                80, 1.5, 0.6, 1.5, 0.12);
            niveau.sendParticles(ParticleTypes.LAVA, this.getX(), this.getY() + 0.5, this.getZ(),
                20, 1.0, 0.4, 1.0, 0.0);
            // inflate(SOUFFLE) grows the bounding box by 4 blocks on every axis, so the area hit
            // is a box, not a sphere. The fox itself and all other RenardFeu are left out.
            for (final LivingEntity l : niveau.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(SOUFFLE), autre -> autre != this && !(autre instanceof RenardFeu))) {
                // Only an entity that actually took the 6 damage is set on fire, gets the
                // advancement and is knocked back. The direction runs from the entity toward the
                // fox, so the knockback pushes it away.
                if (l.hurt(this.damageSources().mobAttack(this), 6.0F)) {
                    S7.enflammer(l, 5);
                    if (l instanceof ServerPlayer sp) {
                        Succes.declencher(sp, "renard_sursaut");
                    }
                    l.knockback(1.2, this.getX() - l.getX(), this.getZ() - l.getZ());
                }
                // sans cible, il prend le premier voisin qui est une proie
                if (this.getTarget() == null && S7.proie(l)) {
                    this.setTarget(l);
                }
            }
        }
    }

    @Override
    public boolean doHurtTarget(final Entity cible) {
        // Fire and the morsures count are added only when the hit landed.
        final boolean ok = super.doHurtTarget(cible);
        if (ok) {
            S7.enflammer(cible, 5);
            morsures++;
        }
        return ok;
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Ruse", ruse);
        // The remaining countdown is saved, so a fox reloaded in the middle of a feint keeps lying
        // down for the ticks that were left.
        tag.putInt("Feinte", feinte);
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ruse = tag.getBoolean("Ruse");
        feinte = tag.getInt("Feinte");
        // The synced pose is rebuilt from the loaded countdown rather than stored on its own.
        this.entityData.set(COUCHE, feinte > 0);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // couché il se tait : la feinte n'a pas de voix
        return feinte > 0 ? null : SoundEvents.FOX_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        return 0.75F;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.FOX_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.FOX_DEATH;
    }

    public static boolean peutApparaitre(final EntityType<RenardFeu> type, final ServerLevelAccessor niveau,
                                         final MobSpawnType raison, final BlockPos pos,
                                         final RandomSource rng) {
        return S7.apparition(niveau, raison, pos, RenardFeu.class, 4, true, false, 40.0);
    }
}
