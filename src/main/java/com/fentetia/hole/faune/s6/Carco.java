/*
 * Carco is a hostile mob whose server tick switches between an idle state, where it hides
 * invisibly in dark spots, and a combat state, where it ambushes, hypnotizes and grabs its target.
 * customServerAiStep drives this each tick: it counts down both cooldowns, drops an invalid
 * target, every 10 ticks claims the nearest qualifying player through proie and surveiller, then
 * either toggles hiding or runs the trance, hypnosis and grab steps. The tapi flag is read by the
 * tick, hurt, isInvisible, the stroll goal, the ambient sound and save data, and every place that
 * clears it also calls setInvisible(false). hurt reverses projectiles and returns a third of
 * direct melee damage as thorns.
 */
package com.fentetia.hole.faune.s6;

import com.fentetia.hole.succes.Succes;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Carco (s6).
 * Mécaniques : se TAPIT dans l'obscurité (invisible tant qu'il fait noir)
 * et EMBUSQUE avec ténèbres ; HYPNOSE (ralentit et attire la cible) ; SAISIE
 * (dégâts + ralentissement) ; REFLET (riposte du coup reçu ÷3) ; renvoi des projectiles.
 */
public class Carco extends Monster {

    /**
     * A spot counts as dark only when both block light and sky light are at or below this value.
     */
    public static final int NOIR = 7;
    public static final float ECHELLE = 5f;
    public static final double EMBUSCADE = 16;
    public static final double TRANSE = 24;
    public static final int DUREE_TRANSE = 40;
    public static final int RECHARGE_TRANSE = 160;
    public static final double SAISIE = 8;
    public static final int RECHARGE_SAISIE = 60;
    public static final float DEGATS_SAISIE = 5f;
    public static final double VUE = 28;

    /**
     * Shared by all Carco instances and never reset here; reflets counts both reversed projectiles
     * and melee ripostes.
     */
    public static int embuscades, transes, saisies, reflets;

    /**
     * True while hiding; isInvisible ORs it with the vanilla flag, and the stroll goal and ambient
     * sound are disabled while it is set.
     */
    private boolean tapi;
    /**
     * Ticks left in the current pull: set to 40 by hypnotiser, decremented by the tick, zeroed
     * whenever the Carco is idle.
     */
    private int transe;
    /**
     * Starts at 40 rather than 0, so no hypnosis can happen in the first 40 ticks of combat.
     */
    private int rechargeTranse = DUREE_TRANSE;
    private int rechargeSaisie;
    @Nullable
    private LivingEntity proieTranse;

