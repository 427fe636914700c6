/*
 * Runs a cave monster that poses as a floor dripstone point until a nearby creature wakes it, then
 * hunts, strikes, charges and finally goes back into disguise. customServerAiStep counts down the
 * cooldowns, drops invalid or far targets, and hands the tick to one handler per state. The state
 * is a single synced byte, and ticksEtat restarts at zero on each change, so every phase is timed
 * from its own start. travel, the push and knockback overrides, hurt and the save methods all read
 * the same byte, so a new state must be handled in each of them.
 */
package com.fentetia.hole.faune.fond;

import com.fentetia.hole.strate1.TerrainStrate1;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Stalagmime : un monstre déguisé en pointe de spéléothème, immobile tant que rien ne le réveille.
 *
 * <p><b>Machine à états :</b> {@code DEGUISE}, {@code REVEIL}, {@code CHASSE}, {@code ARME},
 * {@code ELAN}, {@code CHARGE}, {@code ETOURDI}, {@code REPLI}. {@link #customServerAiStep} route sur
 * l'octet synchronisé {@code ETAT}.</p>
 *
 * <p><b>Déplacements :</b> la navigation pendant la chasse et le repli, un glissement en ligne droite
 * ({@link #travel}) pendant la charge.</p>
 *
 * <p><b>Éveil :</b> au contact (moins de 1,8 bloc), quand une proie proche lui tourne le dos (4 blocs,
 * 2,5 accroupie, selon {@code getVisibilityPercent}), ou quand on la frappe.</p>
 */
public class Stalagmime extends Monster {

    /**
     * State codes stored in the synced ETAT byte; each value is also the index of its name in
     * NOMS_ETATS, so the two must stay in the same order.
     */
    public static final byte DEGUISE = 0;
    public static final byte REVEIL = 1;
    public static final byte CHASSE = 2;
    public static final byte ARME = 3;
    public static final byte ELAN = 4;
    public static final byte CHARGE = 5;
    public static final byte ETOURDI = 6;
    public static final byte REPLI = 7;

    /**
     * Indexed directly by the state byte in resume, so a byte outside 0 to 7 would throw there.
     */
    public static final String[] NOMS_ETATS = {
        "deguise", "reveil", "chasse", "arme", "elan", "charge", "etourdi", "repli"
    };

    /**
     * Single synced byte that carries the state to clients; it defaults to DEGUISE, so a new
     * entity starts disguised unless finalizeSpawn or a load changes it.
     */
    private static final EntityDataAccessor<Byte> ETAT =
        SynchedEntityData.defineId(Stalagmime.class, EntityDataSerializers.BYTE);

    /** Durée de l'éveil, en tics. */
    public static final int DUREE_REVEIL = 18;
    /** Tic de l'impact du coup-en-cône. */
    static final int ARME_IMPACT = 14;
    /**
     * Tick at which the strike state hands back to CHASSE, 12 ticks after the impact at
     * ARME_IMPACT.
     */
    static final int ARME_FIN = 26;
    /**
     * Wind-up length before a charge; the direction is fixed when ticksEtat reaches this value.
     */
    static final int DUREE_ELAN = 16;
    /** Borne de sûreté : si la charge ne touche personne, elle s'arrête seule. */
    static final int CHARGE_MAX = 30;
    /**
     * Stun length in ticks; while stunned, damage taken is raised by half in hurt.
     */
    static final int DUREE_ETOURDI = 50;
    /**
     * Horizontal speed in blocks per tick that travel applies during CHARGE; over the full
     * CHARGE_MAX of 30 ticks this covers at most about 16.5 blocks.
     */
    static final double VITESSE_CHARGE = 0.55;

    /**
     * Wake distances in blocks. Below EVEIL_PROCHE it wakes whatever the prey does; EVEIL and
     * EVEIL_ACCROUPI are scaled by the prey's visibility percent before use.
     */
    static final double EVEIL_PROCHE = 1.8;
    static final double EVEIL = 4.0;
    static final double EVEIL_ACCROUPI = 2.5;
    static final double PORTEE_COUP = 2.8;
    /**
     * Charge is only tried when the target is between CHARGE_MIN and CHARGE_PORTEE blocks away,
     * measured as full 3D distance.
     */
    static final double CHARGE_MIN = 5.0;
    static final double CHARGE_PORTEE = 13.0;
    /**
     * Leash length: a target farther than 32 blocks is dropped; it is compared squared, as 1024,
     * against distanceToSqr.
     */
    static final double LAISSE = 32.0;

    /** Déguisée, elle a la taille d'une pointe (0,5 x 1,7). */
    private static final EntityDimensions DIM_DEGUISE =
        EntityDimensions.scalable(0.5F, 1.7F).withEyeHeight(1.4F);

    /** Tics passés dans l'état courant ; pilote les instants du coup et la fin des phases. */
    private int ticksEtat;
    /**
     * Cooldown before the next cone strike; each AI tick lowers it by one, and the strike can only
     * start at zero.
     */
    private int recharge;
    /** Recharge propre à la charge. */
    private int rechargeCharge;
    /** Tics sans cible en CHASSE ; au-delà de 100, elle se replie. */
    private int sansCible;
    /**
     * Exact disguise point, offset like a dripstone would be on this cell; it is cleared on load
     * and rebuilt the next time tickDeguise runs.
     */
    @Nullable
    private Vec3 place;
    /**
     * Cell the creature walks back to while retreating; null means a new search is needed.
     */
    @Nullable
    private BlockPos repaire;
    /**
     * Unit horizontal direction frozen at the start of a charge; travel, tickCharge and the
     * point-breaking box all read it.
     */
    private Vec3 dirCharge = Vec3.ZERO;
    /**
     * Set during the four-tick scan when any valid creature is in the ten-block box, and kept
     * between scans; it enables the random cracking sounds and dust.
     */
    private boolean proieProche;

    // --- titrage ---
    public int nReveils, nReveilsCoup, nCoups, nTouchesCoup, nElans, nCharges, nTouchesCharge;
    public int nPointesBrisees, nEtourdis, nDeguises, nCraquements;
    public String dernierReveil = "-";

    // --- animation côté client (jamais synchronisée) ---
    public float animAge = Float.NaN;
    public float animCharge, animEtourdi, animOuvert;
    /** tic où le changement d'octet a été lu */
    public int ticEtat = -1000;

    /**
     * Sets the experience reward and ground pathing penalties, then refreshes dimensions so the
     * small disguised box applies at once, since the state byte starts at DEGUISE.
     */
    public Stalagmime(EntityType<? extends Stalagmime> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 12;
        OutilsFond.malusSol(this);
        // A negative malus makes the pathfinder treat damage-cautious cells as impassable.
        this.setPathfindingMalus(PathType.DAMAGE_CAUTIOUS, -1.0F);
        this.refreshDimensions();
    }

    /**
     * Attribute set for registration: 40 health, 8 attack damage, 10 armour and 0.75 knockback
     * resistance, with a step height of one block.
     */
    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 40.0)
            .add(Attributes.ATTACK_DAMAGE, 8.0)
            .add(Attributes.ARMOR, 10.0)
            .add(Attributes.MOVEMENT_SPEED, 0.24)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.75)
            .add(Attributes.FOLLOW_RANGE, 24.0)
            .add(Attributes.STEP_HEIGHT, 1.0)
            .add(Attributes.ATTACK_KNOCKBACK, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // Registered as DEGUISE so the default state is the disguise.
        b.define(ETAT, DEGUISE);
    }

    public byte etat() {
        return this.entityData.get(ETAT);
    }

    /**
     * The tick counter is reset only on a real change, so setting the current state again does not
     * restart its timers.
     */
    private void etat(byte e) {
        if (e != etat()) {
            this.entityData.set(ETAT, e);
            this.ticksEtat = 0;
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> cle) {
        super.onSyncedDataUpdated(cle);
        if (ETAT.equals(cle)) {
            // Un octet reçu dans les deux premiers tics est réputé l'avoir été dès l'apparition.
            this.ticEtat = this.tickCount < 2 ? -1000 : this.tickCount;
            // The box size depends on the state, so each state change received on a client
            // rebuilds the dimensions.
            this.refreshDimensions();
        }
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The null check guards calls made before the synced data exists; once it exists, the
        // disguise returns the 0.5 by 1.7 box and every other state uses the type's own size.
        if (this.entityData != null && etat() == DEGUISE) {
            return DIM_DEGUISE;
        }
        return super.getDefaultDimensions(pose);
    }

    /** Place exacte de la pointe qu'elle imite. */
    @Nullable
    public Vec3 place() {
        return this.place;
    }

    @Override
    protected void registerGoals() {
        // Ciblage actif seulement une fois éveillée : elle répond à qui la frappe et aux proies proches.
        this.targetSelector.addGoal(1, new OutilsFond.Conditionnel(new HurtByTargetGoal(this), this::eveillee));
        this.targetSelector.addGoal(2, new OutilsFond.Conditionnel(new NearestAttackableTargetGoal<>(
            this, Player.class, 10, true, false, OutilsFond::proieValide), this::eveillee));
        this.targetSelector.addGoal(3, new OutilsFond.Conditionnel(new NearestAttackableTargetGoal<>(
            this, LivingEntity.class, 10, true, false,
            e -> !(e instanceof Player) && OutilsFond.proieValide(e)), this::eveillee));
    }

    /**
     * True from CHASSE onward; every target goal is gated by this, so neither DEGUISE nor REVEIL
     * picks targets.
     */
    private boolean eveillee() {
        return etat() != DEGUISE && etat() != REVEIL;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on both sides after the base tick, so any turn from AI or interpolation is undone
        // and the disguise keeps one fixed facing.
        if (etat() == DEGUISE) {
            // Déguisée, elle garde une orientation fixe.
            this.setYRot(0.0F);
            this.setXRot(0.0F);
            this.yRotO = 0.0F;
            this.yBodyRot = 0.0F;
            this.yBodyRotO = 0.0F;
            this.yHeadRot = 0.0F;
            this.yHeadRotO = 0.0F;
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Shared counters advance before the state handler runs; a handler that changes state
        // resets ticksEtat afterwards, so the next state starts at 0 and sees 1 on its first own
        // tick.
        this.ticksEtat++;
        if (this.recharge > 0) {
            this.recharge--;
        }
        if (this.rechargeCharge > 0) {
            this.rechargeCharge--;
        }

        if (etat() != DEGUISE && this.onGround() && EventHooks.canEntityGrief(level(), this)) {
            // Une pointe sous ses pieds se brise.
            BlockPos dessous = BlockPos.containing(getX(), getY() - 0.05, getZ());
            // The check sits 0.05 below the feet so it reads the block the creature stands on.
            if (level().getBlockState(dessous).is(Blocks.POINTED_DRIPSTONE)) {
                level().destroyBlock(dessous, true, this);
                this.nPointesBrisees++;
            }
        }

        LivingEntity cible = this.getTarget();
        // A target that stops being valid prey or goes beyond the leash is dropped before
        // dispatch, so every handler receives either null or a usable target.
        if (cible != null && (!OutilsFond.proieValide(cible) || this.distanceToSqr(cible) > LAISSE * LAISSE)) {
            this.setTarget(null);
            cible = null;
        }

        // REPLI and any unexpected byte both fall to the default branch and are handled as a
        // retreat.
        switch (etat()) {
            case DEGUISE -> tickDeguise();
            case REVEIL -> tickReveil();
            case CHASSE -> tickChasse(cible);
            case ARME -> tickArme(cible);
            case ELAN -> tickElan(cible);
            case CHARGE -> tickCharge();
            case ETOURDI -> tickEtourdi();
            default -> tickRepli(cible);
        }
    }

    // --- DEGUISE ---------------------------------------------------------------------------

    private void tickDeguise() {
        // Navigation and the target are cleared every tick so nothing moves the creature while
        // disguised.
        this.getNavigation().stop();
        this.setTarget(null);
        // The support check covers standing on ground and assise on the current cell, meaning
        // ground block, two air cells and no fluid.
        if (!this.onGround() || !assise(level(), blockPosition())) {
            // Hors d'un support valable : elle abandonne le déguisement.
            if (ticksEtat > 5) {
                etat(REPLI);
            }
            return;
        }
        // Rebuilt lazily here because a load clears it.
        if (this.place == null) {
            this.place = placeDe(level(), blockPosition());
        }
        // Maintenue sur sa place exacte.
        if (Math.abs(getX() - this.place.x) > 0.02 || Math.abs(getZ() - this.place.z) > 0.02) {
            // Any drift of more than 0.02 on X or Z snaps it back while keeping Y, so pushes
            // cannot slide the fake point off its spot.
            this.setPos(this.place.x, getY(), this.place.z);
        }

        // Les proies voisines ne sont cherchées qu'un tic sur quatre.
        if (ticksEtat % 4 == 0) {
            // Reset before each scan so it only reflects creatures found by this scan.
            this.proieProche = false;
            List<LivingEntity> proches = level().getEntitiesOfClass(
                LivingEntity.class, getBoundingBox().inflate(10.0), OutilsFond::proieValide);
            for (LivingEntity p : proches) {
                if (p == this) {
                    continue;
                }
                this.proieProche = true;
                double d = distanceTo(p);
                // Example: a crouching creature with full visibility gets 2.5 blocks, while one
                // standing at half visibility gets 4 times 0.5, so 2 blocks.
                double portee = p.isSteppingCarefully() ? EVEIL_ACCROUPI : EVEIL;
                portee *= p.getVisibilityPercent(this);
                // Waking needs either contact under 1.8 blocks, or a creature inside the scaled
                // range that is not looking at the creature; the first creature that qualifies
                // wakes it and ends the scan.
                if (d < EVEIL_PROCHE || (d < portee && !regarde(p))) {
                    this.dernierReveil = d < EVEIL_PROCHE
                        ? String.format(Locale.ROOT, "contact %.1f", d)
                        : String.format(Locale.ROOT, "dos tourne %.1f", d);
                    reveiller(p);
                    return;
                }
            }
        }

        // Une proie est proche : le déguisement craque parfois.
        if (this.proieProche && level() instanceof ServerLevel sl) {
            RandomSource r = getRandom();
            // Per tick while a creature is near: a crack sound on a 1 in 300 roll and dust from
            // the head on a separate 1 in 100 roll.
            if (r.nextInt(300) == 0) {
                this.nCraquements++;
                playSound(SonsFond.STALAGMIME_CRAQUE.get(), 0.4F, 0.9F + r.nextFloat() * 0.2F);
            }
            if (r.nextInt(100) == 0) {
                sl.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST,
                    Blocks.DRIPSTONE_BLOCK.defaultBlockState()),
                    getX(), getY() + 1.55, getZ(), 3, 0.08, 0.05, 0.08, 0.0);
            }
        }
    }

    /** Vrai si la proie regarde vers elle et la voit. */
    private boolean regarde(LivingEntity p) {
        // The aim point is one block above the feet, roughly the middle of the disguised body,
        // measured from the creature's eyes.
        Vec3 vue = p.getViewVector(1.0F).normalize();
        Vec3 vers = new Vec3(getX() - p.getX(), getY() + 1.0 - p.getEyeY(), getZ() - p.getZ());
        double l = vers.length();
        // A creature almost inside that point is counted as looking, so it cannot sneak past at
        // zero distance.
        if (l < 1.0E-3) {
            return true;
        }
        // A dot product above 0.80 means the view is within about 37 degrees of the creature, and
        // line of sight is also required.
        return vue.dot(vers.scale(1.0 / l)) > 0.80 && p.hasLineOfSight(this);
    }

    /** Éveil depuis le déguisement, tournée vers la proie si elle est connue. */
    public void reveiller(@Nullable LivingEntity p) {
        // Only a disguised creature can be woken; calls in any other state do nothing, so repeated
        // hits or scans are harmless.
        if (etat() != DEGUISE) {
            return;
        }
        this.nReveils++;
        if (p != null) {
            this.setTarget(p);
            // With a known creature it turns at once to face it; with null it wakes without a
            // target and keeps its facing.
            float lacet = lacetVers(p.position());
            this.setYRot(lacet);
            this.yBodyRot = lacet;
            this.yHeadRot = lacet;
        }
        // Entering REVEIL resets ticksEtat, which times the 18-tick wake-up.
        etat(REVEIL);
        playSound(SonsFond.STALAGMIME_REVEIL.get(), 1.0F, getVoicePitch());
        particulesSol(25);
    }

    private void tickReveil() {
        this.getNavigation().stop();
        LivingEntity c = this.getTarget();
        // The wake-up is spent facing the target only after tick 8.
        if (c != null && ticksEtat > 8) {
            this.getLookControl().setLookAt(c, 20.0F, 20.0F);
        }
        // Dust falls on ticks 1, 5, 9 and 13, stopping before the strike-impact tick.
        if (ticksEtat % 4 == 1 && ticksEtat < ARME_IMPACT) {
            particulesSol(6);
        }
        // The no-target counter is cleared so the hunt always starts with the full 100-tick
        // patience.
        if (ticksEtat >= DUREE_REVEIL) {
            this.sansCible = 0;
            etat(CHASSE);
        }
    }

    // --- CHASSE ------------------------------------------------------------------------------

    private void tickChasse(@Nullable LivingEntity c) {
        // Without a target it stands still; on the 101st tick in a row with no target it starts
        // the retreat.
        if (c == null) {
            this.getNavigation().stop();
            if (++this.sansCible > 100) {
                versRepli();
            }
            return;
        }
        this.sansCible = 0;
        this.getLookControl().setLookAt(c, 30.0F, 30.0F);
        double d = distanceTo(c);
        double dy = Math.abs(c.getY() - getY());

        // The strike needs the cooldown at zero, the target within 2.8 blocks, under 2 blocks of
        // height difference and in sight.
        if (this.recharge == 0 && d <= PORTEE_COUP && dy < 2.0 && hasLineOfSight(c)) {
            this.getNavigation().stop();
            this.nCoups++;
            etat(ARME);
            return;
        }
        // Charge tentée au hasard une fois sur dix, seulement vers une cible visible et par un couloir libre.
        if (this.rechargeCharge == 0 && d >= CHARGE_MIN && d <= CHARGE_PORTEE && dy < 1.5
            && this.onGround() && getRandom().nextInt(10) == 0
            && hasLineOfSight(c) && couloirLibre(c.position())) {
            this.getNavigation().stop();
            this.nElans++;
            etat(ELAN);
            playSound(SonsFond.STALAGMIME_CHARGE.get(), 1.2F, getVoicePitch());
            return;
        }
        // Chemin recalculé un tic sur cinq, ou quand le précédent est fini.
        if (ticksEtat % 5 == 1 || this.getNavigation().isDone()) {
            // Ticks 1, 6, 11 and so on, counted from entering CHASSE, or any tick where the path
            // has ended.
            this.getNavigation().moveTo(c, 1.0);
        }
    }

    // --- ARME ---------------------------------------------------------------------------

    private void tickArme(@Nullable LivingEntity c) {
        this.getNavigation().stop();
        // It tracks the target only up to tick 8, then holds its facing for the last six ticks
        // before impact so the strike can be dodged.
        if (c != null && ticksEtat <= ARME_IMPACT - 6) {
            tourner(lacetVers(c.position())); // se tourne vers la cible, puis se fige avant l'impact
        }

        // The impact happens on a single tick; a later strike can only come from a new ARME state.
        if (ticksEtat == ARME_IMPACT) {
            // Zone de frappe devant elle, du sol jusqu'au-dessus de la tête.
            Vec3 avant = Vec3.directionFromRotation(0, getYRot());
            // The hit box is 2.8 blocks square, centred 1.6 blocks straight ahead along the yaw,
            // and spans from half a block below the feet to 2.2 above.
            Vec3 centre = position().add(avant.scale(1.6));
            AABB zone = new AABB(centre.x - 1.4, getY() - 0.5, centre.z - 1.4,
                centre.x + 1.4, getY() + 2.2, centre.z + 1.4);
            boolean touche = false;
            for (LivingEntity p : level().getEntitiesOfClass(LivingEntity.class, zone,
                e -> e != this && e.isAlive())) {
                // Besides valid prey, the current target is always hit even if the prey check
                // would reject it.
                if (!(OutilsFond.proieValide(p) || p == c)) {
                    continue;
                }
                // doHurtTarget is overridden to broadcast the attack event even on a miss; each
                // accepted hit also adds 0.35 upward speed and marks the velocity for clients.
                if (doHurtTarget(p)) {
                    touche = true;
                    p.setDeltaMovement(p.getDeltaMovement().add(0.0, 0.35, 0.0));
                    p.hurtMarked = true;
                }
            }
            // The hit counter rises once per strike, however many creatures were hit.
            if (touche) {
                this.nTouchesCoup++;
            }
            playSound(SonsFond.STALAGMIME_FRAPPE.get(), 1.2F, getVoicePitch());
            if (level() instanceof ServerLevel sl) {
                // Debris uses the block at the hit centre just below the feet, or the one beneath
                // if that is air; if both are air, no particles are sent.
                BlockPos sol = BlockPos.containing(centre.x, getY() - 0.5, centre.z);
                BlockState s = level().getBlockState(sol);
                if (s.isAir()) {
                    s = level().getBlockState(sol.below());
                }
                if (!s.isAir()) {
                    sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, s),
                        centre.x, getY() + 0.1, centre.z, 30, 0.6, 0.1, 0.6, 0.15);
                }
            }
        }

        // After the strike ends, a 15-tick cooldown applies before the next one.
        if (ticksEtat >= ARME_FIN) {
            this.recharge = 15;
            etat(CHASSE);
        }
    }

    // --- ELAN ---------------------------------------------------------------------

    private void tickElan(@Nullable LivingEntity c) {
        this.getNavigation().stop();
        // Losing the target during the wind-up cancels the charge without setting any cooldown.
        if (c == null) {
            etat(CHASSE);
            return;
        }
        // It turns toward the target until tick 12, then stays still for the last four ticks so
        // the coming line can be read.
        if (ticksEtat <= DUREE_ELAN - 4) {
            tourner(lacetVers(c.position())); // se tourne vers la cible, puis se fige
        }
        if (ticksEtat % 3 == 0) {
            particulesSol(4);
        }
        // If the target stands within 0.01 blocks horizontally, no direction can be formed and it
        // goes back to the hunt instead.
        if (ticksEtat >= DUREE_ELAN) {
            Vec3 d = new Vec3(c.getX() - getX(), 0.0, c.getZ() - getZ());
            if (d.lengthSqr() < 1.0E-4) {
                etat(CHASSE);
                return;
            }
            // La direction est arrêtée ici, sur la position de la cible à cet instant.
            this.dirCharge = d.normalize();
            tourner(lacetVers(position().add(dirCharge)));
            this.nCharges++;
            etat(CHARGE);
        }
    }

    // --- CHARGE ----------------------------------------------------------------------------

    private void tickCharge() {
        this.getNavigation().stop();
        tourner(lacetVers(position().add(dirCharge)));

        // Heurter un obstacle l'étourdit.
        if (ticksEtat > 1 && this.horizontalCollision) {
            // Only a hit on a side wall counts, and only from the second tick of the charge;
            // hitting a creature is handled below instead.
            this.nEtourdis++;
            // Bounces back at a quarter of the charge speed with a small hop.
            setDeltaMovement(dirCharge.scale(-0.25).add(0.0, 0.2, 0.0));
            playSound(SonsFond.STALAGMIME_ETOURDI.get(), 1.3F, getVoicePitch());
            particulesSol(20);
            // Leaving the stun sets the strike cooldown to 10; the charge cooldown of 80 counts
            // down during the 50-tick stun, leaving 30.
            this.rechargeCharge = 80;
            etat(ETOURDI);
            return;
        }

        // Les pointes juste devant elle sont brisées au passage.
        AABB devant = getBoundingBox().move(dirCharge.scale(0.7)).inflate(0.1, 0.0, 0.1);
        // Points are broken in a box shifted 0.7 blocks along the charge and widened by 0.1 on
        // each side; the lower bound is raised by 0.01 so the scan starts at foot height, not in
        // the floor.
        if (EventHooks.canEntityGrief(level(), this)) {
            for (BlockPos p : BlockPos.betweenClosed(
                BlockPos.containing(devant.minX, devant.minY + 0.01, devant.minZ),
                BlockPos.containing(devant.maxX, devant.maxY, devant.maxZ))) {
                if (level().getBlockState(p).is(Blocks.POINTED_DRIPSTONE)) {
                    level().destroyBlock(p, true, this);
                    this.nPointesBrisees++;
                }
            }
        }

        // Première proie atteinte : dégâts, recul selon la trajectoire, et fin de la charge.
        for (LivingEntity p : level().getEntitiesOfClass(LivingEntity.class,
            getBoundingBox().inflate(0.35), e -> e != this && OutilsFond.proieValide(e))) {
            // Damage is the attack attribute times 1.3, so 10.4 with the base value of 8.
            float degats = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.3F;
            // The charge ends on the first listed creature even if the damage is refused, so one
            // contact always stops it.
            if (p.hurt(damageSources().mobAttack(this), degats)) {
                this.nTouchesCharge++;
                // knockback pushes away from the given vector, so passing the negated direction
                // throws the creature onward along the charge path.
                p.knockback(2.0, -dirCharge.x, -dirCharge.z);
                p.setDeltaMovement(p.getDeltaMovement().add(0.0, 0.45, 0.0));
                p.hurtMarked = true;
                setLastHurtMob(p);
            }
            playSound(SonsFond.STALAGMIME_FRAPPE.get(), 1.2F, getVoicePitch() * 1.1F);
            // After a hit the charge stops dead, with a 30-tick strike cooldown and a 100-tick
            // charge cooldown.
            setDeltaMovement(Vec3.ZERO);
            this.recharge = 30;
            this.rechargeCharge = 100;
            etat(CHASSE);
            return;
        }

        // Dust every second tick along the path.
        if (ticksEtat % 2 == 0) {
            particulesSol(3);
        }
        // A charge that hits nothing and no wall stops itself here, with shorter cooldowns than
        // after a hit.
        if (ticksEtat >= CHARGE_MAX) {
            this.recharge = 20;
            this.rechargeCharge = 80;
            etat(CHASSE);
        }
    }

    /** Lance une charge vers un point, si l'état courant le permet. */
    public boolean chargerVers(Vec3 but) {
        // An external request is accepted only from CHASSE, REPLI, ARME or ELAN; disguised,
        // waking, already charging or stunned creatures refuse it and the method returns false.
        byte e = etat();
        if (e != CHASSE && e != REPLI && e != ARME && e != ELAN) {
            return false;
        }
        Vec3 d = new Vec3(but.x - getX(), 0.0, but.z - getZ());
        // A point in the same column gives no direction and is refused. This path sets no cooldown
        // and does not check the corridor.
        if (d.lengthSqr() < 1.0E-4) {
            return false;
        }
        this.dirCharge = d.normalize();
        tourner(lacetVers(position().add(dirCharge)));
        this.nCharges++;
        etat(CHARGE);
        return true;
    }

    private void tickEtourdi() {
        this.getNavigation().stop();
        // The stun lasts 50 ticks, after which a 10-tick strike cooldown applies.
        if (ticksEtat >= DUREE_ETOURDI) {
            this.recharge = 10;
            etat(CHASSE);
        }
    }

    /** Vrai si la ligne jusqu'au but est libre d'obstacles et n'a pas de trou. */
    private boolean couloirLibre(Vec3 but) {
        // The divisor is never zero in the shown call, because the charge is only tried at 5 or
        // more blocks with under 1.5 of height difference.
        Vec3 a = position();
        Vec3 d = new Vec3(but.x - a.x, 0.0, but.z - a.z);
        double l = d.length();
        Vec3 u = d.scale(1.0 / l);
        // The entity's box is moved to the origin and shrunk by 0.05, so it can be placed at each
        // sample point without its edges touching neighbouring blocks.
        AABB base = getBoundingBox().move(-getX(), -getY(), -getZ()).deflate(0.05);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Samples every half block and stops before the target; for 6 blocks that is 11 points,
        // from 0.5 to 5.5.
        for (double s = 0.5; s < l; s += 0.5) {
            double x = a.x + u.x * s;
            double z = a.z + u.z * s;
            AABB b = base.move(x, a.y + 0.05, z);
            for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(b.minX, b.minY, b.minZ),
                BlockPos.containing(b.maxX, b.maxY, b.maxZ))) {
                BlockState st = level().getBlockState(p);
                // Pointed dripstone is ignored since the charge breaks it; any other block with a
                // collision shape in the moved box fails the corridor.
                if (!st.is(Blocks.POINTED_DRIPSTONE) && !st.getCollisionShape(level(), p).isEmpty()) {
                    return false;
                }
            }
            // Sol requis sous le passage, sur l'un des deux blocs du dessous.
            m.set(x, a.y - 0.5, z);
            // m is moved down one block before the second shape is read, so the check covers the
            // block under the feet and the one below it; both empty means a gap and the corridor
            // fails.
            if (level().getBlockState(m).getCollisionShape(level(), m).isEmpty()
                && level().getBlockState(m.move(0, -1, 0)).getCollisionShape(level(), m).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // --- REPLI ---------------------------------------------------------------------------

    private void versRepli() {
        // The den is cleared so tickRepli searches for a new one on its first tick.
        this.repaire = null;
        etat(REPLI);
    }

    private void tickRepli(@Nullable LivingEntity c) {
        // Une nouvelle proie se présente en route : la chasse reprend.
        if (c != null) {
            // A target found while retreating switches back to the hunt with the no-target counter
            // cleared.
            this.sansCible = 0;
            etat(CHASSE);
            return;
        }

        // Repaire revérifié tous les 60 tics.
        if (this.repaire == null || ticksEtat % 60 == 1) {
            // The den is only searched for again when none is set or the current one no longer
            // passes assise; otherwise the same path is simply reissued.
            if (this.repaire == null || !assise(level(), this.repaire)) {
                this.repaire = chercherRepaire(10);
            }
            // Walking is at 0.8 of normal speed and only reissued on search ticks, ticks 1, 61,
            // 121 and so on; between them the current path runs on.
            if (this.repaire != null) {
                this.getNavigation().moveTo(repaire.getX() + 0.5, repaire.getY(), repaire.getZ() + 0.5, 0.8);
            }
        }

        if (this.repaire != null) {
            // Arrival is measured to the offset disguise point, not the cell centre: within 0.6
            // blocks horizontally, within half a block vertically, and on the ground.
            Vec3 p = placeDe(level(), this.repaire);
            double dh = Math.sqrt((getX() - p.x) * (getX() - p.x) + (getZ() - p.z) * (getZ() - p.z));
            if (dh < 0.6 && Math.abs(getY() - this.repaire.getY()) < 0.5 && this.onGround()) {
                deguiser(this.repaire);
                return;
            }
        }
        // After 300 ticks in REPLI it gives up on the den.
        if (ticksEtat > 300) {
            // Repaire jamais atteint : elle se déguise sur place si elle le peut, sinon elle recommence.
            if (this.onGround() && assise(level(), blockPosition())) {
                deguiser(blockPosition());
            } else {
                // Clearing the den and the counter starts a fresh search on the next tick and
                // gives another 300 ticks.
                this.repaire = null;
                this.ticksEtat = 0;
            }
        }
    }

    /** Se pose sur une case et reprend le déguisement. */
    public void deguiser(BlockPos p) {
        // Public so other code can set the disguise directly; it stops movement, snaps to the
        // cell's disguise point with zero yaw and pitch, and clears target and den.
        this.getNavigation().stop();
        this.place = placeDe(level(), p);
        // Placed at the cell's floor height, so the offset from placeDe only moves it sideways.
        moveTo(this.place.x, p.getY(), this.place.z, 0.0F, 0.0F);
        setDeltaMovement(Vec3.ZERO);
        this.yBodyRot = 0.0F;
        this.yHeadRot = 0.0F;
        setTarget(null);
        this.repaire = null;
        this.nDeguises++;
        etat(DEGUISE);
        playSound(SonsFond.STALAGMIME_ENFOUIT.get(), 0.8F, getVoicePitch());
        particulesSol(12);
    }

    /** Point de pose, décalé comme le serait une pointe sur cette case. */
    static Vec3 placeDe(Level l, BlockPos p) {
        // The offset comes from the dripstone block state for that cell, so the same cell always
        // gives the same point and the fake point lines up as a real one would.
        Vec3 o = Blocks.POINTED_DRIPSTONE.defaultBlockState().getOffset(l, p);
        return new Vec3(p.getX() + 0.5 + o.x, p.getY(), p.getZ() + 0.5 + o.z);
    }

    /** Vrai si la case a un sol meuble et solide dessous, deux blocs d'air et pas de fluide. */
    static boolean assise(Level l, BlockPos p) {
        // Used both to keep the disguise and to pick den and spawn cells, so all three accept
        // exactly the same kind of place.
        BlockState sol = l.getBlockState(p.below());
        return OutilsFond.solMeuble(sol) && sol.isFaceSturdy(l, p.below(), net.minecraft.core.Direction.UP)
            && l.getBlockState(p).isAir() && l.getBlockState(p.above()).isAir()
            && l.getFluidState(p).isEmpty();
    }

    /** Meilleure case libre dans le rayon : proche, entourée de pointes, de préférence sur un bloc de spéléothème. */
    @Nullable
    private BlockPos chercherRepaire(int r) {
        // Scans a disc of radius r around the current cell, from three blocks below to three
        // above.
        BlockPos base = blockPosition();
        BlockPos meilleur = null;
        // Lowest score wins; it starts at the maximum so the first valid cell is always taken, and
        // null comes back if no cell passes.
        double score = Double.MAX_VALUE;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        Level l = level();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Example: a cell 5 blocks away with two points nearby on a dripstone block scores
                // 5 minus 8 minus 2, so -5, and beats an empty cell 1 block away scoring 1.
                double dh = Math.sqrt(dx * dx + dz * dz);
                if (dh > r) {
                    continue;
                }
                for (int dy = -3; dy <= 3; dy++) {
                    m.set(base.getX() + dx, base.getY() + dy, base.getZ() + dz);
                    if (!assise(l, m)) {
                        continue;
                    }
                    // Plus petit score gagne : distance, moins un bonus par pointe voisine et pour un socle de spéléothème.
                    double s = dh - 4.0 * pointesAutour(l, m, 2, 1)
                        - (l.getBlockState(m.below()).is(Blocks.DRIPSTONE_BLOCK) ? 2.0 : 0.0);
                    // The entity check runs only for a better score, and the cell must hold no
                    // other entity; a tie keeps the cell found first.
                    if (s < score && l.getEntitiesOfClass(Entity.class, new AABB(m),
                        e -> e != this).isEmpty()) {
                        score = s;
                        meilleur = m.immutable();
                    }
                }
            }
        }
        return meilleur;
    }

    /** Nombre de pointes dans le volume autour d'un point. */
    static int pointesAutour(LevelReader l, BlockPos p, int r, int h) {
        // Counts high points in a box of (2r+1) by (2r+1) by (2h+1) cells; with r 2 and h 1, as
        // used here, that is 75 cells.
        int n = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int dy = -h; dy <= h; dy++) {
                    if (OutilsFond.pointeHaute(l.getBlockState(m.set(p.getX() + dx,
                        p.getY() + dy, p.getZ() + dz)))) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    // --- primitives ---------------------------------------------------------------

    private float lacetVers(Vec3 p) {
        // Minecraft yaw is the math angle minus 90 degrees: a point toward +Z gives atan2 of 90
        // minus 90, so yaw 0, and one toward +X gives -90.
        return (float) (Mth.atan2(p.z - getZ(), p.x - getX()) * Mth.RAD_TO_DEG) - 90.0F;
    }

    private void tourner(float lacet) {
        // Body and head get the same yaw, so all three face one way at once.
        this.setYRot(lacet);
        this.yBodyRot = lacet;
        this.yHeadRot = lacet;
    }

    private void particulesSol(int n) {
        if (level() instanceof ServerLevel sl) {
            // Particles use the block under the feet; over air none are sent.
            BlockState s = level().getBlockState(blockPosition().below());
            if (s.isAir()) {
                return;
            }
            // Spread is 40 percent of the box width on X and Z, so the dust grows with the
            // creature's current size.
            sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, s),
                getX(), getY() + 0.1, getZ(), n, getBbWidth() * 0.4, 0.05, getBbWidth() * 0.4, 0.1);
        }
    }

    @Override
    public void travel(Vec3 entree) {
        // The state overrides apply only on the server; clients always fall through to the normal
        // movement below.
        if (!level().isClientSide) {
            byte e = etat();
            if (e == CHARGE) {
                Vec3 v = getDeltaMovement();
                // On the ground a constant -0.08 keeps it pressed down; in the air, gravity of
                // 0.08 and drag of 0.98 are applied, as in the base fall.
                double vy = this.onGround() ? -0.08 : (v.y - 0.08) * 0.98;
                Vec3 m = new Vec3(dirCharge.x * VITESSE_CHARGE, vy, dirCharge.z * VITESSE_CHARGE);
                setDeltaMovement(m);
                // The charge moves without the base travel, so friction and the speed attribute
                // play no part and the speed stays fixed.
                move(MoverType.SELF, m);
                return;
            }
            // Movement input is zeroed in these five states, but the base travel still runs, so
            // gravity and leftover speed from hits still act.
            if (e == DEGUISE || e == REVEIL || e == ARME || e == ETOURDI || e == ELAN) {
                // Immobile dans ces états : aucune entrée de déplacement.
                super.travel(Vec3.ZERO);
                return;
            }
        }
        super.travel(entree);
    }

    // --- toucher ------------------------------------------------------------------

    @Override
    public boolean canBeCollidedWith() {
        // Déguisée, elle bloque le passage comme une pointe.
        return etat() == DEGUISE;
    }

    @Override
    public boolean hurt(DamageSource source, float montant) {
        // Example: a hit of 6 becomes 9 while stunned.
        if (etat() == ETOURDI) {
            montant *= 1.5F; // étourdie, elle encaisse davantage
        }
        boolean ok = super.hurt(source, montant);
        // Waking from a hit needs damage that was accepted on the server while the creature is
        // still alive and disguised.
        if (ok && !level().isClientSide && isAlive() && etat() == DEGUISE) {
            Entity auteur = source.getEntity();
            this.nReveilsCoup++;
            this.dernierReveil = "frappee";
            // The attacker becomes the target only if it is a living, valid prey; otherwise it
            // wakes with no target.
            reveiller(auteur instanceof LivingEntity l && OutilsFond.proieValide(l) ? l : null);
        }
        return ok;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // The helper's immunity rule is added to the base one, and either is enough to block the
        // damage.
        return OutilsFond.immunise(source) || super.isInvulnerableTo(source);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplicateur, DamageSource source) {
        // Fall damage is never taken.
        return false;
    }

    @Override
    public boolean isPushable() {
        byte e = etat();
        // Other entities can push it only while hunting or retreating; in any other state it holds
        // its place.
        return (e == CHASSE || e == REPLI) && super.isPushable();
    }

    @Override
    protected void doPush(Entity autre) {
        // Pushing others follows the same rule, so a still creature does not shove entities
        // either.
        if (isPushable()) {
            super.doPush(autre);
        }
    }

    @Override
    public void knockback(double force, double x, double z) {
        byte e = etat();
        // Knockback applies only while hunting, retreating or stunned, so strikes, wind-ups and
        // charges cannot be broken by hits.
        if (e == CHASSE || e == REPLI || e == ETOURDI) {
            super.knockback(force, x, z);
        }
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        boolean ok = super.doHurtTarget(cible);
        // Event 4 is sent after every attack attempt, hit or not, so clients show the attack each
        // time.
        level().broadcastEntityEvent(this, (byte) 4);
        return ok;
    }

    // --- apparition ------------------------------------------------------

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance difficulte,
                                        MobSpawnType raison, @Nullable SpawnGroupData donnees) {
        SpawnGroupData d = super.finalizeSpawn(niveau, difficulte, raison, donnees);
        BlockPos ici = blockPosition();
        // Apparition naturelle sur une case valable : déguisée ; sinon elle apparaît en repli.
        if ((raison == MobSpawnType.NATURAL || raison == MobSpawnType.CHUNK_GENERATION) && assise(level(), ici)) {
            // Natural and chunk-generation spawns on a valid cell are snapped to the disguise
            // point and disguised at once.
            this.place = placeDe(level(), ici);
            moveTo(this.place.x, ici.getY(), this.place.z, 0.0F, 0.0F);
            this.yBodyRot = 0.0F;
            this.yHeadRot = 0.0F;
            // The byte is written directly, so ticksEtat is not reset; refreshDimensions then
            // applies the disguised box.
            this.entityData.set(ETAT, DEGUISE);
            this.refreshDimensions();
        } else {
            // Other spawns face one of eight random directions, 0 to 315 degrees in steps of 45,
            // and start by looking for a den.
            this.setYRot(getRandom().nextInt(8) * 45.0F);
            this.yBodyRot = getYRot();
            this.yHeadRot = getYRot();
            etat(REPLI);
        }
        return d;
    }

    /** Règle d'apparition naturelle : sol meuble et solide, peu de lumière, une pointe proche, peu de congénères. */
    public static boolean peutApparaitre(EntityType<Stalagmime> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource r) {
        // Peaceful difficulty never allows it; other spawn reasons are then accepted without any
        // of the place checks below.
        if (niveau.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        TerrainStrate1.Colonne k = OutilsFond.colonneHostile(niveau, pos);
        // The column from OutilsFond must exist, its eau, pic and pointe fields must all be zero,
        // and the spawn cell must sit one block above its sol.
        if (k == null || k.eau != 0 || k.pic != 0 || k.pointe != 0 || pos.getY() != k.sol + 1) {
            return false;
        }
        // Repeats the assise cell test for the level accessor, minus the fluid check.
        BlockState sol = niveau.getBlockState(pos.below());
        if (!OutilsFond.solMeuble(sol) || !sol.isFaceSturdy(niveau, pos.below(), Direction.UP)
            || !niveau.getBlockState(pos).isAir() || !niveau.getBlockState(pos.above()).isAir()) {
            return false;
        }
        // Only block light is checked, and above 7 is refused, so sky light does not block a
        // spawn.
        if (niveau.getBrightness(LightLayer.BLOCK, pos) > 7) {
            return false;
        }
        // Une pointe doit se trouver dans le volume autour de la case.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Searches a 7 by 7 area from the spawn cell up to four blocks above, 245 cells; the outer
        // loops also test the flag so the scan stops at the first point found.
        boolean pointe = false;
        for (int dx = -3; dx <= 3 && !pointe; dx++) {
            for (int dz = -3; dz <= 3 && !pointe; dz++) {
                for (int dy = 0; dy <= 4; dy++) {
                    if (OutilsFond.pointeHaute(niveau.getBlockState(m.set(pos.getX() + dx,
                        pos.getY() + dy, pos.getZ() + dz)))) {
                        pointe = true;
                        break;
                    }
                }
            }
        }
        if (!pointe) {
            return false;
        }
        // Limite de densité : moins de 2 à 16 blocs, moins de 3 à 32 blocs.
        if (niveau.getEntitiesOfClass(Stalagmime.class, new AABB(pos).inflate(16.0)).size() >= 2) {
            // Both limits count entities in cubes around the cell, not spheres.
            return false;
        }
        return niveau.getEntitiesOfClass(Stalagmime.class, new AABB(pos).inflate(32.0)).size() < 3;
    }

    /**
     * One creature per spawn group.
     */
    public int getMaxSpawnClusterSize() {
        return 1;
    }

    // --- sauvegarde ---------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only two states are saved: a disguised creature stays disguised, and every other state
        // is stored as REPLI so it walks back to a den after loading.
        tag.putByte("Etat", etat() == DEGUISE ? DEGUISE : REPLI);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Etat")) {
            // Any unknown saved byte also loads as REPLI, and the target, cooldowns and den are
            // not restored.
            etat(tag.getByte("Etat") == DEGUISE ? DEGUISE : REPLI);
            this.place = null; // recalculée depuis la position
        }
    }

    // --- sons ---------------------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        // Cries play only outside the disguise and the wake-up; returning null there gives
        // silence.
        byte e = etat();
        // Silencieuse tant qu'elle est déguisée ou en train de s'éveiller.
        return (e == DEGUISE || e == REVEIL) ? null : SonsFond.STALAGMIME_CRI.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        // An ambient cry is attempted no more often than every 140 ticks.
        return 140;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SonsFond.STALAGMIME_BLESSE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SonsFond.STALAGMIME_MORT.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState bloc) {
        playSound(SonsFond.STALAGMIME_PAS.get(), 0.6F, 1.0F);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    public float getVoicePitch() {
        // Voice is pitched 5 percent below the base value.
        return super.getVoicePitch() * 0.95F;
    }

    // --- titrage ------------------------------------------------------------------

    public String resume() {
        // Builds a one-line state dump for reading the counters; the target part adds distance,
        // height difference, sight, path state and both cooldowns.
        LivingEntity c = getTarget();
        // Pairs such as coups and charges print hits first, then attempts.
        return String.format(Locale.ROOT,
            "stalagmime %d %s pos=(%.3f, %.2f, %.3f) v=(%.3f, %.3f, %.3f) boite=%.2fx%.2f pv=%.1f lacet=%.0f cible=%s repaire=%s"
                + " | reveils=%d (coup %d, dernier: %s) coups=%d/%d elans=%d charges=%d/%d pointes=%d etourdis=%d deguises=%d craquements=%d",
            getId(), NOMS_ETATS[etat()],
            getX(), getY(), getZ(),
            getDeltaMovement().x, getDeltaMovement().y, getDeltaMovement().z,
            getBbWidth(), getBbHeight(), getHealth(), getYRot(),
            c == null ? "-" : c.getType().toShortString()
                + String.format(Locale.ROOT, "(%.1f, dy %.1f, vue %s, nav %s, recharge %d/%d)",
                distanceTo(c), c.getY() - getY(), hasLineOfSight(c) ? "oui" : "non",
                getNavigation().isDone() ? "finie" : getNavigation().isStuck() ? "bloquee" : "en cours",
                this.recharge, this.rechargeCharge),
            this.repaire == null ? "-" : this.repaire.getX() + "," + this.repaire.getY() + "," + this.repaire.getZ(),
            this.nReveils, this.nReveilsCoup, this.dernierReveil, this.nTouchesCoup, this.nCoups,
            this.nElans, this.nTouchesCharge, this.nCharges, this.nPointesBrisees, this.nEtourdis,
            this.nDeguises, this.nCraquements);
    }
}
