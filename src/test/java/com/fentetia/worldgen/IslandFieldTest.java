package com.fentetia.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le modèle de l'archipel : terre, hauteur, îles proches et large, tirés de la graine du monde. */
class IslandFieldTest {

    @BeforeAll
    static void configurer() {
        IslandField.configure(12345L);
    }

    @Test
    void laTerreEstExactementCeQuiDepasseLaMer() {
        // Autour de chaque île proche : une colonne est de la terre si et seulement si sa surface
        // atteint le niveau de la mer, et seule la terre appartient à une île.
        for (IslandField.IslandLocation ile : IslandField.islandsNear(0, 0, 6000)) {
            int portee = (int) (ile.radius() * 1.4);
            for (int x = ile.centerX() - portee; x <= ile.centerX() + portee; x += 3) {
                for (int z = ile.centerZ() - portee; z <= ile.centerZ() + portee; z += 3) {
                    boolean terre = IslandField.isLand(x, z);
                    assertEquals(terre, IslandField.surfaceY(x, z) >= IslandTerrainModel.SEA_LEVEL,
                            "colonne " + x + " " + z);
                    assertEquals(terre, IslandField.islandAt(x, z).isPresent(), "colonne " + x + " " + z);
                }
            }
        }
    }

    @Test
    void ilesProchesDansLeRayonLesPlusProchesDAbord() {
        List<IslandField.IslandLocation> iles = IslandField.islandsNear(0, 0, 3000);
        assertFalse(iles.isEmpty());
        double avant = 0.0;
        for (IslandField.IslandLocation ile : iles) {
            double distance = Math.hypot(ile.centerX(), ile.centerZ());
            assertTrue(distance <= 3000 && distance >= avant, ile.toString());
            assertTrue(IslandField.isLand(ile.centerX(), ile.centerZ()), ile.toString());
            avant = distance;
        }
        // Le palier minimal écarte les petites îles.
        for (IslandField.IslandLocation ile : IslandField.islandsNear(0, 0, 6000, IslandTier.MEDIUM)) {
            assertTrue(ile.radius() >= IslandTier.MEDIUM.minRadius(), ile.toString());
        }
    }

    @Test
    void leLargeNeTouchePasDeTerre() {
        IslandField.IslandLocation ile = IslandField.islandsNear(0, 0, 3000).get(0);
        assertFalse(IslandField.openWater(ile.centerX(), ile.centerZ(), 0));
        // Un point du large : aucune terre dans le rayon demandé.
        int rayon = 40;
        int trouve = 0;
        for (int x = -3000; x <= 3000 && trouve < 3; x += 250) {
            if (!IslandField.openWater(x, 2000, rayon)) {
                continue;
            }
            trouve++;
            for (int dx = -rayon; dx <= rayon; dx += 4) {
                for (int dz = -rayon; dz <= rayon; dz += 4) {
                    assertFalse(IslandField.isLand(x + dx, 2000 + dz), "terre près de " + x);
                }
            }
        }
        assertTrue(trouve > 0);
    }
}
