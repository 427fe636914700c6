package com.fentetia.organic;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Comptabilité d'expérience des kills :
 *
 *   - un mob chasseur gagne le plus grand de 50 × L et de 35 % de l'XP
 *     nécessaire pour passer le niveau L, L étant le niveau de la proie ;
 *   - l'XP lâchée pour le joueur vaut le drop vanilla (au moins 1)
 *     multiplié par 2·L − 1.
 */
public final class OrganicKillXp {

    /** XP de mob reçu pour chaque niveau de proie. */
    public static final double MOB_KILL_BASE = 50D;

    /** Part d'un palier de la proie accordée à chaque kill. */
    public static final double KILL_SHARE_OF_TIER = 0.35D;

    private OrganicKillXp() {}

    /** Niveau de la proie (1 pour tout ce qui n'est pas un mob). */
    public static int victimLevel(LivingEntity victim) {
        // Recorded levels below 1 are raised to 1.
        return victim instanceof Mob mob
                ? Math.max(OrganicEvolutionData.DEFAULT_LEVEL, OrganicEvolutionMobAccess.get(mob).level())
                : OrganicEvolutionData.DEFAULT_LEVEL;
    }

    /** XP gagnée par le mob chasseur pour ce kill. */
    public static double organicRewardForVictim(LivingEntity victim) {
        int level = victimLevel(victim);
        double flat = MOB_KILL_BASE * level;
        // At level 3 the flat part is 150. It is replaced only if 35 % of xpToNextLevel(3) is
        // larger.
        double tierShare = OrganicLevelCurve.xpToNextLevel(level) * KILL_SHARE_OF_TIER;
        // Le plus grand des deux montants l'emporte.
        return Math.max(flat, tierShare);
    }

    /**
     * XP lâchée pour le joueur : le drop vanilla, ramené à au moins 1, est
     * multiplié par 2·L − 1. À 50 XP vanilla, une proie L10 vaut 950 XP.
     */
    public static int scaledPlayerDrop(int vanillaExp, LivingEntity victim) {
        int level = victimLevel(victim);
        int base = Math.max(vanillaExp, 1);
        // Level 1 keeps the vanilla drop. At level 5, 10 XP becomes 90, and 0 XP becomes 9.
        return Math.max(1, base * (2 * level - 1));
    }
}
