// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

/** Runs about when hurt (held only: no AI scheduling here.) */
public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;

    public PanicGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speedModifier = speed;
        setFlags(java.util.EnumSet.of(Flag.MOVE));
    }


    @Override
    public boolean canUse() { return mob.getLastHurtByMob() != null || mob.isOnFire(); }
}
