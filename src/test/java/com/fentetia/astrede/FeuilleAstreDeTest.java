package com.fentetia.astrede;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * Les règles de score de la feuille d'astre dé : le haut de feuille et son bonus, puis chaque
 * figure du bas, avec le cas où elle n'est pas faite.
 */
class FeuilleAstreDeTest {

    private static int score(int caseFeuille, int... des) {
        return FeuilleAstreDe.evaluer(caseFeuille, des);
    }

    @Test
    void leHautDeFeuilleEtSonBonusAPartirDe250() {
        int[] des = {5, 5, 5, 1, 2, 3, 4, 6, 7, 8};
        assertEquals(15, score(4, des));
        assertEquals(0, score(11, des));
        // Avant le premier lancer, aucune case ne rapporte.
        assertEquals(0, score(23, new int[10]));

        FeuilleAstreDe feuille = new FeuilleAstreDe();
        // Le bas de feuille ne compte pas dans le sous-total.
        feuille.inscrire(12, 400);
        feuille.inscrire(11, 249);
        assertEquals(0, feuille.bonus());
        assertEquals(649, feuille.total());
        feuille.inscrire(10, 1);
        assertEquals(FeuilleAstreDe.BONUS, feuille.bonus());
        assertEquals(650 + FeuilleAstreDe.BONUS, feuille.total());
        // Un score négatif s'inscrit comme un zéro, et la case n'est plus libre.
        feuille.inscrire(0, -7);
        assertEquals(0, feuille.valeur(0));
        assertFalse(feuille.libre(0));
    }

    @Test
    void lesFiguresDuBasDeFeuille() {
        // Deux paires distinctes : la somme des dés ; une seule paire ne suffit pas.
        assertEquals(39, score(12, 1, 1, 2, 2, 3, 4, 5, 6, 7, 8));
        assertEquals(0, score(12, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        // Trois, quatre, cinq, six dés pareils.
        int[] six = {9, 9, 9, 9, 9, 9, 1, 2, 3, 4};
        assertEquals(64, score(13, six));
        assertEquals(64, score(14, six));
        assertEquals(84, score(15, six));
        assertEquals(104, score(16, six));
        assertEquals(0, score(16, 9, 9, 9, 9, 9, 1, 2, 3, 4, 5));
        // Le full garde le meilleur brelan et la meilleure paire : 45 + 3×6 + 2×4.
        assertEquals(71, score(17, 6, 6, 6, 4, 4, 2, 2, 2, 9, 10));
        assertEquals(0, score(17, 6, 6, 6, 1, 2, 3, 4, 5, 9, 10));
        // Les suites gardent la plus haute : 3-4-5-6 vaut 20 + 18, 1 à 8 vaut 95 + 36.
        assertEquals(38, score(18, 3, 4, 5, 6, 1, 1, 1, 1, 1, 1));
        assertEquals(105, score(21, 1, 2, 3, 4, 5, 6, 7, 8, 12, 12));
        assertEquals(131, score(22, 1, 2, 3, 4, 5, 6, 7, 8, 12, 12));
        assertEquals(0, score(22, 1, 2, 3, 4, 5, 6, 7, 9, 12, 12));
        // La chance, puis cinq et dix dés pareils.
        assertEquals(50, score(25, 1, 2, 3, 4, 5, 6, 7, 8, 12, 2));
        assertEquals(100, score(27, 7, 7, 7, 7, 7, 1, 2, 3, 4, 5));
        assertEquals(0, score(28, 7, 7, 7, 7, 7, 7, 7, 7, 7, 5));
        assertEquals(500, score(28, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7));
    }
}
