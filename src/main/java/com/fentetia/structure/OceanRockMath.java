package com.fentetia.structure;

/**
 * Hachages déterministes partagés par les champs marins : un tirage ne dépend que de la graine,
 * de deux coordonnées et d'un sel, jamais de l'ordre de génération des chunks.
 */
public final class OceanRockMath {

    private OceanRockMath() {
    }

    /**
     * Finaliseur SplitMix64 sur la graine, les deux coordonnées et le sel. Garde les 32 bits bas,
     * qui peuvent être négatifs : les appelants passent par floorMod.
     */
    public static int mix(long seed, int a, int b, int salt) {
        long n = seed
                ^ (a * 0x9E3779B97F4A7C15L)
                ^ (b * 0xC2B2AE3D27D4EB4FL)
                ^ (salt * 0x165667B19E3779F9L);
        n = (n ^ (n >>> 30)) * 0xBF58476D1CE4E5B9L;
        n = (n ^ (n >>> 27)) * 0x94D049BB133111EBL;
        n ^= n >>> 31;
        return (int) n;
    }

    /** Tirage uniforme dans [0, 1) pour ces coordonnées. */
    public static double unit(long seed, int a, int b, int salt) {
        // The 24 high bits of the mix give the fraction, so 0 is reachable and 1 is not.
        return ((mix(seed, a, b, salt) >>> 8) & 0xFFFFFF) / (double) (1 << 24);
    }
}
