/*
 * Fires a straight, gravity-free water blade that flies a fixed distance and hurts each living
 * entity it sweeps past. shoot builds the blade and aims it from the player's eyes. On each server
 * tick the blade forces its velocity back to flightDirection at SPEED, adds SPEED to the distance
 * counter, then damages and pushes targets in a wide box around it. Each target is hurt at most
 * once per blade, and the owner gains XP per hit when it is a server player. Of the wind-charge
 * base behaviour only movement remains: no gravity, no trail, no hit handling, and explode only
 * removes the blade.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WaterSlashEntity extends AbstractWindCharge {

    public static final double SPEED      = 1.2;
    public static final double MAX_RANGE  = 15.0;
    public static final float  DAMAGE     = 28.0f;
    public static final double SLASH_WIDTH = 3.5;

    private Vec3   flightDirection = Vec3.ZERO;
    private double distanceTraveled = 0.0;
    private final Set<Integer> hitEntities = new HashSet<>();

    public WaterSlashEntity(EntityType<? extends WaterSlashEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    /**
     * Spawns the blade 0.8 blocks ahead of the eyes and 0.2 lower. It is returned without being
     * added to the level, so the caller must spawn it. Yaw comes from atan2(x, z) and pitch from
     * atan2(y, horizontal length), both converted to degrees.
     */
    public static WaterSlashEntity shoot(ServerPlayer player) {
        Vec3 direction = player.getLookAngle().normalize();
        Vec3 spawn     = player.getEyePosition().add(direction.scale(0.8));

        WaterSlashEntity slash = new WaterSlashEntity(ModRegistry.WATER_SLASH.get(), player.serverLevel());

        slash.setOwner(player);
        slash.setPos(spawn.x, spawn.y - 0.2, spawn.z);
        slash.flightDirection = direction;
        slash.setDeltaMovement(direction.scale(SPEED));

        double horizontalDistance = direction.horizontalDistance();
        slash.setYRot((float) (Mth.atan2(direction.x, direction.z) * (180F / (float) Math.PI)));
        slash.setXRot((float) (Mth.atan2(direction.y, horizontalDistance) * (180F / (float) Math.PI)));

        return slash;
    }

    @Override
    protected double getDefaultGravity() { return 0.0; }

    @Override
    protected ParticleOptions getTrailParticle() { return null; }

    @Override
    protected void onHit(HitResult result) {}

    @Override
    public void tick() {
        super.tick();

        if (this.level().isClientSide()) {
            for (int i = 0; i < 4; i++) {
                double spreadX = (this.random.nextDouble() - 0.5) * 2.0;
                double spreadZ = (this.random.nextDouble() - 0.5) * 2.0;
                this.level().addParticle(ParticleTypes.SPLASH,
                        this.getX() + spreadX, this.getY(), this.getZ() + spreadZ,
                        0, 0.04, 0);
                if (this.random.nextBoolean()) {
                    this.level().addParticle(ParticleTypes.DRIPPING_WATER,
                            this.getX() + spreadX, this.getY(), this.getZ() + spreadZ,
                            0, 0.01, 0);
                }
            }
            return;
        }

        // flightDirection is only set by shoot; any other instance falls back to its current
        // motion for a direction.
        if (this.flightDirection.lengthSqr() < 1.0e-6) {
            this.flightDirection = this.getDeltaMovement().normalize();
        }

        // Velocity is reset every tick, so anything that slows or deflects the blade lasts at most
        // one tick.
        Vec3 motion = this.flightDirection.scale(SPEED);
        this.setDeltaMovement(motion);

        // Distance counts nominal speed, not actual movement. 15 / 1.2 = 12.5, so the blade is
        // discarded on its 13th server tick, at 15.6 blocks.
        this.distanceTraveled += SPEED;
        this.applySlashAreaDamage();

        if (this.distanceTraveled >= MAX_RANGE) {
            this.discard();
        }
    }

    @Override
    protected void explode(Vec3 pos) {
        if (!this.level().isClientSide()) {
            this.discard();
        }
    }

    private void applySlashAreaDamage() {
        // Reaches 3.5 blocks sideways and 1 block vertically beyond the bounding box.
        AABB box   = this.getBoundingBox().inflate(SLASH_WIDTH, 1.0, SLASH_WIDTH);
        Entity owner = this.getOwner();

        for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, box)) {

            if (target == owner) continue;
            if (!target.isAlive() || target.isSpectator()) continue;
            if (this.hitEntities.contains(target.getId())) continue;

            // An ID is recorded only when hurt succeeds. A target that ignored the hit, for
            // example while invulnerable, is tried again on a later tick.
            if (target.hurt(this.damageSources().magic(), this.resolveSlashDamage())) {
                this.hitEntities.add(target.getId());

                // Knockback is added to the target's existing velocity: 0.9 along the flight
                // direction plus 0.15 upward.
                Vec3 push = this.flightDirection.scale(0.9).add(0.0, 0.15, 0.0);
                target.setDeltaMovement(target.getDeltaMovement().add(push));
                target.hurtMarked = true;

                if (owner instanceof ServerPlayer player) {
                    TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.LAME_PRESSION_XP_PER_HIT, "eau");
                }
            }
        }
    }

    /**
     * The base DAMAGE is scaled by the caster's progression only when the owner is a server
     * player; otherwise it applies unchanged.
     */
    private float resolveSlashDamage() {
        Entity owner = this.getOwner();
        if (owner instanceof ServerPlayer lanceur) {
            return TetrasomieProgressionHelper.getAdjustedDamageForCaster(lanceur, DAMAGE);
        }
        return DAMAGE;
    }
}
