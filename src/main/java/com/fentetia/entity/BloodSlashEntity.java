/*
 * A wide blood slash that travels straight out from the player for a fixed distance, hurting each
 * living entity it sweeps past at most once and pushing it along the flight direction. shoot aims
 * it from the look vector. Each server tick sets its motion from flightDirection, adds SPEED to
 * the distance and damages entities in a widened box, discarding the slash once MAX_RANGE is
 * reached. Hits reported to onHit do nothing, and explode only removes it.
 */
package com.fentetia.entity;

import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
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

import org.joml.Vector3f;

public class BloodSlashEntity extends AbstractWindCharge {
    public static final double SPEED = 1.2D;
    public static final double MAX_RANGE = 15.0D;
    /**
     * Base damage before the caster's progression adjustment.
     */
    public static final float DAMAGE = 56.0F;
    /**
     * Added to each horizontal side of the bounding box, so the damage zone is 7 blocks wider than
     * the entity itself.
     */
    public static final double SLASH_WIDTH = 3.5D;

    private static final DustParticleOptions BLOOD_PARTICLE = new DustParticleOptions(new Vector3f(0.95f, 0.01f, 0.05f), 1.8f);

    private Vec3 flightDirection = Vec3.ZERO;
    private double distanceTraveled = 0.0D;
    /**
     * Ids of entities this slash has already damaged, so each target is hurt at most once.
     */
    private final Set<Integer> hitEntities = new HashSet<>();

    public BloodSlashEntity(EntityType<? extends BloodSlashEntity> type, Level level) {
        super((EntityType<? extends AbstractWindCharge>) type, level);
        this.setNoGravity(true);
    }

    /**
     * Spawns 0.8 blocks ahead of the eyes and 0.2 lower; it is not added to the level here.
     */
    public static BloodSlashEntity shoot(ServerPlayer player) {
        Vec3 direction = player.getLookAngle().normalize();
        Vec3 spawn = player.getEyePosition().add(direction.scale(0.8D));

        BloodSlashEntity slash = new BloodSlashEntity(com.fentetia.ModRegistry.BLOOD_SLASH.get(), player.serverLevel());

        slash.setOwner(player);
        slash.setPos(spawn.x, spawn.y - 0.2D, spawn.z);
        slash.flightDirection = direction;
        slash.setDeltaMovement(direction.scale(SPEED));

        double horizontalDistance = direction.horizontalDistance();
        slash.setYRot((float) (Mth.atan2(direction.x, direction.z) * Mth.RAD_TO_DEG));
        slash.setXRot((float) (Mth.atan2(direction.y, horizontalDistance) * Mth.RAD_TO_DEG));
        return slash;
    }

    @Override
    public void tick() {
        // The base tick runs first on both sides; after it, the client draws five particles spread
        // up to one block around the slash and stops.
        super.tick();
        if (this.level().isClientSide()) {
            for (int i = 0; i < 5; i++) {
                double spreadX = (this.random.nextDouble() - 0.5D) * 2.0D;
                double spreadZ = (this.random.nextDouble() - 0.5D) * 2.0D;
                this.level().addParticle(BLOOD_PARTICLE, this.getX() + spreadX, this.getY(), this.getZ() + spreadZ, 0D, 0.04D, 0D);
            }
            return;
        }

        // A missing direction is rebuilt from the current motion. A zero result is not rejected,
        // and the distance still counts up, so the slash is still removed after 13 ticks.
        if (this.flightDirection.lengthSqr() < 1.0E-6D) {
            this.flightDirection = this.getDeltaMovement().normalize();
        }

        Vec3 motion = this.flightDirection.scale(SPEED);
        this.setDeltaMovement(motion);

        // Distance is nominal, at 1.2 per tick, so the 15-block range ends on the 13th server tick
        // (12 ticks give 14.4).
        this.distanceTraveled += SPEED;

        applySlashAreaDamage();

        if (this.distanceTraveled >= MAX_RANGE) {
            this.discard();
        }
    }

    private void applySlashAreaDamage() {
        // Damage box: the bounding box grown by SLASH_WIDTH sideways and by 1 block up and down.
        AABB box = this.getBoundingBox().inflate(SLASH_WIDTH, 1.0D, SLASH_WIDTH);
        Entity owner = this.getOwner();

        for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, box)) {
            if (target == owner || !target.isAlive() || target.isSpectator()) continue;
            if (this.hitEntities.contains(target.getId())) continue;

            // Only a hit that hurt accepts is recorded, so a target that refused damage on this
            // tick can still be hit on a later one.
            if (target.hurt(this.damageSources().magic(), resolveSlashDamage())) {
                this.hitEntities.add(target.getId());
                // Knockback adds 0.9 along the flight and 0.15 upward to the target's current
                // velocity; hurtMarked sends the change to the client.
                Vec3 push = this.flightDirection.scale(0.9D).add(0D, 0.15D, 0D);
                target.setDeltaMovement(target.getDeltaMovement().add(push));
                target.hurtMarked = true;

                if (owner instanceof ServerPlayer player) {
                    // Each landed hit grants the owning player 250 element experience.
                    TetrasomieProgressionHelper.grantElementXp(player, 250D, "eau");
                }
            }
        }
    }

    /**
     * Player owners get scaled damage; any other owner deals the flat 56.
     */
    private float resolveSlashDamage() {
        Entity owner = this.getOwner();
        if (owner instanceof ServerPlayer lanceur) {
            return TetrasomieProgressionHelper.getAdjustedDamageForCaster(lanceur, DAMAGE);
        }
        return DAMAGE;
    }

    @Override
    protected double getDefaultGravity() { return 0.0D; }

    @Override
    protected ParticleOptions getTrailParticle() { return null; }

    /**
     * Impacts reported here are ignored; the slash ends through the range check or explode.
     */
    @Override
    protected void onHit(HitResult result) {}

    @Override
    protected void explode(Vec3 pos) {
        if (!this.level().isClientSide()) {
            this.discard();
        }
    }
}
