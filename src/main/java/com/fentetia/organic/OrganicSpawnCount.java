package com.fentetia.organic;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Decides whether a mob is farther from every living player than its category's despawn
 * distance plus a fixed margin.
 */
public final class OrganicSpawnCount {
    private static final int EXTRA_MARGIN = 32;

    private OrganicSpawnCount() {
    }

    public static boolean isOutOfPlayerReach(Mob mob) {
        if (mob.level() instanceof ServerLevel level) {
            // A despawn distance of 128 gives a reach of 160 blocks.
            double reach = mob.getType().getCategory().getDespawnDistance() + EXTRA_MARGIN;
            return !level.hasNearbyAlivePlayer(mob.getX(), mob.getY(), mob.getZ(), reach);
        }
        // Mobs on client levels are never out of reach.
        return false;
    }

    /**
     * Any entity type, not just {@link Mob}s. Entities that aren't {@link Mob}s are never
     * treated as out of reach.
     */
    public static boolean isOutOfPlayerReach(Entity entity) {
        return entity instanceof Mob mob && isOutOfPlayerReach(mob);
    }
}
