// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.util;

import java.util.function.Predicate;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/**
 * Picks random spots around a mob: of ten drawn, the one it likes best (getWalkTargetValue) among those
 * where its navigation can end a walk and no block stands; null when there is none (no path check).
 */
public class DefaultRandomPos {
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return best(mob, () -> {
            double a = mob.getRandom().nextDouble() * Math.PI * 2.0;
            double d = mob.getRandom().nextDouble() * horizontal;
            double dy = (mob.getRandom().nextDouble() * 2.0 - 1.0) * vertical;
            return new Vec3(Math.floor(mob.getX() + Math.cos(a) * d) + 0.5, Math.floor(mob.getY() + dy), Math.floor(mob.getZ() + Math.sin(a) * d) + 0.5);
        });
    }

    @Nullable
    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 towards, double maxAngle) {
        Vec3 dir = towards.subtract(mob.position());
        return toward(mob, horizontal, vertical, dir);
    }

    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 away) {
        Vec3 dir = mob.position().subtract(away);
        return toward(mob, horizontal, vertical, dir);
    }

    @Nullable
    private static Vec3 toward(PathfinderMob mob, int horizontal, int vertical, Vec3 dir) {
        Vec3 h = new Vec3(dir.x, 0.0, dir.z);
        if (h.lengthSqr() < 1.0E-6) return getPos(mob, horizontal, vertical);
        return best(mob, () -> {
            Vec3 step = h.normalize().scale(horizontal * (0.5 + 0.5 * mob.getRandom().nextDouble()));
            double dy = (mob.getRandom().nextDouble() * 2.0 - 1.0) * vertical;
            return new Vec3(Math.floor(mob.getX() + step.x) + 0.5, Math.floor(mob.getY() + dy), Math.floor(mob.getZ() + step.z) + 0.5);
        });
    }

    @Nullable
    private static Vec3 best(PathfinderMob mob, Supplier<Vec3> draw) {
        return best(mob, draw, pos -> mob.getNavigation().isStableDestination(pos)
                && mob.level().getBlockState(pos).getCollisionShape(mob.level(), pos).isEmpty());
    }

    /** Of ten spots drawn, the one the mob likes best (getWalkTargetValue) among those that fit; null if none. */
    @Nullable
    public static Vec3 best(PathfinderMob mob, Supplier<Vec3> draw, Predicate<BlockPos> fits) {
        Vec3 best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < 10; i++) {
            Vec3 spot = draw.get();
            BlockPos pos = BlockPos.containing(spot);
            if (!fits.test(pos)) continue;
            float value = mob.getWalkTargetValue(pos);
            if (value > bestValue) {
                bestValue = value;
                best = spot;
            }
        }
        return best;
    }
}
