/*
 * A wall-climbing hostile mob that takes no damage from lightning. A lightning hit instead starts
 * a sprint, which alerted neighbours also get. Each server tick, aiStep counts the sprint down and
 * holds a transient speed modifier while it lasts. The remaining count is copied into synced data,
 * so clients can drive the leg animation and hip sparks. A successful melee hit on a player can
 * pin them: pinning zeroes their speed and jump and records a game-time deadline in the shared
 * static CLOUES map. The nested Clouage player-tick handler clears each pin once its deadline
 * passes, the player dies or leaves Strate 13.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Fulguro-faucheux : araignée grimpeuse de la Strate 13.
 *
 * <p>Insensible à la foudre, qui la met en sprint vers le point d'impact.
 * Au contact, elle peut clouer un joueur au sol (prise de terre) et y
 * attirer un éclair.
 */
public class FulguroFaucheux extends Monster {

    //#region Caractère

    public static final double PV = 34.0;
    public static final double COUP = 7.0;
    public static final double VITESSE = 0.17;
    /** Multiplicateur du sprint ; multiplie la vitesse de base. */
    public static final double SPRINT = 1.6;

    /** Distance d'alerte autour d'un point. */
    public static final int ALERTE = 48;
    /** Durée du sprint déclenché, en ticks. */
    public static final int T_SPRINT = 120;

    /** Durée de la prise de terre (effet de cloué), en ticks. */
    public static final int T_PRISE = 40;
    /**
     * Passed to FoudreS13.attirer each time a pin starts, together with the pinned player.
     */
    public static final int T_ECLAIR_PRISE = 60;
    /** Délai avant une nouvelle prise, en ticks. */
    public static final int RECHARGE_PRISE = 300;
    /** Une attaque réussie sur trois déclenche la prise. */
    public static final int CHANCE_PRISE = 3;

