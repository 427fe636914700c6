package com.fentetia.worldgen;

import com.fentetia.structure.OceanRockNoise;

/**
 * Profil de hauteur de l'archipel : relief des terres selon la distance au bord, plateau côtier
 * puis talus jusqu'au fond du large.
 */
public final class IslandTerrainModel {

    static final int SEA_LEVEL = 63;
    /** Largeur de la plage, vers l'intérieur depuis le bord. */
    static final double BEACH_WIDTH = 6.0;
    /** La plage descend encore sous l'eau sur cette distance après le bord. */
    static final double BEACH_SUBMERGED = 5.0;
    /** Largeur du plateau côtier, après le bord. */
    static final double SHELF_WIDTH = 96.0;
    /** Largeur du talus entre le plateau et le fond du large. */
    static final double SLOPE_WIDTH = 64.0;
    /** Fond du plateau côtier. */
    private static final double SHELF_FLOOR = 46.0;
    /** Fond du large avant tout approfondissement. */
    private static final double BASE_DEEP_FLOOR = 30.0;

    private IslandTerrainModel() {
    }

    /** Fond du large, approfondi si Deeper Oceans est présent. */
    public static double deepFloor() {
        return OceanDepth.deepen(BASE_DEEP_FLOOR);
    }

    /**
     * Hauteur de surface d'une colonne à {@code pastEdge} blocs au-delà du bord de son île
     * (négatif à l'intérieur) ; {@code radius} est le rayon de l'île.
     */
    static double surface(long seed, int x, int z, double pastEdge, double radius) {
        double detail = OceanRockNoise.fbm2(seed ^ 0x7E11A1L, x / 48.0, z / 48.0);
        if (pastEdge <= 0.0) {
            double inland = -pastEdge;
            if (inland < BEACH_WIDTH) {
                // Plage : de 63 au bord à 65 au pied des terres.
                return SEA_LEVEL + 2.0 * inland / BEACH_WIDTH;
            }
            // Relief : monte vers le centre, plus haut sur les grandes îles.
            double t = Math.min(1.0, (inland - BEACH_WIDTH) / Math.max(16.0, radius * 0.8));
            double peak = 8.0 + radius * 0.12;
            double ridges = OceanRockNoise.ridged2(seed ^ 0x41D6EL, x / 96.0, z / 96.0);
            return SEA_LEVEL + 2.0 + peak * smooth(t) * (0.6 + 0.5 * ridges) + detail * 3.0 * t;
        }
        double deep = deepFloor();
        if (pastEdge <= SHELF_WIDTH) {
            // Plateau : de 62 au bord jusqu'au fond du plateau, toujours sous la mer.
            double t = pastEdge / SHELF_WIDTH;
            return Math.min(SEA_LEVEL - 1.0, SEA_LEVEL - 1.0 - (SEA_LEVEL - 1.0 - SHELF_FLOOR) * smooth(t) + detail * 2.0);
        }
        if (pastEdge <= SHELF_WIDTH + SLOPE_WIDTH) {
            double t = (pastEdge - SHELF_WIDTH) / SLOPE_WIDTH;
            return SHELF_FLOOR - (SHELF_FLOOR - deep) * smooth(t) + detail * 2.0;
        }
        return openSea(seed, x, z);
    }

    /** Fond du large, loin de toute île. */
    static double openSea(long seed, int x, int z) {
        return deepFloor() + OceanRockNoise.fbm2(seed ^ 0x5EAF10L, x / 128.0, z / 128.0) * 4.0;
    }

    private static double smooth(double t) {
        return t * t * (3.0 - 2.0 * t);
    }
}
