// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.TamableAnimal;

/** Follows the owner of a tamed animal (held only: no AI scheduling here.) */
public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;

    public FollowOwnerGoal(TamableAnimal tamable, double speed, float startDistance, float stopDistance) {
        this.tamable = tamable;
        this.speedModifier = speed;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK));
    }


    @Override
    public boolean canUse() { return false; }
}
