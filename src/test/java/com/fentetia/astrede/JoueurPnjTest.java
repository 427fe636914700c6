package com.fentetia.astrede;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

/**
 * Le jeu du PNJ d'astre dé, à chaque rang : il mène une partie entière à son terme sans jamais
 * viser une case prise, et ne laisse pas passer dix dés pareils.
 */
class JoueurPnjTest {

    @Test
    void deuxPnjFinissentLaPartieAChaqueRang() {
        RandomSource hasard = RandomSource.create(7L);
        for (RangAstre rang : RangAstre.values()) {
            for (int essai = 0; essai < 5; essai++) {
                PartieAstreDe partie = new PartieAstreDe();
                partie.nouvelle(true);
                int tours = 0;
                while (!partie.terminee()) {
                    assertTrue(tours++ < 2 * FeuilleAstreDe.CASES, rang.name());
                    int joueur = partie.actif();
                    partie.lancer(hasard);
                    while (JoueurPnj.veutRelancer(partie, rang, joueur)) {
                        boolean[] garde = JoueurPnj.garder(partie, rang, joueur);
                        assertEquals(PartieAstreDe.DES, garde.length);
                        partie.poserVerrous(garde);
                        assertTrue(partie.lancer(hasard), rang.name());
                    }
                    // Le PNJ doit toujours viser une case libre, sans quoi la table resterait figée.
                    assertTrue(partie.choisir(JoueurPnj.choisir(partie, rang, joueur)), rang.name());
                }
                assertTrue(partie.vainqueur() >= 0);
            }
        }
    }

    @Test
    void dixDesPareilsVontALaCase28() {
        int[] dix = new int[PartieAstreDe.DES];
        Arrays.fill(dix, 3);
        int[] vide = new int[0];
        for (RangAstre rang : RangAstre.values()) {
            PartieAstreDe partie = PartieAstreDe.restaurer(PartieAstreDe.Mode.DUEL, true, true, 0, 2,
                    dix, new boolean[0], vide, vide);
            assertFalse(JoueurPnj.veutRelancer(partie, rang, 0), rang.name());
            assertEquals(28, JoueurPnj.choisir(partie, rang, 0), rang.name());
        }
    }
}
