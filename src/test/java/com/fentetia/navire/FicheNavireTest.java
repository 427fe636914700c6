/*
 * Tests the ship record built from mass, displaced volume, length and rudder count: whether it
 * floats, its hit points, its speed under overload, its handling, and that writing it to NBT or to
 * a byte buffer and reading it back gives an equal record.
 */
package com.fentetia.navire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

/** La fiche d'un navire : flottaison, vitesse, maniabilité, et ses deux écritures. */
class FicheNavireTest {
    /**
     * Every argument is fixed except mass, displaced volume, length and rudder count.
     */
    private static FicheNavire fiche(double masse, double volume, int longueur, int safrans) {
        return new FicheNavire(40, longueur, 5, 3, masse, 1.2, volume, 7, safrans, 12.3, 27, 3);
    }

    @Test
    void uneCoqueFlotteTantQueSonVolumeDeplaceVautSaMasse() {
        // A volume equal to the mass floats; a volume of 99.9 against a mass of 100 does not.
        assertTrue(fiche(100, 100, 7, 0).flotte());
        assertFalse(fiche(100, 99.9, 7, 0).flotte());
        // Sans masse, rien ne porte : la flottabilité est nulle.
        assertFalse(fiche(0, 50, 7, 0).flotte());
        assertEquals(25, fiche(100, 100, 7, 0).pointsVie());
    }

    @Test
    void laSurchargeRalentitEtLesSafransRendentLaBarreVive() {
        assertEquals(FicheNavire.VITESSE_BASE, fiche(80, 100, 7, 0).vitesse());
        // A mass of 150 on a volume of 100 is a load of 1.5, so the speed is 8 divided by 1.5.
        assertEquals(8.0 / 1.5, fiche(150, 100, 7, 0).vitesse(), 1.0e-9);
        // Un volume déplacé sous 1 compte pour 1.
        assertEquals(8.0 / 2.0, fiche(2, 0, 7, 0).vitesse(), 1.0e-9);
        // Length 16 with no rudder gives 0, with 2 rudders 0.5; length 4 with 3 rudders reaches
        // 1.0.
        assertEquals(0.0, fiche(80, 100, 16, 0).maniabilite());
        assertEquals(0.5, fiche(80, 100, 16, 2).maniabilite(), 1.0e-9);
        assertEquals(1.0, fiche(80, 100, 4, 3).maniabilite());
    }

    @Test
    void laFicheRelueEstCelleEcrite() {
        FicheNavire fiche = new FicheNavire(40, 9, 5, 3, 31.5, 1.25, 44.0, 4, 2, 60.5, 27, 3);
        assertEquals(fiche, FicheNavire.depuisNbt(fiche.versNbt()));
        FriendlyByteBuf tampon = new FriendlyByteBuf(Unpooled.buffer());
        fiche.ecrire(tampon);
        assertEquals(fiche, FicheNavire.lire(tampon));
        // Zero bytes left over shows that lire reads exactly what ecrire wrote, nothing more.
        assertEquals(0, tampon.readableBytes());
    }
}
