package com.fentetia.karman.dimension;

/**
 * Les geysers du monde : les colonnes qui montent de la mer jusqu'aux nuages.
 * Ils sont tirés de la graine, au plus un par case de {@link #PAS} blocs ; une
 * île qu'un geyser traverse est absorbée par sa colonne.
 */
public final class GeysersDuMonde {
    /** Côté d'une case de geyser, en blocs. */
    public static final int PAS = 1024;
    /** Rayon de la colonne d'un geyser. */
    public static final double RAYON = 24.0;

    private final long graine;

    public GeysersDuMonde(long graine) {
        this.graine = graine;
    }

    /** Est-ce qu'une colonne de geyser passe à moins de {@code distance} de ce point ? */
    public boolean pres(double x, double z, double distance) {
        int ci = Math.floorDiv((int) Math.floor(x), PAS);
        int cj = Math.floorDiv((int) Math.floor(z), PAS);
        double portee = distance + RAYON;
        // A column lies inside its own cell, so the cell of the point and its eight neighbours
        // hold every column within reach as long as reach stays under PAS.
        for (int i = ci - 1; i <= ci + 1; i++) {
            for (int j = cj - 1; j <= cj + 1; j++) {
                long tirage = tirage(i, j);
                // Un tiers des cases seulement ont un geyser.
                if (Math.floorMod(tirage, 3) != 0) {
                    continue;
                }
                double gx = i * (double) PAS + Math.floorMod(tirage >>> 8, PAS);
                double gz = j * (double) PAS + Math.floorMod(tirage >>> 24, PAS);
                double dx = gx - x;
                double dz = gz - z;
                if (dx * dx + dz * dz < portee * portee) {
                    return true;
                }
            }
        }
        return false;
    }

    private long tirage(int i, int j) {
        long h = graine ^ 0x5DEECE66DL;
        h += i * 341873128712L + j * 132897987541L;
        h = (h ^ (h >>> 30)) * 0xbf58476d1ce4e5b9L;
        h = (h ^ (h >>> 27)) * 0x94d049bb133111ebL;
        return h ^ (h >>> 31);
    }
}
