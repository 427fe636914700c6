// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Flies, now and then, to a random place in the air (out of any liquid) within 10 blocks across and 7 up or down. */
public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {

    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speed) { super(mob, speed); }

    @Override
    protected Vec3 getPosition() {
        return getPosition(10, 7, pos -> mob.level().getFluidState(pos).isEmpty() && hasRoom(pos));
    }
}
