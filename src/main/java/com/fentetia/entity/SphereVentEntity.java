/*
 * Spawns a rideable, gravity-free wind platform under a player and lets that player steer it.
 * monter spawns it and mounts the player. Each server tick tracks horizontal travel, grants air
 * XP, and removes the platform when it has no rider, runs too long or stands still too long. The
 * controlling client steers in piloter, hovering FLOTTE above the highest ground that downward ray
 * probes find. Other clients ease toward the lerpTo targets, and the saved data holds nothing of
 * its own.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Aéroglisseur Aérien — plateforme à dos de vent.
 *
 * Type léger piloté par le joueur. S'oriente selon la caméra et suit le haut
 * du terrain.
 */
public class SphereVentEntity extends Entity {

    /**
     * Used both as the horizontal cruise speed per tick and as the upward speed a jump sets.
     */
    public static final double VITESSE = 0.62;
    /**
     * Target hover height above the probed ground surface.
     */
    private static final double FLOTTE = 0.42;
    /**
     * Cap on falling speed per tick when no ground is within probe reach.
     */
    private static final double MARCHE = 1.2;
    /** 60 secondes maximum. */
    private static final int DUREE_MAX = 1200;
    /** 1,1 seconde d'immobilité avant dissipation. */
    private static final int ARRET_MAX = 22;

    /** Indique si le pilote demande un saut. */
    public static Predicate<Entity> sautPresse = e -> false;

    /**
     * Counts consecutive server ticks whose horizontal step is under 0.03, and resets to 0 on any
     * larger step.
     */
    private int immobile;
    /**
     * Jump cooldown in ticks; a jump sets it to 14.
     */
    private int bondRecharge;
    /**
     * Remaining interpolation steps on non-controlling clients; lerpTo always sets 3 and ignores
     * the step count it is given.
     */
    private int lerpPas;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    /**
     * Server position from the previous tick, used to measure each tick's horizontal step.
     */
    private double dernierX;
    private double dernierZ;
    /**
     * Distance accumulated toward the next 10-block XP grant.
     */
    private double parcours;

    public SphereVentEntity(EntityType<? extends SphereVentEntity> type, Level niveau) {
        super(type, niveau);
        // Gravity is off, so all vertical motion comes from piloter.
        this.setNoGravity(true);
    }

    public static void monter(ServerLevel niveau, ServerPlayer joueur) {
        SphereVentEntity sphere = new SphereVentEntity(ModRegistry.SPHERE_VENT.get(), niveau);
        // Spawns 0.1 above the player's feet, facing the player's yaw.
        sphere.moveTo(joueur.getX(), joueur.getY() + 0.1, joueur.getZ(), joueur.getYRot(), 0f);
        // Seeded here so the first tick's step is measured from the spawn point rather than from
        // the origin.
        sphere.dernierX = joueur.getX();
        sphere.dernierZ = joueur.getZ();
        niveau.addFreshEntity(sphere);
        // The entity must already be in the level before the player can ride it.
        joueur.startRiding(sphere, true);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.BREEZE_SLIDE, SoundSource.PLAYERS, 1f, 1.2f);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override public boolean isPickable() { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public boolean isPushable() { return false; }

    @Override protected boolean canAddPassenger(Entity passager) {
        return getPassengers().isEmpty() && passager instanceof Player;
    }

    @Nullable @Override public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof Player joueur ? joueur : null;
    }

    @Override public float maxUpStep() { return 1.1f; }

    /**
     * The rider sits at a fixed 0.82 above the platform's origin, whatever its size or scale.
     */
    @Override protected Vec3 getPassengerAttachmentPoint(Entity passager, EntityDimensions dimensions, float echelle) {
        return new Vec3(0.0, 0.82, 0.0);
    }

    @Override public void lerpTo(double x, double y, double z, float yRot, float xRot, int pas) {
        lerpX = x; lerpY = y; lerpZ = z; this.setYRot(yRot); lerpPas = 3;
    }