    /**
     * Fixed IDs let hasModifier detect an existing modifier and removeModifier find it again;
     * ID_PRISE is put on both the speed and jump attributes of a pinned player.
     */
    static final ResourceLocation ID_SPRINT = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "faucheux_sprint");
    static final ResourceLocation ID_PRISE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "prise_de_terre");
    //#endregion

    //#region Synchronisation

    private static final EntityDataAccessor<Boolean> GRIMPE = SynchedEntityData.defineId(FulguroFaucheux.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced copy of the server's sprint counter; clients only test it for being above zero.
     */
    private static final EntityDataAccessor<Integer> SPRINTE = SynchedEntityData.defineId(FulguroFaucheux.class, EntityDataSerializers.INT);

    /**
     * Client-side leg state, fed each client tick with position, body yaw, movement since last
     * tick and the sprint flag.
     */
    public final PattesFaucheux pattes = new PattesFaucheux();

    /** Ticks de sprint restants (serveur). */
    int sprint;
    /** Recharge avant la prochaine prise de terre (serveur). */
    int prisePrete;
    /** Point vers lequel courir pendant le sprint (serveur). */
    @Nullable
    Vec3 impact;

    public FulguroFaucheux(EntityType<? extends FulguroFaucheux> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 10;
    }

    /**
     * MOVEMENT_SPEED here is the base that the sprint modifier scales, and a STEP_HEIGHT of 1.1
     * lets it walk up full blocks.
     */
    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, VITESSE)
                .add(Attributes.ATTACK_DAMAGE, COUP)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder donnees) {
        // Both accessors must be defined here before tick and aiStep read or write them.
        super.defineSynchedData(donnees);
        donnees.define(GRIMPE, false);
        donnees.define(SPRINTE, 0);
    }

    //#endregion

    //#region Comportement

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Lower numbers win: melee (2) outranks VersImpact (4), which outranks the stroll (6); all
        // three need movement control.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false));
        this.goalSelector.addGoal(4, new VersImpact(this));
        final WaterAvoidingRandomStrollGoal erre = new WaterAvoidingRandomStrollGoal(this, 0.8D);
        // The stroll only tries to start on roughly one tick in 260.
        erre.setInterval(260);
        this.goalSelector.addGoal(6, erre);

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players are only taken as targets within 16 blocks (distance squared below 256), closer
        // than the 24-block follow range.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                joueur -> joueur.distanceToSqr(this) < 16 * 16));
    }

    @Override
    protected PathNavigation createNavigation(Level niveau) {
        return new WallClimberNavigation(this, niveau);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box is the hitbox widened by 3.6 on each horizontal side and 2.6 vertically.
        return this.getBoundingBox().inflate(3.6, 2.6, 3.6);
    }

    @Override
    public boolean onClimbable() {
        // Reads the synced flag, so client and server agree on when it climbs.
        return this.entityData.get(GRIMPE);
    }

    /** Ticks de sprint restants. */
    public int sprintRestant() {
        return this.sprint;
    }

    public boolean sprinte() {
        return this.entityData.get(SPRINTE) > 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide) {
            // Pressing against a wall counts as climbing; the server decides this and clients
            // receive it through GRIMPE.
            this.entityData.set(GRIMPE, this.horizontalCollision);
        } else {
            this.pattes.maj(this.level(), this.position(), this.yBodyRot,
                    this.position().subtract(this.xo, this.yo, this.zo), this.sprinte());
            // Étincelles aux hanches pendant le sprint.
            if (this.sprinte() && this.random.nextInt(3) == 0) {
                final Vec3 h = PattesFaucheux.hanche(this.random.nextInt(6), this.position(), this.yBodyRot);
                this.level().addParticle(ParticleTypes.ELECTRIC_SPARK, h.x, h.y, h.z, 0, 0, 0);
            }
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide) {
            return;
        }
        // The pin cooldown only runs down on the server, one step per AI tick.
        if (this.prisePrete > 0) {
            this.prisePrete--;
        }
        final AttributeInstance v = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (this.sprint > 0) {
            this.sprint--;
            if (v != null && !v.hasModifier(ID_SPRINT)) {
                // ADD_MULTIPLIED_BASE adds base times 1.6, so the 0.17 base speed becomes 0.17 +
                // 0.272 = 0.442 before other modifiers. The modifier is added once and kept for
                // the rest of the sprint.
                v.addTransientModifier(new AttributeModifier(ID_SPRINT, SPRINT, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        } else if (v != null && v.hasModifier(ID_SPRINT)) {
            // When the sprint ends, the run target is cleared together with the modifier.
            v.removeModifier(ID_SPRINT);
            this.impact = null;
        }
        // Written every tick, so clients see the sprint stop as soon as the counter reaches zero.
        this.entityData.set(SPRINTE, this.sprint);
    }

    /** Lance le sprint ; sans cible, court vers le point donné. */
    public void alerter(Vec3 pos) {
        // Always restarts the full 120 ticks, even mid-sprint. With a target present the run point
        // is left unchanged, so an ongoing chase is not redirected.
        this.sprint = T_SPRINT;
        if (this.getTarget() == null) {
            this.impact = pos;
        }
    }

    /** Lance le sprint vers le point donné, même avec une cible. */
    public void attirerVers(Vec3 pos) {
        this.sprint = T_SPRINT;
        this.impact = pos;
    }

    public static final TagKey<EntityType<?>> ETIQUETTE =
            TagKey.create(Registries.ENTITY_TYPE, HoleMod.id("fulguro_faucheux"));

    /**
     * A cube query followed by a sphere filter: with distance 48 the box is 96 blocks wide, and
     * only entities within distance squared 2304 are kept.
     */
    public static List<FulguroFaucheux> autour(Level niveau, Vec3 pos, double distance) {
        return niveau.getEntitiesOfClass(FulguroFaucheux.class,
                new AABB(pos, pos).inflate(distance),
                e -> e.isAlive() && e.distanceToSqr(pos) <= distance * distance);
    }

    public static int alerterAutour(ServerLevel niveau, Vec3 pos) {
        return alerter(autour(niveau, pos, ALERTE), pos);
    }

    public static int alerter(List<FulguroFaucheux> liste, Vec3 pos) {
        int compte = 0;
        for (final FulguroFaucheux faucheux : liste) {
            // The ALERTE distance is checked again here, so a list gathered over a wider radius is
            // cut back to 48 blocks. The count returned is how many were alerted.
            if (faucheux.distanceToSqr(pos) <= ALERTE * ALERTE) {
                faucheux.alerter(pos);
                compte++;
            }
        }
        return compte;
    }

    //#endregion

    //#region Foudre et prise de terre

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.IS_LIGHTNING)) {
            // The run point is its own position, so VersImpact (which needs more than 3 blocks of
            // distance) stays idle; the lightning only speeds it up.
            this.alerter(this.position());
            // Returning false means the lightning deals no damage at all.
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        final boolean ok = super.doHurtTarget(cible);
        // A pin needs a landed hit on a server player, a spent cooldown and a 1-in-3 roll.
        if (ok && cible instanceof ServerPlayer joueur && this.prisePrete == 0
                && this.random.nextInt(CHANCE_PRISE) == 0) {
            priseDeTerre(joueur);
        }
        return ok;
    }

    /**
     * Cloue le joueur au sol quelques instants et y attire la foudre.
     * Sans effet sur les joueurs en créatif, spectateurs ou isolés.
     */
    public void priseDeTerre(ServerPlayer joueur) {
        // The cooldown is only set when a pin is actually applied.
        if (joueur.isCreative() || joueur.isSpectator() || Isolation.isole(joueur)) {
            return;
        }
        this.prisePrete = RECHARGE_PRISE;
        clouer(joueur, T_PRISE);
        if (this.level() instanceof ServerLevel niveau) {
            FoudreS13.attirer(niveau, joueur, T_ECLAIR_PRISE);
            niveau.sendParticles(ParticleTypes.ELECTRIC_SPARK, joueur.getX(), joueur.getY() + 0.2, joueur.getZ(),
                    24, 0.4, 0.1, 0.4, 0.05);
            niveau.playSound(null, joueur.blockPosition(),
                    SoundEvents.CAMPFIRE_CRACKLE, SoundSource.HOSTILE, 1.5F, 1.8F);
        }
        joueur.displayClientMessage(
                Component.translatable("message.fentetia_hole.faucheux.prise"), true);
        // Static counter shared by every instance, incremented once per applied pin.
        prises++;
    }

    /**
     * Held in a static field, so the count is not saved with any entity.
     */
    public static int prises;

    /** Échéance d'immobilisation de chaque joueur cloué (serveur). */
    static final Map<UUID, Long> CLOUES = new HashMap<>();

    /**
     * Cloue le joueur : annule sa vitesse de marche et de saut et son élan
     * horizontal jusqu'à l'échéance.
     */
    public static void clouer(ServerPlayer joueur, int ticks) {
        for (final AttributeInstance attribut : new AttributeInstance[]{
                joueur.getAttribute(Attributes.MOVEMENT_SPEED),
                joueur.getAttribute(Attributes.JUMP_STRENGTH)}) {
            if (attribut != null && !attribut.hasModifier(ID_PRISE)) {
                // ADD_MULTIPLIED_TOTAL with -1 multiplies the final value by 0, so speed and jump
                // become zero. An existing modifier is left as is, but the deadline below is still
                // overwritten, so pinning again resets the end time.
                attribut.addTransientModifier(new AttributeModifier(ID_PRISE, -1.0,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
        // Upward and horizontal velocity are removed; a downward velocity is kept, so a pinned
        // player still falls.
        joueur.setDeltaMovement(0, Math.min(0, joueur.getDeltaMovement().y), 0);
        joueur.hurtMarked = true;  // renvoie le mouvement au client
        // The deadline is the player's level game time plus the duration, for example time 1000
        // with 40 ticks gives 1040.
        CLOUES.put(joueur.getUUID(), joueur.level().getGameTime() + ticks);
    }

    public static boolean cloue(Player joueur) {
        final AttributeInstance v = joueur.getAttribute(Attributes.MOVEMENT_SPEED);
        // Only the speed modifier is checked to decide whether a player counts as pinned.
        return v != null && v.hasModifier(ID_PRISE);
    }

    public static void liberer(Player joueur) {
        for (final AttributeInstance attribut : new AttributeInstance[]{
                joueur.getAttribute(Attributes.MOVEMENT_SPEED),
                joueur.getAttribute(Attributes.JUMP_STRENGTH)}) {
            if (attribut != null) {
                attribut.removeModifier(ID_PRISE);
            }
        }
        CLOUES.remove(joueur.getUUID());
    }

    /** Libère les prises expirées, les joueurs morts ou sortis de la Strate 13. */
    @EventBusSubscriber(modid = "fentetia")
    public static final class Clouage {
        private Clouage() {}

        @SubscribeEvent
        public static void tic(PlayerTickEvent.Post e) {
            // The event fires on both sides; only server players are handled.
            if (!(e.getEntity() instanceof ServerPlayer joueur)) {
                return;
            }
            final Long fin = CLOUES.get(joueur.getUUID());
            if (fin == null) {
                if (cloue(joueur)) {
                    // A pin modifier with no recorded deadline is removed at once.
                    liberer(joueur);  // modificateur sans échéance connue
                }
                return;
            }
            if (joueur.level().getGameTime() >= fin || !joueur.isAlive()
                    || !Strates.estS13(joueur.level())) {
                liberer(joueur);
            } else if (joueur.tickCount % 4 == 0 && joueur.level() instanceof ServerLevel niveau) {
                niveau.sendParticles(ParticleTypes.ELECTRIC_SPARK, joueur.getX(), joueur.getY() + 0.1, joueur.getZ(),
                        3, 0.3, 0.05, 0.3, 0.02);
            }
        }
    }

    //#endregion

    //#region Sons

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // No ambient sound.
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.IRON_GOLEM_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Pitch falls between 1.7 and 1.9.
        return 1.7F + this.random.nextFloat() * 0.2F;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState etat) {
        // Pas silencieux.
    }

    @Override
    public boolean causeFallDamage(float hauteur, float multiplicateur, DamageSource source) {
        // Returning false means falls never hurt it.
        return false;
    }

    //#endregion

    /**
     * Pendant le sprint et sans cible, court vers le point d'impact
     * jusqu'à en être à moins de trois blocs.
     */
    static final class VersImpact extends Goal {
        final FulguroFaucheux faucheux;

        VersImpact(FulguroFaucheux faucheux) {
            this.faucheux = faucheux;
            // The MOVE flag makes this goal exclusive with the stroll and the melee goal.
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // All four conditions must hold: a run point, a running sprint, no target and more
            // than 3 blocks to go (distance squared above 9).
            return this.faucheux.impact != null && this.faucheux.sprint > 0 && this.faucheux.getTarget() == null
                    && this.faucheux.distanceToSqr(this.faucheux.impact) > 9;
        }

        @Override
        public void start() {
            // A path is requested only once, at speed factor 1.0, which scales the sprint-boosted
            // movement speed.
            this.faucheux.getNavigation().moveTo(this.faucheux.impact.x, this.faucheux.impact.y,
                    this.faucheux.impact.z, 1.0D);
        }

        @Override
        public boolean canContinueToUse() {
            // Stops when any start condition fails or the path is finished or lost.
            return this.canUse() && !this.faucheux.getNavigation().isDone();
        }
    }
}
