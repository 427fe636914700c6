package com.fentetia.organic;

import net.minecraft.world.entity.Mob;

/**
 * Lecture et écriture de l'évolution organique d'un mob, portée par l'attachment
 * {@link OrganicEvolutionAttachments#ORGANIC_EVOLUTION}.
 */
public final class OrganicEvolutionMobAccess {

    private OrganicEvolutionMobAccess() {}

    /** L'état du mob ; un mob qui n'a jamais évolué lit l'état par défaut (niveau 1). */
    public static OrganicEvolutionData get(Mob mob) {
        return mob.getData(OrganicEvolutionAttachments.ORGANIC_EVOLUTION);
    }

    /** Enregistre le nouvel état ; l'attachment le synchronise avec les clients. */
    public static void set(Mob mob, OrganicEvolutionData data) {
        mob.setData(OrganicEvolutionAttachments.ORGANIC_EVOLUTION, data);
    }
}
