package com.fentetia.organic;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;

/**
 * Decides which managed mobs leave the vanilla mob cap.
 */
public final class OrganicMobCapRules {
    /** Distance within which a living player keeps a monster counted. */
    public static final double PLAYER_SIMULATION_RANGE = 128.0D;

    private OrganicMobCapRules() {
    }

    /**
     * True only for MONSTER-category mobs on a server level with no living player within 128
     * blocks. Other categories and client levels always return false.
     */
    public static boolean isMonsterFarFromAnyPlayer(Mob mob) {
        if (mob.getType().getCategory() != MobCategory.MONSTER) {
            return false;
        }
        return mob.level() instanceof ServerLevel level && !level.hasNearbyAlivePlayer(
                mob.getX(),
                mob.getY(),
                mob.getZ(),
                PLAYER_SIMULATION_RANGE);
    }
}
