// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.animal.horse.AbstractHorse;

/** Makes a horse rear at random (held only: no AI scheduling here.) */
public class RandomStandGoal extends Goal {
    private final AbstractHorse horse;

    public RandomStandGoal(AbstractHorse horse) { this.horse = horse; }


    @Override
    public boolean canUse() { return false; }
}
