/*
 * A swimming creature that steers itself each tick, hunts nearby players and a fixed set of sea
 * animals, and runs a whip, bite and ink attack sequence. The vanilla look and move controls are
 * replaced with no-ops and no goals are registered, so aiStep sets the velocity directly and
 * travel applies it unchanged while swimming. Three synced countdowns carry the combat state: the
 * server decrements them in combat(), and aiStep reads them to choose between fleeing, the
 * backwards attack posture and free steering. On the client, each tick records the nose position
 * into a trail that the rendering getters sample to bend the tentacles.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.butin.ScieCarapace;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CalmarGeant extends WaterAnimal {

    /**
     * Countdown for the whip attack, set to 15 by lancerFouet. It is synced data so clients can
     * read the timer, and only one of the three timers advances per tick because combat() returns
     * as soon as one is running.
     */
    private static final EntityDataAccessor<Integer> FOUET  = SynchedEntityData.defineId(CalmarGeant.class, EntityDataSerializers.INT);
    /**
     * Countdown for the bite. It is set to 20 when a whip ends close to the prey.
     */
    private static final EntityDataAccessor<Integer> MORSURE = SynchedEntityData.defineId(CalmarGeant.class, EntityDataSerializers.INT);
    /**
     * Countdown for the ink cloud. It is set to 25 by cracherEncre.
     */
    private static final EntityDataAccessor<Integer> ENCRE  = SynchedEntityData.defineId(CalmarGeant.class, EntityDataSerializers.INT);

    // perception et portées de combat
    private static final double PORTEE_PROIE = 36.0;
    /**
     * Reach for launching the whip. At 1.6 times this value (12 blocks), piloter switches into the
     * attack posture.
     */
    private static final double PORTEE_FRAPPE = 7.5;
    /**
     * Widest turning radius for free swimming. nager divides the speed by the radius to get the
     * largest turn per tick.
     */
    private static final double RAYON = 28.0;
    // nage
    private static final double VITESSE = 0.30;
    /**
     * Floor on the speed nager returns, so the creature never comes to a full stop while steering.
     */
    private static final double V_MIN = 0.12;
    /**
     * Largest change of velocity per tick in nager.
     */
    private static final double ACCEL = 0.02;
    /**
     * Forward distance from the position to the nose, used for the trail head and scaled by 0.35
     * for the bite point.
     */
    private static final double NEZ = 4.0;
    /** Longueur maximale de la traîne gardée derrière le nez. */
    private static final double TRACE_LONGUE = 24.0;

    /** ticks de grâce après la sortie de l'eau ; butAge = âge du but de nage courant. */
    private int memoireEau, butAge;
    /** but de nage libre quand aucune proie n'est visée. */
    private Vec3 but;
    /**
     * profondeurVisee is the target Y for steering. courbure is the current turn rate in radians
     * per tick, which nager ramps up gradually toward its ceiling.
     */
    private double profondeurVisee, courbure;
    /** proie verrouillée pour la séquence d'attaque. */
    private LivingEntity figee;
    /** quand vrai, le pilotage automatique est suspendu. */
    private volatile boolean film;
    /**
     * Hysteresis flag: it is set below 12 blocks from the prey and cleared above 18, so the
     * creature does not flicker between modes at one distance.
     */
    private boolean enPostureAttaque;
    /**
     * Smoothed yaw change per tick, in degrees and kept within ±4.
     */
    private float vitesseVirageLissee;
    /**
     * Newest nose position first. It is filled only on the client and trimmed to about
     * TRACE_LONGUE of path length.
     */
    private final ArrayDeque<Vec3> trace = new ArrayDeque<>();
    /**
     * The look and move controls are replaced with empty tick methods, so vanilla code cannot
     * overwrite the rotation and velocity set by the steering below.
     */
    public CalmarGeant(EntityType<? extends CalmarGeant> type, Level monde) {
        super(type, monde);
        profondeurVisee = getY();
        lookControl = new LookControl(this) { @Override public void tick() { } };
        moveControl = new MoveControl(this) { @Override public void tick() { } };
    }

    /**
     * With MOVEMENT_SPEED at 0.9, the vmax formula in piloter gives exactly VITESSE (0.30).
     */
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH,    80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.9)
                .add(Attributes.FOLLOW_RANGE,  36.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0);
    }

    /** dans l'eau, ou sorti depuis moins de quelques ticks. */
    public boolean nage() {
        // aiStep resets memoireEau to 10 on each tick spent in water, so swimming behaviour lasts
        // about ten ticks after leaving it.
        return isInWater() || memoireEau > 0;
    }

    /** vitesse de virage lissée, pour plier les tentacules dans les courbes. */
    public float getVitesseVirageLissee() {
        return vitesseVirageLissee;
    }

    /**
     * These read the synced values, so they also work on the client.
     */
    public int fouet()  { return entityData.get(FOUET); }
    public int morsure() { return entityData.get(MORSURE); }
    public int encre()   { return entityData.get(ENCRE); }

    /** Pose directement les trois minuteurs de combat. */
    public void poserCombat(int fouet, int morsure, int encre) {
        // The values are written as given. combat() acts at specific readings (8 for the harpoon,
        // 10 for the bite, 24 for the cloud), so starting below those values skips that step.
        entityData.set(FOUET, fouet);
        entityData.set(MORSURE, morsure);
        entityData.set(ENCRE, encre);
    }

    /** Verrouille la proie : elle reste la cible tant qu'elle est vivante. */
    public void figerProie(LivingEntity proie) {
        // proieUtile returns this entity ahead of any other for as long as it is alive, even when
        // the current target has been cleared.
        figee = proie;
        setTarget(proie);
    }

    /** Active ou suspend le pilotage automatique de la nage. */
    public void filmer(boolean filmer) {
        // While this is true, aiStep stops setting velocity, but combat() still runs and travel
        // keeps moving with the last velocity.
        film = filmer;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Zero means idle, and every attack start checks for it.
        builder.define(FOUET, 0);
        builder.define(MORSURE, 0);
        builder.define(ENCRE, 0);
    }

    // -----------------------------------------------------------------------
    //  Traîne (rendu des tentacules)
    // -----------------------------------------------------------------------

    /** Lacet de la traîne à {@code blocs} derrière le nez. */
    public float capDerriere(double blocs, float partiel) {
        // The yaw uses the same convention as the entity's forward vector (-sin yaw, cos yaw). For
        // example, a tangent of (0,0,1) gives atan2(1,0) = 90°, minus 90, which is yaw 0. If the
        // tangent's horizontal length is under 0.2, the result falls back to the interpolated body
        // yaw.
        Vec3 t = tangentDerriere(blocs, partiel);
        if (t.x * t.x + t.z * t.z < 0.04) {
            return Mth.rotLerp(partiel, yRotO, getYRot());
        }
        return (float) (Mth.atan2(t.z, t.x) * Mth.RAD_TO_DEG) - 90.0F;
    }

    /** Pente de la traîne à {@code blocs} derrière le nez, bornée à ±25°. */
    public float penteDerriere(double blocs, float partiel) {
        Vec3 t = tangentDerriere(blocs, partiel);
        double h = Math.sqrt(t.x * t.x + t.z * t.z);
        // The sign is flipped so that rising gives a negative pitch. The horizontal part is
        // floored at 0.2 so a vertical tangent does not reach 90°: for (0,1,0), atan2(1, 0.2) ≈
        // 78.7°, which becomes -78.7° and is clamped to -25°.
        return Mth.clamp((float) (-Mth.atan2(t.y, Math.max(h, 0.2)) * Mth.RAD_TO_DEG), -25.0F, 25.0F);
    }

    /**
     * Returns the direction from a point 0.5 block beyond the requested distance toward a point
     * 1.5 block before it. It uses the look vector when the distance is at most 0.3, when the
     * trail has fewer than two points, or when the two sample points coincide.
     */
    private Vec3 tangentDerriere(double blocs, float partiel) {
        Vec3 regard = regard(partiel);
        if (!(blocs <= 0.3) && trace.size() >= 2) {
            Vec3 nez = nez(partiel);
            Vec3 pres = pointDerriere(nez, Math.max(0.0, blocs - 1.5));
            Vec3 loin = pointDerriere(nez, blocs + 0.5);
            Vec3 d = pres.subtract(loin);
            return d.lengthSqr() < 1.0e-6 ? regard : d.normalize();
        }
        return regard;
    }

    /** Point situé à {@code distance} le long de la traîne, en partant de {@code depart}. */
    private Vec3 pointDerriere(Vec3 depart, double distance) {
        // Walks the polyline from depart through the trail points in order from newest to oldest,
        // skipping zero-length segments. For example, with points 2 and 5 blocks along a straight
        // line, a distance of 3 uses up the first segment, leaving 1 block, and stops a third of
        // the way along the second segment. A trail shorter than the distance returns its last
        // point.
        if (distance <= 0.0) {
            return depart;
        }
        Vec3 a = depart;
        double reste = distance;
        for (Vec3 b : trace) {
            double pas = a.distanceTo(b);
            if (pas < 1.0e-6) {
                continue;
            }
            if (pas >= reste) {
                return a.add(b.subtract(a).scale(reste / pas));
            }
            reste -= pas;
            a = b;
        }
        return a;
    }

    /**
     * Unit forward vector built from the interpolated yaw and pitch. Positive pitch points down,
     * hence y = -sin(pitch).
     */
    private Vec3 regard(float partiel) {
        float yaw = Mth.rotLerp(partiel, yRotO, getYRot()) * Mth.DEG_TO_RAD;
        float pitch = Mth.lerp(partiel, xRotO, getXRot()) * Mth.DEG_TO_RAD;
        float c = Mth.cos(pitch);
        Vec3 v = new Vec3(-Mth.sin(yaw) * c, -Mth.sin(pitch), Mth.cos(yaw) * c);
        return v.lengthSqr() < 1.0e-8 ? new Vec3(0.0, 0.0, 1.0) : v.normalize();
    }

    /**
     * Interpolated position moved NEZ blocks forward along the yaw only, ignoring pitch, and
     * raised by 0.45 of the body height.
     */
    private Vec3 nez(float partiel) {
        double x = Mth.lerp(partiel, xo, getX());
        double y = Mth.lerp(partiel, yo, getY());
        double z = Mth.lerp(partiel, zo, getZ());
        float yaw = Mth.rotLerp(partiel, yRotO, getYRot()) * Mth.DEG_TO_RAD;
        return new Vec3(x - Mth.sin(yaw) * NEZ, y + getBbHeight() * 0.45, z + Mth.cos(yaw) * NEZ);
    }

    /** Ajoute la position du nez en tête de traîne et coupe la queue au-delà de TRACE_LONGUE. */
    private void noterTrace() {
        // With a partial tick of 0, the lerps return xo, yo, zo and yRotO rather than the current
        // position.
        Vec3 tete = nez(0.0F);
        // A non-finite coordinate makes the sum non-finite, so a bad position is never stored.
        if (!Double.isFinite(tete.x + tete.y + tete.z)) {
            return;
        }
        if (trace.isEmpty()) {
            trace.addFirst(tete);
            return;
        }
        Vec3 dernier = trace.peekFirst();
        double d = dernier.distanceTo(tete);
        // saut trop grand (téléportation) : on repart d'une traîne vide
        if (d > 6.0) {
            trace.clear();
            trace.addFirst(tete);
            return;
        }
        // Below 0.04 block of movement, the head point is replaced instead of added, so a creature
        // standing still does not pile up points.
        if (d >= 0.04) {
            trace.addFirst(tete);
        } else {
            trace.pollFirst();
            trace.addFirst(tete);
        }
        // Counts points from the head until the summed length passes TRACE_LONGUE, including the
        // point that crosses it. With points 1 block apart, the 26th point brings the length to
        // 25, so 26 are kept. At least two points are always kept so tangentDerriere still has a
        // segment to work with.
        double longueur = 0.0;
        int garde = 0;
        Vec3 avant = null;
        for (Vec3 q : trace) {
            if (avant != null) {
                longueur += avant.distanceTo(q);
            }
            garde++;
            avant = q;
            if (longueur > TRACE_LONGUE) {
                break;
            }
        }
        while (trace.size() > Math.max(garde, 2)) {
            trace.pollLast();
        }
    }

    /**
     * False for null. Otherwise it applies the vanilla filter that excludes creative and spectator
     * players.
     */
    public static boolean peutCibler(Entity entite) {
        return entite != null && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entite);
    }

    /** Dans l'eau, un coup ne repousse pas : il freine seulement la nage horizontale. */
    @Override
    public void knockback(double strength, double x, double z) {
        // While swimming, the strength and direction of the hit are ignored, and 45% of the
        // horizontal velocity is removed whatever the hit.
        if (!nage()) {
            super.knockback(strength, x, z);
            return;
        }
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x * 0.55, m.y, m.z * 0.55);
        hasImpulse = true;
    }

    @Override
    protected void registerGoals() {
        // L'IA vanilla n'est pas utilisée : tout le comportement de nage est piloté dans aiStep().
    }

    // -----------------------------------------------------------------------
    //  Nage
    // -----------------------------------------------------------------------

    @Override
    public void tick() {
        // The yaw is captured before super.tick, which runs aiStep, so delta is the turn made
        // during this tick. Because of the clamp and the 0.18 blend, a single 10° snap counts as
        // 4° and raises the smoothed value from 0 by only 0.72.
        float ancien = getYRot();
        super.tick();
        // vitesse de virage de ce tick, bornée puis lissée
        float delta = Mth.wrapDegrees(getYRot() - ancien);
        vitesseVirageLissee = Mth.lerp(0.18F, vitesseVirageLissee, Mth.clamp(delta, -4.0F, 4.0F));
        // The trail is a rendering aid, so the server never fills it.
        if (level().isClientSide) {
            noterTrace();
        }
        // Body and head yaw are forced to the movement yaw here, in tickHeadTurn and after aiStep,
        // so vanilla body turning never drifts from it.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    @Override
    protected float tickHeadTurn(float réciproque, float écart) {
        yBodyRot = getYRot();
        yHeadRot = getYRot();
        return écart;
    }

    @Override
    public void aiStep() {
        if (isInWater()) {
            memoireEau = 10;
        } else if (memoireEau > 0) {
            memoireEau--;
        }
        // Timers are advanced only on the server. Clients receive the new values through synced
        // data.
        if (isEffectiveAi() && !level().isClientSide) {
            combat();
        }
        // Priority order: flee, then the attack posture, then free steering. While a timer is
        // running outside those ranges (ink at 14 or above, whip, or bite), nothing sets the
        // velocity, so the previous velocity carries on.
        if (isEffectiveAi() && !film && nage()) {
            // Starting from 25, combat() reads 25, then 24 (cloud), and so on. This branch
            // therefore sees values 13 down to 1, which gives 13 ticks of flight after the cloud.
            if (encre() > 0 && encre() < 14) {
                fuir();
            } else if (enPostureAttaque) {
                LivingEntity proie = proieUtile();
                // Posture is dropped past 18 blocks or when no prey remains. lancerFouet ignores
                // repeated calls while any timer is active.
                if (proie == null || proie.distanceTo(this) > 18.0) {
                    enPostureAttaque = false;
                } else {
                    virerPosture(proie);
                    avancerPosture(proie);
                    if (proie.distanceTo(this) <= PORTEE_FRAPPE) {
                        lancerFouet();
                    }
                }
            } else if (fouet() == 0 && morsure() == 0 && encre() == 0) {
                piloter();
            }
        }
        // Runs vanilla aiStep afterwards, which in turn calls travel with the velocity set above.
        super.aiStep();
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    /** Dans l'eau, seule la vélocité posée par l'IA est appliquée, sans physique vanilla. */
    @Override
    public void travel(Vec3 mouvement) {
        // Out of water, vanilla physics apply. In water, the velocity is moved as is, with no drag
        // or gravity, and nothing moves at all without effective AI.
        if (!nage()) {
            super.travel(mouvement);
            return;
        }
        if (!isEffectiveAi()) {
            return;
        }
        move(MoverType.SELF, getDeltaMovement());
        calculateEntityAnimation(false);
    }

    /**
     * Nage vers la proie (ou vers un but libre), avec posture d'attaque quand la proie est proche,
     * puis oriente le corps selon la vélocité obtenue.
     */
    private void piloter() {
        // The local depth band is taken at the creature's own column. The prey's band is taken
        // separately below.
        double[] bande = bande(getX(), getZ());
        LivingEntity proie = proieUtile();
        Vec3 vise;
        if (proie != null) {
            double distance = proie.distanceTo(this);
            // Enter the posture below 12 blocks (7.5 × 1.6) and leave it above 18.
            if (!enPostureAttaque && distance < PORTEE_FRAPPE * 1.6) {
                enPostureAttaque = true;
            } else if (enPostureAttaque && distance > 18.0) {
                enPostureAttaque = false;
            }
            if (enPostureAttaque) {
                virerPosture(proie);
                avancerPosture(proie);
                if (distance <= PORTEE_FRAPPE) {
                    lancerFouet();
                }
                return;
            }
            vise = proie.position();
            double[] chezLui = bande(proie.getX(), proie.getZ());
            // Aims at the prey's height, kept inside the band under the prey.
            profondeurVisee = Mth.clamp(proie.getY(), chezLui[0], chezLui[1]);
        } else {
            enPostureAttaque = false;
            // butAge grows only on this branch. A new goal is chosen when there is none, after 180
            // ticks, or when within 6 blocks of the current one.
            if (but == null || ++butAge > 180 || but.distanceTo(position()) < 6.0) {
                choisirBut();
            }
            vise = but;
        }
        double visee = Mth.clamp(profondeurVisee, bande[0], bande[1]);
        // The current velocity reduced to its forward part is what nager turns and speeds up from.
        Vec3 brut = sansDerapage(getDeltaMovement());

        // vmax suit l'attribut MOVEMENT_SPEED
        double vmax = VITESSE * getAttributeValue(Attributes.MOVEMENT_SPEED) / 0.9;

        // autour d'une proie, le rayon de virage se resserre avec la distance
        double rayon = RAYON;
        if (proie != null) {
            // For example, prey 20 blocks away gives 11. The radius is clamped between 6 and 28
            // and reaches the 28 cap from about 51 blocks.
            rayon = Mth.clamp(proie.distanceTo(this) * 0.55, 6.0, RAYON);
        }

        // Steering is done on the horizontal plane only. The vertical speed is handled separately
        // below.
        Vec3 horiz = nager(new Vec3(brut.x, 0, brut.z), new Vec3(getX(), 0, getZ()),
                new Vec3(vise.x, 0, vise.z), vmax, ACCEL, rayon);

        // trop près d'un bord de la bande : la profondeur visée est repoussée vers l'intérieur
        if (getY() > bande[1] - 0.4) {
            profondeurVisee = Math.min(profondeurVisee, bande[1] - 4.0);
            visee = Math.min(visee, bande[1] - 4.0);
        } else if (getY() < bande[0] + 0.4) {
            profondeurVisee = Math.max(profondeurVisee, bande[0] + 4.0);
            visee = Math.max(visee, bande[0] + 4.0);
        }
        // The desired climb is 0.025 per block of height difference and saturates at ±0.06 from
        // 2.4 blocks away.
        double voulu = Mth.clamp((visee - getY()) * 0.025, -0.06, 0.06);
        // rampe douce sur la vitesse verticale
        double vy = brut.y + Mth.clamp(voulu - brut.y, -0.004, 0.004);

        Vec3 v = new Vec3(horiz.x, vy, horiz.z);
        setDeltaMovement(v);
        // Yaw follows the velocity but turns by at most 3.5° per tick.
        cap(v);
    }

    /** Projette la vélocité sur l'axe avant : pas de dérapage latéral ni de marche arrière. */
    private Vec3 sansDerapage(Vec3 v) {
        // Keeps only the part of the velocity along the facing direction, clamped between 0 and
        // VITESSE. With yaw 0, a velocity of (0.1, y, 0.2) becomes (0, y, 0.2), and any backward
        // motion becomes 0 horizontally.
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(yaw);
        double fz = Mth.cos(yaw);
        double avant = v.x * fx + v.z * fz;
        double garde = Mth.clamp(avant, 0.0, VITESSE);
        return new Vec3(fx * garde, v.y, fz * garde);
    }

    /**
     * Vélocité suivante vers {@code but} : accélération bornée, vitesse entre V_MIN et vmax,
     * et virage limité par le rayon et une courbure qui ne monte que progressivement.
     */
    private Vec3 nager(Vec3 v, Vec3 pos, Vec3 but, double vmax, double accel, double rayon) {
        // The desired speed is min(vmax, 0.08 × distance), so the creature slows within vmax/0.08
        // blocks of the target (3.75 at 0.30). The velocity change toward it is then capped at
        // accel.
        Vec3 delta = but.subtract(pos);
        double l = delta.length();
        Vec3 voulu = l < 1.0e-6 ? Vec3.ZERO : delta.scale(Math.min(vmax, l * 0.08) / l);
        Vec3 dv = voulu.subtract(v);
        double m = dv.length();
        if (m > accel) {
            dv = dv.scale(accel / m);
        }
        Vec3 d = v.add(dv);
        double sp = v.length();
        // From rest, the result points along d, or along +z if d is also zero, at a speed clamped
        // into [min(V_MIN, vmax), vmax].
        if (sp < 1.0e-6) {
            double ns = Mth.clamp(d.length(), Math.min(V_MIN, vmax), vmax);
            return d.lengthSqr() < 1.0e-8 ? new Vec3(0.0, 0.0, ns) : d.normalize().scale(ns);
        }
        double ns = Mth.clamp(d.length(), Math.min(V_MIN, vmax), vmax);
        Vec3 u = v.scale(1.0 / sp);
        Vec3 w = d.lengthSqr() < 1.0e-12 ? u : d.normalize();
        // amax is the speed divided by the radius, in radians per tick. At 0.3 it is about 0.0107
        // (0.61°) with radius 28 and 0.05 (2.9°) with radius 6. courbure moves toward min(angle,
        // amax) by 0.004 per tick when the radius is tightened and by 0.0007 otherwise, so from
        // zero at radius 28 it reaches that ceiling in about 16 ticks.
        double ang = Math.acos(Mth.clamp(u.dot(w), -1.0, 1.0));
        double amax = Math.max(sp, ns) / rayon;
        double plafond = Math.min(ang, amax);
        double accelCourbure = rayon < RAYON ? 0.004 : 0.0007;
        courbure += Mth.clamp(plafond - courbure, -accelCourbure, accelCourbure);
        if (courbure < 0.0) {
            courbure = 0.0;
        }
        // The turn actually applied is also capped at 3.5°, matching the yaw limit in poserCap.
        double tour = Math.min(ang, Math.min(courbure, Math.toRadians(3.5)));
        if (ang > tour && tour > 1.0e-5) {
            // rotation de u d'un angle « tour » vers w, autour de leur axe commun
            Vec3 k = u.cross(w);
            if (k.lengthSqr() < 1.0e-12) {
                k = u.cross(Math.abs(u.y) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0));
            }
            k = k.normalize();
            w = u.scale(Math.cos(tour)).add(k.cross(u).scale(Math.sin(tour))).normalize();
        }
        return w.scale(ns);
    }

    /** Oriente le corps selon la vélocité (lacet borné par tick, pente bornée à ±25°). */
    private void cap(Vec3 v) {
        // The update is skipped when horizontal speed is under 0.001, since the yaw would be
        // undefined there.
        if (v.horizontalDistanceSqr() < 1.0e-6) {
            return;
        }
        float lacet = (float) (Mth.atan2(v.z, v.x) * Mth.RAD_TO_DEG) - 90F;
        float pente = (float) (-Mth.atan2(v.y, v.horizontalDistance()) * Mth.RAD_TO_DEG);
        poserCap(lacet);
        setXRot(Mth.clamp(pente, -25.0F, 25.0F));
    }

    /**
     * The heading is in atan2(z, x) form. The yaw fallback atan2(cos, -sin) gives the same angle
     * as the forward vector.
     */
    private void choisirBut() {
        // cap de référence : la vélocité réelle, sinon le lacet du corps
        Vec3 v = getDeltaMovement();
        double cap = v.horizontalDistanceSqr() > 1.0e-4
                ? Math.atan2(v.z, v.x)
                : Math.atan2(Mth.cos(getYRot() * Mth.DEG_TO_RAD), -Mth.sin(getYRot() * Mth.DEG_TO_RAD));
        // Eight tries: the first four stay within about ±31° of the heading and the last four
        // within ±90°, at 14 to 26 blocks. The height is drawn between band bottom + 3 and band
        // top - 4, or the band's midpoint if those cross, and a point is accepted only if the
        // block there holds water.
        for (int essai = 0; essai < 8; essai++) {
            double angle = cap + (random.nextDouble() - 0.5) * (essai < 4 ? 1.1 : Math.PI);
            double distance = 14.0 + random.nextDouble() * 12.0;
            double x = getX() + Math.cos(angle) * distance;
            double z = getZ() + Math.sin(angle) * distance;
            double[] la = bande(x, z);
            double bas = la[0] + 3.0;
            double haut = la[1] - 4.0;
            double y = haut <= bas ? (la[0] + la[1]) * 0.5
                    : bas + random.nextDouble() * (haut - bas);
            if (level().getFluidState(BlockPos.containing(x, y, z)).is(FluidTags.WATER)) {
                but = new Vec3(x, y, z);
                profondeurVisee = y;
                butAge = 0;
                return;
            }
        }
        // aucun point d'eau trouvé : tout droit devant, à une profondeur de la bande locale
        double[] ici = bande(getX(), getZ());
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        but = position().add(-Mth.sin(yaw) * 16.0, 0.0, Mth.cos(yaw) * 16.0);
        profondeurVisee = ici[0] + random.nextDouble() * Math.max(0.0, ici[1] - ici[0]);
        butAge = 0;
    }

    /**
     * Bande de nage en Y: idéalement entre plancher+3.5 et mer-2. Si les deux se croisent,
     * la bande se réduit à un seul niveau, l'altitude actuelle bornée entre fond+1.2 et mer-1.
     */
    private double[] bande(double x, double z) {
        // For example, sea level 63 and floor 40 give [43.5, 61]. With the floor at 60, 63.5 is
        // above 61, so the band collapses to the creature's current Y clamped into [61.2, 62].
        // That collapsed value depends on the creature's own height even when sampling another
        // column.
        int mer = level().getSeaLevel();
        int fond = level().getHeight(Heightmap.Types.OCEAN_FLOOR, Mth.floor(x), Mth.floor(z));
        double bas = fond + 3.5;
        double haut = mer - 2.0;
        if (haut < bas) {
            double milieu = Mth.clamp(getY(), fond + 1.2, mer - 1.0);
            return new double[] {milieu, milieu};
        }
        return new double[] {bas, haut};
    }

    // -----------------------------------------------------------------------
    //  Combat
    // -----------------------------------------------------------------------

    private void combat() {
        // Whip timeline from 15: readings 15 to 9 are wind-up, 8 harpoons, and 8 to 1 pull the
        // prey toward the beak. The counter falls even without prey. When reading 1 with prey
        // under 10 blocks, the bite timer starts at 20: reading 10 bites, and every reading pulls.
        LivingEntity proie = proieUtile();
        int fouet = fouet(), morsure = morsure(), encre = encre();

        if (fouet > 0) {
            if (proie != null && fouet <= 8) {
                if (fouet == 8) {
                    harponner(proie);      // le harpon part
                }
                ramener(proie);             // puis la cible est ramenée, tick après tick
            }
            entityData.set(FOUET, fouet - 1);
            // fin du fouet : morsure si la proie est assez proche
            if (fouet == 1 && proie != null && proie.distanceTo(this) < 10.0) {
                entityData.set(MORSURE, 20);
            }
            return;
        }
        if (morsure > 0) {
            if (proie != null) {
                if (morsure == 10) {
                    mordre(proie);
                }
                ramener(proie);           // le bec tient la proie pendant toute la morsure
            }
            entityData.set(MORSURE, morsure - 1);
            return;
        }
        if (encre > 0) {
            // The cloud fires on reading 24, which is the tick after cracherEncre sets 25.
            if (encre == 24) nuage();
            entityData.set(ENCRE, encre - 1);
        }
    }

    /**
     * A locked, living prey comes first. Otherwise the target is dropped if it is dead, no longer
     * qualifies, or is beyond 48 blocks, and a new search runs only on ticks that are a multiple
     * of 10. A targeted Cachalot is also made to target this creature.
     */
    private LivingEntity proieUtile() {
        if (figee != null && figee.isAlive()) {
            return figee;
        }
        LivingEntity actuel = getTarget();
        if (actuel != null && (!actuel.isAlive() || !estProie(actuel)
                || actuel.distanceTo(this) > 48.0)) {
            setTarget(null);
            actuel = null;
        }
        if (actuel == null && tickCount % 10 == 0) {
            actuel = chercherProie();
            if (actuel != null) {
                setTarget(actuel);
            }
        }
        if (actuel instanceof Cachalot cachalot && cachalot.getTarget() != this && peutCibler(cachalot)) {
            // le cachalot visé riposte
            cachalot.setTarget(this);
        }
        return getTarget();
    }

    private LivingEntity chercherProie() {
        // The box reaches 36 blocks horizontally and 16 vertically. Starting the best value at 36²
        // also rejects entities in the box corners beyond 36 blocks, and the nearest remaining one
        // wins.
        AABB zone = getBoundingBox().inflate(PORTEE_PROIE, 16.0, PORTEE_PROIE);
        List<LivingEntity> voisins = level().getEntitiesOfClass(LivingEntity.class, zone, this::estProie);
        LivingEntity proche = null;
        double mieux = PORTEE_PROIE * PORTEE_PROIE;
        for (LivingEntity voisin : voisins) {
            double distance = voisin.distanceToSqr(this);
            if (distance < mieux) {
                mieux = distance;
                proche = voisin;
            }
        }
        return proche;
    }

    private boolean estProie(LivingEntity entite) {
        // Self, dead entities, excluded players and entities for which BaleineGeante.estProtege is
        // true are rejected before the type check.
        if (entite == this || !entite.isAlive() || !peutCibler(entite)) {
            return false;
        }
        if (BaleineGeante.estProtege(entite)) {
            return false;
        }
        return entite instanceof Player
                || entite instanceof Cachalot
                || entite instanceof RequinBlanc
                || entite instanceof RequinTigre
                || entite instanceof RequinMarteau
                || entite instanceof RequinRenard;
    }

    private void lancerFouet() {
        // Starts only when all three timers are idle, so repeated calls during an attack never
        // restart it.
        if (fouet() == 0 && morsure() == 0 && encre() == 0) {
            entityData.set(FOUET, 15);
            playSound(SoundEvents.SQUID_SQUIRT, 1.0f, 0.6f);
        }
    }

    private float capAttaque(LivingEntity proie) {
        // Yaw that turns the back toward the prey. Prey straight along +z gives atan2(0, -1) =
        // 180°, whose forward vector is -z.
        Vec3 vers = proie.getBoundingBox().getCenter().subtract(position());
        // lacet qui tourne les tentacules (l'arrière du corps) vers la proie
        return (float) (Mth.atan2(vers.x, -vers.z) * Mth.RAD_TO_DEG);
    }

    private void poserCap(float yaw) {
        // wrapDegrees takes the short way around. From 170° toward -170°, the gap is +20°, so the
        // yaw becomes 173.5°.
        float ecart = Mth.wrapDegrees(yaw - getYRot());
        float nouveau = getYRot() + Mth.clamp(ecart, -3.5F, 3.5F);
        setYRot(nouveau);
        yBodyRot = nouveau;
        yHeadRot = nouveau;
    }

    private void virerPosture(LivingEntity proie) {
        // Skipped when the prey is straight above or below, where the yaw would be undefined.
        if (proie.getBoundingBox().getCenter().subtract(position()).horizontalDistanceSqr() < 1.0e-4) {
            return;
        }
        poserCap(capAttaque(proie));
    }

    private void avancerPosture(LivingEntity proie) {
        Vec3 vers = proie.getBoundingBox().getCenter().subtract(position());
        if (vers.horizontalDistanceSqr() < 1.0e-4) {
            return;
        }
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(yaw);
        double fz = Mth.cos(yaw);
        // The creature moves tentacles first. Once its back is within about 45° of the prey (dot
        // product above 0.7), it reverses at max(0.28, 0.27) = 0.28. Otherwise it heads straight
        // at the prey. Vertical speed is 0.04 per block of height difference, capped at ±0.05.
        Vec3 tentacules = new Vec3(-fx, 0.0, -fz);
        double face = tentacules.dot(vers.normalize());
        double allure = Math.max(0.28, VITESSE * 0.9);
        double vy = Mth.clamp((proie.getY() - getY()) * 0.04, -0.05, 0.05);
        if (face > 0.7) {
            setDeltaMovement(tentacules.x * allure, vy, tentacules.z * allure);
        } else {
            // pas encore tourné vers la proie : aller droit vers elle.
            Vec3 horiz = new Vec3(vers.x, 0.0, vers.z);
            horiz = horiz.normalize().scale(allure);
            setDeltaMovement(horiz.x, vy, horiz.z);
        }
    }

    private void harponner(LivingEntity proie) {
        if (peutCibler(proie) && !BaleineGeante.estProtege(proie)) {
            // Fixed 4 damage as a mob attack, on the tick the whip counter reads 8.
            proie.hurt(damageSources().mobAttack(this), 4.0F);
        }
    }

    private void ramener(LivingEntity proie) {
        if (!peutCibler(proie) || BaleineGeante.estProtege(proie)) {
            return;
        }
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        Vec3 avant = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
        // The beak point is 0.45 of the height up and 1.4 blocks (NEZ × 0.35) behind the position,
        // on the tentacle side.
        Vec3 bec = position().add(0, getBbHeight() * 0.45, 0).subtract(avant.scale(NEZ * 0.35));
        Vec3 vers = bec.subtract(proie.getBoundingBox().getCenter());
        double dist = vers.length();
        // Half of the prey's larger dimension is used as its radius. A prey whose surface is
        // within 0.35 block of the beak is held still.
        double peau = Math.max(proie.getBbWidth(), proie.getBbHeight()) * 0.5;
        if (dist < 1.0e-4 || dist <= peau + 0.35) {
            // la proie est au bec : elle ne bouge plus.
            proie.setDeltaMovement(Vec3.ZERO);
        } else {
            AttributeInstance resistance = proie.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
            double resist = resistance == null ? 0.0 : Mth.clamp(resistance.getValue(), 0.0, 0.85);
            // traction vers le bec, au plus 0.7 bloc/tick, diminuée de la résistance au recul
            double pas = Math.min(0.7, (dist - peau) * 0.45) * (1.0 - resist);
            proie.setDeltaMovement(vers.normalize().scale(pas));
        }
        // The velocity is flagged so the server sends it to clients, which players need for the
        // pull to reach them.
        proie.hurtMarked = true;
        proie.hasImpulse = true;
    }

    private void mordre(LivingEntity proie) {
        if (!peutCibler(proie) || BaleineGeante.estProtege(proie)) {
            return;
        }
        // Also checked inside the bite itself, since the prey may have moved since the bite was
        // scheduled.
        if (proie.distanceTo(this) > 10.0) {
            return;
        }
        // dégâts calculés avec l'armure et la robustesse de la proie
        float armure = proie.getArmorValue();
        float robustesse = (float) proie.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float degats = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        proie.hurt(damageSources().mobAttack(this),
                ScieCarapace.brut(degats, armure, robustesse, 0.4F));
        playSound(SoundEvents.SQUID_HURT, 0.8f, 0.5f);
    }

    private void fuir() {
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        // Opposite of the forward vector at 0.85 horizontally with a slight rise, which is a
        // backward jet. It is set every tick of the flight window.
        setDeltaMovement(Mth.sin(yaw) * 0.85, 0.05, -Mth.cos(yaw) * 0.85);
        hasImpulse = true;
    }

    private void nuage() {
        if (level() instanceof ServerLevel serveur) {
            // nuage d'encre : aveugle les proies alentour
            serveur.sendParticles(ParticleTypes.SQUID_INK,
                    getX(), getY() + 1.0, getZ(), 80, 2.5, 1.2, 2.5, 0.05);
            // The box is inflated by 7 on every axis. Each prey in it gets 80 ticks of blindness
            // and 100 of darkness.
            AABB zone = getBoundingBox().inflate(6.0 + 1.0);
            for (LivingEntity voisin : serveur.getEntitiesOfClass(LivingEntity.class, zone, this::estProie)) {
                voisin.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0));
                voisin.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0));
            }
            playSound(SoundEvents.SQUID_SQUIRT, 1.4f, 0.5f);
        }
    }

    private void cracherEncre() {
        // Blocked while ink or a whip is running, but a bite does not block it. Clearing the
        // target does not release a locked prey.
        if (encre() > 0 || fouet() > 0) return;
        entityData.set(ENCRE, 25);
        setTarget(null);
        // le nuage part de combat(), la fuite de aiStep()
    }

    @Override
    public boolean hurt(DamageSource source, float montant) {
        boolean touche = super.hurt(source, montant);
        // The reaction runs only when the hit landed and only on the server. An attacker that
        // qualifies as prey becomes the target.
        if (touche && !level().isClientSide) {
            if (source.getEntity() instanceof LivingEntity vivant && estProie(vivant)) {
                setTarget(vivant);
            }
            // montant is the incoming amount before this method applies anything. Ink is sprayed
            // on a hit of 6 or more, or below 35% health (28 of the default 80).
            if (montant >= 6.0F || getHealth() < getMaxHealth() * 0.35F) {
                cracherEncre();
            }
            return true;
        }
        return touche;
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.SQUID_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SQUID_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.SQUID_DEATH; }
}
