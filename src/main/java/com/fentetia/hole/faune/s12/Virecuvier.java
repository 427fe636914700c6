/*
 * A flying hostile creature whose server behaviour is a hand-written state machine over eight
 * integer states held in synced entity data. It has no AI goals; everything is driven from
 * customServerAiStep. Each tick applies liquid avoidance, a height ceiling and a leash around the
 * home block (foyer), then hands off to one tick method per state. Transition helpers such as
 * croisiere, orbite, engager, recup, remontee and retour reset the shared fields cible, proie, fin
 * and repos. Movement goes through aller to the nested Plane move control, which steers and blends
 * velocity. The client reads the synced state and flapping flag to pick GeckoLib animations and
 * roll.
 */
package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate12.Acide;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Virecuvier extends Monster implements GeoEntity {

    /**
     * Values stored in ETAT. The dispatch switch treats any value without its own case as
     * cruising, and CROISIERE is also the synced default.
     */
    public static final int CROISIERE = 0, POSE = 1, ORBITE = 2, ANNONCE = 3,
            PIQUE = 4, REMONTEE = 5, RECUP = 6, RETOUR = 7;

    /**
     * PV, ARMURE and DEGATS feed the attributes, and DEGATS is also the bite damage. VULNERABLE
     * multiplies incoming damage during RECUP. LAISSE is the horizontal leash radius around the
     * foyer centre. DETECTION is both the search box half-size and the spherical cut-off for prey.
     * MARGE_LIQUIDE is how far below a candidate box libre looks for liquid.
     */
    public static final double PV = 24, ARMURE = 2, DEGATS = 5, RECUL = 0.4, VULNERABLE = 1.5,
            RAYON = 18, LAISSE = 34, DETECTION = 24,
            ORBITE_R = 8, ORBITE_H = 5, MARGE_LIQUIDE = 1.5, PIQUE_MIN = 3.0, PIQUE_LONG = 20.0,
            AU_DELA = 3.0;

    /**
     * HAUT sets the ceiling above the foyer. Cruise points start BAS - 2 blocks below the foyer,
     * and PLAFOND_ABS caps the ceiling's Y.
     */
    public static final int HAUT = 10, BAS = 8, PLAFOND_ABS = 280;

    /**
     * These are passed as Plane's speedModifier, which caps the target horizontal speed in blocks
     * per tick. V_PIQUE is instead written straight into the velocity on each dive tick.
     */
    public static final double V_CROISIERE = 0.30, V_ORBITE = 0.34, V_PIQUE = 0.85,
            V_REMONTEE = 0.28, V_RETOUR = 0.22;
    /**
     * Maximum yaw change in degrees per tick that Plane applies through rotlerp. VIRAGE_LENT is
     * used for perching, climbing and homing.
     */
    public static final float VIRAGE = 7f, VIRAGE_LENT = 16f;

    /**
     * Durations in ticks, measured against the private clock t. VISEE is the period between prey
     * searches, and ANNULATIONS_MAX is the number of cancelled announcements tolerated against one
     * prey.
     */
    public static final int ANNONCE_DUREE = 24, ORBITE_MIN = 60, ORBITE_MAX = 260, PERTE = 40,
            PIQUE_MAX = 40, RECUP_DUREE = 70, RECUP_BOUCLIER = 100, PAUSE = 600, PAUSE_ABANDON = 200,
            ANNULATIONS_MAX = 3, VISEE = 10, POSE_MIN = 200, POSE_ALEA = 300, CROISIERE_MIN = 500,
            CROISIERE_ALEA = 600, REMONTEE_MAX = 120;

    /**
     * Process-wide tallies shared by every instance, incremented when the matching event happens.
     */
    public static int relaisPris, ecarts, blocages, annonces, piques, morsures, rates, bouclier,
            annulations, couverts, abandons, recups, poses, envols, evitements, retours, calculs,
            rejets;

    /**
     * The state is synced so the client-side animation controller and getAmbientSound can read it.
     */
    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(Virecuvier.class, EntityDataSerializers.INT);
    /**
     * Synced flapping flag, recomputed at the end of each server step. It chooses between the
     * flapping and gliding loops.
     */
    private static final EntityDataAccessor<Boolean> BAT =
            SynchedEntityData.defineId(Virecuvier.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache cache =
            GeckoLibUtil.createInstanceCache(this);

    /**
     * ancre and tAncre are a position and tick sampled every 60 ticks while homing to detect being
     * stuck. echecsPoint counts consecutive failed choisirPoint calls.
     */
    @Nullable private Vec3 ancre;
    private long tAncre;
    private int echecsPoint;
    /**
     * Detour waypoint used while homing, dropped once reached, blocked or past finRelais.
     */
    @Nullable private Vec3 relais;
    private long finRelais;

    /**
     * Private tick counter, advanced once per server AI step; every deadline below is relative to
     * it. It is not written to save data, and neither are the deadlines.
     */
    private long t;

    /**
     * fin is the deadline of the current timed state: announce, dive, recovery, climb, or perch
     * descent and rest. delai is a retarget deadline in cruise and avoidance, the approach timeout
     * while perching, and the path-recompute throttle while homing.
     */
    private long fin;
    private long delai;

    /**
     * repos is the tick before which no prey is searched for and no retaliation happens.
     * debutOrbite bounds the orbit to ORBITE_MAX, vu is the last tick the prey was seen, and
     * prochainEssai is the earliest tick for the next announcement.
     */
    private long repos;
    private long debutOrbite;
    private long vu;
    private long prochainEssai;

    /**
     * Tick of touchdown on the perch; -1 while not perched, which posee() checks.
     */
    private long posee = -1;
    /**
     * Tick at which cruising ends and a perch is sought. 0 means unset and is replaced on the
     * first AI step.
     */
    private long finCroisiere;
    /**
     * Home block. It is taken from the first AI-step position when null, and it is the only field
     * saved to NBT.
     */
    @Nullable private BlockPos foyer;
    @Nullable private BlockPos perchoir;

    /**
     * cible is the current waypoint. verrou, dir, depart and longueur freeze the dive geometry at
     * engagement: aim point, unit direction, start position and start distance. mordu marks that
     * this dive already bit.
     */
    @Nullable private Vec3 cible;
    @Nullable private Vec3 verrou;
    @Nullable private Vec3 dir;
    @Nullable private Vec3 depart;
    private double longueur;
    private boolean mordu;
    /**
     * Cancelled announcements against the current prey; reset only when orbite is given a
     * different entity.
     */
    private int annulees;

    /**
     * phi is the orbit angle in radians around the prey. sens is +1 or -1; it sets the orbit
     * direction and mirrors the order of eviter's headings. virage is the turn rate Plane reads.
     */
    private double phi;
    private double sens = 1;
    private float virage = VIRAGE;
    /** Rotation en lacet appliquée par le pilote pendant le tick, remise à zéro
     *  à la fin de chaque tick serveur. */
    private float tourne;

    /**
     * temoin is an extra candidate that chercherProie adds to the player list. It still has to
     * pass valide and visible.
     */
    @Nullable private LivingEntity proie;
    @Nullable private LivingEntity temoin;

    /**
     * Client-only bank angle smoothed in aiStep. roulisO keeps the previous tick's value.
     */
    public float roulis, roulisO;

    /**
     * A malus of -1 marks node types as impassable for the flying navigation that tickRetour falls
     * back on. The water border is heavily penalised rather than forbidden. Gravity is off from
     * the start because Plane only steers while isNoGravity is true.
     */
    public Virecuvier(EntityType<? extends Virecuvier> t, Level n) {
        super(t, n);
        this.xpReward = 8;
        this.moveControl = new Plane(this);
        this.setNoGravity(true);
        this.setPathfindingMalus(PathType.WATER, -1F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 16F);
        this.setPathfindingMalus(PathType.LAVA, -1F);
        this.setPathfindingMalus(PathType.DANGER_FIRE, -1F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, -1F);
        this.setPathfindingMalus(PathType.DAMAGE_OTHER, -1F);
        this.setPathfindingMalus(PathType.DANGER_OTHER, 8F);
        this.setPathfindingMalus(PathType.POWDER_SNOW, -1F);
        this.setPathfindingMalus(PathType.FENCE, -1F);
    }

    /**
     * MOVEMENT_SPEED and FLYING_SPEED are registered, but Plane takes its target speed directly
     * from the modifier passed by aller, not from these attributes.
     */
    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.ARMOR, ARMURE)
                .add(Attributes.ATTACK_DAMAGE, DEGATS)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FLYING_SPEED, 0.5)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, CROISIERE);
        b.define(BAT, false);
    }

    /**
     * Used only by tickRetour's last-resort path search. Doors are closed to it and it does not
     * float.
     */
    @Override protected PathNavigation createNavigation(Level n) {
        FlyingPathNavigation p = new FlyingPathNavigation(this, n);
        p.setCanOpenDoors(false);
        p.setCanFloat(false);
        p.setCanPassDoors(false);
        p.setMaxVisitedNodesMultiplier(1.0F);
        return p;
    }

    /**
     * Intentionally empty: all behaviour is run from customServerAiStep.
     */
    @Override protected void registerGoals() {
    }

    public int etat() {
        return this.entityData.get(ETAT);
    }

    private void etat(int e) {
        this.entityData.set(ETAT, e);
    }

    public boolean bat() {
        return this.entityData.get(BAT);
    }

    @Nullable public BlockPos foyer() {
        return this.foyer;
    }

    public void foyer(BlockPos f) {
        this.foyer = f.immutable();
    }

    @Nullable public LivingEntity proie() {
        return this.proie;
    }

    @Nullable public Vec3 verrou() {
        return this.verrou;
    }

    @Nullable public Vec3 direction() {
        return this.dir;
    }

    @Nullable public Vec3 cible() {
        return this.cible;
    }

    public long horloge() {
        return this.t;
    }

    public long repos() {
        return this.repos;
    }

    /**
     * True only after touchdown has been recorded, while still in POSE and on the ground. It stays
     * false during the approach and the descent.
     */
    public boolean posee() {
        return this.etat() == POSE && this.posee >= 0 && this.onGround();
    }

    public void temoin(@Nullable LivingEntity e) {
        this.temoin = e;
    }

    /** Force un temps de repos. */
    public void repos(long r) {
        this.repos = r;
    }

    /** Force la fin de la croisière courante : le prochain tick de croisière
     *  cherche un perchoir. */
    public void lasse() {
        this.finCroisiere = t;
    }

    /** Force le retour au foyer. */
    public void rentrer() {
        this.retour();
    }

    /**
     * For example, with the foyer at y=64 the ceiling is 74; with the foyer at y=275 it is capped
     * at 280. With no foyer, the ceiling follows the entity's own height.
     */
    public double plafond() {
        double h = this.foyer == null ? this.getY() + HAUT : this.foyer.getY() + HAUT;
        return Math.min(h, PLAFOND_ABS);
    }

    /**
     * c is a feet position. The test rejects a head above the ceiling, an unloaded chunk, any
     * block collision of the box grown by 0.3, liquid within 1.5 blocks under the box, or a box
     * outside the world border.
     */
    public boolean libre(Vec3 c) {
        if (c.y + this.getBbHeight() > this.plafond()) return false;
        if (!this.level().hasChunkAt(BlockPos.containing(c))) return false;
        AABB b = this.getDimensions(this.getPose()).makeBoundingBox(c);
        return this.level().noCollision(this, b.inflate(0.3))
                && !this.level().containsAnyLiquid(b.expandTowards(0, -MARGE_LIQUIDE, 0))
                && this.level().getWorldBorder().isWithinBounds(b);
    }

    /**
     * Samples the path in steps of at most 0.5 blocks, excluding a and including b. For example,
     * l=3.2 gives k=7 boxes at i/7. Each box is grown by m, and by a further 0.3 for the liquid
     * test. The first unloaded chunk, collision or liquid fails the whole line.
     */
    public boolean ligneLibre(Vec3 a, Vec3 b, double m) {
        double l = a.distanceTo(b);
        int k = Math.max(1, (int) Math.ceil(l / 0.5));
        for (int i = 1; i <= k; i++) {
            Vec3 q = a.lerp(b, (double) i / k);
            AABB bq = this.getDimensions(this.getPose()).makeBoundingBox(q).inflate(m);
            if (!this.level().hasChunkAt(BlockPos.containing(q))) return false;
            if (!this.level().noCollision(this, bq)
                    || this.level().containsAnyLiquid(bq.inflate(0.3))) return false;
        }
        return true;
    }

    /**
     * The leash test is horizontal, from the foyer block centre, so prey more than 34 blocks out
     * sideways is dropped even if it is within 32 blocks in 3D.
     */
    public boolean valide(@Nullable LivingEntity e) {
        if (e == null || !e.isAlive() || e.level() != this.level()) return false;
        if (this.level().getDifficulty() == Difficulty.PEACEFUL) return false;
        if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        if (e.distanceTo(this) > 32.0) return false;
        if (this.foyer != null
                && Math.hypot(e.getX() - this.foyer.getX() - 0.5,
                              e.getZ() - this.foyer.getZ() - 0.5) > LAISSE) return false;
        return true;
    }

    /**
     * Rays go to the eyes and then to mid-body, against block collider shapes with fluids ignored.
     * Either clear ray counts as visible.
     */
    public boolean visible(LivingEntity e) {
        Vec3 o = this.getEyePosition();
        Vec3[] vs = new Vec3[] {
                e.getEyePosition(),
                e.position().add(0, e.getBbHeight() * 0.5, 0)
        };
        for (Vec3 v : vs) {
            if (this.level().clip(new ClipContext(o, v, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS) {
                return true;
            }
        }
        return false;
    }

    /**
     * The query box is a cube of half-side 24. The squared-distance test against 576 trims its
     * corners to a sphere. The nearest candidate that also passes valide and visible wins, and
     * null means none did.
     */
    @Nullable private LivingEntity chercherProie() {
        List<LivingEntity> l = new ArrayList<>(this.level().getEntitiesOfClass(Player.class,
                this.getBoundingBox().inflate(DETECTION)));
        if (this.temoin != null) l.add(this.temoin);
        LivingEntity m = null;
        double dm = Double.MAX_VALUE;
        for (LivingEntity e : l) {
            double d = e.distanceToSqr(this);
            if (d < dm && d <= DETECTION * DETECTION && this.valide(e) && this.visible(e)) {
                m = e; dm = d;
            }
        }
        return m;
    }

    /**
     * Order matters. Liquid push, liquid escape, the ceiling clamp and the leash all adjust
     * velocity or state before the state's tick runs, and the flap flag is computed afterwards
     * from the final velocity and state.
     */
    @Override protected void customServerAiStep() {
        super.customServerAiStep();
        this.t++;
        if (this.foyer == null) this.foyer = this.blockPosition().immutable();
        if (this.finCroisiere == 0) {
            this.finCroisiere = this.t + CROISIERE_MIN + this.random.nextInt(CROISIERE_ALEA);
        }

        int e0 = this.etat();
        // Near-liquid push: sums vectors pointing away from each fluid block centre in a box 1
        // block wider sideways and 0.6 taller. It keeps only the horizontal part, scaled to 0.25,
        // cuts horizontal speed to 30% and lifts at least 0.08. It is skipped while perching,
        // diving, recovering or already in liquid.
        if (e0 != POSE && e0 != PIQUE && e0 != RECUP && !this.isInLiquid()) {
            AABB pres = this.getBoundingBox().inflate(1.0, 0.6, 1.0);
            if (this.level().containsAnyLiquid(pres)) {
                Vec3 loinL = Vec3.ZERO;
                for (BlockPos q : BlockPos.betweenClosed(
                        BlockPos.containing(pres.minX, pres.minY, pres.minZ),
                        BlockPos.containing(pres.maxX, pres.maxY, pres.maxZ))) {
                    if (!this.level().getFluidState(q).isEmpty()) {
                        loinL = loinL.add(this.position().subtract(Vec3.atCenterOf(q)));
                    }
                }
                Vec3 h = new Vec3(loinL.x, 0, loinL.z);
                // Opposing pushes can cancel, and fluid directly above or below gives no
                // horizontal part; both cases fall back to a zero push.
                h = h.lengthSqr() < 1e-6 ? Vec3.ZERO : h.normalize().scale(0.25);
                Vec3 d = this.getDeltaMovement();
                this.setDeltaMovement(d.x * 0.3 + h.x, Math.max(d.y, 0.08), d.z * 0.3 + h.z);
                this.cible = null;
                this.ecarts++;
            }
        }

        // Inside liquid: horizontal speed is halved and the creature climbs at least 0.3 per tick.
        // A perched or recovering creature is switched to climbing so it leaves the water.
        if (this.isInLiquid() || this.level().containsAnyLiquid(this.getBoundingBox())) {
            this.setNoGravity(true);
            Vec3 d = this.getDeltaMovement();
            this.setDeltaMovement(d.x * 0.5, Math.max(d.y, 0.3), d.z * 0.5);
            if (this.etat() == POSE || this.etat() == RECUP) this.remontee();
        }

        int e = this.etat();
        // When the head is more than 0.25 above the ceiling, vertical speed is held at -0.06 or
        // lower, forcing descent. Perching and diving are exempt.
        if (e != POSE && e != PIQUE
                && this.getY() + this.getBbHeight() > this.plafond() + 0.25) {
            Vec3 d = this.getDeltaMovement();
            this.setDeltaMovement(d.x, Math.min(d.y, -0.06), d.z);
        }

        double loin = Math.hypot(this.getX() - this.foyer.getX() - 0.5,
                                 this.getZ() - this.foyer.getZ() - 0.5);
        // Only cruising and climbing are forced home: beyond 34 blocks horizontally, or more than
        // BAS + 2 (10) blocks below the foyer. e is updated so tickRetour runs this same tick.
        if ((e == CROISIERE || e == REMONTEE)
                && (loin > LAISSE || this.getY() < this.foyer.getY() - BAS - 2)) {
            this.retour(); e = RETOUR;
        }

        switch (e) {
            case POSE -> this.tickPose();
            case ORBITE -> this.tickOrbite();
            case ANNONCE -> this.tickAnnonce();
            case PIQUE -> this.tickPique();
            case REMONTEE -> this.tickRemontee();
            case RECUP -> this.tickRecup();
            case RETOUR -> this.tickRetour();
            default -> this.tickCroisiere();
        }

        // Re-read because the state tick may have switched state. Flapping needs to be airborne
        // and either in announce, recovery or climb, or turning more than 3.5° in Plane's last
        // steering, or climbing faster than 0.05, or, outside a dive, slower than 0.12
        // horizontally.
        e = this.etat();
        Vec3 v = this.getDeltaMovement();
        boolean b = !this.onGround() && (e == ANNONCE || e == RECUP || e == REMONTEE
                || Math.abs(this.tourne) > 3.5f
                || v.y > 0.05 || e != PIQUE && v.horizontalDistance() < 0.12);
        // The wing sound plays only on the change from gliding to flapping, and not when entering
        // recovery.
        if (b != this.bat()) {
            this.entityData.set(BAT, b);
            if (b && e != RECUP) {
                this.playSound(FauneS12.VIRE_BATTEMENT.get(), 0.5F,
                        0.9F + this.random.nextFloat() * 0.2F);
            }
        }
        this.tourne = 0;
    }

    /**
     * Sets the turn rate Plane will use and queues the target. Plane consumes one MOVE_TO per
     * tick, so callers resend it every tick they want to steer.
     */
    private void aller(Vec3 c, double v, float dv) {
        this.virage = dv;
        this.getMoveControl().setWantedPosition(c.x, c.y, c.z, v);
    }

    /**
     * Looks ahead along the velocity by at least 3 blocks or ten ticks of travel; for example,
     * speed 0.34 checks 3.4 blocks. Below speed 0.05 the way counts as clear.
     */
    public boolean devantLibre() {
        Vec3 v = this.getDeltaMovement();
        double l = v.length();
        if (l < 0.05) return true;
        return this.ligneLibre(this.position(),
                this.position().add(v.scale(Math.max(3.0, l * 10) / l)), 0.2);
    }

    /**
     * Tries points 6 blocks away at headings ±45°, ±90°, ±135° and 180° off the current heading,
     * with the sign flipped by sens, first level, then 2.5 up, then 2 down. The first point that
     * is free and reachable becomes cible for PERTE ticks. If none works, speed drops to 30% and
     * cible is cleared.
     */
    private boolean eviter() {
        Vec3 v = this.getDeltaMovement();
        double a0 = Math.atan2(v.z, v.x);
        // When nearly still, the heading comes from yaw: Minecraft yaw 0 faces +Z, so yaw + 90
        // matches the atan2(z, x) angle.
        if (v.horizontalDistanceSqr() < 0.0001) a0 = Math.toRadians(this.getYRot() + 90);
        double[] da = { Math.PI / 4, -Math.PI / 4, Math.PI / 2, -Math.PI / 2,
                        3 * Math.PI / 4, -3 * Math.PI / 4, Math.PI };
        for (double dy : new double[] {0, 2.5, -2}) {
            for (double d : da) {
                double a = a0 + d * this.sens;
                Vec3 c = this.position().add(Math.cos(a) * 6, dy, Math.sin(a) * 6);
                if (this.libre(c) && this.ligneLibre(this.position(), c, 0.2)) {
                    this.cible = c;
                    this.delai = this.t + PERTE;
                    this.evitements++;
                    return true;
                }
            }
        }
        this.setDeltaMovement(v.scale(0.3));
        this.cible = null;
        return false;
    }

    /**
     * A prey search runs every VISEE ticks once the rest is over. When the cruise timer expires it
     * is re-armed (500 to 1099 ticks) before a perch is tried, so a failed perch attempt just
     * keeps cruising.
     */
    private void tickCroisiere() {
        if (this.t >= this.repos && this.t % VISEE == 0) {
            LivingEntity j = this.chercherProie();
            if (j != null) { this.orbite(j); return; }
        }
        if (this.t >= this.finCroisiere) {
            this.finCroisiere = this.t + CROISIERE_MIN + this.random.nextInt(CROISIERE_ALEA);
            if (this.versPerchoir()) return;
        }
        // Retarget when there is no waypoint, the waypoint is within 3 blocks, or it has been
        // pursued past delai.
        if (this.cible == null || this.position().distanceTo(this.cible) < 3.0 || this.t > this.delai) {
            this.choisirPoint();
        }
        if (this.cible != null) {
            if (!this.devantLibre() || this.horizontalCollision || this.verticalCollision) {
                this.eviter();
            }
            // Checked again because eviter clears cible when it finds no way out.
            if (this.cible != null) this.aller(this.cible, V_CROISIERE, VIRAGE);
        }
    }

    /**
     * Eight random tries in a ring 6 to 18 blocks from the foyer centre. With the foyer at y=64,
     * heights fall in [58, 72), clipped to just below the 74 ceiling. echecsPoint is reset only on
     * success or when it triggers homing, so failures near the foyer accumulate and the first
     * failure beyond 6 blocks then sends it home.
     */
    private boolean choisirPoint() {
        for (int i = 0; i < 8; i++) {
            double a = this.random.nextDouble() * Math.PI * 2;
            double d = 6 + this.random.nextDouble() * 12.0;
            double y = this.foyer.getY() - BAS + 2 + this.random.nextDouble() * 14.0;
            Vec3 c = new Vec3(this.foyer.getX() + 0.5 + Math.cos(a) * d,
                              Math.min(y, this.plafond() - this.getBbHeight() - 0.5),
                              this.foyer.getZ() + 0.5 + Math.sin(a) * d);
            if (this.libre(c) && this.ligneLibre(this.position(), c, 0.3)) {
                this.cible = c;
                this.delai = this.t + 200;
                this.echecsPoint = 0;
                return true;
            }
            this.rejets++;
        }
        this.cible = null;
        if (++this.echecsPoint >= 3 && this.position().distanceTo(Vec3.atCenterOf(this.foyer)) > 6) {
            this.echecsPoint = 0;
            this.retour();
        }
        return false;
    }

    /**
     * The stored perch is reused while VirecuviersS12.perche still accepts it; otherwise a new one
     * is looked up around the foyer. The approach aims 2.5 blocks above the perch block centre
     * with a 300-tick timeout. fin = -1 marks that the descent has not started yet.
     */
    private boolean versPerchoir() {
        if (this.perchoir == null
                || !VirecuviersS12.perche(this.level(), this.perchoir)) {
            this.perchoir = VirecuviersS12.chercherPerchoir(this.level(), this.foyer, this.random);
        }
        if (this.perchoir == null) return false;
        Vec3 haut = new Vec3(this.perchoir.getX() + 0.5, this.perchoir.getY() + 2.5,
                             this.perchoir.getZ() + 0.5);
        if (this.libre(haut) && this.ligneLibre(this.position(), haut, 0.2)) {
            this.etat(POSE);
            this.cible = haut;
            this.posee = -1;
            this.fin = -1;
            this.delai = this.t + 300;
            return true;
        }
        this.rejets++;
        return false;
    }

    /**
     * The steps are: fly to the hover point 2.5 above the perch, giving up when delai passes;
     * check for liquid under the perch; centre horizontally within 0.25 while still flying; switch
     * gravity on and drop. Touching down on a block that perche accepts starts a rest of 200 to
     * 499 ticks. If fin (60 ticks after hovering began) passes first, the creature takes off.
     */
    private void tickPose() {
        if (this.perchoir == null) { this.croisiere(); return; }
        Vec3 h = new Vec3(this.perchoir.getX() + 0.5, this.perchoir.getY(),
                          this.perchoir.getZ() + 0.5);
        if (this.posee < 0) {
            if (this.t > this.delai) { this.croisiere(); return; }
            if (this.fin < 0) {
                Vec3 haut = h.add(0, 2.5, 0);
                double dh = this.position().distanceTo(haut);
                if (dh > 1.0) {
                    // Close to the hover point with a clear line, velocity is set straight at it:
                    // 0.3 times the distance, at most 0.15. Near the end, aller is given a slow
                    // 0.12 instead of 0.24.
                    if (dh < 3.0 && this.ligneLibre(this.position(), haut, 0)) {
                        Vec3 a = haut.subtract(this.position());
                        this.setDeltaMovement(a.normalize().scale(Math.min(0.15, a.length() * 0.3)));
                        return;
                    }
                    this.aller(haut, this.cible != null && dh < 4 ? 0.12 : 0.24,
                            VIRAGE_LENT);
                    return;
                }
                Vec3 sousCible = h.subtract(this.position());
                if (this.level().containsAnyLiquid(
                        this.getBoundingBox().move(sousCible).expandTowards(0, -1, 0))) {
                    this.perchoir = null;
                    this.croisiere();
                    return;
                }
                this.fin = this.t + 60;
            }
            if (Math.hypot(this.getX() - h.x, this.getZ() - h.z) > 0.25 && this.isNoGravity()) {
                this.aller(new Vec3(h.x, this.getY(), h.z), 0.1, VIRAGE_LENT);
                return;
            }
            // With gravity on, Plane stops steering, so from here vanilla travel and gravity carry
            // the drop.
            if (this.isNoGravity()) {
                this.setNoGravity(false);
                this.setDeltaMovement(0, -0.05, 0);
            }
            if (this.onGround() && VirecuviersS12.perche(this.level(), this.blockPosition())) {
                this.posee = this.t;
                this.fin = this.t + POSE_MIN + this.random.nextInt(POSE_ALEA);
                this.poses++;
                this.playSound(FauneS12.VIRE_POSE.get(), 0.6F, 1.0F);
            } else if (this.t >= this.fin) {
                this.envol();
            }
            return;
        }

        // Perched: navigation is stopped and horizontal drift zeroed each tick. Leaving the ground
        // more than 5 ticks after touchdown counts as being knocked off and triggers take-off.
        this.getNavigation().stop();
        this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
        if (!this.onGround() && this.t - this.posee > 5) { this.envol(); return; }
        if (this.t >= this.repos && this.t % VISEE == 0) {
            LivingEntity j = this.chercherProie();
            if (j != null) { this.envol(); this.orbite(j); return; }
        }
        if (this.t >= this.fin) this.envol();
    }

    /**
     * The upward 0.3 impulse, counter and sound apply only when grounded or still in POSE. The
     * call always ends in cruising with posee cleared.
     */
    private void envol() {
        this.setNoGravity(true);
        if (this.onGround() || this.etat() == POSE) {
            this.setDeltaMovement(this.getDeltaMovement().add(0, 0.3, 0));
            this.envols++;
            this.playSound(FauneS12.VIRE_BATTEMENT.get(), 0.7F, 0.9F);
        }
        this.posee = -1;
        this.croisiere();
    }

    /**
     * Common reset to cruising. It does not re-arm finCroisiere, so a cruise timer already due is
     * handled on the next cruise tick.
     */
    private void croisiere() {
        this.setNoGravity(true);
        this.etat(CROISIERE);
        this.posee = -1;
        this.cible = null;
        this.proie = null;
        this.getNavigation().stop();
    }

    /**
     * phi starts at the creature's current bearing from the prey, so the orbit begins where it
     * already is. The first announcement can come no sooner than ORBITE_MIN ticks later.
     */
    private void orbite(LivingEntity j) {
        if (this.proie != j) this.annulees = 0;
        this.proie = j;
        this.etat(ORBITE);
        this.setNoGravity(true);
        this.debutOrbite = this.t;
        this.vu = this.t;
        this.prochainEssai = this.t + ORBITE_MIN;
        this.phi = Math.atan2(this.getZ() - j.getZ(), this.getX() - j.getX());
        this.sens = this.random.nextBoolean() ? 1 : -1;
        this.cible = null;
    }

    private void abandon() {
        this.abandons++;
        this.proie = null;
        // A longer rest already set is kept.
        this.repos = Math.max(this.repos, this.t + PAUSE_ABANDON);
        this.retour();
    }

    /**
     * Gives up if the prey is invalid, unseen for more than 40 ticks, orbited for more than 260
     * ticks, or after 3 cancellations. phi advances 0.34 / 8 = 0.0425 rad per tick, about 148
     * ticks per lap. The target sits 0.5 rad ahead of phi. Radii 8, 5.6 and 10.4 are tried with
     * heights 5, 8 and 3 above the prey, capped under the ceiling.
     */
    private void tickOrbite() {
        LivingEntity j = this.proie;
        if (!this.valide(j)) { this.abandon(); return; }

        if (this.visible(j)) this.vu = this.t;
        else if (this.t - this.vu > PERTE) { this.abandon(); return; }

        if (this.t - this.debutOrbite > ORBITE_MAX
                || this.annulees >= ANNULATIONS_MAX) { this.abandon(); return; }

        this.phi += this.sens * V_ORBITE / ORBITE_R;
        Vec3 c = null;
        for (double r : new double[] { ORBITE_R, ORBITE_R * 0.7, ORBITE_R * 1.3 }) {
            for (double h : new double[] { ORBITE_H, ORBITE_H + 3, ORBITE_H - 2 }) {
                double a = this.phi + this.sens * 0.5;
                Vec3 q = new Vec3(j.getX() + Math.cos(a) * r,
                        Math.min(j.getY() + h, this.plafond() - this.getBbHeight() - 0.5),
                        j.getZ() + Math.sin(a) * r);
                if (this.libre(q)) { c = q; break; }
            }
            if (c != null) break;
        }
        // When blocked, the orbit direction flips. If the way ahead is also blocked, an avoidance
        // detour is flown at 0.272, which is 0.8 × V_ORBITE.
        if (c == null || !this.devantLibre() || this.horizontalCollision) {
            this.sens = -this.sens;
            if (!this.devantLibre()) {
                this.eviter();
                if (this.cible != null) this.aller(this.cible, 0.272, VIRAGE_LENT);
            }
            return;
        }
        this.aller(c, V_ORBITE, VIRAGE);

        // t - vu == 0 means the prey was seen on this very tick.
        if (this.t - this.vu == 0 && this.t >= this.prochainEssai && this.pret(j)) {
            this.annonce(j);
        }
    }

    /**
     * Uses body-centre distance, which must be in [3, 20], and requires the feet to be more than 1
     * block above the prey's feet. The line check runs from the feet along the dive direction,
     * stopping 1.2 short; for l=10 it tests 8.8 blocks with no margin.
     */
    private boolean pret(LivingEntity j) {
        Vec3 p = j.position().add(0, j.getBbHeight() * 0.5, 0);
        Vec3 o = this.position().add(0, this.getBbHeight() * 0.5, 0);
        double l = o.distanceTo(p);
        if (l < PIQUE_MIN || l > PIQUE_LONG) return false;
        if (this.getY() <= j.getY() + 1.0) return false;
        return this.ligneLibre(this.position(),
                this.position().add(p.subtract(o).normalize().scale(Math.max(0, l - 1.2))), 0.0);
    }

    private void annonce(LivingEntity j) {
        this.etat(ANNONCE);
        this.fin = this.t + ANNONCE_DUREE;
        this.annonces++;
        this.playSound(FauneS12.VIRE_CRI.get(), 1.6F, 0.95F + this.random.nextFloat() * 0.1F);
    }

    /**
     * Each tick, horizontal speed is braked to 80% and vertical speed to 60% with a slight lift,
     * and yaw turns toward the prey by at most 20°. The atan2 degrees minus 90 convert to
     * Minecraft yaw. Losing sight cancels at once; when fin arrives the dive is engaged or
     * cancelled.
     */
    private void tickAnnonce() {
        LivingEntity j = this.proie;
        if (!this.valide(j)) { this.abandon(); return; }

        Vec3 v = this.getDeltaMovement();
        this.setDeltaMovement(v.x * 0.8, v.y * 0.6 + 0.004, v.z * 0.8);
        double dx = j.getX() - this.getX(), dz = j.getZ() - this.getZ();
        float cap = (float) (Mth.atan2(dz, dx) * 57.29577951308232) - 90;
        float avant = this.getYRot();
        this.setYRot(Mth.approachDegrees(avant, cap, 20));
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();

        if (!this.visible(j)) { this.annuler(); return; }
        if (this.t >= this.fin && !this.engager(j)) this.annuler();
    }

    /**
     * Returns to ORBITE without resetting debutOrbite, so time already spent still counts toward
     * ORBITE_MAX.
     */
    private void annuler() {
        this.annulations++;
        this.annulees++;
        this.etat(ORBITE);
        this.prochainEssai = this.t + ORBITE_MIN;
    }

    /**
     * Rechecks readiness and sight at the last moment, then freezes the aim from body centres. Yaw
     * and pitch are set to face the dive and the first velocity is 0.85 along dir. It returns true
     * whenever those checks pass.
     */
    private boolean engager(LivingEntity j) {
        if (!this.pret(j) || !this.visible(j)) return false;
        Vec3 p = j.position().add(0, j.getBbHeight() * 0.5, 0);
        Vec3 o = this.position().add(0, this.getBbHeight() * 0.5, 0);
        this.longueur = o.distanceTo(p);
        this.dir = p.subtract(o).normalize();
        this.verrou = p;
        this.depart = this.position();
        this.mordu = false;
        this.etat(PIQUE);
        this.fin = this.t + PIQUE_MAX;
        this.piques++;
        this.setDeltaMovement(this.dir.scale(V_PIQUE));
        float cap = (float) (Mth.atan2(this.dir.z, this.dir.x) * 57.29577951308232) - 90;
        this.setYRot(cap);
        this.yBodyRot = cap;
        this.yHeadRot = cap;
        this.setXRot((float) (-Mth.atan2(this.dir.y, this.dir.horizontalDistance()) * 57.29577951308232));
        this.playSound(FauneS12.VIRE_PIQUE.get(), 1.4F, 1.0F);
        return true;
    }

    /**
     * Plane ignores PIQUE, so the velocity is set back to one full step every tick. fait is
     * progress along dir from depart. The bite test sweeps the box one step ahead, grown by 0.3,
     * against the prey's box.
     */
    private void tickPique() {
        Vec3 pas = this.dir.scale(V_PIQUE);
        double fait = this.position().subtract(this.depart).dot(this.dir);

        LivingEntity j = this.proie;
        if (!this.mordu && j != null && j.isAlive() && !(j instanceof Player p && (p.isCreative() || p.isSpectator()))
                && this.getBoundingBox().expandTowards(pas).inflate(0.3)
                        .intersects(j.getBoundingBox())) {
            this.mordre(j); return;
        }

        // An obstacle within two steps (1.7 blocks) more than 2 blocks short of the locked
        // distance aborts into a climb. Otherwise the dive is a miss and goes to recovery. For
        // example, with longueur 12, an obstacle at fait 8 means a climb and at fait 11 a miss.
        // Overshooting by 3, a 40-tick timeout or any collision also count as a miss.
        boolean barre = !this.ligneLibre(this.position(), this.position().add(pas.scale(2.0)), 0.0);
        if (barre && fait < this.longueur - 2) {
            this.couverts++;
            this.setDeltaMovement(pas.scale(0.2).add(0, 0.15, 0));
            this.remontee();
            return;
        }
        if (barre || fait > this.longueur + AU_DELA || this.t >= this.fin
                || this.horizontalCollision || this.verticalCollision) {
            this.rates++;
            this.recup(RECUP_DUREE);
            return;
        }
        this.setDeltaMovement(pas);
    }

    /**
     * Blocking is queried before hurt, so the result reflects the target's state before the hit. A
     * blocked bite gives the long 100-tick recovery. Any other bite climbs away, whether or not
     * hurt returned true.
     */
    private void mordre(LivingEntity j) {
        this.mordu = true;
        DamageSource s = this.damageSources().mobAttack(this);
        boolean bloque = j.isDamageSourceBlocked(s);
        boolean ok = j.hurt(s, (float) DEGATS);
        this.triggerAnim("frappe", "morsure");
        this.playSound(FauneS12.VIRE_MORSURE.get(), 1.0F, 1.0F);
        if (bloque) {
            this.bouclier++;
            this.recup(RECUP_BOUCLIER);
            return;
        }
        if (ok) this.morsures++;
        this.remontee();
    }

    /**
     * While in RECUP, hurt multiplies incoming damage by VULNERABLE.
     */
    private void recup(int d) {
        this.etat(RECUP);
        this.fin = this.t + d;
        this.recups++;
        this.cible = null;
        this.playSound(FauneS12.VIRE_RECUP.get(), 0.8F, 1.0F);
    }

    /**
     * Probes the colliding block among up to three blocks under a point 0.5 below the feet. It is
     * ground only if that block holds no fluid and no liquid lies between the body and it; a fluid
     * block stops the probe. On ground, gravity is on and horizontal speed halves each tick.
     * Otherwise it hovers with sinking limited to -0.04, for example v.y -0.02 becomes -0.024, or
     * rises 0.04 over liquid within 2.5 blocks.
     */
    private void tickRecup() {
        Vec3 v = this.getDeltaMovement();
        BlockPos sous = BlockPos.containing(this.getX(), this.getY() - 0.5, this.getZ());
        boolean sol = false;
        for (int k = 0; k <= 2 && !sol; k++) {
            BlockPos q = sous.below(k);
            BlockState b = this.level().getBlockState(q);
            if (!b.getCollisionShape(this.level(), q).isEmpty()) {
                sol = this.level().getFluidState(q).isEmpty()
                        && !this.level().containsAnyLiquid(this.getBoundingBox()
                                .expandTowards(0, -(this.getY() - q.getY()), 0));
                break;
            }
            if (!this.level().getFluidState(q).isEmpty()) break;
        }
        if (sol) {
            this.setNoGravity(false);
            this.setDeltaMovement(v.x * 0.5, v.y, v.z * 0.5);
        } else {
            this.setNoGravity(true);
            boolean liquide = this.level().containsAnyLiquid(
                    this.getBoundingBox().expandTowards(0, -2.5, 0));
            this.setDeltaMovement(v.x * 0.8,
                    liquide ? 0.04 : Math.max(v.y * 0.7 - 0.01, -0.04), v.z * 0.8);
        }
        if (this.t >= this.fin) {
            this.setNoGravity(true);
            this.remontee();
        }
    }

    /**
     * The rest is at least PAUSE, keeping a longer one. The climb lasts at most REMONTEE_MAX
     * ticks.
     */
    private void remontee() {
        this.setNoGravity(true);
        this.etat(REMONTEE);
        this.repos = Math.max(this.repos, this.t + PAUSE);
        this.proie = null;
        this.fin = this.t + REMONTEE_MAX;
        this.cible = null;
    }

    /**
     * The target height is 3 below the nominal ceiling, or lower if the absolute cap applies; for
     * a foyer at y=64 that is 71. Legs go 4 blocks horizontally toward the foyer, trying offsets
     * 0, ±0.6, ±1.2 rad and π, rising at most 3 per leg. Straight up by 2 is the fallback, and
     * homing takes over if even that is blocked.
     */
    private void tickRemontee() {
        double hy = Math.min(this.foyer.getY() + HAUT - 3.0,
                             this.plafond() - this.getBbHeight() - 0.5);
        if (this.getY() >= hy - 0.5 || this.t >= this.fin) {
            this.croisiere();
            return;
        }
        if (this.cible == null || this.position().distanceTo(this.cible) < 1.5
                || !this.devantLibre()) {
            this.cible = null;
            Vec3 o = Vec3.atCenterOf(this.foyer);
            double a0 = Math.atan2(o.z - this.getZ(), o.x - this.getX());
            for (double d : new double[] { 0, 0.6, -0.6, 1.2, -1.2, Math.PI }) {
                Vec3 c = this.position().add(Math.cos(a0 + d) * 4,
                        Math.min(3, hy - this.getY()), Math.sin(a0 + d) * 4);
                if (this.libre(c) && this.ligneLibre(this.position(), c, 0.2)) {
                    this.cible = c;
                    break;
                }
            }
            if (this.cible == null) {
                Vec3 c = this.position().add(0, Math.min(2, hy - this.getY()), 0);
                if (!this.libre(c) || !this.ligneLibre(this.position(), c, 0.1)) {
                    this.retour();
                    return;
                }
                this.cible = c;
            }
        }
        this.aller(this.cible, V_REMONTEE, VIRAGE_LENT);
    }

    /**
     * The counter counts only entries into RETOUR. delai = t lets tickRetour search for a path on
     * its first tick.
     */
    private void retour() {
        if (this.etat() != RETOUR) this.retours++;
        this.setNoGravity(true);
        this.etat(RETOUR);
        this.proie = null;
        this.cible = null;
        this.ancre = null;
        this.delai = this.t;
        this.getNavigation().stop();
    }

    /**
     * The order of preference is: arrival within 3 blocks, prey found, a straight line home, stuck
     * detection with a detour, an active detour, then a navigation path at most once per 40 ticks.
     */
    private void tickRetour() {
        Vec3 o = new Vec3(this.foyer.getX() + 0.5, this.foyer.getY() + 0.5,
                          this.foyer.getZ() + 0.5);
        if (this.position().distanceTo(o) < 3.0) { this.croisiere(); return; }

        if (this.t >= this.repos && this.t % VISEE == 0) {
            LivingEntity j = this.chercherProie();
            if (j != null) {
                this.getNavigation().stop();
                this.relais = null;
                this.orbite(j);
                return;
            }
        }

        if (this.ligneLibre(this.position(), o, 0.2)) {
            this.getNavigation().stop();
            this.aller(o, V_RETOUR, VIRAGE_LENT);
            return;
        }

        // Every 60 ticks the position is sampled. Moving less than 1 block since the last sample
        // counts as stuck, and a relay point (or an escape point if none) is flown to for up to 80
        // ticks.
        if (this.ancre == null || this.t - this.tAncre >= 60) {
            if (this.ancre != null && this.position().distanceTo(this.ancre) < 1.0) {
                this.blocages++;
                this.getNavigation().stop();
                Vec3 w = this.relais(o);
                this.relais = w != null ? w : this.echappee();
                this.finRelais = this.t + 80;
            }
            this.ancre = this.position();
            this.tAncre = this.t;
        }

        if (this.relais != null) {
            if (this.position().distanceTo(this.relais) < 1.5 || this.t >= this.finRelais
                    || !this.ligneLibre(this.position(), this.relais, 0)) {
                this.relais = null;
            } else {
                this.aller(this.relais, V_RETOUR, VIRAGE_LENT);
                return;
            }
        }

        // Nothing is recomputed while the navigation is still following a path or the 40-tick
        // throttle has not run out.
        if (!this.getNavigation().isDone()) return;
        if (this.t < this.delai) return;
        this.delai = this.t + 40;

        this.calculs++;
        Vec3 w = this.relais(o);
        if (w != null) {
            this.getNavigation().stop();
            this.relais = w;
            this.finRelais = this.t + 120;
            this.relaisPris++;
            this.aller(w, V_RETOUR, VIRAGE_LENT);
            return;
        }

        // A path is used only if it ends exactly on the foyer block and reaches it. Otherwise
        // speed is halved and the search retries after the throttle.
        BlockPos b = BlockPos.containing(o);
        Path p0 = this.getNavigation().createPath(b, 1);
        if (p0 != null && b.equals(p0.getTarget()) && p0.canReach()) {
            this.getNavigation().moveTo(p0, V_RETOUR);
            this.virage = VIRAGE_LENT;
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.5));
        }
    }

    /**
     * Tests 12 directions 30° apart at radius 5 and then 9, at heights 0, +3, -2 and +6, for at
     * most 96 points. A point must be free, reachable from here and have a clear line to o.
     */
    @Nullable private Vec3 relais(Vec3 o) {
        for (double r : new double[] { 5, 9 }) {
            for (double dy : new double[] { 0, 3, -2, 6 }) {
                for (int i = 0; i < 12; i++) {
                    double a = i * Math.PI / 6.0;
                    Vec3 c = this.position().add(Math.cos(a) * r, dy, Math.sin(a) * r);
                    if (this.libre(c) && this.ligneLibre(this.position(), c, 0.2)
                            && this.ligneLibre(c, o, 0.2)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike relais it needs no line to home and uses zero margin. Height comes first (+3, 0, +5,
     * -2), then radius 4, 6 and 3, for at most 144 points.
     */
    @Nullable private Vec3 echappee() {
        for (double dy : new double[] { 3, 0, 5, -2 }) {
            for (double r : new double[] { 4, 6, 3 }) {
                for (int i = 0; i < 12; i++) {
                    double a = i * Math.PI / 6.0;
                    Vec3 c = this.position().add(Math.cos(a) * r, dy, Math.sin(a) * r);
                    if (this.libre(c) && this.ligneLibre(this.position(), c, 0.0)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    @Override public boolean hurt(DamageSource s, float d) {
        // For example, 4 damage during recovery becomes 6.
        if (this.etat() == RECUP) d *= VULNERABLE;
        boolean r = super.hurt(s, d);
        if (r && !this.level().isClientSide && this.isAlive()) {
            // envol switches the state to CROISIERE, so a perched creature hit by a valid, visible
            // attacker can go straight into an orbit on the same hit once its rest is over.
            if (this.etat() == POSE) this.envol();
            if (s.getEntity() instanceof LivingEntity a) {
                if (this.t >= this.repos && this.etat() == CROISIERE
                        && this.valide(a) && this.visible(a)) {
                    this.orbite(a);
                }
            }
        }
        return r;
    }

    @Override public boolean isInvulnerableTo(DamageSource s) {
        // Immune to the acid damage type, and canBeAffected refuses the ACIDE_RONGE effect.
        return s.is(Acide.DEGATS) || super.isInvulnerableTo(s);
    }

    @Override public boolean canBeAffected(MobEffectInstance e) {
        return !e.getEffect().equals(EffetsS12.ACIDE_RONGE)
                && super.canBeAffected(e);
    }

    /**
     * Fall damage is disabled in both hooks because the creature drops under gravity while
     * perching and recovering.
     */
    @Override protected void checkFallDamage(double y, boolean sol, BlockState b, BlockPos p) {
    }

    @Override public boolean causeFallDamage(float d, float m, DamageSource s) {
        return false;
    }

    @Override public boolean canBeLeashed() {
        return false;
    }

    @Override public int getMaxSpawnClusterSize() {
        return 1;
    }

    /**
     * Only the foyer is stored. State, clock and timers are not, so readAdditionalSaveData
     * restarts the creature cruising with gravity off.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.foyer != null) {
            tag.putInt("FoyerX", this.foyer.getX());
            tag.putInt("FoyerY", this.foyer.getY());
            tag.putInt("FoyerZ", this.foyer.getZ());
        }
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("FoyerX")) {
            this.foyer = new BlockPos(tag.getInt("FoyerX"), tag.getInt("FoyerY"), tag.getInt("FoyerZ"));
        }
        this.setNoGravity(true);
        this.etat(CROISIERE);
    }

    /* ===================== pilotage ===================== */

    static final class Plane extends MoveControl {

        /**
         * Plane steers the owner toward the wanted position. It reads the owner's turn rate and
         * writes tourne back for the flap test.
         */
        private final Virecuvier v;

        Plane(Virecuvier v) {
            super(v);
            this.v = v;
        }

        /**
         * With gravity on (perch descent, grounded recovery) or while diving, it only zeroes
         * inputs, leaving velocity to those state methods.
         */
        @Override public void tick() {
            if (!this.v.isNoGravity() || this.v.etat() == PIQUE) {
                this.operation = Operation.WAIT;
                this.arret();
                return;
            }

            Vec3 vel = this.v.getDeltaMovement();
            // MOVE_TO is consumed here. Without a new aller call next tick the coasting branch
            // runs.
            if (this.operation == Operation.MOVE_TO) {
                this.operation = Operation.WAIT;
                Vec3 d = new Vec3(this.wantedX - this.v.getX(),
                        this.wantedY - this.v.getY(), this.wantedZ - this.v.getZ());
                double vmax = this.speedModifier;
                double hd = d.horizontalDistance();
                float avant = this.v.getYRot();

                // With under 0.05 blocks of horizontal gap, as when the target is straight above
                // or below, the current yaw is kept.
                float cap = hd > 0.05
                        ? (float) (Mth.atan2(d.z, d.x) * 57.29577951308232) - 90
                        : avant;
                float apres = this.rotlerp(avant, cap, this.v.virage);
                this.v.tourne = Mth.wrapDegrees(apres - avant);

                /* Le ralentissement dépend de l'écart qui reste après le virage
                 * appliqué (|cap - apres|) : au-delà de 90°, vitesse réduite de moitié. */
                double ecart = Math.abs(Mth.wrapDegrees(cap - apres));
                // Speed scales with distance up to vmax; for example, with vmax 0.30, hd 0.5 gives
                // 0.175 and the cap is reached at about 0.86 blocks. It is halved while still
                // facing more than 90° off after this tick's turn.
                double vh = Math.min(vmax, hd * 0.35)
                        * (ecart > 90 ? 0.5 : 1.0);

                // Motion follows the new facing rather than the direct bearing, so the creature
                // flies in arcs. The vertical target is a quarter of the height gap, clamped to
                // [-0.8, 0.6] × vmax; at 0.30 that is [-0.24, 0.18].
                double a = Math.toRadians(apres + 90);
                double vy = Mth.clamp(d.y * 0.25, -vmax * 0.8, vmax * 0.6);
                Vec3 voulu = new Vec3(Math.cos(a) * vh, vy, Math.sin(a) * vh);
                // Velocity moves 20% of the way toward the desired vector each tick, giving
                // gradual acceleration and turns.
                vel = vel.add(voulu.subtract(vel).scale(0.20));
                this.v.setYRot(apres);
                this.v.yBodyRot = apres;
                this.v.yHeadRot = apres;
            } else {
                // Coasting loses 15% per tick plus a small vertical bob of amplitude 0.003 with a
                // period of about 52 ticks.
                vel = vel.scale(0.85).add(0, Math.sin(this.v.tickCount * 0.12) * 0.003, 0);
            }

            // Pitch follows the velocity, clamped to ±35°. The 0.05 floor on horizontal speed
            // avoids a vertical pitch when hovering.
            this.v.setXRot(Mth.clamp(
                    (float) (-Mth.atan2(vel.y, Math.max(0.05, vel.horizontalDistance())) * 57.29577951308232),
                    -35, 35));
            this.v.setDeltaMovement(vel);
            // Zeroed inputs leave nothing for vanilla travel to add from walking controls.
            this.arret();
        }

        private void arret() {
            this.v.setSpeed(0);
            this.v.setZza(0);
            this.v.setYya(0);
            this.v.setXxa(0);
        }
    }

    /* ===================== animation ===================== */

    @Override public void travel(Vec3 in) {
        // While flying out of liquid, the velocity is applied as-is with no drag or gravity from
        // vanilla travel, and only where this instance controls the movement. With gravity on or
        // in liquid, vanilla travel takes over.
        if (this.isNoGravity() && !this.isInLiquid()) {
            if (this.isControlledByLocalInstance()) {
                this.move(MoverType.SELF, this.getDeltaMovement());
            }
            this.calculateEntityAnimation(false);
            return;
        }
        super.travel(in);
    }

    /**
     * The client banks by -4 × the yaw change per tick, clamped to ±35° and eased 20% per tick.
     * For example, a steady 5° turn targets -20°.
     */
    @Override public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide) {
            this.roulisO = this.roulis;
            float d = Mth.wrapDegrees(this.getYRot() - this.yRotO);
            this.roulis += (Mth.clamp(-d * 4, -35, 35) - this.roulis) * 0.2F;
        }
    }

    /**
     * No ambient sound during announce and dive, so the cry and the dive sound stand out.
     */
    @Override protected SoundEvent getAmbientSound() {
        int e = this.etat();
        return e == PIQUE || e == ANNONCE ? null : FauneS12.VIRE_AMBIANT.get();
    }

    @Override protected SoundEvent getHurtSound(DamageSource s) {
        return FauneS12.VIRE_BLESSE.get();
    }

    @Override protected SoundEvent getDeathSound() {
        return FauneS12.VIRE_MORT.get();
    }

    @Override public int getAmbientSoundInterval() {
        return 300;
    }

    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.virecuvier.idle");
    private static final RawAnimation PLANE_A =
            RawAnimation.begin().thenLoop("animation.virecuvier.plane");
    private static final RawAnimation BAT_A =
            RawAnimation.begin().thenLoop("animation.virecuvier.battement");
    private static final RawAnimation ANNONCE_A =
            RawAnimation.begin().thenPlayAndHold("animation.virecuvier.annonce");
    private static final RawAnimation PIQUE_A =
            RawAnimation.begin().thenLoop("animation.virecuvier.pique");
    private static final RawAnimation RECUP_A =
            RawAnimation.begin().thenLoop("animation.virecuvier.recup");
    private static final RawAnimation MORT =
            RawAnimation.begin().thenPlayAndHold("animation.virecuvier.mort");

    /**
     * The main controller blends over 4 ticks with priority death, on-ground perch, announce,
     * dive, recovery, then flap or glide from BAT. The "frappe" controller stays stopped until
     * mordre triggers "morsure".
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar r) {
        r.add(new AnimationController<>(this, "principal", 4, s -> {
            if (this.isDeadOrDying()) return s.setAndContinue(MORT);
            int e = this.etat();
            if (e == POSE && this.onGround()) return s.setAndContinue(IDLE);
            if (e == ANNONCE) return s.setAndContinue(ANNONCE_A);
            if (e == PIQUE) return s.setAndContinue(PIQUE_A);
            if (e == RECUP) return s.setAndContinue(RECUP_A);
            return s.setAndContinue(this.bat() ? BAT_A : PLANE_A);
        }));
        r.add(new AnimationController<>(this, "frappe", 0, s -> PlayState.STOP)
                .triggerableAnim("morsure",
                        RawAnimation.begin().thenPlay("animation.virecuvier.morsure")));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
