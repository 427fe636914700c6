// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/**
 * Wanders on land: to a place out of any liquid (but, by the probability, to any place), and out of
 * the water to land within 15 blocks across.
 */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    protected final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) { this(mob, speed, 0.001F); }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed, float probability) {
        super(mob, speed);
        this.probability = probability;
    }

    @Override
    protected Vec3 getPosition() {
        if (mob.isInWaterOrBubble()) {
            Vec3 land = getPosition(15, 7, this::onLand);
            return land == null ? super.getPosition() : land;
        }
        return mob.getRandom().nextFloat() >= probability ? getPosition(10, 7, this::onLand) : super.getPosition();
    }

    private boolean onLand(BlockPos pos) {
        return mob.level().getFluidState(pos).isEmpty() && canStandAt(pos);
    }
}
