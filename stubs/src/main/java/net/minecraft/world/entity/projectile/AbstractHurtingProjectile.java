// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/** A projectile that flies straight on, speeding up by its acceleration each tick (fireballs, wind charges). */
public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z, Vec3 movement, Level level) {
        this(type, x, y, z, level);
        assignDirectionalMovement(movement, accelerationPower);
    }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner, Vec3 movement, Level level) {
        this(type, owner.getX(), owner.getY(), owner.getZ(), movement, level);
        setOwner(owner);
        setRot(owner.getYRot(), owner.getXRot());
    }

    private void assignDirectionalMovement(Vec3 movement, double power) {
        setDeltaMovement(movement.normalize().scale(power));
        hasImpulse = true;
    }

    protected ClipContext.Block getClipType() { return ClipContext.Block.COLLIDER; }

    protected ParticleOptions getTrailParticle() { return ParticleTypes.SMOKE; }

    protected float getInertia() { return 0.95F; }

    /**
     * Unlike Minecraft, this stub never draws the trail particle, never sets the projectile
     * burning, keeps its inertia in water and does not discard the projectile once its owner is
     * removed.
     */
    @Override
    public void tick() {
        super.tick();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity, getClipType());
        if (hit.getType() != HitResult.Type.MISS && !level().isClientSide() && !EventHooks.onProjectileImpact(this, hit)) hitTargetOrDeflectSelf(hit);
        if (isRemoved()) return;
        Vec3 m = getDeltaMovement();
        move(MoverType.SELF, m);
        updateRotation();
        setDeltaMovement(m.add(m.normalize().scale(accelerationPower)).scale(getInertia()));
    }
}
