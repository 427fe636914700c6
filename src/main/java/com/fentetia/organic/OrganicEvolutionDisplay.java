package com.fentetia.organic;

import net.minecraft.world.entity.Mob;

/**
 * Indique si le niveau d'évolution d'un mob est affiché : c'est le cas de
 * tout mob qui participe à l'évolution organique.
 */
public final class OrganicEvolutionDisplay {

    private OrganicEvolutionDisplay() {}

    /**
     * Same rule as the evolution scope, so tags appear exactly on evolving mobs.
     */
    public static boolean showsLevelTag(Mob mob) {
        return OrganicEvolutionScope.isEvolutionMob(mob);
    }
}
