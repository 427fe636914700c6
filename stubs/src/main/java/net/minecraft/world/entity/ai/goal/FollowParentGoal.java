// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.animal.Animal;

/** Follows a grown-up of its kind (held only: no AI scheduling here.) */
public class FollowParentGoal extends Goal {
    private final Animal animal;
    private final double speedModifier;

    public FollowParentGoal(Animal animal, double speed) {
        this.animal = animal;
        this.speedModifier = speed;
    }


    @Override
    public boolean canUse() { return false; }
}
