// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Where a mob is heading. There is no pathfinding here: moveTo() keeps the target and hands it to the
 * mob's move control in a straight line; it is done once the mob is within a block of it.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    private BlockPos targetPos;
    private double speedModifier;
    private boolean canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        targetPos = BlockPos.containing(x, y, z);
        speedModifier = speed;
        mob.getMoveControl().setWantedPosition(x, y, z, speed);
        return true;
    }

    public boolean moveTo(Entity entity, double speed) { return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed); }

    public boolean moveTo(@Nullable Path path, double speed) { return false; }

    @Nullable
    public Path createPath(BlockPos pos, int accuracy) { return null; }

    @Nullable
    public Path createPath(Entity entity, int accuracy) { return null; }

    @Nullable
    public Path getPath() { return null; }

    @Nullable
    public BlockPos getTargetPos() { return targetPos; }

    public boolean isDone() {
        if (targetPos == null) return true;
        if (mob.position().distanceToSqr(targetPos.getX() + 0.5, targetPos.getY(), targetPos.getZ() + 0.5) < 1.0) {
            targetPos = null;
            return true;
        }
        return false;
    }

    public boolean isInProgress() { return !isDone(); }

    public boolean isStuck() { return false; }

    /** Whether the mob can end a walk at the place: a full block under it. */
    public boolean isStableDestination(BlockPos pos) { return level.getBlockState(pos.below()).isSolidRender(level, pos.below()); }

    public void stop() { targetPos = null; }

    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }

    /** Keeps the move control pointed at the target. */
    public void tick() {
        if (!isDone()) mob.getMoveControl().setWantedPosition(targetPos.getX() + 0.5, targetPos.getY(), targetPos.getZ() + 0.5, speedModifier);
    }
}
