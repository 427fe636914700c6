package com.fentetia.organic;

import net.minecraft.world.entity.Mob;

/**
 * Butin des mobs évolués : un exemplaire de plus de chaque drop tous les 5 niveaux
 * (niveaux 1-5 : ×1, 6-10 : ×2…), jusqu'à ×4.
 */
public final class OrganicLootScaling {

    private static final int LEVELS_PER_STEP = 5;
    private static final int MAX_MULTIPLIER = 4;

    private OrganicLootScaling() {}

    public static int dropMultiplier(Mob mob) {
        if (!OrganicEvolutionScope.isEvolutionMob(mob)) {
            return 1;
        }
        int level = Math.max(OrganicEvolutionData.DEFAULT_LEVEL, OrganicEvolutionMobAccess.get(mob).level());
        return Math.min(MAX_MULTIPLIER, 1 + (level - 1) / LEVELS_PER_STEP);
    }
}
