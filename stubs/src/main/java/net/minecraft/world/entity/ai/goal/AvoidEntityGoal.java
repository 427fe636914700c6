// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Flees the nearest entity of a class within the distance that matches the predicate (and that it sees):
 * to a place away from it, at the walk speed, at the sprint speed while closer than 7 blocks.
 */
public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    private final Predicate<LivingEntity> predicateOnAvoidEntity;
    private final TargetingConditions avoidEntityTargeting;
    @Nullable
    protected T toAvoid;
    @Nullable
    private Vec3 away;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed) {
        // The default predicate here accepts every entity, so creative and spectator players are
        // fled too; Minecraft's own default leaves those players out.
        this(mob, avoidClass, maxDist, walkSpeed, sprintSpeed, e -> true);
    }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed,
                           Predicate<LivingEntity> predicate) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeed;
        this.sprintSpeedModifier = sprintSpeed;
        this.predicateOnAvoidEntity = predicate;
        this.avoidEntityTargeting = TargetingConditions.forCombat().range(maxDist).selector(predicate);
        setFlags(java.util.EnumSet.of(Flag.MOVE));
    }


    @Override
    public boolean canUse() {
        toAvoid = mob.level().getNearestEntity(avoidClass, avoidEntityTargeting, mob, mob.getX(), mob.getEyeY(), mob.getZ(),
                mob.getBoundingBox().inflate(maxDist, 3.0, maxDist));
        if (toAvoid == null) return false;
        away = DefaultRandomPos.getPosAway(mob, 16, 7, toAvoid.position());
        // No path is built here; Minecraft's class also returns false when it finds no path to the
        // place.
        return away != null && toAvoid.distanceToSqr(away) > toAvoid.distanceToSqr(mob);
    }

    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    @Override
    public void start() { mob.getNavigation().moveTo(away.x, away.y, away.z, walkSpeedModifier); }

    @Override
    public void stop() { toAvoid = null; }

    @Override
    public void tick() {
        mob.getNavigation().moveTo(away.x, away.y, away.z, mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier);
    }
}
