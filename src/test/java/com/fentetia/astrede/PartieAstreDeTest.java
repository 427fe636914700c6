package com.fentetia.astrede;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

/**
 * La mécanique d'une partie d'astre dé : les coups refusés, les trois lancers d'un tour et les
 * verrous, la fin de partie et son vainqueur, la sauvegarde.
 */
class PartieAstreDeTest {

    private final RandomSource hasard = RandomSource.create(42L);

    @Test
    void lesCoupsHorsDeLeurMomentSontRefuses() {
        PartieAstreDe partie = new PartieAstreDe();
        // Pas de partie commencée : rien ne se joue.
        assertFalse(partie.lancer(hasard));
        assertFalse(partie.choisir(0));

        partie.nouvelle(false);
        // Ni verrou ni case avant le premier lancer.
        assertFalse(partie.verrouiller(0));
        assertFalse(partie.choisir(0));
        assertTrue(partie.lancer(hasard));
        assertFalse(partie.verrouiller(PartieAstreDe.DES));
        assertFalse(partie.choisir(FeuilleAstreDe.CASES));

        // Une case déjà remplie de sa propre feuille est refusée, pas celle de l'adversaire.
        assertTrue(partie.choisir(5));
        partie.lancer(hasard);
        assertTrue(partie.choisir(5));
        partie.lancer(hasard);
        assertFalse(partie.choisir(5));
        assertEquals(0, partie.actif());
    }

    @Test
    void unTourATroisLancersOuLesVerrousGardentLesDes() {
        PartieAstreDe partie = new PartieAstreDe();
        partie.nouvelle(false);
        partie.lancer(hasard);
        assertTrue(partie.verrouiller(2));
        int garde = partie.de(2);
        for (int i = 0; i < 20 && partie.lancersRestants() > 0; i++) {
            partie.lancer(hasard);
            assertEquals(garde, partie.de(2));
        }
        assertEquals(0, partie.lancersRestants());
        assertFalse(partie.lancer(hasard));
        assertFalse(partie.verrouiller(3));
        for (int de : partie.copierDes()) {
            assertTrue(de >= 1 && de <= 12);
        }

        // La case choisie reçoit le score des dés, puis la main passe, dés et verrous remis à zéro.
        int attendu = FeuilleAstreDe.evaluer(23, partie.copierDes());
        assertTrue(partie.choisir(23));
        assertEquals(attendu, partie.feuille(0).valeur(23));
        assertEquals(1, partie.actif());
        assertEquals(PartieAstreDe.LANCERS, partie.lancersRestants());
        assertFalse(partie.aLance());
        assertFalse(partie.verrou(2));
    }

    @Test
    void laPartieFinitAvecLesFeuillesPleinesEtDesigneLeVainqueur() {
        int[] pleine = new int[FeuilleAstreDe.CASES];
        int[] presque = new int[FeuilleAstreDe.CASES];
        presque[28] = -1;
        int[] des = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

        // En duel, la dernière case du joueur 1 clôt la partie ; dix dés différents n'y valent rien.
        PartieAstreDe nul = PartieAstreDe.restaurer(PartieAstreDe.Mode.DUEL, true, false, 1, 2,
                des, new boolean[0], pleine, presque);
        assertTrue(nul.choisir(28));
        assertTrue(nul.terminee());
        assertFalse(nul.aLance());
        assertEquals(2, nul.vainqueur());

        // Dix dés pareils y valent 500 : le joueur 1 l'emporte.
        int[] dix = new int[10];
        Arrays.fill(dix, 4);
        PartieAstreDe gagne = PartieAstreDe.restaurer(PartieAstreDe.Mode.DUEL, true, false, 1, 2,
                dix, new boolean[0], pleine, presque);
        gagne.choisir(28);
        assertEquals(1, gagne.vainqueur());

        // Seul, seule la feuille 0 compte, et la partie ne finit pas tant qu'elle n'est pas pleine.
        PartieAstreDe solo = PartieAstreDe.restaurer(PartieAstreDe.Mode.SOLO, false, false, 0, 2,
                des, new boolean[0], presque, new int[0]);
        assertEquals(-1, solo.vainqueur());
        assertTrue(solo.choisir(28));
        assertTrue(solo.terminee());
        assertEquals(0, solo.vainqueur());
    }

    @Test
    void laPartieSeRelitTelleQuelle() {
        PartieAstreDe partie = new PartieAstreDe();
        partie.nouvelle(true);
        partie.lancer(hasard);
        partie.choisir(17);
        partie.lancer(hasard);
        partie.verrouiller(4);

        CompoundTag tag = new CompoundTag();
        partie.ecrire(tag);
        PartieAstreDe relue = new PartieAstreDe();
        relue.lire(tag);

        assertEquals(PartieAstreDe.Mode.DUEL, relue.mode());
        assertTrue(relue.pnj());
        assertEquals(1, relue.actif());
        assertEquals(2, relue.lancersRestants());
        assertArrayEquals(partie.copierDes(), relue.copierDes());
        assertTrue(Arrays.equals(partie.copierVerrous(), relue.copierVerrous()));
        assertArrayEquals(partie.feuille(0).copier(), relue.feuille(0).copier());

        // Un mode inconnu se relit en attente, un compte de lancers négatif à zéro.
        tag.putString("Mode", "PERDU");
        tag.putInt("Lancers", -4);
        relue.lire(tag);
        assertEquals(PartieAstreDe.Mode.ATTENTE, relue.mode());
        assertEquals(0, relue.lancersRestants());
    }
}
