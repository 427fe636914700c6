/*
 * A blood projectile, driven by the server, that flies in a straight line at a fixed speed and
 * bursts into a damaging blood splash. shoot builds a ball aimed along the player's look. tick
 * then advances it on each server tick, rebuilding its motion from flightDirection and passing
 * hits on to onHit, which dispatches to the entity and block handlers. Impacts, the range limit,
 * the height limit and the explode callback all go through explodeImpact, which plays sounds,
 * sprays particles and hurts living entities in a cube around the point before the ball is
 * discarded. The client side only draws trail particles.
 */
package com.fentetia.entity;

import com.fentetia.faction.TetrasomieProgressionHelper;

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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.joml.Vector3f;

public class BloodBallEntity extends AbstractWindCharge {
    public static final double SPEED = 1.2D;
    /**
     * Range in blocks. tick adds SPEED per move, so 12 moves give 14.4 and the 13th gives 15.6,
     * and the ball bursts on its 13th step.
     */
    public static final double MAX_RANGE = 15.0D;
    public static final float BASE_DAMAGE = 16f;
    /**
     * Half-width of the damage cube, and the radius of the particle sphere and ring, in
     * explodeImpact.
     */
    private static final double AOE_RADIUS = 1.5D;
    private static final DustParticleOptions BIG_BLOOD_PARTICLE =
        new DustParticleOptions(new Vector3f(0.95f, 0.01f, 0.05f), 2.5f);
    private static final DustParticleOptions TRAIL_BLOOD_PARTICLE =
        new DustParticleOptions(new Vector3f(0.85f, 0.02f, 0.05f), 1.2f);

    /**
     * Unit direction the ball keeps for its whole flight; tick scales it by SPEED each step
     * instead of relying on the stored motion. It is not written to save data here, so a ball
     * without it rebuilds it from its delta movement.
     */
    private Vec3 flightDirection = Vec3.ZERO;
    private double distanceTraveled;

    public BloodBallEntity(EntityType<? extends BloodBallEntity> type, Level level) {
        super((EntityType<? extends AbstractWindCharge>) type, level);
        this.setNoGravity(true);
    }

    /**
     * Builds a ball 0.6 blocks ahead of the eyes and 0.1 lower, aimed along the normalized look
     * vector, with its owner set and yaw and pitch matching the direction. The ball is not added
     * to the level here.
     */
    public static BloodBallEntity shoot(ServerPlayer player) {
        Vec3 direction = player.getLookAngle().normalize();
        Vec3 spawn = player.getEyePosition().add(direction.scale(0.6D));
        BloodBallEntity ball = new BloodBallEntity(com.fentetia.ModRegistry.BLOOD_BALL.get(), player.serverLevel());
        ball.setOwner(player);
        ball.setPos(spawn.x, spawn.y - 0.1D, spawn.z);
        ball.flightDirection = direction;
        ball.setDeltaMovement(direction.scale(SPEED));
        double horizontalDistance = direction.horizontalDistance();
        ball.setYRot((float) (Mth.atan2(direction.x, direction.z) * Mth.RAD_TO_DEG));
        ball.setXRot((float) (Mth.atan2(direction.y, horizontalDistance) * Mth.RAD_TO_DEG));
        // Copying the rotation into the previous-tick fields keeps the first rendered frame from
        // interpolating from zero.
        ball.yRotO = ball.getYRot();
        ball.xRotO = ball.getXRot();
        return ball;
    }

