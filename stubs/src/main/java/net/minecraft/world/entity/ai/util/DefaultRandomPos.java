// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Picks random spots around a mob (no path check: any spot in range will do). */
public class DefaultRandomPos {
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        double a = mob.getRandom().nextDouble() * Math.PI * 2.0;
        double d = mob.getRandom().nextDouble() * horizontal;
        double dy = (mob.getRandom().nextDouble() * 2.0 - 1.0) * vertical;
        return new Vec3(Math.floor(mob.getX() + Math.cos(a) * d) + 0.5, Math.floor(mob.getY() + dy), Math.floor(mob.getZ() + Math.sin(a) * d) + 0.5);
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

    private static Vec3 toward(PathfinderMob mob, int horizontal, int vertical, Vec3 dir) {
        Vec3 h = new Vec3(dir.x, 0.0, dir.z);
        if (h.lengthSqr() < 1.0E-6) return getPos(mob, horizontal, vertical);
        Vec3 step = h.normalize().scale(horizontal * (0.5 + 0.5 * mob.getRandom().nextDouble()));
        double dy = (mob.getRandom().nextDouble() * 2.0 - 1.0) * vertical;
        return new Vec3(Math.floor(mob.getX() + step.x) + 0.5, Math.floor(mob.getY() + dy), Math.floor(mob.getZ() + step.z) + 0.5);
    }
}
