/*
 * Fires a straight-line lava projectile for a server player, moving it a fixed one block per tick
 * along its launch heading with no gravity. shoot builds the ball from the caster's gaze, and tick
 * then does its own movement and hit test on the server. A hit, the range limit and the height
 * limit all lead to explodeImpact, which damages and ignites living entities in a cube around the
 * impact point and grants the owner elemental XP. The client side only draws the trail particles.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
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

/**
 * Boule de lave : vole en ligne droite jusqu'à MAX_RANGE blocs et explose au contact,
 * infligeant des dégâts et enflammant les cibles dans un petit rayon.
 */
public class LavaBallEntity extends AbstractWindCharge {
    /**
     * Blocks moved per tick; tick also adds this to distanceTraveled, so with MAX_RANGE at 20 the
     * ball explodes on its own after 20 moves.
     */
    public static final double SPEED = 1.0D;
    public static final double MAX_RANGE = 20.0D;
    public static final float BASE_DAMAGE = 15.0F;
    public static final float FIRE_SECONDS = 8.0F;

    /**
     * Half-size of the damage cube and of the particle spread: inflating a point by 1.5 gives a 3
     * × 3 × 3 block cube centred on the impact.
     */
    private static final double AOE_RADIUS = 1.5D;

    /**
     * Heading set by shoot; tick rebuilds the motion from it every tick, so any change made to
     * delta movement elsewhere is overwritten on the next tick.
     */
    private Vec3 flightDirection = Vec3.ZERO;
    private double distanceTraveled;

    public LavaBallEntity(EntityType<? extends LavaBallEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
    }

    /**
     * Places the ball 0.55 blocks ahead of the caster's eyes and 0.1 lower, aimed along the
     * normalized look vector. Yaw is atan2(x, z) and pitch is atan2(y, horizontal length), both in
     * degrees. Copying them into the previous-rotation fields keeps the first rendered frame from
     * interpolating from zero. The ball is returned without being added to the level.
     */
    public static LavaBallEntity shoot(ServerPlayer caster) {
        Vec3 direction = caster.getLookAngle().normalize();
        Vec3 spawn = caster.getEyePosition().add(direction.scale(0.55D));

        LavaBallEntity ball = new LavaBallEntity(ModRegistry.LAVA_BALL.get(), caster.serverLevel());
        ball.setOwner(caster);
        ball.setPos(spawn.x, spawn.y - 0.1D, spawn.z);
        ball.flightDirection = direction;
        ball.setDeltaMovement(direction.scale(SPEED));
        double horizontalDistance = direction.horizontalDistance();
        ball.setYRot((float) (Mth.atan2(direction.x, direction.z) * (double) (180F / (float) Math.PI)));
        ball.setXRot((float) (Mth.atan2(direction.y, horizontalDistance) * (double) (180F / (float) Math.PI)));
        ball.yRotO = ball.getYRot();
        ball.xRotO = ball.getXRot();
        return ball;
    }

