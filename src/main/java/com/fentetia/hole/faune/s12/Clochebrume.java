/*
 * A flying, gravity-free mob runs a server-side state machine. It drifts around a home block, and
 * when a living entity stays in visible contact with its filaments for several ticks in a row it
 * warns, pulses damage, then recharges; being hurt can make it flee from the attacker instead.
 * customServerAiStep advances a private tick counter, acts on the synced state, and ends each step
 * with gardes, which corrects velocity near obstacles, liquid, floor and ceiling. The state is
 * synced so the GeckoLib controller can choose animations, and public static counters tally events
 * across all instances.
 */
package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate12.Acide;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Clochebrume extends PathfinderMob implements GeoEntity {
    /**
     * State ids stored in the synced ETAT value; customServerAiStep resets any other value to
     * PAISIBLE.
     */
    public static final int PAISIBLE = 0;
    public static final int SIGNAL = 1;
    public static final int PULSE = 2;
    public static final int RECHARGE = 3;
    public static final int FUITE = 4;
    public static final float PV = 14.0f;
    public static final float DEGATS = 3.0f;
    /**
     * Durations in ticks of the private counter temps, e.g. a warning started at temps 100 pulses
     * at temps 120.
     */
    public static final int T_SIGNAL = 20;
    public static final int T_PULSE = 10;
    public static final int T_RECHARGE = 100;
    public static final int T_FUITE = 80;
    /**
     * Number of consecutive ticks of visible filament contact needed before the warning starts.
     */
    public static final int CONTACT = 4;
    public static final int LENTEUR = 40;
    /**
     * Thrust is given only when (temps + entity id) % 48 is 0, so instances with different ids
     * push at different ticks.
     */
    public static final int RYTHME = 48;
    public static final double RAYON = 7.0;
    public static final double LAISSE = 10.0;
    public static final double PORTEE = 2.5;
    public static final double POUSSEE = 0.055;
    public static final double VMAX = 0.07;
    public static final double VFUITE = 0.12;
    /**
     * Velocity is multiplied by AMORTI every drift tick before thrust and the speed cap are
     * applied.
     */
    public static final double AMORTI = 0.94;
    /**
     * Horizontal margin added around the body in libre; vertically libre adds a full block.
     */
    public static final double MARGE = 0.4;
    private static final DustParticleOptions GOUTTE = new DustParticleOptions(new Vector3f(0.74f, 0.95f, 0.55f), 0.8f);
    /**
     * Static tallies shared by all instances, each incremented where its event happens.
     */
    public static int signaux;
    public static int pulsations;
    public static int touches;
    public static int occultes;
    public static int fuites;
    public static int freins;
    public static int refus;
    public static int repulsions;
    public static int retours;
    public static int mous;
    /**
     * Synced so the client-side animation controller sees the same state as the server.
     */
    private static final EntityDataAccessor<Integer> ETAT = SynchedEntityData.defineId(Clochebrume.class, EntityDataSerializers.INT);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Incremented once per server AI step; fin and prochainChoix are deadlines in this clock, and
     * none of the three is saved.
     */
    private long temps;
    private long fin;
    private long prochainChoix;
    /**
     * Consecutive ticks with a visible valid entity inside filaments(); reset to 0 on any tick
     * without one.
     */
    private int contact;
    @Nullable
    private BlockPos foyer;
    @Nullable
    private Vec3 cible;
    @Nullable
    private UUID agresseur;
    private boolean agressee;
    @Nullable
    private LivingEntity temoin;

    public Clochebrume(EntityType<? extends Clochebrume> type, Level level) {
        super(type, level);
        this.xpReward = 2;
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, PV).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.FLYING_SPEED, 0.1).add(Attributes.FOLLOW_RANGE, 8.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.6);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ETAT, PAISIBLE);
    }

    /**
     * Left empty: all movement comes from customServerAiStep, not from goals.
     */
    protected void registerGoals() {
    }

    public int etat() {
        return this.entityData.get(ETAT);
    }

    private void etat(int valeur) {
        this.entityData.set(ETAT, valeur);
    }

    @Nullable
    public BlockPos foyer() {
        return this.foyer;
    }

    /**
     * Stores an immutable copy so later changes to a mutable position passed in cannot move the
     * home.
     */
    public void foyer(BlockPos pos) {
        this.foyer = pos.immutable();
    }

    @Nullable
    public Vec3 cible() {
        return this.cible;
    }

    /**
     * Point at 72% of the body height; origin for line-of-sight rays and for the pulse.
     */
    public Vec3 centre() {
        return this.position().add(0.0, this.getBbHeight() * 0.72, 0.0);
    }

    public AABB filaments() {
        return this.getBoundingBox().inflate(0.25, 0.1, 0.25);
    }

    /**
     * Accepts only living entities other than itself that are alive, not another Clochebrume, not
     * spectating and not creative players.
     */
    public boolean valide(Entity entite) {
        if (!(entite instanceof LivingEntity)) return false;
        LivingEntity vivant = (LivingEntity)entite;
        if (entite == this) return false;
        if (!vivant.isAlive()) return false;
        if (entite instanceof Clochebrume) return false;
        if (entite.isSpectator()) return false;
        if (entite instanceof Player) {
            Player joueur = (Player)entite;
            if (joueur.isCreative() || joueur.isSpectator()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if a block-collider ray that ignores fluids reaches either the eye or the box centre,
     * so a partly hidden target still counts.
     */
    public boolean vue(Entity entite) {
        Vec3 origine = this.centre();
        for (Vec3 point : new Vec3[]{entite.getEyePosition(), entite.getBoundingBox().getCenter()}) {
            HitResult resultat = this.level().clip(new ClipContext(origine, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (resultat.getType() == HitResult.Type.MISS) {
                return true;
            }
        }
        return false;
    }

    protected void customServerAiStep() {
        super.customServerAiStep();
        this.temps += 1L;
        if (this.foyer == null) {
            this.foyer = this.blockPosition();
        }
        int etatCourant = this.etat();
        switch (etatCourant) {
            // Only the calm state drifts at full speed and counts contact.
            case PAISIBLE: {
                this.deriver(VMAX);
                if (this.contact()) {
                    this.signaler();
                }
                break;
            }
            case SIGNAL: {
                // Braking at 0.8 per tick holds the mob roughly in place during the warning.
                this.freiner(0.8);
                if (this.temps >= this.fin) {
                    this.pulser();
                }
                break;
            }
            case PULSE: {
                this.freiner(0.85);
                if (this.temps >= this.fin) {
                    // agressee is set by hurt, so a hit taken during the warning or pulse leads to
                    // fleeing once the pulse ends.
                    if (this.agressee) {
                        this.etat(FUITE);
                        this.fin = this.temps + T_FUITE;
                        ++fuites;
                        this.playSound(FauneS12.CLOCHE_FUITE.get(), 0.7f, 1.0f);
                        break;
                    }
                    this.etat(RECHARGE);
                    this.fin = this.temps + T_RECHARGE;
                }
                break;
            }
            case RECHARGE: {
                // Slower drift cap while recharging; clearing contact stops counting from carrying
                // over into the next calm phase.
                this.deriver(0.042);
                this.contact = 0;
                if (this.temps >= this.fin) {
                    this.etat(PAISIBLE);
                }
                break;
            }
            case FUITE: {
                this.fuir();
                // When fleeing ends the aggressor is forgotten and a shorter 50-tick recharge
                // follows.
                if (this.temps >= this.fin) {
                    this.agressee = false;
                    this.agresseur = null;
                    this.etat(RECHARGE);
                    this.fin = this.temps + 50L;
                    this.cible = null;
                }
                break;
            }
            default: {
                this.etat(PAISIBLE);
            }
        }
        // Runs after the state logic so its obstacle and height corrections override the velocity
        // set above.
        this.gardes();
    }

    public void temoin(@Nullable LivingEntity entite) {
        this.temoin = entite;
    }

    private List<LivingEntity> autour(AABB zone) {
        // Copied into an ArrayList so callers can remove entries and the witness can be appended.
        List<LivingEntity> liste = new ArrayList<LivingEntity>(this.level().getEntitiesOfClass(LivingEntity.class, zone, this::valide));
        if (this.temoin != null && !liste.contains(this.temoin) && this.valide(this.temoin) && this.temoin.getBoundingBox().intersects(zone)) {
            liste.add(this.temoin);
        }
        return liste;
    }

    private boolean contact() {
        List<LivingEntity> liste = this.autour(this.filaments());
        liste.removeIf(vivant -> !this.vue(vivant));
        // Example: a target seen on four ticks in a row gives 1, 2, 3, 4, returning true on the
        // fourth; one empty tick resets to 0.
        this.contact = liste.isEmpty() ? 0 : this.contact + 1;
        return this.contact >= CONTACT;
    }

    /**
     * Public and also called from hurt, so a calm mob hit by a valid attacker answers with a
     * warning and then a pulse.
     */
    public void signaler() {
        this.etat(SIGNAL);
        this.fin = this.temps + T_SIGNAL;
        this.contact = 0;
        ++signaux;
        this.playSound(FauneS12.CLOCHE_SIGNAL.get(), 1.0f, 1.0f);
    }

    /**
     * Sets the pulse deadline, plays the sound, shows a ring of 16 particles 22.5 degrees apart at
     * radius 1.6, then hits nearby targets.
     */
    private void pulser() {
        this.etat(PULSE);
        this.fin = this.temps + T_PULSE;
        ++pulsations;
        this.playSound(FauneS12.CLOCHE_PULSE.get(), 1.0f, 1.0f);
        Vec3 centre = this.centre();
        if (this.level() instanceof ServerLevel) {
            ServerLevel serveur = (ServerLevel)this.level();
            for (int i = 0; i < 16; ++i) {
                double angle = Math.PI * 2 * i / 16.0;
                serveur.sendParticles(GOUTTE, centre.x + Math.cos(angle) * 1.6, centre.y - 0.3, centre.z + Math.sin(angle) * 1.6, 1, 0.1, 0.1, 0.1, 0.0);
            }
        }
        // The cube of half-size 3.5 is only a coarse query; the exact reach test follows.
        for (LivingEntity vivant : this.autour(new AABB(centre, centre).inflate(3.5))) {
            // distance from the centre to the nearest point of the target's box
            AABB boite = vivant.getBoundingBox();
            // Per-axis gap is 0 when the centre lies within the box span, e.g. box x 5..6 with
            // centre x 3 gives dx 2.
            double dx = Math.max(boite.minX - centre.x, Math.max(0.0, centre.x - boite.maxX));
            double dy = Math.max(boite.minY - centre.y, Math.max(0.0, centre.y - boite.maxY));
            double dz = Math.max(boite.minZ - centre.z, Math.max(0.0, centre.z - boite.maxZ));
            // 6.25 is 2.5 squared, so only targets whose nearest box point is within 2.5 blocks
            // are hit.
            if (dx * dx + dy * dy + dz * dz > 6.25) continue;
            if (!this.vue(vivant)) {
                ++occultes;
                continue;
            }
            // Uses the same damage type that isInvulnerableTo makes this mob immune to.
            vivant.hurt(this.damageSources().source(Acide.DEGATS), DEGATS);
            vivant.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, LENTEUR, 0), this);
            ++touches;
        }
    }

    /**
     * Reacts only to damage that landed, on the server, while alive, from a living attacker other
     * than itself. Calm with a valid attacker starts a warning; calm with an invalid attacker
     * (such as a creative player) or recharging starts fleeing; fleeing gets at least 40 more
     * ticks; warning and pulse keep going with agressee set.
     */
    public boolean hurt(DamageSource source, float degats) {
        boolean touche = super.hurt(source, degats);
        if (touche && !this.level().isClientSide && this.isAlive() && source.getEntity() instanceof LivingEntity) {
            LivingEntity attaquant = (LivingEntity)source.getEntity();
            if (attaquant == this) {
                return touche;
            }
            this.agresseur = attaquant.getUUID();
            this.agressee = true;
            int etat = this.etat();
            if (etat == PAISIBLE && this.valide(attaquant)) {
                this.signaler();
            } else if (etat == PAISIBLE || etat == RECHARGE) {
                this.etat(FUITE);
                this.fin = this.temps + T_FUITE;
                ++fuites;
                this.playSound(FauneS12.CLOCHE_FUITE.get(), 0.7f, 1.0f);
            } else if (etat == FUITE) {
                this.fin = Math.max(this.fin, this.temps + 40L);
            }
        }
        return touche;
    }

    private void freiner(double facteur) {
        this.setDeltaMovement(this.getDeltaMovement().scale(facteur));
    }

    /**
     * Box at the point is widened by MARGE sideways and one block up and down; it must be in
     * loaded chunks, collision-free and free of liquid.
     */
    public boolean libre(Vec3 point) {
        AABB boite = this.getDimensions(this.getPose()).makeBoundingBox(point.x, point.y, point.z).inflate(MARGE, 1.0, MARGE);
        return this.level().hasChunksAt(BlockPos.containing(boite.minX, boite.minY, boite.minZ), BlockPos.containing(boite.maxX, boite.maxY, boite.maxZ)) && this.level().noCollision(this, boite) && !this.level().containsAnyLiquid(boite);
    }

    /**
     * Samples the path about every half block, e.g. 3.2 blocks gives ceil(6.4) = 7 samples;
     * starting at i = 1 skips the current position. Each sample checks a slightly inflated box for
     * collision and for liquid up to half a block below.
     */
    public boolean ligne(Vec3 but) {
        Vec3 depart = this.position();
        double distance = depart.distanceTo(but);
        int pas = Math.max(1, (int)Math.ceil(distance / 0.5));
        for (int i = 1; i <= pas; ++i) {
            Vec3 milieu = depart.lerp(but, (double)i / (double)pas);
            AABB boite = this.getDimensions(this.getPose()).makeBoundingBox(milieu.x, milieu.y, milieu.z).inflate(0.2);
            if (this.level().noCollision(this, boite) && !this.level().containsAnyLiquid(boite.expandTowards(0.0, -0.5, 0.0))) continue;
            return false;
        }
        return true;
    }

    @Nullable
    private Vec3 choisir() {
        Vec3 foyerCentre = Vec3.atBottomCenterOf(this.foyer);
        boolean loin = this.position().distanceTo(foyerCentre) > LAISSE;
        Vec3 mieux = null;
        double distanceMin = Double.MAX_VALUE;
        for (int k = 0; k < 10; ++k) {
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            double rayon = this.random.nextDouble() * RAYON;
            Vec3 candidat = new Vec3(foyerCentre.x + Math.cos(angle) * rayon, foyerCentre.y - 2.0 + this.random.nextDouble() * 5.0, foyerCentre.z + Math.sin(angle) * rayon);
            // Points closer than 1.5 blocks are refused, so the mob does not pick a target it is
            // already at.
            if (candidat.distanceTo(this.position()) < 1.5 || !this.libre(candidat) || !this.ligne(candidat)) {
                ++refus;
                continue;
            }
            if (!loin) {
                return candidat;
            }
            // too far from home: keep the candidate closest to it
            double distance = candidat.distanceTo(foyerCentre);
            if (!(distance < distanceMin)) continue;
            distanceMin = distance;
            mieux = candidat;
        }
        if (loin && mieux == null && this.ligne(foyerCentre)) {
            mieux = foyerCentre;
        }
        if (loin) {
            ++retours;
        }
        return mieux;
    }

    private void deriver(double vmax) {
        // Picks anew when there is no target, the timer ran out (120 to 239 ticks after the last
        // pick), or the target is within about 0.77 blocks, the square root of 0.6.
        if (this.cible == null || this.temps >= this.prochainChoix || this.position().distanceToSqr(this.cible) < 0.6) {
            this.cible = this.choisir();
            this.prochainChoix = this.temps + 120L + this.random.nextInt(120);
            if (this.cible == null) {
                ++mous;
            }
        }
        Vec3 vitesse = this.getDeltaMovement().scale(AMORTI);
        // Between thrusts the 0.94 damping slows the mob, giving a pulsing glide: one 0.055 push
        // every 48 ticks.
        if (this.cible != null && (this.temps + this.getId()) % RYTHME == 0L) {
            Vec3 vers = this.cible.subtract(this.position());
            if (vers.lengthSqr() > 1.0E-4) {
                vitesse = vitesse.add(vers.normalize().scale(POUSSEE));
            }
            this.playSound(FauneS12.CLOCHE_PULSATION.get(), 0.25f, 0.9f + this.random.nextFloat() * 0.2f);
        }
        if (vitesse.length() > vmax) {
            vitesse = vitesse.normalize().scale(vmax);
        }
        this.setDeltaMovement(vitesse);
        if (this.cible != null) {
            Vec3 vers = this.cible.subtract(this.position());
            if (vers.horizontalDistanceSqr() > 0.01) {
                // atan2 gives the heading in degrees from the x axis; subtracting 90 turns it into
                // Minecraft yaw, approached by at most 2 degrees per tick.
                this.setYRot(Mth.approachDegrees(this.getYRot(), (float)(Mth.atan2(vers.z, vers.x) * 57.29577951308232) - 90.0f, 2.0f));
                this.yBodyRot = this.getYRot();
            }
        }
    }

    /**
     * Flees only from an attacker within 24 blocks (576 is 24 squared), moving horizontally away
     * from it. It tries straight away, then 0.6 and 1.2 radians to each side, aiming 4 blocks out
     * and 0.6 up. A point is taken only if it stays within LAISSE of home, is free and has a clear
     * line, and the first such point adds 0.03 thrust. Otherwise speed just decays by 0.9 per
     * tick, capped at VFUITE.
     */
    private void fuir() {
        Entity agresseurEntite = this.agresseur != null && this.level() instanceof ServerLevel ? ((ServerLevel)this.level()).getEntity(this.agresseur) : null;
        Vec3 foyerCentre = Vec3.atBottomCenterOf(this.foyer);
        Vec3 vitesse = this.getDeltaMovement().scale(0.9);
        if (agresseurEntite != null && agresseurEntite.distanceToSqr(this) < 576.0) {
            Vec3 dir = this.position().subtract(agresseurEntite.position()).multiply(1.0, 0.0, 1.0);
            if (dir.lengthSqr() < 1.0E-4) {
                // Fallback direction when the attacker stands at the same horizontal spot, which
                // would make normalize fail.
                dir = new Vec3(1.0, 0.0, 0.0);
            }
            dir = dir.normalize();
            // try straight away from the attacker first, then increasingly wider angles
            for (double angle : new double[]{0.0, 0.6, -0.6, 1.2, -1.2}) {
                Vec3 rotation = dir.yRot((float)angle);
                Vec3 candidat = this.position().add(rotation.scale(4.0)).add(0.0, 0.6, 0.0);
                if (candidat.distanceTo(foyerCentre) > LAISSE || !this.libre(candidat) || !this.ligne(candidat)) continue;
                vitesse = vitesse.add(candidat.subtract(this.position()).normalize().scale(0.03));
                break;
            }
        }
        if (vitesse.length() > VFUITE) {
            vitesse = vitesse.normalize().scale(VFUITE);
        }
        this.setDeltaMovement(vitesse);
    }

    private void gardes() {
        Vec3 vitesse = this.getDeltaMovement();
        AABB boite = this.getBoundingBox();
        if (vitesse.lengthSqr() > 1.0E-6) {
            // Looks 8 ticks ahead at the current velocity; a blocked or liquid-topped sweep cuts
            // speed to 30% and drops the target.
            AABB balayage = boite.move(vitesse.scale(8.0)).inflate(0.15);
            if (!this.level().noCollision(this, balayage) || this.level().containsAnyLiquid(balayage.expandTowards(0.0, -0.6, 0.0))) {
                vitesse = vitesse.scale(0.3);
                this.cible = null;
                ++freins;
            }
        }
        // rise away from liquid, keep clear of floor and ceiling
        if (this.level().containsAnyLiquid(boite.expandTowards(0.0, -1.2, 0.0)) || this.isInLiquid()) {
            // Liquid within 1.2 blocks below forces a climb of at least 0.04 and halves horizontal
            // speed; otherwise solid ground within 0.8 gives a small lift, or a ceiling within 0.8
            // a small descent.
            vitesse = new Vec3(vitesse.x * 0.5, Math.max(vitesse.y, 0.04), vitesse.z * 0.5);
            ++repulsions;
        } else if (!this.level().noCollision(this, boite.expandTowards(0.0, -0.8, 0.0))) {
            vitesse = new Vec3(vitesse.x, Math.max(vitesse.y, 0.02), vitesse.z);
        } else if (!this.level().noCollision(this, boite.expandTowards(0.0, 0.8, 0.0))) {
            vitesse = new Vec3(vitesse.x, Math.min(vitesse.y, -0.02), vitesse.z);
        }
        this.setDeltaMovement(vitesse);
    }

    public void tick() {
        super.tick();
        // Once dead, gravity is restored so the body falls through vanilla travel.
        if (!this.isAlive() && this.isNoGravity()) {
            this.setNoGravity(false);
        }
    }

    public void travel(Vec3 in) {
        // While alive and gravity-free, skips vanilla travel and moves only by the velocity set in
        // the AI step.
        if (this.isNoGravity() && this.isAlive()) {
            if (this.isControlledByLocalInstance()) {
                this.move(MoverType.SELF, this.getDeltaMovement());
            }
            this.calculateEntityAnimation(false);
        } else {
            super.travel(in);
        }
    }

    /**
     * Immune to the damage type its own pulse deals.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return source.is(Acide.DEGATS) || super.isInvulnerableTo(source);
    }

    /**
     * Refuses the ACIDE_RONGE effect while accepting whatever super allows.
     */
    public boolean canBeAffected(MobEffectInstance effet) {
        return !effet.getEffect().equals(EffetsS12.ACIDE_RONGE) && super.canBeAffected(effet);
    }

    protected void checkFallDamage(double hauteur, boolean auSol, BlockState etat, BlockPos pos) {
    }

    public boolean causeFallDamage(float hauteur, float multiplicateur, DamageSource source) {
        return false;
    }

    /**
     * Together with requiresCustomPersistence, keeps the mob from despawning however far players
     * are.
     */
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    public boolean requiresCustomPersistence() {
        return true;
    }

    public boolean canBeLeashed() {
        return false;
    }

    /**
     * Can be pushed only while calm or recharging, not during warning, pulse or flight.
     */
    public boolean isPushable() {
        return this.etat() == PAISIBLE || this.etat() == RECHARGE;
    }

    public int getMaxSpawnClusterSize() {
        return 3;
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Home is written as three ints only when set; readAdditionalSaveData restores it only if
        // FoyerX exists.
        if (this.foyer != null) {
            tag.putInt("FoyerX", this.foyer.getX());
            tag.putInt("FoyerY", this.foyer.getY());
            tag.putInt("FoyerZ", this.foyer.getZ());
        }
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("FoyerX")) {
            this.foyer = new BlockPos(tag.getInt("FoyerX"), tag.getInt("FoyerY"), tag.getInt("FoyerZ"));
        }
        // The tick counter and deadlines are not saved, so the mob restarts calm and gravity-free.
        this.setNoGravity(true);
        this.etat(PAISIBLE);
    }

    protected SoundEvent getAmbientSound() {
        // Returning null silences ambient sound outside the calm state.
        return this.etat() == PAISIBLE ? FauneS12.CLOCHE_AMBIANT.get() : null;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return FauneS12.CLOCHE_BLESSE.get();
    }

    protected SoundEvent getDeathSound() {
        return FauneS12.CLOCHE_MORT.get();
    }

    public int getAmbientSoundInterval() {
        return 260;
    }

    protected float getSoundVolume() {
        return 0.6f;
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    private static final String A = "animation.clochebrume.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.clochebrume.idle");
    private static final RawAnimation SIGNAL_A = RawAnimation.begin().thenPlayAndHold("animation.clochebrume.signal");
    private static final RawAnimation DEPLOIE = RawAnimation.begin().thenPlayAndHold("animation.clochebrume.deploiement");
    private static final RawAnimation RECHARGE_A = RawAnimation.begin().thenLoop("animation.clochebrume.recharge");
    private static final RawAnimation FUITE_A = RawAnimation.begin().thenLoop("animation.clochebrume.fuite");
    private static final RawAnimation MORT = RawAnimation.begin().thenPlayAndHold("animation.clochebrume.mort");

    public void registerControllers(AnimatableManager.ControllerRegistrar registre) {
        // Death overrides every state; otherwise the synced state picks the clip, with a 3-tick
        // transition between clips.
        registre.add(new AnimationController<Clochebrume>(this, "principal", 3, animation -> {
            if (this.isDeadOrDying()) {
                return animation.setAndContinue(MORT);
            }
            return switch (this.etat()) {
                case SIGNAL -> animation.setAndContinue(SIGNAL_A);
                case PULSE -> animation.setAndContinue(DEPLOIE);
                case RECHARGE -> animation.setAndContinue(RECHARGE_A);
                case FUITE -> animation.setAndContinue(FUITE_A);
                default -> animation.setAndContinue(IDLE);
            };
        }));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Exposes the private tick counter that the state deadlines are measured against.
     */
    public long horloge() {
        return this.temps;
    }
}
