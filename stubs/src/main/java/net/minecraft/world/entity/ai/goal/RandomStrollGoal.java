// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Now and then (one chance in the interval each time the goals are chosen), walks to a random place
 * that the mob can stand on within 10 blocks across and 7 up or down, until its navigation is done.
 */
public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected int interval;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public RandomStrollGoal(PathfinderMob mob, double speed) { this(mob, speed, 120); }

    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) {
        this.mob = mob;
        this.speedModifier = speed;
        this.interval = interval;
        setFlags(java.util.EnumSet.of(Flag.MOVE));
    }

    /** Not while a rider steers the mob; else, at its chance, when a place is found. */
    @Override
    public boolean canUse() {
        if (mob.getControllingPassenger() != null || mob.getRandom().nextInt(reducedTickDelay(interval)) != 0) return false;
        Vec3 pos = getPosition();
        if (pos == null) return false;
        wantedX = pos.x;
        wantedY = pos.y;
        wantedZ = pos.z;
        return true;
    }

    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone() && mob.getControllingPassenger() == null; }

    @Override
    public void start() { mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier); }

    @Override
    public void stop() { mob.getNavigation().stop(); }

    public void setInterval(int interval) { this.interval = interval; }

    /** A place with room for the mob and a block to stand on. */
    @Nullable
    protected Vec3 getPosition() { return getPosition(10, 7, this::canStandAt); }

    /**
     * Of ten places drawn within the distances, the one the mob likes best (getWalkTargetValue) among
     * those that fit, lie within its restriction and that a straight line from the mob reaches (the
     * navigation has no pathfinding); null if none.
     */
    @Nullable
    Vec3 getPosition(int horizontal, int vertical, Predicate<BlockPos> fits) {
        RandomSource random = mob.getRandom();
        return DefaultRandomPos.best(mob, () -> Vec3.atBottomCenterOf(mob.blockPosition().offset(random.nextInt(2 * horizontal + 1) - horizontal,
                random.nextInt(2 * vertical + 1) - vertical, random.nextInt(2 * horizontal + 1) - horizontal)),
                pos -> mob.isWithinRestriction(pos) && fits.test(pos) && reached(pos));
    }

    /** Whether a straight line from the mob's middle to the place's meets no block. */
    private boolean reached(BlockPos pos) {
        Vec3 up = new Vec3(0.0, mob.getBbHeight() / 2.0, 0.0);
        return mob.level().clip(new ClipContext(mob.position().add(up), Vec3.atBottomCenterOf(pos).add(up), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mob)).getType() == HitResult.Type.MISS;
    }

    /** Whether the mob's box fits at the place (no block collides with it). */
    boolean hasRoom(BlockPos pos) {
        return mob.level().noCollision(mob.getBoundingBox().move(Vec3.atBottomCenterOf(pos).subtract(mob.position())));
    }

    /** Whether the mob fits at the place with a block under it to stand on. */
    boolean canStandAt(BlockPos pos) {
        return hasRoom(pos) && !mob.level().getBlockState(pos.below()).getCollisionShape(mob.level(), pos.below()).isEmpty();
    }
}
