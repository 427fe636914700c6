package com.fentetia.worldgen;

/**
 * Paliers de taille des îles. Chaque palier a sa propre grille : une cellule porte au plus une île,
 * tirée avec la probabilité d'occupation du palier (voir {@link ArchipelConfig#occupancy}).
 */
public enum IslandTier {
    SMALL(640, 40.0, 90.0, 0.70),
    MEDIUM(1600, 100.0, 180.0, 0.60),
    BIG(4096, 200.0, 320.0, 0.55),
    LARGE(9216, 360.0, 520.0, 0.50);

    private final int cellSize;
    private final double minRadius;
    private final double maxRadius;
    private final double occupancy;

    IslandTier(int cellSize, double minRadius, double maxRadius, double occupancy) {
        this.cellSize = cellSize;
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.occupancy = occupancy;
    }

    /** Côté d'une cellule de la grille du palier, en blocs. */
    int cellSize() {
        return cellSize;
    }

    /** Rayon de base le plus petit du palier, à l'échelle de la config. */
    double minRadius() {
        return minRadius * ArchipelConfig.radiusScale();
    }

    /** Rayon de base le plus grand du palier, à l'échelle de la config. */
    double maxRadius() {
        return maxRadius * ArchipelConfig.radiusScale();
    }

    /** Probabilité qu'une cellule porte une île, après les multiplicateurs de la config. */
    double occupancy() {
        return ArchipelConfig.occupancy(this, occupancy);
    }

    /** Plus petit rayon d'île du monde (palier SMALL). */
    public static double smallestRadius() {
        return SMALL.minRadius();
    }

    /** Plus grand rayon d'île du monde (palier LARGE). */
    public static double largestRadius() {
        return LARGE.maxRadius();
    }
}
