// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Swims, at its interval, to a random place in water within 10 blocks across and 7 up or down. */
public class RandomSwimmingGoal extends RandomStrollGoal {

    public RandomSwimmingGoal(PathfinderMob mob, double speed, int interval) { super(mob, speed, interval); }

    @Override
    protected Vec3 getPosition() {
        return getPosition(10, 7, pos -> mob.level().getFluidState(pos).is(FluidTags.WATER) && hasRoom(pos));
    }
}