    public Carco(EntityType<? extends Carco> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 15;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120)
                .add(Attributes.ARMOR, 14)
                .add(Attributes.ARMOR_TOUGHNESS, 4)
                .add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.MOVEMENT_SPEED, 0.16)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 6);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        // Blocking the stroll while hiding keeps the Carco still, which matters because hiding
        // only begins once navigation is done.
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6) {
            @Override
            public boolean canUse() { return !tapi && super.canUse(); }
        });
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Player targets come from the tick's scan or from hurt's projectile branch; this goal
        // only answers damage.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    public boolean tapi() { return tapi; }

    public int transe() { return transe; }

    @Nullable
    private LivingEntity cibleValide() {
        LivingEntity c = this.getTarget();
        if (c == null || !c.isAlive() || c.level() != this.level()) return null;
        if (c instanceof Player p && (p.isCreative() || p.isSpectator())) return null;
        return c;
    }

    /** Vrai si le joueur est une proie : vivant, en survie, à portée de vue et visible. */
    public boolean estProie(@Nullable Player p) {
        // Squared distances are compared, so the 28-block sight range becomes 784.
        return p != null && p.isAlive() && !p.isCreative() && !p.isSpectator()
                && p.level() == this.level()
                && p.distanceToSqr(this) < VUE * VUE
                && this.hasLineOfSight(p);
    }

    /** Prend le joueur pour cible s'il est une proie ; l'embusque s'il est assez proche. */
    public boolean surveiller(@Nullable Player p) {
        // Only claims a player when no target exists, so an existing target is never replaced; the
        // ambush also needs the Carco to be hiding and within 16 blocks.
        if (this.getTarget() == null && estProie(p)) {
            this.setTarget(p);
            if (tapi && p.distanceTo(this) <= EMBUSCADE) embusquer(p);
            return true;
        }
        return false;
    }

    @Nullable
    private Player proie() {
        Player meilleure = null;
        double best = VUE * VUE;
        for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(VUE, 6, VUE))) {
            double d = p.distanceToSqr(this);
            if (d < best && estProie(p)) { best = d; meilleure = p; }
        }
        return meilleure;
    }

    public void embusquer(LivingEntity c) {
        if (c == null) return;
        // Darkness lasts 120 ticks at amplifier 0; an ambush always ends hiding.
        c.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120, 0), this);
        embuscades++;
        if (c instanceof ServerPlayer joueur) {
            Succes.declencher(joueur, "carco_embuscade");
        }
        tapi = false;
        this.setInvisible(false);
        this.playSound(SoundEvents.AMETHYST_CLUSTER_BREAK, 1.2f, 0.5f);
    }

    /** HYPNOSE : vrai si la cible peut être transie (pas anti-hypnose). */
    public static boolean hypnotisable(LivingEntity c) {
        return c != null && !c.hasEffect(EffetsS6.ANTI_HYPNOSE);
    }

    /** Met sa cible en transe : ralentie et attirée pendant quelques secondes. */
    public boolean hypnotiser(LivingEntity c) {
        // A refused target leaves the cooldown untouched, which is why the tick sets
        // rechargeTranse itself when this returns false.
        if (c == null || !hypnotisable(c)) return false;
        proieTranse = c;
        transe = DUREE_TRANSE;
        // The 160-tick cooldown starts together with the 40-tick trance, leaving 120 ticks between
        // the end of one trance and the next attempt.
        rechargeTranse = RECHARGE_TRANSE;
        transes++;
        c.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, DUREE_TRANSE, 1), this);
        this.playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.5f, 0.6f);
        if (c instanceof ServerPlayer joueur) {
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole.carco_transe"), true);
            Succes.declencher(joueur, "carco_transe");
        }
        return true;
    }

    /** SAISIE : dégâts + ralentissement fort + attire la cible vers le Carco. */
    public boolean saisir(LivingEntity c) {
        if (c == null) return false;
        // Set before hurt so a blocked hit still waits the full 60 ticks.
        rechargeSaisie = RECHARGE_SAISIE;
        boolean touche = c.hurt(this.damageSources().mobAttack(this), DEGATS_SAISIE);
        if (!touche) return false;
        saisies++;
        if (c instanceof ServerPlayer joueur) Succes.declencher(joueur, "carco_saisie");
        // Slowness amplifier 5 for 30 ticks, much stronger than the trance's amplifier 1.
        c.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 5), this);
        // Horizontal vector from target to Carco; the pull is skipped when it is shorter than 0.01
        // blocks, and hurtMarked makes the server send the new velocity.
        Vec3 d = this.position().subtract(c.position()).multiply(1, 0, 1);
        if (d.lengthSqr() > 1.0E-4) {
            c.setDeltaMovement(d.normalize().scale(0.3));
            c.hurtMarked = true;
        }
        this.playSound(SoundEvents.SLIME_ATTACK, 1.2f, 0.6f);
        if (c instanceof ServerPlayer joueur) {
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole.carco_saisie"), true);
        }
        return true;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Both cooldowns tick down every server tick, in combat or idle.
        if (rechargeTranse > 0) rechargeTranse--;
        if (rechargeSaisie > 0) rechargeSaisie--;

        // Cible perdue ?
        LivingEntity c = cibleValide();
        if (c == null && this.getTarget() != null) this.setTarget(null);
        // Acquisition périodique de la proie la plus proche.
        if (c == null && this.tickCount % 10 == 0) {
            Player p = proie();
            if (p != null && surveiller(p)) c = p;
        }
        if (c == null) {
            // Idle : le Carco se tapit dans l'obscurité, sort à la lumière.
            boolean noir = this.level().getBrightness(LightLayer.BLOCK, this.blockPosition()) <= NOIR
                    && this.level().getBrightness(LightLayer.SKY, this.blockPosition()) <= NOIR;
            // Hiding starts only on 20-tick boundaries with navigation finished, while leaving the
            // dark is checked every tick.
            if (noir && !tapi && this.tickCount % 20 == 0 && this.getNavigation().isDone()) {
                tapi = true;
                this.setInvisible(true);
            } else if (!noir && tapi) {
                tapi = false;
                this.setInvisible(false);
            }
            transe = 0;
            this.setAggressive(false);
            return;
        }
        // Combat : sort de sa cachette pour embusquer.
        if (tapi) {
            // Beyond 16 blocks the Carco just reveals itself without Darkness.
            if (this.distanceTo(c) <= EMBUSCADE) embusquer(c);
            else { tapi = false; this.setInvisible(false); }
        }
        this.setAggressive(true);

        double d = this.distanceTo(c);
        // Routine de transe : la cible est attirée vers le Carco.
        if (transe > 0 && proieTranse != null && proieTranse.isAlive()) {
            transe--;
            Vec3 v = this.position().subtract(proieTranse.position()).multiply(1, 0, 1);
            if (v.lengthSqr() > 4) {
                proieTranse.setDeltaMovement(v.normalize().scale(0.18).add(0, proieTranse.getDeltaMovement().y, 0));
                proieTranse.hurtMarked = true;
            }
            // Particles every 4 ticks at the target's eye height.
            if (this.level() instanceof ServerLevel niveauServeur && this.tickCount % 4 == 0) {
                niveauServeur.sendParticles(new DustParticleOptions(new Vector3f(0.5f, 0.85f, 1f), 1.2f),
                        proieTranse.getX(), proieTranse.getEyeY(), proieTranse.getZ(), 4, 0.3, 0.3, 0.3, 0.0);
            }
        } else if (rechargeTranse == 0 && d > SAISIE + 1 && d <= TRANSE && this.hasLineOfSight(c)
                && !hypnotiser(c)) {
            // Reached only when hypnotiser refused; retry after 40 ticks instead of every tick.
            // The window is above 9 and up to 24 blocks: at 12 blocks hypnosis fires, at 9 it does
            // not.
            rechargeTranse = DUREE_TRANSE;
        }
        // Saisie au contact.
        if (rechargeSaisie == 0 && d <= SAISIE) {
            saisir(c);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity direct = source.getDirectEntity();
        // Projectiles : renvoyés en arrière, sans dégâts.
        if (direct instanceof Projectile projectile && !this.level().isClientSide) {
            projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-0.6));
            reflets++;
            if (source.getEntity() instanceof ServerPlayer joueur) Succes.declencher(joueur, "carco_ricochet");
            this.playSound(SoundEvents.AMETHYST_BLOCK_HIT, 1.2f, 1.4f);
            if (source.getEntity() instanceof LivingEntity tireur && this.getTarget() == null) {
                this.setTarget(tireur);
            }
            return false;
        }
        boolean r = super.hurt(source, amount);
        // REFLET : riposte ÷3.
        if (r && direct instanceof LivingEntity attaquant && attaquant != this
                && source.getEntity() == attaquant && !this.level().isClientSide
                && !source.is(DamageTypes.THORNS)) {
            attaquant.hurt(this.damageSources().thorns(this), amount / 3f);
            reflets++;
            if (attaquant instanceof ServerPlayer joueur) Succes.declencher(joueur, "carco_reflet");
        }
        // Any hit that lands ends hiding.
        if (r && tapi) {
            tapi = false;
            this.setInvisible(false);
        }
        return r;
    }

    @Override
    public boolean isInvisible() {
        return tapi || super.isInvisible();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return tapi ? null : SoundEvents.AMETHYST_BLOCK_CHIME;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.AMETHYST_BLOCK_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.AMETHYST_CLUSTER_BREAK;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState etat) {
        this.playSound(SoundEvents.SLIME_SQUISH_SMALL, 0.3f, 0.6f);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag donnees) {
        super.addAdditionalSaveData(donnees);
        donnees.putBoolean("Tapi", tapi);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag donnees) {
        super.readAdditionalSaveData(donnees);
        tapi = donnees.getBoolean("Tapi");
        // Reapplies the vanilla invisibility flag so a reloaded hiding Carco stays hidden.
        this.setInvisible(tapi);
    }

    public static boolean peutApparaitre(EntityType<Carco> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource aleatoire) {
        // Also requires the spawn box, centered on the block, to be free of collisions.
        return S6.apparition(niveau, raison, pos, Carco.class, 1, true, true, 48)
                && niveau.noCollision(type.getSpawnAABB(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5));
    }
}
