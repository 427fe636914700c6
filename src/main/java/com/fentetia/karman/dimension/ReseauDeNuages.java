package com.fentetia.karman.dimension;

import java.util.ArrayList;
import java.util.List;

/**
 * Le réseau de nuages : sur chaque étage, une grille de cellules de
 * {@link #PAS} blocs, chacune portant une île tirée de la graine. Le même
 * point donne toujours la même île, quelle que soit la région planifiée.
 */
public final class ReseauDeNuages {
    /** Côté d'une cellule, en blocs. */
    public static final int PAS = 384;
    /** Nombre d'étages de nuages. */
    public static final int ETAGES = 3;
    /** La surface de l'étage 0 ; chaque étage monte de {@link #HAUTEUR_ETAGE}. */
    public static final int SURFACE = 96;
    public static final int HAUTEUR_ETAGE = 64;
    private static final double RAYON_MIN = 24.0;
    private static final double RAYON_MAX = 120.0;

    private ReseauDeNuages() {
    }

    /** Les cellules d'une région. */
    public record Plan(List<CelluleDeNuage> cellules) {
    }

    /**
     * Les cellules dont l'île peut toucher le rectangle [x0, x1] × [z0, z1],
     * sur tous les étages.
     */
    public static Plan plan(long graine, GeysersDuMonde geysers, int x0, int z0, int x1, int z1) {
        List<CelluleDeNuage> cellules = new ArrayList<>();
        for (int etage = 0; etage < ETAGES; etage++) {
            // Each floor's grid is shifted by a third of a cell, so the islands of two floors do
            // not stack exactly.
            int decalage = etage * PAS / 3;
            int i0 = Math.floorDiv(x0 - decalage - (int) RAYON_MAX, PAS);
            int i1 = Math.floorDiv(x1 - decalage + (int) RAYON_MAX, PAS);
            int j0 = Math.floorDiv(z0 - decalage - (int) RAYON_MAX, PAS);
            int j1 = Math.floorDiv(z1 - decalage + (int) RAYON_MAX, PAS);
            for (int i = i0; i <= i1; i++) {
                for (int j = j0; j <= j1; j++) {
                    CelluleDeNuage cellule = cellule(graine, geysers, etage, i, j, decalage);
                    // Only islands that reach into the region are kept.
                    if (cellule.x + cellule.rayonIle() >= x0 && cellule.x - cellule.rayonIle() <= x1
                            && cellule.z + cellule.rayonIle() >= z0 && cellule.z - cellule.rayonIle() <= z1) {
                        cellules.add(cellule);
                    }
                }
            }
        }
        return new Plan(cellules);
    }

    private static CelluleDeNuage cellule(long graine, GeysersDuMonde geysers, int etage, int i, int j, int decalage) {
        long h = tirage(graine, etage, i, j);
        // The island's centre stays a quarter cell away from the cell's edges, so neighbours of
        // the largest size can touch but not overlap much.
        double x = decalage + i * (double) PAS + PAS / 4.0 + unite(h) * PAS / 2.0;
        double z = decalage + j * (double) PAS + PAS / 4.0 + unite(h >>> 16) * PAS / 2.0;
        double rayon = RAYON_MIN + unite(h >>> 32) * (RAYON_MAX - RAYON_MIN);
        // Larger islands rise higher: from 4 to about 24 blocks.
        int crete = 4 + (int) (rayon / 6.0);
        int surface = SURFACE + etage * HAUTEUR_ETAGE + Math.floorMod(h >>> 48, 9) - 4;
        boolean absorbee = geysers.pres(x, z, rayon);
        return new CelluleDeNuage(i, j, etage, x, z, surface, rayon, crete, absorbee);
    }

    /** Un nombre de 0 à 1 tiré des 16 bits bas. */
    private static double unite(long h) {
        return (h & 0xFFFF) / 65536.0;
    }

    private static long tirage(long graine, int etage, int i, int j) {
        long h = graine + etage * 1640531527L + i * 2654435761L + j * 40503L * 65537L;
        h = (h ^ (h >>> 30)) * 0xbf58476d1ce4e5b9L;
        h = (h ^ (h >>> 27)) * 0x94d049bb133111ebL;
        return h ^ (h >>> 31);
    }
}
