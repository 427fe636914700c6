/*
 * Ice spike projectile fired from a player's shoulder along the look vector. shoot builds it with
 * a range taken from the player's faction data. Each tick then moves it by hand: it flies straight
 * at a fixed speed until distanceTraveled reaches maxRange, then falls under gravity. Both phases
 * share moveAndCollide, which raycasts the step and hands any hit on to onHit. The entity, block
 * and explode paths each end in impactAt and a discard on the server.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.TetrasomieProgressionHelper;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public class IceSpikeEntity extends AbstractWindCharge {

    /**
     * Blocks moved per tick while flying; half of it seeds the fall when no motion is left.
     */
    private static final double SPEED = 1.4;
    private static final double SPAWN_OFFSET = 0.55;

    private Vec3 flightDirection = Vec3.ZERO;
    private double distanceTraveled;
    /**
     * Default for entities built from the type constructor; shoot overwrites it from the player's
     * faction data.
     */
    private double maxRange = 8.0;
    /**
     * One-way switch: once true, gravity is enabled and the spike never returns to straight
     * flight.
     */
    private boolean isDropping;

    public IceSpikeEntity(EntityType<? extends IceSpikeEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public IceSpikeEntity(LivingEntity shooter, Level level, double x, double y, double z) {
        super(ModRegistry.ICE_SPIKE.get(), level, shooter, x, y, z);
        this.setNoGravity(true);
    }

    /**
     * Spawns at 72% of the player's height, pushed 0.55 blocks along the look vector, so for a
     * 1.8-high player looking level the spike starts about 1.3 blocks up and half a block ahead.
     * The entity is returned without being added to the level, so the caller must add it.
     */
    public static IceSpikeEntity shoot(ServerPlayer player) {
        Vec3 direction = player.getLookAngle().normalize();
        double shoulderY = player.getY() + player.getBbHeight() * 0.72;
        Vec3 spawn = new Vec3(
                player.getX() + direction.x * SPAWN_OFFSET,
                shoulderY + direction.y * SPAWN_OFFSET,
                player.getZ() + direction.z * SPAWN_OFFSET
        );
        IceSpikeEntity projectile = new IceSpikeEntity(player, player.serverLevel(), spawn.x, spawn.y, spawn.z);
        projectile.maxRange = TetrasomieProgressionHelper.getIceSpikeMaxRange(player.getData(ModAttachments.PLAYER_FACTION));
        projectile.flightDirection = direction;
        projectile.distanceTraveled = 0.0;
        projectile.setDeltaMovement(direction.scale(SPEED));
        projectile.updateRotationFromVelocity(direction.scale(SPEED));
        return projectile;
    }

    /**
     * super.tick() is not called, so the parent's movement never runs and all motion, rotation and
     * tickCount updates are done here.
     */
    @Override
    public void tick() {
        if (!this.level().isClientSide()) {
            Entity owner = this.getOwner();
            // && binds tighter than ||: the spike is removed when its owner exists but was
            // removed, or when its own chunk is not loaded; a spike with no owner keeps flying.
            if (owner != null && owner.isRemoved() || !this.level().hasChunkAt(this.blockPosition())) {
                this.discard();
                return;
            }
            if (this.getBlockY() > this.level().getMaxBuildHeight() + 30) {
                this.discard();
                return;
            }
            ServerLevel serverLevel = (ServerLevel) this.level();
            serverLevel.sendParticles(ParticleTypes.INSTANT_EFFECT, this.getX(), this.getY() + 0.2, this.getZ(), 2, 0.1, 0.1, 0.1, 0.01);
            serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY(), this.getZ(), 1, 0.05, 0.05, 0.05, 0.01);
        }

        ++this.tickCount;

        // Checked before moving: with the default range 8 the spike flies 6 ticks (1.4 × 6 = 8.4)
        // and starts falling on the 7th.
        if (this.distanceTraveled >= this.maxRange && !this.isDropping) {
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
        // flightDirection stays zero when the spike was not made by shoot; the current velocity is
        // then used, and a spike with no velocity at all is removed.
        if (this.flightDirection.lengthSqr() < 1.0E-6) {
            this.flightDirection = this.getDeltaMovement().normalize();
            if (this.flightDirection.lengthSqr() < 1.0E-6) {
                this.discard();
                return;
            }
        }

        Vec3 motion = this.flightDirection.scale(SPEED);
        // Velocity is stored before moveAndCollide because the raycast there reads the entity's
        // delta movement, not the motion argument.
        this.setDeltaMovement(motion);
        this.updateRotationFromVelocity(motion);

        // On a hit the position is left as is and the distance for that tick is not counted.
        if (this.moveAndCollide(motion)) {
            return;
        }

        this.distanceTraveled += SPEED;
    }

    private void tickDropping() {
        Vec3 motion = this.getDeltaMovement();
        // A near-zero velocity falls back to half flight speed along the original direction, so
        // the drop never stalls in place.
        if (motion.lengthSqr() < 1.0E-8) {
            motion = this.flightDirection.scale(SPEED * 0.5);
        }

        // getDefaultGravity now returns 0.05, so each falling tick loses 0.05 blocks of vertical
        // speed: a level shot leaves flight with y-speed 0 and then sinks 0.05, 0.10, 0.15 blocks
        // over the next ticks.
        motion = motion.add(0.0, -this.getDefaultGravity(), 0.0);
        this.setDeltaMovement(motion);
        this.updateRotationFromVelocity(motion);

        if (this.moveAndCollide(motion)) {
            return;
        }

        this.distanceTraveled += motion.length();
    }

    private boolean moveAndCollide(Vec3 motion) {
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, entite -> this.canHitEntity(entite), this.getClipType());
        // A cancelled impact event counts as a miss, so the spike moves on through and continues.
        if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) {
            // Lets the parent deflect the spike or pass the hit on to onHit.
            this.hitTargetOrDeflectSelf(hit);
            return true;
        }
        this.setPos(this.position().add(motion));
        return false;
    }

    private void updateRotationFromVelocity(Vec3 velocity) {
        // Near-zero vectors keep the last orientation instead of yielding an arbitrary atan2
        // angle.
        if (velocity.lengthSqr() < 1.0E-8) {
            return;
        }
        double horizontalDistance = velocity.horizontalDistance();
        // Yaw comes from atan2(x, z): velocity (0, 0, 1.4) gives 0° and (1.4, 0, 0) gives 90°;
        // pitch is the angle of y over the horizontal length.
        this.setYRot((float) (Mth.atan2(velocity.x, velocity.z) * Mth.RAD_TO_DEG));
        this.setXRot((float) (Mth.atan2(velocity.y, horizontalDistance) * Mth.RAD_TO_DEG));
        // Previous rotations match the new ones so the client does not interpolate from an old
        // heading.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    @Override
    protected double getDefaultGravity() {
        // Gravity applies only in the falling phase; in flight the spike travels straight.
        return this.isDropping ? 0.05 : 0.0;
    }

    @Override
    protected ParticleOptions getTrailParticle() {
        // No trail from the parent; particles are sent from tick instead.
        return null;
    }

    @Override
    protected void onHit(HitResult hitResult) {
        if (hitResult.getType() == HitResult.Type.ENTITY) {
            this.onHitEntity((EntityHitResult) hitResult);
        } else if (hitResult.getType() == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) hitResult);
        } else if (!this.level().isClientSide()) {
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        if (!this.level().isClientSide()) {
            Entity target = hitResult.getEntity();
            Entity owner = this.getOwner();
            LivingEntity livingTarget = target instanceof LivingEntity living ? living : null;
            // The owner can absorb the spike without taking damage, but the spike is still
            // discarded.
            if (target != owner) {
                this.impactAt(hitResult.getLocation(), livingTarget);
            }
            this.discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        if (!this.level().isClientSide()) {
            this.impactAt(hitResult.getLocation(), null);
            this.discard();
        }
    }

    @Override
    protected void explode(Vec3 pos) {
        // Replaces the parent's burst with the same ice impact as a block hit.
        if (!this.level().isClientSide()) {
            this.impactAt(pos, null);
            this.discard();
        }
    }

    private void impactAt(Vec3 pos, @Nullable LivingEntity target) {
        if (this.level() instanceof ServerLevel serverLevel) {
            Entity owner = this.getOwner();
            // Base damage 8 is replaced by the faction-based value only for a player owner.
            // Slowness II for 60 ticks and hit XP follow only when hurt reports that the damage
            // took effect, so an immune target gives neither.
            if (target != null && target.isAlive() && target != owner) {
                float degats = 8.0f;
                if (owner instanceof Player joueur) {
                    degats = TetrasomieProgressionHelper.getIceSpikeImpactDamage(joueur.getData(ModAttachments.PLAYER_FACTION));
                }
                if (target.hurt(this.damageSources().magic(), degats)) {
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
                    if (owner instanceof ServerPlayer serverPlayer) {
                        TetrasomieProgressionHelper.grantIceSpikeHitXp(serverPlayer);
                    }
                }
            }

            // Sound and particles play at the impact point whether or not a target was hurt.
            serverLevel.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.5F, 1.0F);
            serverLevel.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.SNOWBALL)),
                    pos.x, pos.y, pos.z, 15, 0.3, 0.3, 0.3, 0.1);
            serverLevel.sendParticles(ParticleTypes.CLOUD, pos.x, pos.y, pos.z, 5, 0.2, 0.2, 0.2, 0.05);
            serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, pos.x, pos.y, pos.z, 10, 0.4, 0.4, 0.4, 0.02);
        }
    }
}