    @Override
    public void tick() {
        super.tick();
        LivingEntity pilote = getControllingPassenger();
        if (!level().isClientSide()) {
            // No rider or lifetime over 1200 ticks ends the platform at once.
            if (pilote == null || tickCount > DUREE_MAX) { dissiper(); return; }
            double dx = getX() - dernierX, dz = getZ() - dernierZ;
            dernierX = getX(); dernierZ = getZ();
            double pas = Math.sqrt(dx * dx + dz * dz);
            immobile = pas < 0.03 ? immobile + 1 : 0;
            // Each step adds at most 2.0, so a teleport cannot grant a burst of XP.
            parcours += Math.min(pas, 2.0);
            pilote.resetFallDistance();
            // The remainder carries over: if 9.8 becomes 10.4, the grant leaves 0.4. At full speed
            // of 0.62 per tick, a grant comes about every 17 ticks.
            if (parcours >= 10.0 && pilote instanceof ServerPlayer joueur) {
                parcours -= 10.0;
                TetrasomieProgressionHelper.grantElementXp(joueur, 3.0, "air");
            }
            // The first 30 ticks are a grace period. After that, 23 still ticks in a row end the
            // platform.
            if (immobile > ARRET_MAX && tickCount > 30) { dissiper(); }
            if (tickCount % 25 == 0) {
                level().playSound(null, blockPosition(), SoundEvents.BREEZE_IDLE_GROUND, SoundSource.PLAYERS, 0.6f, 1.5f);
            }
            // Returning here means the server never calls effets, so particles only appear on
            // clients.
            return;
        } else if (isControlledByLocalInstance() && pilote != null) {
            piloter(pilote);
        } else if (lerpPas > 0) {
            // Moves a fraction of the remaining distance: with 3 steps it covers 1/3, then 1/2,
            // then the rest.
            setPos(getX() + (lerpX - getX()) / lerpPas, getY() + (lerpY - getY()) / lerpPas, getZ() + (lerpZ - getZ()) / lerpPas);
            lerpPas--;
        }
        effets();
    }

    private void piloter(LivingEntity pilote) {
        float yaw = pilote.getYRot();
        this.setYRot(yaw);
        double angle = yaw * Mth.DEG_TO_RAD;
        double avantX = -Math.sin(angle), avantZ = Math.cos(angle);
        double gaucheX = Math.cos(angle), gaucheZ = Math.sin(angle);
        double avant = pilote.zza, cote = pilote.xxa;
        double souhaitX = avantX * avant + gaucheX * cote;
        double souhaitZ = avantZ * avant + gaucheZ * cote;
        double n = Math.sqrt(souhaitX * souhaitX + souhaitZ * souhaitZ);
        // Normalising keeps diagonal input as fast as straight input. With no input the target
        // stays zero.
        if (n > 0.001) { souhaitX = souhaitX / n * VITESSE; souhaitZ = souhaitZ / n * VITESSE; }

        Vec3 v = getDeltaMovement();
        // Each tick closes 22% of the gap to the target, so starting from rest toward 0.62 the
        // first tick gives about 0.136.
        double vx = Mth.lerp(0.22, v.x, souhaitX);
        double vz = Mth.lerp(0.22, v.z, souhaitZ);
        double sol = solDeRoute(vx, vz);
        double vy;
        if (!Double.isNaN(sol)) {
            double ecart = sol + FLOTTE - getY();
            // Rises toward the hover height by up to 1.05 per tick. Sinks at 65% of the gap,
            // capped at 0.9; being 0.5 too high gives -0.325.
            vy = ecart > 0 ? Math.min(ecart, 1.05) : Math.max(ecart * 0.65, -0.9);
            // Saut seulement près du sol, puis recharge.
            if (bondRecharge <= 0 && sautPresse.test(pilote) && getY() - sol < 0.77) {
                vy = VITESSE;
                bondRecharge = 14;
            }
        } else {
            // With no ground in reach, it falls 0.06 faster each tick, capped at MARCHE.
            vy = Math.max(-MARCHE, v.y - 0.06);
        }
        if (bondRecharge > 0) {
            bondRecharge--;
            // Au début du saut, la vitesse verticale ne décroît que progressivement.
            if (bondRecharge > 8) vy = Math.max(vy, v.y - 0.06);
        }
        setDeltaMovement(vx, vy, vz);
        // SELF conserve les collisions ; PLAYER les ignore (voir move).
        this.move(MoverType.SELF, getDeltaMovement());
    }

