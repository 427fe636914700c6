/*
 * A flying monster that punishes players who stare at it. On the server, every fifth tick, aiStep
 * finds the nearest player who is neither creative nor spectator within VUE. It turns toward them
 * and, while it has no target and regarde says they are facing it, grows the counter fixe. When
 * the counter reaches FIXE, fasciner debuffs the player, makes them the target and adds to the
 * static regards. Otherwise the counter drains. Combat uses a melee goal plus retaliation, and
 * each hit triggers the shared attack animation from BeteS11. Fall damage is cancelled.
 */
package com.fentetia.hole.faune.s11;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Le Chauvoeil : un monstre volant de la strate 11. Qui le regarde de face assez
 * longtemps est <em>fasciné</em> — lenteur, obscurité et confusion — et devient sa cible.
 * Il ne subit pas de dégâts de chute.
 */
public class Chauvoeil extends Monster implements GeoEntity {
    /** Ticks de fixité (sous l'œil) avant de fasciner. */
    public static final int FIXE = 40;

    /** Portée du regard fascinant. */
    public static final double VUE = 20.0;

    /** Le nombre de regards (fascinations) de l'espèce. */
    public static int regards;

    /**
     * GeckoLib per-instance animation state, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Rises and falls in steps of 5, and is reset to 0 on reaching FIXE, so the stored value is
     * always a multiple of 5 from 0 to 35.
     */
    private int fixe;

    public Chauvoeil(EntityType<? extends Chauvoeil> type, Level level) {
        super(type, level);
        // Max turn of 20, with hovering in place allowed. Together with no gravity this keeps it
        // airborne when idle.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.xpReward = 9;
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 22.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FLYING_SPEED, 0.7)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /* ===================== LE REGARD ===================== */

    /** Regard porté de face ? (vecteur de vision du joueur vers le Chauvoeil). */
    public boolean regarde(Player joueur) {
        // Unit view direction of the player.
        Vec3 regard = joueur.getViewVector(1.0f).normalize();
        // X and Z go from feet to feet, Y from eye to eye.
        Vec3 vers = new Vec3(this.getX() - joueur.getX(),
                this.getEyeY() - joueur.getEyeY(),
                this.getZ() - joueur.getZ());
        double dist = vers.length();
        // The cosine must exceed 1 − 0.2/max(1, dist), so the allowed cone narrows with distance.
        // At 10 blocks the threshold is 0.98 (about 11.5°), and at 1 block or less it is 0.8
        // (about 36.9°). The line-of-sight test runs last, only after the cheaper checks pass.
        return dist < VUE && regard.dot(vers.normalize()) > 1.0 - (0.05 / Math.max(1.0, dist)) * 4.0
                && joueur.hasLineOfSight(this);
    }

    /** Fascine : lenteur, obscurité, confusion. */
    public void fasciner(Player joueur) {
        // Slowness III (amplifier 2) for 4 s, Darkness for 5 s, Nausea for 6 s.
        joueur.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2));
        joueur.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0));
        joueur.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
        // true sends the message to the action bar rather than to chat.
        joueur.displayClientMessage(Component.translatable("message.fentetia_hole.chauvoeil.regard"), true);
        this.playSound(FauneS11.OEIL_FIXE.get(), 1.5f, 1.0f);
        // Once a target is set, aiStep stops accumulating fixation, so no second fascination
        // occurs while it keeps this target.
        this.setTarget(joueur);
        // Static count shared by every Chauvoeil.
        regards++;
    }

    /* ===================== IA ===================== */

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        // Lets the flying navigation keep paths through fluids.
        nav.setCanFloat(true);
        return nav;
    }

    @Override
    protected void registerGoals() {
        // Speed modifier 1.4; true keeps chasing the target even when it is out of sight.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.4, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        // Being hurt sets the attacker as target, which also halts gaze accumulation.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs only on the server and only on every fifth tick, which is why the counter moves by
        // 5 per check.
        if (this.level().isClientSide || this.tickCount % 5 != 0) {
            return;
        }
        Player proche = this.level().getNearestPlayer(this, VUE);
        // With no eligible player the fixation is dropped entirely.
        if (proche == null || proche.isCreative() || proche.isSpectator()) {
            this.fixe = 0;
            return;
        }
        // It turns to face the player, so the player meeting its gaze is what gets checked next.
        this.getLookControl().setLookAt(proche);
        // La fixité s'accumule tant qu'il n'a pas de cible et qu'on le regarde.
        if (this.getTarget() == null && regarde(proche)) {
            // Example: eight consecutive qualifying checks give 8 × 5 = 40, which reaches FIXE
            // after about 2 s.
            this.fixe += 5;
            if (this.fixe >= FIXE) {
                fasciner(proche);
                this.fixe = 0;
            }
        } else {
            // Looking away drains the counter by 5 per check rather than clearing it, so a short
            // glance aside keeps part of the progress.
            this.fixe = Math.max(0, this.fixe - 5);
        }
    }

    public int fixe() {
        return this.fixe;
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        // The animation is triggered before the damage is dealt; BeteS11.frappe does nothing on
        // the client.
        BeteS11.frappe(this);
        return super.doHurtTarget(cible);
    }

    /* ===================== CHUTE ===================== */

    @Override
    protected void checkFallDamage(double chute, boolean auSol, BlockState etat, BlockPos pos) {
        // Pas de dégâts de chute.
    }

    @Override
    public boolean causeFallDamage(float distance, float dommages, DamageSource source) {
        // Returning false means a landing never hurts it, in step with the empty checkFallDamage.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return FauneS11.OEIL_AMBIANT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return FauneS11.OEIL_BLESSE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return FauneS11.OEIL_MORT.get();
    }

    /* ===================== ANIMATION ===================== */

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // Uses the animation ids animation.chauvoeil.idle, .fly and .attack. The attack one is
        // triggerable under the name "attaque", which BeteS11.frappe fires.
        registrar.add(BeteS11.controleur(this, "chauvoeil", "idle", "fly", "attack"));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
