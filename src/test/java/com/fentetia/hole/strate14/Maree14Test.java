package com.fentetia.hole.strate14;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** La marée de la S14 : sa phase dans le temps et la hauteur de l'eau qui en découle. */
class Maree14Test {

    @Test
    void phaseEtHauteur() {
        // La phase reste dans [0, 1), même avant l'origine ou avec un décalage négatif.
        assertEquals(100 / (double) Maree14.PERIODE, Maree14.phase(Maree14.PERIODE + 100, 0, 0), 1e-12);
        assertEquals((Maree14.PERIODE - 1) / (double) Maree14.PERIODE, Maree14.phase(0, 0, -1), 1e-12);
        // Basse à la phase 0, à mi-hauteur aux quarts, montante comme descendante.
        assertEquals(Maree14.BASSE, Maree14.hauteur(0.0), 1e-9);
        assertEquals((Maree14.BASSE + Maree14.HAUTE) / 2, Maree14.hauteur(0.25), 1e-9);
        assertEquals(Maree14.hauteur(0.25), Maree14.hauteur(0.75), 1e-9);
    }
}