    @Override public void move(MoverType type, Vec3 mouvement) {
        // Les déplacements PLAYER se font sans collision.
        if (type == MoverType.PLAYER) {
            // noPhysics is switched on only for this call, and its earlier value is restored
            // afterwards.
            boolean avant = this.noPhysics;
            this.noPhysics = true;
            super.move(type, mouvement);
            this.noPhysics = avant;
        } else {
            super.move(type, mouvement);
        }
    }

    /**
     * Cherche la surface la plus haute au sens du vol : sous la sphère, devant et en diagonale,
     * sans dépasser le plafond de montée.
     */
    private double solDeRoute(double vx, double vz) {
        // Surfaces more than 1.2 above the platform are ignored. When almost still, only the point
        // straight below is probed.
        double n = Math.sqrt(vx * vx + vz * vz);
        double plafond = getY() + 1.2;
        double meilleur = retenir(Double.NaN, plafond, 0, 0);
        if (n < 0.0001) return meilleur;
        double dx = vx / n, dz = vz / n;
        meilleur = retenir(meilleur, plafond, dx * 0.60, dz * 0.60);
        meilleur = retenir(meilleur, plafond, dx * 1.15, dz * 1.15);
        // These two probes sit 0.75 ahead of the platform and 0.4 to either side.
        meilleur = retenir(meilleur, plafond, dx * 0.75 + dz * 0.4, dz * 0.75 - dx * 0.4);
        return retenir(meilleur, plafond, dx * 0.75 - dz * 0.4, dz * 0.75 + dx * 0.4);
    }

    private double retenir(double meilleur, double plafond, double dx, double dz) {
        double sol = sonde(dx, dz);
        if (Double.isNaN(sol) || sol > plafond) return meilleur;
        // NaN means no surface has been kept yet, so the first valid hit wins.
        return Double.isNaN(meilleur) ? sol : Math.max(meilleur, sol);
    }

    private double sonde(double dx, double dz) {
        // The ray runs from 1.5 above down to 2.7 below, and any fluid counts as a surface.
        Vec3 haut = new Vec3(getX() + dx, getY() + 1.5, getZ() + dz);
        BlockHitResult sol = level().clip(new ClipContext(haut, haut.add(0, -4.2, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        return sol.getType() == HitResult.Type.BLOCK ? sol.getLocation().y : Double.NaN;
    }

    private void effets() {
        if (random.nextInt(2) == 0) {
            level().addParticle(ParticleTypes.SMALL_GUST, getX() + (random.nextDouble() - .5) * .8,
                    getY() + .20, getZ() + (random.nextDouble() - .5) * .8, 0, 0, 0);
        }
        Vec3 v = getDeltaMovement();
        // Above 0.2 horizontal speed, a cloud particle drifts behind at 1.5 times the velocity.
        if (v.horizontalDistanceSqr() > 0.04) {
            level().addParticle(ParticleTypes.CLOUD, getX() - v.x * 1.5, getY() + 0.1, getZ() - v.z * 1.5,
                    -v.x * 0.2, 0.02, -v.z * 0.2);
        }
    }

    private void dissiper() {
        if (level() instanceof ServerLevel niveau) {
            niveau.sendParticles(ParticleTypes.GUST, getX(), getY() + .4, getZ(), 1, 0, 0, 0, 0);
            niveau.playSound(null, blockPosition(), SoundEvents.BREEZE_LAND, SoundSource.PLAYERS, 0.8f, 1.3f);
        }
        // The rider is ejected before the entity is discarded.
        ejectPassengers();
        discard();
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) { }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}
