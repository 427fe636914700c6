// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

/** Goes back inside its restriction (held only: no AI scheduling here.) */
public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speedModifier = speed;
        setFlags(java.util.EnumSet.of(Flag.MOVE));
    }


    @Override
    public boolean canUse() { return !mob.isWithinRestriction(mob.blockPosition()); }
}
