package com.fentetia.faction;

/** Source unique des seuils XP par niveau d'élément. */
public final class TetrasomieXpMath {
    private TetrasomieXpMath() {
    }

    /** XP requise pour passer au niveau suivant ; les niveaux inférieurs à 1 sont traités comme le niveau 1. */
    public static double getXpRequiredForNextLevel(int level) {
        // Level 0 or below costs the same as level 1, which is 7.
        if (level <= 0) {
            return getXpRequiredForNextLevel(1);
        }
        // Examples: level 1 needs 7, level 15 needs 315.
        if (level <= 15) {
            return level * level + 6L * level;
        }
        if (level <= 30) {
            // Examples: level 16 needs 352, level 30 needs 1395.
            return 2.5D * level * level - 40.5D * level + 360;
        }
        // Example: level 31 needs 1507.
        return 4.5D * level * level - 162.5D * level + 2220;
    }

    /** Progression de l'XP locale du niveau courant, bornée à 1, jamais une somme cumulée. */
    public static float progressRatio(double currentXp, int level) {
        double required = getXpRequiredForNextLevel(level);
        // The ratio is capped at 1 only from above. A negative XP value gives a negative ratio.
        return required <= 0.0 ? 0.0F : (float) Math.min(1.0, currentXp / required);
    }
}
