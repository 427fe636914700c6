package com.fentetia.organic;

/**
 * Courbe de niveaux : l'XP qu'il faut pour passer du niveau L au niveau L + 1 vaut
 * 100 × L^1.5, soit 100 au niveau 1, 283 au niveau 2 et 3 162 au niveau 10.
 */
public final class OrganicLevelCurve {

    public static final double BASE = 100D;
    public static final double EXPONENT = 1.5D;
    /** Niveau le plus haut qu'un mob puisse atteindre. */
    public static final int MAX_LEVEL = 100;

    private OrganicLevelCurve() {}

    public static double xpToNextLevel(int level) {
        return BASE * Math.pow(Math.max(OrganicEvolutionData.DEFAULT_LEVEL, level), EXPONENT);
    }
}
