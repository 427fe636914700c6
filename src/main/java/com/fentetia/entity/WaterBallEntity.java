/*
 * Implements a water projectile on a wind-charge base that is either fired at once as a plain shot
 * or held as a charging sphere in front of its owner and released later. shoot builds the plain
 * shot, and creerSphereEnCharge builds the sphere. While charging, tick pins the sphere ahead of
 * the owner's eye and raises the synced charge each server tick until relacherTir checks cooldown
 * and water cost, fixes the damage and launches it. A non-negative chargedImpactDamage marks a
 * released sphere: it flies straight for a set distance, then falls, and on impact deals area
 * damage, puts out fire and splits into eight half-strength fragments that fly as standard shots.
 * Impact effects run only on the server and at most once per entity, guarded by hasExploded.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public class WaterBallEntity extends AbstractWindCharge {

    /**
     * Upper bound of the synced charge; one unit is added per server tick, so a full charge takes
     * 60 ticks.
     */
    public static final int MAX_CHARGE_TICKS = 60;
    /**
     * Damage scales linearly from the base value at zero charge to the max value at full charge
     * (see calculerDegatsDepuisCharge).
     */
    public static final float DEGATS_CHARGE_BASE = 10.0f;
    public static final float DEGATS_CHARGE_MAX = 40.0f;
    /**
     * Synced so clients can size the sphere from the same charge value the server counts.
     */
    public static final EntityDataAccessor<Integer> DATA_CHARGE = SynchedEntityData.defineId(WaterBallEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Boolean> DATA_CHARGING = SynchedEntityData.defineId(WaterBallEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Distance in blocks ahead of the owner's eye at which a charging sphere is held each tick.
     */
    public static final double DISTANCE_CHARGE_DEVANT_JOUEUR = 1.5;
    /**
     * A released sphere flies straight for this distance before gravity applies; at speed 1.5 the
     * sum reaches 10.5 after the seventh tick, so it starts falling on the eighth.
     */
    public static final double DISTANCE_VOL_HORIZONTAL_DILATABLE = 10.0;
    /**
     * Base impact radius, multiplied by getChargeScale when explosionChargeTicks is positive.
     */
    private static final double AOE_RADIUS = 1.5;
    private static final int NOMBRE_ECLATS_FRAGMENTATION = 8;
    /**
     * Speed of fragments in blocks per tick, used both as their horizontal velocity length and as
     * their per-tick flight step.
     */
    private static final double VITESSE_ECLAT_HORIZONTALE = 0.6;

    private static final int SPLASH_PARTICLES = 20;
    private static final int FISHING_PARTICLES = 20;
    /**
     * Only sets the initial velocity in shoot; actual per-tick movement uses vitesseProjectile.
     */
    private static final double SPEED = 1.0;
    /**
     * Also reused as the base spread of impact particle bursts.
     */
    private static final double SPAWN_OFFSET = 0.55;

    /**
     * Downward velocity added each tick once a released sphere has finished its straight flight.
     */
    private static final double GRAVITE_DILATABLE = 0.04;
    private static final double IMPULSION_PARTICULE_MIN = 0.1;
    private static final double IMPULSION_PARTICULE_MAX = 0.22;
    /**
     * Unit flight direction; when left at zero, the tick methods rebuild it from the current
     * velocity or discard the entity if that is also zero.
     */
    private Vec3 flightDirection = Vec3.ZERO;
    /**
     * Sum of per-tick speeds, not measured displacement, so blocked or shortened moves still count
     * in full.
     */
    private double distanceTraveled;
    /**
     * Standard shots burst in mid-air once distanceTraveled reaches this; player-created
     * projectiles overwrite it from faction progression.
     */
    private double maxRange = 5.0; 
    private boolean hasExploded;
    private boolean eclatDeFragmentation = false;
    /**
     * -1 is the sentinel for a plain shot; relacherTir and setDegatsPersonnalises store a fixed
     * non-negative damage that switches impact, tick and fragmentation behaviour.
     */
    private float chargedImpactDamage = -1.0f;
    /**
     * Charge frozen at release, separate from the synced counter; a positive value enlarges the
     * impact radius.
     */
    private int explosionChargeTicks = 0;
    private double vitesseProjectile = 1.0;
    private boolean graviteDilatableActive = false;

    public WaterBallEntity(EntityType<? extends WaterBallEntity> type, Level level) {
        super(type, level);
    }

    public WaterBallEntity(LivingEntity owner, Level level, double x, double y, double z) {
        super(ModRegistry.WATER_BALL.get(), level, owner, x, y, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CHARGE, 0);
        builder.define(DATA_CHARGING, false);
    }

    public int getChargeTicks() {
        return this.entityData.get(DATA_CHARGE);
    }

    /**
     * Clamped so callers can pass any value, e.g. 75 becomes 60 and -3 becomes 0.
     */
    public void setChargeTicks(int ticks) {
        this.entityData.set(DATA_CHARGE, Mth.clamp(ticks, 0, MAX_CHARGE_TICKS));
    }

    public boolean isCharging() {
        return this.entityData.get(DATA_CHARGING);
    }

    public void setCharging(boolean enCharge) {
        this.entityData.set(DATA_CHARGING, enCharge);
    }

    /**
     * Maps 0..60 ticks to 0.5..3.0; for example, 30 ticks gives 0.5 + 0.5 * 2.5 = 1.75.
     */
    public float getChargeScale() {
        return 0.5f + (this.getChargeTicks() / (float) MAX_CHARGE_TICKS) * 2.5f;
    }

    /**
     * An uncharged entity renders at 1.0 instead of the 0.5 that getChargeScale would give.
     */
    public float getRenderScale() {
        if (getChargeTicks() <= 0) {
            return 1.0f;
        }
        return getChargeScale();
    }

    /**
     * Spawns 0.55 blocks along the look vector from the player's feet position horizontally and
     * just below eye height. It returns the entity without adding it to the level, and because
     * chargedImpactDamage stays -1 it follows the standard tick path.
     */
    public static WaterBallEntity shoot(ServerPlayer player) {
        Vec3 direction = player.getLookAngle().normalize();
        Vec3 spawn = new Vec3(
                player.getX() + direction.x * SPAWN_OFFSET,
                player.getEyeY() - 0.1 + direction.y * SPAWN_OFFSET,
                player.getZ() + direction.z * SPAWN_OFFSET
        );

        WaterBallEntity projectile = new WaterBallEntity(player, player.serverLevel(), spawn.x, spawn.y, spawn.z);
        projectile.maxRange = com.fentetia.faction.TetrasomieProgressionHelper
                .getWaterBallMaxRange(player.getData(com.fentetia.faction.ModAttachments.PLAYER_FACTION));
        projectile.flightDirection = direction;
        projectile.distanceTraveled = 0.0;
        projectile.setDeltaMovement(direction.scale(SPEED));

        double horizontalDistance = direction.horizontalDistance();
        // Yaw comes from atan2(x, z) and pitch from atan2(y, horizontal length), converted to
        // degrees; copying them into the previous-rotation fields keeps the first rendered frame
        // from interpolating from zero.
        projectile.setYRot((float) (Mth.atan2(direction.x, direction.z) * (180.0 / Math.PI)));
        projectile.setXRot((float) (Mth.atan2(direction.y, horizontalDistance) * (180.0 / Math.PI)));
        projectile.yRotO = projectile.getYRot();
        projectile.xRotO = projectile.getXRot();

        return projectile;
    }

    // Crée une sphère en CHARGE qui suit le joueur devant lui sans bouger
    public static WaterBallEntity creerSphereEnCharge(ServerPlayer joueur) {
        WaterBallEntity sphere = new WaterBallEntity(joueur, joueur.serverLevel(),
            joueur.getX(),
            joueur.getEyeY(),
            joueur.getZ());
        
        sphere.setCharging(true);
        sphere.setChargeTicks(0);
        sphere.chargedImpactDamage = -1.0f;
        sphere.explosionChargeTicks = 0;
        sphere.setDeltaMovement(Vec3.ZERO);

        return sphere;
    }

    // Relâche la sphère en vol droit vers la direction du regard
    public void relacherTir() {
        if (!this.isCharging()) {
            return;
        }

        net.minecraft.world.entity.Entity proprietaire = this.getOwner();
        if (!(proprietaire instanceof ServerPlayer joueur)) {
            return;
        }

        int charge = this.getChargeTicks();
        if (charge <= 0) {
            this.discard();
            return;
        }

        ServerLevel niveau = joueur.serverLevel();
        long gameTime = niveau.getGameTime();
        if (com.fentetia.faction.TetrasomieProgressionHelper.notifySphereDilatableCooldownIfActive(joueur, gameTime)) {
            niveau.playSound(null, joueur.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
            this.discard();
            return;
        }

        int stade = calculerStadeDepuisCharge(charge);
        if (!taxeSphereDilatablePayee(joueur, niveau, stade)) {
            niveau.playSound(null, joueur.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
            this.discard();
            return;
        }
        com.fentetia.faction.TetrasomieProgressionHelper.markSphereDilatableCast(joueur, gameTime);

        this.setCharging(false);
        // Freezing the charge here keeps the impact radius and the fragment charge tied to the
        // release moment.
        this.explosionChargeTicks = charge;
        this.chargedImpactDamage = com.fentetia.faction.TetrasomieProgressionHelper.getAdjustedDamageForCaster(
                joueur,
                calculerDegatsDepuisCharge(this.explosionChargeTicks));
        
        Vec3 direction = joueur.getLookAngle().normalize();
        this.flightDirection = direction;
        this.distanceTraveled = 0.0;
        this.graviteDilatableActive = false;
        // The 1.5 speed drives the straight phase in tickProjectileDilatable; the velocity set
        // below is what the first hit raycast sees.
        this.vitesseProjectile = 1.5;
        this.setDeltaMovement(joueur.getLookAngle().scale(1.5));

        this.maxRange = com.fentetia.faction.TetrasomieProgressionHelper
            .getWaterBallMaxRange(joueur.getData(com.fentetia.faction.ModAttachments.PLAYER_FACTION));
        
        // Alignez les rotations
        double horizontalDistance = direction.horizontalDistance();
        this.setYRot((float) (Mth.atan2(direction.x, direction.z) * (180.0 / Math.PI)));
        this.setXRot((float) (Mth.atan2(direction.y, horizontalDistance) * (180.0 / Math.PI)));
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    /**
     * Thresholds are inclusive, so charges 0..20 give stage 1, 21..40 give stage 2 and 41..60 give
     * stage 3.
     */
    public static int calculerStadeDepuisCharge(int charge) {
        if (charge <= 20) {
            return 1;
        }
        if (charge <= 40) {
            return 2;
        }
        return 3;
    }

    /**
     * True means the cost for this stage was resolved, and relacherTir then proceeds with the
     * release.
     */
    private static boolean taxeSphereDilatablePayee(ServerPlayer joueur, ServerLevel niveau, int stade) {
        return com.fentetia.faction.WaterBallCastHelper.resolveWaterCost(joueur, niveau, stade, 8);
    }

    /**
     * Linear interpolation, e.g. 30 ticks gives 10 + 0.5 * 30 = 25 damage before the caster
     * adjustment.
     */
    public static float calculerDegatsDepuisCharge(int chargeTicks) {
        return DEGATS_CHARGE_BASE + (chargeTicks / (float) MAX_CHARGE_TICKS) * (DEGATS_CHARGE_MAX - DEGATS_CHARGE_BASE);
    }

    public void setDegatsPersonnalises(float degats) {
        this.chargedImpactDamage = degats;
    }

    /**
     * Rounds before clamping, so 30.5 becomes 31; both the frozen charge and the synced charge get
     * the same value.
     */
    public void definirEchelleCharge(float charge) {
        int ticks = Mth.clamp(Math.round(charge), 0, MAX_CHARGE_TICKS);
        this.explosionChargeTicks = ticks;
        this.setChargeTicks(ticks);
    }

    public void marquerCommeEclat() {
        this.eclatDeFragmentation = true;
    }

    public boolean estEclatDeFragmentation() {
        return this.eclatDeFragmentation;
    }

    /**
     * The ring radius grows from 1.5 to 3.5 blocks with charge. Six particles per tick spawn at
     * 55% to 100% of that radius, centred half a scale unit above the entity, with vertical jitter
     * of up to 0.425 times the radius either way.
     */
    private void emettreVortexAspiration(ServerLevel niveau) {
        int chargeActuelle = getChargeTicks();
        float echelle = getChargeScale();
        double rayon = 1.5 + (chargeActuelle / (double) MAX_CHARGE_TICKS) * 2.0;
        double cibleX = this.getX();
        double cibleY = this.getY() + 0.5 * echelle;
        double cibleZ = this.getZ();

        for (int i = 0; i < 6; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            double distanceRayon = rayon * (0.55 + this.random.nextDouble() * 0.45);

            double spawnX = cibleX + Math.cos(angle) * distanceRayon;
            double spawnY = cibleY + (this.random.nextDouble() - 0.5) * rayon * 0.85;
            double spawnZ = cibleZ + Math.sin(angle) * distanceRayon;

            envoyerParticuleAspiree(niveau, spawnX, spawnY, spawnZ, cibleX, cibleY, cibleZ);
        }
    }

    /**
     * With a count of 0, sendParticles treats the offset arguments as a direction and the last
     * argument as speed, so each particle moves toward the sphere's centre.
     */
    private void envoyerParticuleAspiree(ServerLevel niveau, double spawnX, double spawnY, double spawnZ, double cibleX, double cibleY, double cibleZ) {
        double dx = cibleX - spawnX;
        double dy = cibleY - spawnY;
        double dz = cibleZ - spawnZ;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // The distance floor avoids dividing by zero when a spawn point lands on the centre.
        if (distance < 1.0E-4) {
            distance = 1.0E-4;
        }

        double directionX = dx / distance;
        double directionY = dy / distance;
        double directionZ = dz / distance;
        double impulsion = IMPULSION_PARTICULE_MIN + this.random.nextDouble() * (IMPULSION_PARTICULE_MAX - IMPULSION_PARTICULE_MIN);

        // One particle in four on average is a water drip; the rest are fishing particles.
        ParticleOptions type = this.random.nextInt(4) == 0 ? ParticleTypes.DRIPPING_WATER : ParticleTypes.FISHING;
        niveau.sendParticles(type, spawnX, spawnY, spawnZ, 0, directionX, directionY, directionZ, impulsion);
    }

    @Override
    public void tick() {
        // The counter is advanced here directly because this override handles all movement itself.
        this.tickCount++;

        // The charging branch applies only while the owner resolves to a Player. It runs on both
        // sides so the client sees the sphere follow the view, while charging and owner checks
        // happen only on the server.
        if (this.isCharging() && this.getOwner() instanceof Player joueur) {
            Vec3 regard = joueur.getLookAngle();
            Vec3 position = joueur.getEyePosition().add(regard.scale(DISTANCE_CHARGE_DEVANT_JOUEUR));
            this.setPos(position.x, position.y, position.z);
            this.setDeltaMovement(Vec3.ZERO);

            double horizontalDistance = regard.horizontalDistance();
            this.setYRot((float) (Mth.atan2(regard.x, regard.z) * (180.0 / Math.PI)));
            this.setXRot((float) (Mth.atan2(regard.y, horizontalDistance) * (180.0 / Math.PI)));
            this.yRotO = this.getYRot();
            this.xRotO = this.getXRot();

            if (!this.level().isClientSide()) {
                int chargeActuelle = getChargeTicks();
                if (chargeActuelle < MAX_CHARGE_TICKS) {
                    this.setChargeTicks(chargeActuelle + 1);
                }

                net.minecraft.world.entity.Entity proprietaire = this.getOwner();
                if (proprietaire == null || proprietaire.isRemoved()) {
                    this.discard();
                }
            }

            // Suction particles are emitted every charging tick, including the ticks after the
            // charge reaches its cap.
            if (!this.level().isClientSide() && this.level() instanceof ServerLevel serverLevel) {
                emettreVortexAspiration(serverLevel);
            }
            return;
        }

        // Released spheres use the gravity path, while fragments also carry a fixed damage but are
        // sent to the standard path.
        if (estProjectileDilatable() && !eclatDeFragmentation) {
            tickProjectileDilatable();
            return;
        }

        tickProjectileStandard();
    }

    /**
     * Unlike the standard path, leaving loaded chunks or flying over 30 blocks above build height
     * discards the sphere without any impact, and there is no range-based burst.
     */
    private void tickProjectileDilatable() {
        if (!this.level().isClientSide()) {
            net.minecraft.world.entity.Entity owner = this.getOwner();
            if ((owner != null && owner.isRemoved()) || !this.level().hasChunkAt(this.blockPosition())) {
                this.discard();
                return;
            }
            if (this.getBlockY() > this.level().getMaxBuildHeight() + 30) {
                this.discard();
                return;
            }
        }

        Vec3 motion;
        if (!graviteDilatableActive) {
            if (flightDirection.lengthSqr() < 1.0E-6) {
                flightDirection = this.getDeltaMovement().normalize();
                if (flightDirection.lengthSqr() < 1.0E-6) {
                    this.discard();
                    return;
                }
            }

            // During the straight phase, the motion is rebuilt from the stored direction each
            // tick, ignoring any velocity change; after the switch, the last straight velocity is
            // kept and only gravity is added.
            motion = flightDirection.scale(vitesseProjectile);
            distanceTraveled += vitesseProjectile;
            if (distanceTraveled >= DISTANCE_VOL_HORIZONTAL_DILATABLE) {
                graviteDilatableActive = true;
            }
        } else {
            motion = this.getDeltaMovement().add(0.0, -GRAVITE_DILATABLE, 0.0);
        }

        // The velocity must be set before the raycast because getHitResultOnMoveVector sweeps
        // along the current delta movement.
        this.setDeltaMovement(motion);
        updateRotation();

        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity, getClipType());
        // A hit that the impact event cancels is treated as a miss, so the projectile keeps
        // moving.
        if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) {
            hitTargetOrDeflectSelf(hit);
            return;
        }

        this.setPos(this.position().add(motion));
    }

    private void tickProjectileStandard() {
        if (!this.level().isClientSide()) {
            net.minecraft.world.entity.Entity owner = this.getOwner();
            if ((owner != null && owner.isRemoved()) || !this.level().hasChunkAt(this.blockPosition())) {
                this.discard();
                return;
            }
            // Rising too high triggers the impact effects in place before the projectile is
            // removed.
            if (this.getBlockY() > this.level().getMaxBuildHeight() + 30) {
                executerExplosionImpact(this.position());
                this.discard();
                return;
            }
        }

        if (flightDirection.lengthSqr() < 1.0E-6) {
            flightDirection = this.getDeltaMovement().normalize();
            if (flightDirection.lengthSqr() < 1.0E-6) {
                this.discard();
                return;
            }
        }

        Vec3 motion = flightDirection.scale(vitesseProjectile);
        this.setDeltaMovement(motion);
        updateRotation();

        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity, getClipType());
        if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) {
            hitTargetOrDeflectSelf(hit);
            return;
        }

        this.setPos(this.position().add(motion));
        // The range is counted after the move; with a range of 5, a speed-1 shot bursts after its
        // fifth move and a 0.6-speed fragment after its ninth (0.6 * 9 = 5.4).
        distanceTraveled += vitesseProjectile;
        if (!this.level().isClientSide() && distanceTraveled >= maxRange) {
            executerExplosionImpact(this.position());
            this.discard();
        }
    }

    @Override
    protected boolean canHitEntity(net.minecraft.world.entity.Entity target) {
        if (target == this.getOwner()) {
            return false;
        }
        return super.canHitEntity(target);
    }

    /**
     * True for released spheres and for fragments, because both store a fixed damage.
     */
    private boolean estProjectileDilatable() {
        return chargedImpactDamage >= 0.0f;
    }

    @Override
    protected double getDefaultGravity() {
        // Zero gravity here because the tick methods apply their own gravity and motion.
        return 0.0;
    }

    @Override
    protected net.minecraft.core.particles.ParticleOptions getTrailParticle() {
        return null;
    }

    @Override
    protected void onHit(HitResult result) {
        if (this.level().isClientSide() || this.isCharging()) {
            return;
        }

        executerExplosionImpact(result.getLocation());
        this.discard();
    }

    @Override
    protected void onHitEntity(net.minecraft.world.phys.EntityHitResult result) {
        onHit(result);
    }

    @Override
    protected void onHitBlock(net.minecraft.world.phys.BlockHitResult result) {
        onHit(result);
    }

    @Override
    protected void explode(Vec3 pos) {
        if (this.level().isClientSide() || this.isCharging()) {
            return;
        }

        executerExplosionImpact(pos);
        this.discard();
    }

    private void executerExplosionImpact(Vec3 pos) {
        if (this.hasExploded || this.level().isClientSide()) {
            return;
        }

        // The flag is set before any effect, so a second call from another path cannot double the
        // damage or spawn more fragments.
        this.hasExploded = true;

        if (this.level() instanceof ServerLevel serverLevel) {
            spawnImpactParticles(serverLevel, pos);
            applyAreaDamage(pos);

            if (doitFragmenterEnEclats()) {
                genererEclatsCirculaires(serverLevel, pos);
                jouerSonFragmentation(serverLevel, pos);
            }
        }
    }

    /**
     * Only a released sphere that is not itself a fragment splits, so fragments never split
     * further.
     */
    private boolean doitFragmenterEnEclats() {
        return !eclatDeFragmentation && chargedImpactDamage >= 0.0f;
    }

    private void genererEclatsCirculaires(ServerLevel niveau, Vec3 pos) {
        // Chaque éclat reçoit la moitié des dégâts et de la charge du parent
        float degatsParents = this.chargedImpactDamage;
        // Falls back to the synced charge when no charge was frozen. For example, a sphere
        // released at 60 ticks with 40 damage yields fragments with 20 damage and charge 30,
        // giving a scale of 1.75 and a radius of 2.625.
        float chargeParent = this.explosionChargeTicks > 0 ? (float) this.explosionChargeTicks : (float) this.getChargeTicks();
        float degatsEclat = degatsParents / 2.0f;
        float chargeEclat = chargeParent / 2.0f;

        net.minecraft.world.entity.Entity proprietaire = this.getOwner();
        for (int i = 0; i < NOMBRE_ECLATS_FRAGMENTATION; i++) {
            // Fragments are spaced 45 degrees apart on a flat ring and spawn half a block above
            // the impact point.
            double angle = i * (Math.PI * 2.0 / NOMBRE_ECLATS_FRAGMENTATION);
            double vX = Math.cos(angle) * VITESSE_ECLAT_HORIZONTALE;
            double vZ = Math.sin(angle) * VITESSE_ECLAT_HORIZONTALE;

            WaterBallEntity eclat;
            if (proprietaire instanceof LivingEntity vivant) {
                eclat = new WaterBallEntity(vivant, niveau, pos.x, pos.y + 0.5, pos.z);
            } else {
                // Without a living owner, a fragment has no owner and keeps the default 5-block
                // range.
                eclat = new WaterBallEntity(ModRegistry.WATER_BALL.get(), niveau);
                eclat.setPos(pos.x, pos.y + 0.5, pos.z);
            }

            eclat.setCharging(false);
            eclat.marquerCommeEclat();
            eclat.setDegatsPersonnalises(degatsEclat);
            eclat.definirEchelleCharge(chargeEclat);
            // The speed must match the fragment velocity, since the standard tick moves by
            // flightDirection times vitesseProjectile.
            eclat.vitesseProjectile = VITESSE_ECLAT_HORIZONTALE;
            eclat.distanceTraveled = 0.0;

            if (proprietaire instanceof ServerPlayer joueur) {
                eclat.maxRange = com.fentetia.faction.TetrasomieProgressionHelper
                        .getWaterBallMaxRange(joueur.getData(com.fentetia.faction.ModAttachments.PLAYER_FACTION));
            }

            Vec3 direction = new Vec3(vX, 0.0, vZ);
            if (direction.lengthSqr() > 1.0E-6) {
                direction = direction.normalize();
            } else {
                direction = new Vec3(1.0, 0.0, 0.0);
            }
            eclat.flightDirection = direction;
            eclat.setDeltaMovement(new Vec3(vX, 0.0, vZ));
            eclat.setYRot((float) (Mth.atan2(vX, vZ) * (180.0 / Math.PI)));
            eclat.setXRot(0.0f);
            eclat.yRotO = eclat.getYRot();
            eclat.xRotO = eclat.getXRot();

            niveau.addFreshEntity(eclat);
        }
    }

    /**
     * A louder, low-pitched splash marks a fragmenting impact.
     */
    private void jouerSonFragmentation(ServerLevel niveau, Vec3 pos) {
        niveau.playSound(null, pos.x, pos.y, pos.z,
            net.minecraft.sounds.SoundEvents.GENERIC_SPLASH,
            net.minecraft.sounds.SoundSource.PLAYERS, 1.4f, 0.45f);
    }

    private void spawnImpactParticles(ServerLevel level, Vec3 pos) {
        // The scale is truncated, so 1.75 gives a multiplier of 1 (20 particles of each kind) and
        // a full charge gives 3 (60 each); the floor of 1 covers the 0.5 scale of plain shots.
        int multiplicateur = Math.max(1, (int) getChargeScale());
        spawnBurst(level, pos, ParticleTypes.SPLASH, SPLASH_PARTICLES * multiplicateur);
        spawnBurst(level, pos, ParticleTypes.FISHING, FISHING_PARTICLES * multiplicateur);
    }

    private void spawnBurst(ServerLevel level, Vec3 pos, net.minecraft.core.particles.ParticleOptions particle, int count) {
        // Offsets spread within a cube of side 0.55 times the scale; each particle is sent with a
        // count of 1 using the explicit velocity components.
        double spread = SPAWN_OFFSET * getChargeScale();
        for (int i = 0; i < count; i++) {
            double offsetX = (this.random.nextDouble() - 0.5) * spread;
            double offsetY = (this.random.nextDouble() - 0.5) * spread;
            double offsetZ = (this.random.nextDouble() - 0.5) * spread;
            double speedX = (this.random.nextDouble() - 0.5) * 0.2;
            double speedY = this.random.nextDouble() * 0.15;
            double speedZ = (this.random.nextDouble() - 0.5) * 0.2;
            level.sendParticles(particle, pos.x + offsetX, pos.y + offsetY, pos.z + offsetZ, 1, speedX, speedY, speedZ, 0.12);
        }
    }

    private void applyAreaDamage(Vec3 pos) {
        extinguishFireInArea(pos);

        double rayon = resoudreRayonImpact();
        // The area is an axis-aligned cube of half-width rayon around the impact point, not a
        // sphere.
        AABB area = new AABB(pos, pos).inflate(rayon);
        net.minecraft.world.entity.Entity owner = this.getOwner();
        float impactDamage = resolveImpactDamage();
        boolean hitLivingEntity = false;

    // A main released sphere grants 100 water XP for each entity it damages. Other projectiles
    // only record that something was hit and grant the hit XP once per impact after the loop.
    boolean sphereDilatablePrincipale = estProjectileDilatable() && !eclatDeFragmentation;
        for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
            if (target == owner) {
                continue;
            }

            // XP is counted only when hurt reports that damage was applied.
            if (target.hurt(this.damageSources().magic(), impactDamage)) {
                if (sphereDilatablePrincipale && owner instanceof ServerPlayer proprietaire) {
                    com.fentetia.faction.TetrasomieProgressionHelper.grantElementXp(proprietaire, 100.0, "eau");
                } else if (!sphereDilatablePrincipale) {
                    hitLivingEntity = true;
                }
            }
        }

        if (hitLivingEntity && owner instanceof ServerPlayer player) {
            com.fentetia.faction.TetrasomieProgressionHelper.grantWaterBallHitXp(player);
        }
    }

    /**
     * Plain shots keep 1.5, while a sphere released at 60 ticks gets 1.5 * 3.0 = 4.5; fragments
     * scale too because definirEchelleCharge sets their frozen charge.
     */
    private double resoudreRayonImpact() {
        if (explosionChargeTicks > 0) {
            return AOE_RADIUS * getChargeScale();
        }
        return AOE_RADIUS;
    }

    /**
     * Fixed charged damage wins; otherwise a player owner's faction progression decides, and any
     * other owner, or no owner, deals 4.
     */
    private float resolveImpactDamage() {
        if (chargedImpactDamage >= 0.0f) {
            return chargedImpactDamage;
        }

        net.minecraft.world.entity.Entity owner = this.getOwner();
        if (owner instanceof ServerPlayer player) {
            com.fentetia.faction.PlayerFaction faction = player.getData(com.fentetia.faction.ModAttachments.PLAYER_FACTION);
            return com.fentetia.faction.TetrasomieProgressionHelper.getWaterBallImpactDamage(faction);
        }

        return 4.0f;
    }

    private void extinguishFireInArea(Vec3 pos) {
        BlockPos centerPos = BlockPos.containing(pos);
        // The radius is rounded up, so 4.5 becomes 5 and the scan covers an 11 by 11 by 11 cube of
        // 1331 positions.
        int radius = (int) Math.ceil(resoudreRayonImpact());

        BlockPos minPos = centerPos.offset(-radius, -radius, -radius);
        BlockPos maxPos = centerPos.offset(radius, radius, radius);

        boolean extinguishedAnyFire = false;

        for (BlockPos targetPos : BlockPos.betweenClosed(minPos, maxPos)) {
            // Only the FIRE block is matched and removed; other blocks in range are left
            // untouched.
            if (this.level().getBlockState(targetPos).is(net.minecraft.world.level.block.Blocks.FIRE)) {
                this.level().removeBlock(targetPos, false);
                extinguishedAnyFire = true;
            }
        }

        // One sound plays for the whole area, however many fires were removed.
        if (extinguishedAnyFire) {
            this.level().playSound(null, pos.x, pos.y, pos.z,
                    net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH,
                    net.minecraft.sounds.SoundSource.BLOCKS,
                    0.5f,
                    2.6f + (this.random.nextFloat() - this.random.nextFloat()) * 0.8f);
        }
    }
}
