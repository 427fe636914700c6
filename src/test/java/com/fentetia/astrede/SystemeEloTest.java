package com.fentetia.astrede;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Les cotes d'astre dé : ce qu'une partie fait gagner ou perdre, et le rang qu'une cote donne.
 */
class SystemeEloTest {

    @Test
    void lesCotesBougentSelonLaSurpriseSansDescendreSousZero() {
        // Battre plus faible rapporte peu ; l'égalité entre égaux ne bouge rien.
        assertArrayEquals(new int[]{1208, 992}, SystemeElo.calculer(1200, 1000, 1.0));
        assertArrayEquals(new int[]{1176, 1024}, SystemeElo.calculer(1200, 1000, 0.0));
        assertArrayEquals(new int[]{1000, 1000}, SystemeElo.calculer(1000, 1000, 0.5));
        assertArrayEquals(new int[]{0, 16}, SystemeElo.calculer(0, 0, 0.0));
    }

    @Test
    void leRangSuitLesPlafondsDeCote() {
        assertEquals(RangAstre.NOVICE, RangAstre.de(-5));
        assertEquals(RangAstre.TRIPOT, RangAstre.de(999));
        assertEquals(RangAstre.COMPTOIR, RangAstre.de(1000));
        assertEquals(RangAstre.GRAND_MAITRE, RangAstre.de(2100));
        assertEquals(RangAstre.GRAND_MAITRE, RangAstre.de(Integer.MAX_VALUE));
        assertFalse(RangAstre.de(1599).botte());
        assertTrue(RangAstre.de(1600).botte());
        assertEquals(82, RangAstre.de(1150).seuilArret());
    }
}
