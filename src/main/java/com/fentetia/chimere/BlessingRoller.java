package com.fentetia.chimere;

import net.minecraft.util.RandomSource;

/**
 * Tirage d'un dieu sur la roue : chaque place libre est une case de la roue, donc un dieu sort
 * d'autant plus souvent qu'il lui reste de places.
 */
public final class BlessingRoller {
    private BlessingRoller() {
    }

    /** Places encore libres pour ce dieu, jamais négatif. */
    public static int remainingCapacity(GodDefinition god, GodBlessingRegistry reg) {
        return Math.max(0, god.maxBlessings() - reg.holderCount(god));
    }

    /**
     * Indice (dans {@link GodCatalog#ALL}) d'un dieu tiré au hasard parmi les places restantes
     * {@code counts}, ou {@code -1} si la roue est vide.
     */
    public static int roll(int[] counts, RandomSource random) {
        int total = BlessingWheelSlots.totalSlots(counts);
        if (total <= 0) {
            return -1;
        }
        int tirage = random.nextInt(total);
        for (int i = 0; i < counts.length; i++) {
            tirage -= counts[i];
            if (tirage < 0) {
                return i;
            }
        }
        return -1;
    }
}
