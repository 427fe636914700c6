// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/**
 * A tamed animal free to move follows its owner when farther than the start distance, until the stop
 * distance; farther than 12 blocks, it is put beside the owner.
 */
public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;
    @Nullable
    private LivingEntity owner;
    private int timeToRecalcPath;

    public FollowOwnerGoal(TamableAnimal tamable, double speed, float startDistance, float stopDistance) {
        this.tamable = tamable;
        this.speedModifier = speed;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK));
    }


    @Override
    public boolean canUse() {
        LivingEntity o = tamable.getOwner();
        if (o == null || tamable.unableToMoveToOwner() || tamable.distanceToSqr(o) < startDistance * startDistance) return false;
        owner = o;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !tamable.getNavigation().isDone() && !tamable.unableToMoveToOwner()
                && tamable.distanceToSqr(owner) > stopDistance * stopDistance;
    }

    @Override
    public void start() { timeToRecalcPath = 0; }

    @Override
    public void stop() {
        owner = null;
        tamable.getNavigation().stop();
    }

    /** Looks at the owner and heads for it (or is put beside it) every 10 ticks. */
    @Override
    public void tick() {
        boolean far = tamable.shouldTryTeleportToOwner();
        if (!far) tamable.getLookControl().setLookAt(owner, 10.0F, tamable.getMaxHeadXRot());
        if (--timeToRecalcPath > 0) return;
        timeToRecalcPath = reducedTickDelay(10);
        if (far) tamable.tryToTeleportToOwner();
        else tamable.getNavigation().moveTo(owner, speedModifier);
    }
}
