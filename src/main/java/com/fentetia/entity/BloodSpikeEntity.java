/*
 * Blood-spike projectile fired by a server player. shoot builds it at shoulder height with a fixed
 * heading, and tick then moves it itself instead of using the inherited wind-charge movement. It
 * first flies straight at constant speed, adding up distanceTraveled. Once that reaches the range
 * it switches to a dropping mode where gravity is added each tick. Each move goes through
 * moveAndCollide, which passes any hit to the inherited hit dispatch and on to onHitEntity or
 * onHitBlock, both ending in impactAt (damage, XP, sound, particles) and discard.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.joml.Vector3f;

public class BloodSpikeEntity extends AbstractWindCharge {
    private static final double SPEED = 1.4D;
    private static final double SPAWN_OFFSET = 0.55D;
    /**
     * Distance in blocks after which the spike stops flying straight and starts to fall; at SPEED
     * 1.4 this is crossed after 11 flying ticks (11 × 1.4 = 15.4).
     */
    private static final double MAX_RANGE = 15.0D;
    private static final DustParticleOptions BIG_BLOOD_PARTICLE =
            new DustParticleOptions(new Vector3f(0.95F, 0.01F, 0.05F), 2.0F);
    private static final DustParticleOptions TRAIL_BLOOD_PARTICLE =
            new DustParticleOptions(new Vector3f(0.85F, 0.02F, 0.05F), 1.2F);

    /**
     * Unit heading set by shoot; a zero vector means none was set, and tickFlying then derives it
     * from the current velocity.
     */
    private Vec3 flightDirection = Vec3.ZERO;
    private double distanceTraveled;
    /**
     * Once true it stays true: gravity is on and tickDropping replaces tickFlying for the rest of
     * the spike's life.
     */
    private boolean isDropping;

    public BloodSpikeEntity(EntityType<? extends BloodSpikeEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    /**
     * Builds the spike but does not add it to the level, so the caller must spawn it. It starts
     * 0.55 blocks along the look vector from a point at 72% of the player's bounding-box height,
     * e.g. about 1.3 blocks above the feet for a 1.8-tall player.
     */
    public static BloodSpikeEntity shoot(ServerPlayer player) {
        Vec3 direction = player.getLookAngle().normalize();
        double shoulderY = player.getY() + player.getBbHeight() * 0.72D;
        Vec3 spawn = new Vec3(
                player.getX() + direction.x * SPAWN_OFFSET,
                shoulderY + direction.y * SPAWN_OFFSET,
                player.getZ() + direction.z * SPAWN_OFFSET
        );

        BloodSpikeEntity projectile = new BloodSpikeEntity(ModRegistry.BLOOD_SPIKE.get(), player.serverLevel());
        projectile.setOwner(player);
        projectile.setPos(spawn.x, spawn.y, spawn.z);
        projectile.flightDirection = direction;
        projectile.distanceTraveled = 0.0D;
        projectile.setDeltaMovement(direction.scale(SPEED));
        projectile.updateRotationFromVelocity(direction.scale(SPEED));
        return projectile;
    }

    @Override
    public void tick() {
        // The owner and chunk checks and the trail particles run only on the server; the trail is
        // sent from here because getTrailParticle returns null.
        if (!this.level().isClientSide()) {
            Entity owner = this.getOwner();
            // A removed owner or an unloaded chunk discards the spike at once; a null owner does
            // not.
            if ((owner != null && owner.isRemoved()) || !this.level().hasChunkAt(this.blockPosition())) {
                this.discard();
                return;
            }

            ServerLevel serverLevel = (ServerLevel) this.level();
            serverLevel.sendParticles(
                    TRAIL_BLOOD_PARTICLE,
                    this.getX(), this.getY() + 0.1D, this.getZ(),
                    2,
                    0.05D, 0.05D, 0.05D,
                    0.01D
            );
        }

        // tickCount is advanced here because this override never calls the inherited tick.
        this.tickCount++;

        // The range check runs before the move: with 14 blocks done after 10 ticks, the 11th tick
        // still flies (reaching 15.4) and dropping begins on the 12th.
        if (this.distanceTraveled >= MAX_RANGE && !this.isDropping) {
            this.isDropping = true;
            this.setNoGravity(false);
        }

        if (this.isDropping) {
            this.tickDropping();
        } else {
            this.tickFlying();
        }
    }

    private void tickFlying() {
        // For a spike not built by shoot, the heading comes from the velocity, and a spike with no
        // velocity at all is discarded.
        if (this.flightDirection.lengthSqr() < 1.0E-6D) {
            this.flightDirection = this.getDeltaMovement().normalize();
            if (this.flightDirection.lengthSqr() < 1.0E-6D) {
                this.discard();
                return;
            }
        }

        // Velocity is reset to full speed along the stored heading every tick, so outside pushes
        // never bend the straight flight.
        Vec3 motion = this.flightDirection.scale(SPEED);
        this.setDeltaMovement(motion);
        this.updateRotationFromVelocity(motion);

        // On a hit the position is not advanced and no distance is added.
        if (this.moveAndCollide(motion)) {
            return;
        }

        this.distanceTraveled += SPEED;
    }

    private void tickDropping() {
        Vec3 motion = this.getDeltaMovement();
        // A near-zero velocity is replaced by half speed along the heading, 0.7 blocks per tick,
        // so the fall keeps moving forward.
        if (motion.lengthSqr() < 1.0E-8D) {
            motion = this.flightDirection.scale(SPEED * 0.5D);
        }

        // Gravity is 0.05 here because isDropping is already true; for a level shot the vertical
        // speed goes -0.05, -0.10, -0.15 on successive ticks.
        motion = motion.add(0.0D, -this.getDefaultGravity(), 0.0D);
        this.setDeltaMovement(motion);
        this.updateRotationFromVelocity(motion);

        if (this.moveAndCollide(motion)) {
            return;
        }

        this.distanceTraveled += motion.length();
    }

    private boolean moveAndCollide(Vec3 motion) {
        // The hit test reads the current delta movement, which is why both callers set it before
        // calling this; the owner is excluded through canHitEntity.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity, this.getClipType());
        // If the NeoForge impact hook cancels the hit, the spike moves on as if it had missed.
        if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) {
            this.hitTargetOrDeflectSelf(hit);
            return true;
        }

        this.setPos(this.position().add(motion));
        return false;
    }

    /**
     * Converts velocity to yaw and pitch in degrees, e.g. (1, 0, 0) gives yaw 90 and pitch 0. The
     * previous rotations are copied so nothing is interpolated between old and new heading.
     * Near-zero vectors are skipped since their angle is meaningless.
     */
    private void updateRotationFromVelocity(Vec3 velocity) {
        if (velocity.lengthSqr() < 1.0E-8D) {
            return;
        }

        double horizontalDistance = velocity.horizontalDistance();
        float yaw = (float) (Mth.atan2(velocity.x, velocity.z) * (180F / (float) Math.PI));
        float pitch = (float) (Mth.atan2(velocity.y, horizontalDistance) * (180F / (float) Math.PI));
        this.setYRot(yaw);
        this.setXRot(pitch);
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        if (target == this.getOwner()) return false;
        return super.canHitEntity(target);
    }

    @Override
    protected double getDefaultGravity() {
        // 0.05 only in dropping mode; tickDropping reads this for its per-tick fall.
        return this.isDropping ? 0.05D : 0.0D;
    }

    @Override
    protected ParticleOptions getTrailParticle() {
        return null;
    }

    @Override
    protected void explode(Vec3 pos) {
        if (!this.level().isClientSide()) {
            this.impactAt(pos, null);
            this.discard();
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // Any type other than entity or block simply removes the spike on the server.
        if (result.getType() == HitResult.Type.ENTITY) {
            this.onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) result);
        } else if (!this.level().isClientSide()) {
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!this.level().isClientSide()) {
            Entity target = result.getEntity();
            Entity owner = this.getOwner();
            LivingEntity livingTarget = target instanceof LivingEntity living ? living : null;
            // The owner is never damaged, yet the spike is discarded even when it touches the
            // owner or a non-living entity.
            if (target != owner) {
                this.impactAt(result.getLocation(), livingTarget);
            }
            this.discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide()) {
            this.impactAt(result.getLocation(), null);
            this.discard();
        }
    }

    /**
     * Damages a living, non-owner target when one is given, then always plays the sound and bursts
     * 20 large particles at pos, so block hits and explode still show the effect.
     */
    private void impactAt(Vec3 pos, @Nullable LivingEntity target) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        Entity owner = this.getOwner();

        if (target != null && target.isAlive() && target != owner) {
            // Base damage is 16, passed through the caster's progression adjustment only when the
            // owner is a server player.
            float degats = 8.0F * 2.0F;
            if (owner instanceof ServerPlayer player) {
                degats = TetrasomieProgressionHelper.getAdjustedDamageForCaster(player, degats);
            }
            // XP is granted only when hurt reports the damage as applied, so a blocked hit gives
            // none.
            if (target.hurt(this.damageSources().magic(), degats)) {
                if (owner instanceof ServerPlayer serverPlayer) {
                    TetrasomieProgressionHelper.grantElementXp(serverPlayer, TetrasomieProgressionHelper.PIC_SANG_HIT_XP, "eau");
                }
            }
        }

        serverLevel.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.HONEY_BLOCK_BREAK, SoundSource.PLAYERS, 1.4F, 0.6F);

        serverLevel.sendParticles(
                BIG_BLOOD_PARTICLE,
                pos.x, pos.y, pos.z,
                20,
                0.3D, 0.3D, 0.3D,
                0.05D
        );
    }

}