    @Override
    public void tick() {
        // Client copies only draw particles: each tick, three lava points within ±0.175 of the
        // centre and, on about one tick in three, a slowly rising small flame.
        if (this.level().isClientSide()) {
            // Âme de lave : traînée volumétrique (quelques points chauds autour du centre)
            for (int i = 0; i < 3; i++) {
                this.level().addParticle(
                        ParticleTypes.LAVA,
                        this.getX() + (this.random.nextDouble() - 0.5D) * 0.35D,
                        this.getY() + (this.random.nextDouble() - 0.5D) * 0.35D,
                        this.getZ() + (this.random.nextDouble() - 0.5D) * 0.35D,
                        0.0D,
                        0.0D,
                        0.0D);
            }
            if (this.random.nextInt(3) == 0) {
                this.level().addParticle(
                        ParticleTypes.SMALL_FLAME,
                        this.getX(),
                        this.getY(),
                        this.getZ(),
                        0.0D,
                        0.02D,
                        0.0D);
            }
            return;
        }

        Entity owner = this.getOwner();
        // A ball whose owner has been removed, or that sits in an unloaded chunk, is dropped
        // without exploding.
        if ((owner != null && owner.isRemoved()) || !this.level().hasChunkAt(this.blockPosition())) {
            this.discard();
            return;
        }

        // Height cap: 30 blocks above the build limit the ball detonates where it is.
        if (this.getBlockY() > this.level().getMaxBuildHeight() + 30) {
            this.explodeImpact(this.position());
            this.discard();
            return;
        }

        this.tickCount++;
        // A ball with no heading, for instance one not made through shoot, falls back to its
        // current motion. If that motion is zero too, the ball has no direction and is discarded.
        if (this.flightDirection.lengthSqr() < 1.0E-6D) {
            this.flightDirection = this.getDeltaMovement().normalize();
            if (this.flightDirection.lengthSqr() < 1.0E-6D) {
                this.discard();
                return;
            }
        }

        Vec3 motion = this.flightDirection.scale(SPEED);
        this.setDeltaMovement(motion);
        this.updateRotationFromVelocity(motion);
        // The ray covers the segment from the current position to position plus motion, which is
        // why the motion is set first. Entities are filtered through canHitEntity, so the owner is
        // skipped.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity, this.getClipType());
        // A cancelled impact event lets the ball pass through and keep flying. An accepted hit
        // ends the tick without moving and leaves the outcome to the base class's hit handling.
        if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) {
            hitTargetOrDeflectSelf(hit);
            return;
        }
        this.setPos(this.position().add(motion));
        this.distanceTraveled += SPEED;
        // The range check counts moves, not measured distance: the 20th move brings
        // distanceTraveled to 20.0, and the ball explodes at its new position.
        if (this.distanceTraveled >= MAX_RANGE) {
            this.explodeImpact(this.position());
            this.discard();
        }
    }

    private void updateRotationFromVelocity(Vec3 velocity) {
        if (velocity.lengthSqr() < 1.0E-8D) {
            return;
        }
        double horizontalDistance = velocity.horizontalDistance();
        this.setYRot((float) (Mth.atan2(velocity.x, velocity.z) * (double) (180F / (float) Math.PI)));
        this.setXRot((float) (Mth.atan2(velocity.y, horizontalDistance) * (double) (180F / (float) Math.PI)));
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // The caster is never a direct-hit target; the area damage in explodeImpact skips the
        // caster separately.
        if (entity == this.getOwner()) {
            return false;
        }
        return super.canHitEntity(entity);
    }

    @Override
    protected void onHit(HitResult hitResult) {
        // Dispatches by hit kind; a MISS that reaches here discards the ball on the server without
        // any explosion.
        if (hitResult.getType() == HitResult.Type.ENTITY) {
            this.onHitEntity((EntityHitResult) hitResult);
        } else if (hitResult.getType() == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) hitResult);
        } else if (!this.level().isClientSide()) {
            this.discard();
        }
    }

    protected void onHitEntity(EntityHitResult result) {
        if (!this.level().isClientSide()) {
            this.explodeImpact(result.getLocation());
            this.discard();
        }
    }

    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide()) {
            this.explodeImpact(result.getLocation());
            this.discard();
        }
    }

    /**
     * Routes the base class's explode call to the lava impact, on the server only.
     */
    @Override
    protected void explode(Vec3 pos) {
        if (!this.level().isClientSide()) {
            this.explodeImpact(pos);
            this.discard();
        }
    }

    /**
     * Returns at once outside a ServerLevel. Otherwise it plays two sounds, scatters 24 lava
     * particles within ±1.5 blocks and 16 flames with random outward speeds, then damages the
     * area.
     */
    private void explodeImpact(Vec3 pos) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.playSound(null, pos.x, pos.y, pos.z, SoundEvents.LAVA_POP, SoundSource.PLAYERS, 1.2F, 0.7F);
        serverLevel.playSound(null, pos.x, pos.y, pos.z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.8F, 1.1F);

        // Nuage de lave : groupes de particules (AOE visuel)
        for (int i = 0; i < 24; i++) {
            double offsetX = (this.random.nextDouble() - 0.5D) * AOE_RADIUS * 2.0D;
            double offsetY = (this.random.nextDouble() - 0.5D) * AOE_RADIUS * 2.0D;
            double offsetZ = (this.random.nextDouble() - 0.5D) * AOE_RADIUS * 2.0D;
            serverLevel.sendParticles(
                    ParticleTypes.LAVA,
                    pos.x + offsetX,
                    pos.y + offsetY,
                    pos.z + offsetZ,
                    1,
                    0.0D,
                    0.05D,
                    0.0D,
                    0.02D);
        }
        for (int i = 0; i < 16; i++) {
            serverLevel.sendParticles(
                    ParticleTypes.FLAME,
                    pos.x,
                    pos.y,
                    pos.z,
                    1,
                    (this.random.nextDouble() - 0.5D) * 0.4D,
                    this.random.nextDouble() * 0.3D,
                    (this.random.nextDouble() - 0.5D) * 0.4D,
                    0.08D);
        }

        // Living entities are gathered from the cube, and the owner is skipped. Fire and XP follow
        // only when hurt reports that the damage was applied, so a target that takes no damage
        // gets neither.
        AABB area = new AABB(pos, pos).inflate(AOE_RADIUS);
        Entity owner = this.getOwner();
        float damage = BASE_DAMAGE;
        for (LivingEntity target : serverLevel.getEntitiesOfClass(
                LivingEntity.class, area, LivingEntity::isAlive)) {
            if (target == owner) {
                continue;
            }
            // Read before hurt, so a kill counts only when this hit moved the target from alive to
            // dead. Any other applied hit gives the smaller hit XP to the "terre" element.
            boolean wasDeadOrDying = target.isDeadOrDying();
            if (target.hurt(this.damageSources().magic(), damage)) {
                target.igniteForSeconds(FIRE_SECONDS);
                if (owner instanceof ServerPlayer sp) {
                    if (!wasDeadOrDying && target.isDeadOrDying()) {
                        TetrasomieProgressionHelper.grantElementXp(sp, TetrasomieProgressionHelper.BOULE_LAVE_KILL_XP, "terre");
                    } else {
                        TetrasomieProgressionHelper.grantElementXp(sp, TetrasomieProgressionHelper.BOULE_LAVE_HIT_XP, "terre");
                    }
                }
            }
        }
    }

    /**
     * Zero gravity matches the no-gravity flag set in the constructor and keeps the flight
     * straight.
     */
    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    /**
     * No base trail particle; tick draws its own trail on the client.
     */
    @Override
    protected ParticleOptions getTrailParticle() {
        return null;
    }
}
