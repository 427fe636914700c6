// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.TamableAnimal;

/** Sits while told to (held only: no AI scheduling here.) */
public class SitWhenOrderedToGoal extends Goal {
    private final TamableAnimal mob;

    public SitWhenOrderedToGoal(TamableAnimal mob) {
        this.mob = mob;
        setFlags(java.util.EnumSet.of(Flag.JUMP, Flag.MOVE));
    }


    @Override
    public boolean canUse() { return mob.isTame() && mob.isOrderedToSit(); }
}
