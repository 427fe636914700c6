// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/** A thrown projectile: each tick it looks for what lies on its way, then moves and falls. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), level);
        setOwner(shooter);
    }

    @Override
    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !level().isClientSide() && !EventHooks.onProjectileImpact(this, hit)) hitTargetOrDeflectSelf(hit);
        if (isRemoved()) return;
        move(MoverType.SELF, getDeltaMovement());
        updateRotation();
        // Minecraft also makes bubble particles while the projectile is in water; this stub only
        // slows it.
        Vec3 m = getDeltaMovement().scale(isInWater() ? 0.8 : 0.99);
        setDeltaMovement(m);
        applyGravity();
    }
}
