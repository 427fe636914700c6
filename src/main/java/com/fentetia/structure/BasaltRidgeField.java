package com.fentetia.structure;

/**
 * Les crêtes de basalte : de longues arêtes du fond marin, là où un bruit en crêtes passe par
 * son sommet, dans les régions qu'un bruit lent ouvre.
 */
public final class BasaltRidgeField {

    private static final double REGION = 0.25D;
    private static final double CREST = 0.80D;

    private BasaltRidgeField() {
    }

    /** Vrai si une crête de basalte occupe cette colonne. */
    public static boolean covers(long seed, int x, int z, int sea) {
        double region = OceanRockNoise.fbm2(seed ^ 0xBA5A17L, x / 900.0D, z / 900.0D);
        if (region < REGION) {
            return false;
        }
        return OceanRockNoise.ridged2(seed ^ 0xC4E57EL, x / 220.0D, z / 220.0D) >= CREST;
    }
}