    @Override
    public void tick() {
        // Client copies only spawn three trail particles in a 0.3-block cube around the ball and
        // skip all movement and hit logic.
        if (level().isClientSide()) {
            for (int i = 0; i < 3; i++) {
                level().addParticle(TRAIL_BLOOD_PARTICLE,
                    getX() + (random.nextDouble() - 0.5D) * 0.3D,
                    getY() + (random.nextDouble() - 0.5D) * 0.3D,
                    getZ() + (random.nextDouble() - 0.5D) * 0.3D,
                    0.0D, 0.0D, 0.0D);
            }
            return;
        }

        Entity owner = this.getOwner();
        // A ball whose owner has been removed, or which sits in an unloaded chunk, is discarded
        // without bursting.
        if ((owner != null && owner.isRemoved()) || !level().hasChunkAt(blockPosition())) {
            this.discard();
            return;
        }
        // More than 30 blocks above the build limit, the ball bursts where it is.
        if (getBlockY() > level().getMaxBuildHeight() + 30) {
            this.explodeImpact(this.position());
            this.discard();
            return;
        }

        ++this.tickCount;
        // A zero direction, as on a ball not made by shoot, is recovered from the current motion.
        // If that is also zero, normalizing yields a zero vector, and the ball is discarded
        // because it could never move.
        if (this.flightDirection.lengthSqr() < 1.0E-6D) {
            this.flightDirection = getDeltaMovement().normalize();
            if (flightDirection.lengthSqr() < 1.0E-6D) {
                this.discard();
                return;
            }
        }
        Vec3 motion = this.flightDirection.scale(SPEED);
        this.setDeltaMovement(motion);
        this.updateRotationFromVelocity(motion);

        // Traces along the motion vector for blocks and for entities accepted by canHitEntity. A
        // hit that is not a miss goes to hitTargetOrDeflectSelf unless the impact event reports it
        // cancelled; a cancelled hit lets the ball move on. On a tick with a hit, the ball does
        // not move.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity, this.getClipType());
        if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) {
            this.hitTargetOrDeflectSelf(hit);
            return;
        }
        // Moves by exactly SPEED each tick and counts that nominal distance rather than measuring
        // the ground actually covered.
        this.setPos(this.position().add(motion));
        this.distanceTraveled += SPEED;
        if (this.distanceTraveled >= MAX_RANGE) {
            this.explodeImpact(this.position());
            this.discard();
        }
    }

    /**
     * Yaw comes from the x and z components, and pitch from the vertical component against the
     * horizontal length. A near-zero velocity is ignored so the last facing is kept.
     */
    private void updateRotationFromVelocity(Vec3 velocity) {
        if (velocity.lengthSqr() < 1.0E-8D) return;
        double horizontalDistance = velocity.horizontalDistance();
        this.setYRot((float) (Mth.atan2(velocity.x, velocity.z) * Mth.RAD_TO_DEG));
        this.setXRot((float) (Mth.atan2(velocity.y, horizontalDistance) * Mth.RAD_TO_DEG));
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // The owner is never a valid target, so a ball fired from inside the shooter's eye
        // position cannot strike them.
        if (target == this.getOwner()) return false;
        return super.canHitEntity(target);
    }

    @Override
    protected double getDefaultGravity() { return 0.0D; }

    @Override
    protected ParticleOptions getTrailParticle() { return null; }

    @Override
    protected void onHit(HitResult result) {
        // Entity and block hits burst at the hit location; any other result type only removes the
        // ball on the server.
        if (result.getType() == HitResult.Type.ENTITY) {
            this.onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) result);
        } else if (!level().isClientSide()) {
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!level().isClientSide()) {
            this.explodeImpact(result.getLocation());
            this.discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!level().isClientSide()) {
            this.explodeImpact(result.getLocation());
            this.discard();
        }
    }

    @Override
    protected void explode(Vec3 pos) {
        if (!level().isClientSide()) {
            this.explodeImpact(pos);
            this.discard();
        }
    }

    private void explodeImpact(Vec3 pos) {
        // Runs only with a server level, since particles are broadcast with sendParticles and
        // damage is dealt on the server.
        if (!(level() instanceof ServerLevel serverLevel)) return;
        serverLevel.playSound(null,
            pos.x, pos.y, pos.z,
            SoundEvents.HONEY_BLOCK_BREAK, SoundSource.PLAYERS, 1.4F, 0.5F);
        serverLevel.playSound(null,
            pos.x, pos.y, pos.z,
            SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.2F, 0.6F);
        double radius = AOE_RADIUS;
        // Sprays 80 particles at random spherical coordinates. The distance is picked uniformly up
        // to 1.5, which packs the particles toward the centre.
        for (int i = 0; i < 80; i++) {
            double phi = random.nextDouble() * Math.PI * 2.0D;
            double theta = random.nextDouble() * Math.PI;
            double r = random.nextDouble() * radius;
            double pX = pos.x + r * Math.sin(theta) * Math.cos(phi);
            double pY = pos.y + r * Math.cos(theta);
            double pZ = pos.z + r * Math.sin(theta) * Math.sin(phi);
            serverLevel.sendParticles(BIG_BLOOD_PARTICLE,
                pX, pY, pZ, 1,
                0.0D, 0.02D, 0.0D, 0.0D);
        }
        // Places 36 points, one every 10 degrees, on a flat ring of radius 1.5 just above the
        // impact. Each point gets a large particle drifting up and a small one pushed outward.
        for (int i = 0; i < 36; i++) {
            double angle = (i / 36.0D) * Math.PI * 2.0D;
            double ringX = pos.x + Math.cos(angle) * radius;
            double ringZ = pos.z + Math.sin(angle) * radius;
            serverLevel.sendParticles(BIG_BLOOD_PARTICLE,
                ringX, pos.y + 0.1D, ringZ, 1,
                0.0D, 0.08D, 0.0D, 0.0D);
            serverLevel.sendParticles(TRAIL_BLOOD_PARTICLE,
                ringX, pos.y + 0.1D, ringZ, 1,
                Math.cos(angle) * 0.15D, 0.12D, Math.sin(angle) * 0.15D, 0.05D);
        }
        // The damage zone is a cube 3 blocks wide centred on the impact, so its corners, about 2.6
        // blocks away (1.5 times the square root of 3), still count.
        AABB area = new AABB(pos, pos).inflate(radius);
        Entity owner = this.getOwner();
        // Player owners get their damage scaled by the progression helper; other or missing owners
        // deal the flat 16.
        float damage = BASE_DAMAGE;
        if (owner instanceof ServerPlayer player) {
            damage = TetrasomieProgressionHelper.getAdjustedDamageForCaster(player, BASE_DAMAGE);
        }
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
            if (target == owner) continue;
            // Experience is granted only when hurt reports that the damage landed, once per target
            // hit, so a burst hitting three mobs grants it three times.
            if (!target.hurt(damageSources().magic(), damage)) continue;
            if (owner instanceof ServerPlayer casterPlayer) {
                TetrasomieProgressionHelper.grantElementXp(casterPlayer, TetrasomieProgressionHelper.BOULE_SANG_XP_PER_HIT, "eau");
            }
        }
    }
}
