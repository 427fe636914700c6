package com.fentetia.faction;

/**
 * Statistiques du Frontalier sur lesquelles on dépense un point de compétence.
 *
 * <p>L'ordre des constantes fait le format réseau ({@code SpendSkillPointPayload} envoie l'ordinal) :
 * client et serveur doivent partager cet ordre.</p>
 */
public enum SkillStat {
    STR,
    VIT,
    END,
    AGI,
    STAMINA,
    OXYGEN;

    private static final SkillStat[] VALUES = values();

    /** Statistique d'ordinal donné, ou {@code null} s'il sort des bornes. */
    public static SkillStat fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= VALUES.length) {
            return null;
        }
        return VALUES[ordinal];
    }
}
