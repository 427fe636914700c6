package com.fentetia.hole.glonktex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Le lexique du glonk : les mots, le découpage d'une phrase, la langue pure. */
class GlonkTexTest {

    @Test
    void phraseEnLanguePure() {
        // Sans tenir compte de la casse ; chiffres, apostrophes et ponctuation séparent les mots.
        assertEquals(List.of("ANASA", "atana", "d", "UVA"), GlonkTex.mots(" ANASA, atana!d'UVA 3"));
        assertTrue(GlonkTex.entier("anasa Karaga"));
        assertFalse(GlonkTex.entier("ANASA diamant"));
        assertFalse(GlonkTex.entier("  ... 12 "));
        assertFalse(GlonkTex.entier(null));
        assertEquals("moi", GlonkTex.SENS.get("ANASA"));
    }
}
