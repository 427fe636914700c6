package com.fentetia.faction;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Une seule Tétrasomie Unique par serveur ; son dernier porteur ne la reprend pas. */
class TetrasomieUniqueTest {

    private static final PlayerFaction UNIQUE = PlayerFaction.tetrasomie().withElement("eau").devenirTetrasomieUnique("eau");

    @Test
    void unSeulPorteurEtLePrecedentNeLaReprendPas() {
        ServerPlayer titulaire = JoueurDeTest.connecter("Titulaire");
        TetrasomieUnique.forcer(titulaire);
        titulaire.setData(ModAttachments.PLAYER_FACTION, UNIQUE);
        TetrasomieUnique registre = TetrasomieUnique.get(titulaire.server);

        // Un autre joueur revient avec le titre sur lui : la place est prise, il le perd.
        ServerPlayer usurpateur = JoueurDeTest.connecter("Usurpateur", UNIQUE);
        assertFalse(JoueurDeTest.faction(usurpateur).estTetrasomieUnique());
        assertTrue(registre.estTitulaire(titulaire.getUUID()));

        // À sa mort, le titulaire libère la place et en devient le précédent.
        titulaire.hurt(titulaire.damageSources().generic(), 1000F);
        titulaire.server.getPlayerList().respawn(titulaire, false);
        assertTrue(registre.placeLibre());
        assertTrue(registre.estLePrecedent(titulaire.getUUID()));
        assertFalse(registre.revendiquer(titulaire.getUUID()));

        // Un porteur du titre non enregistré reprend la place libre à sa connexion.
        ServerPlayer heritier = JoueurDeTest.connecter("Heritier", UNIQUE);
        assertTrue(JoueurDeTest.faction(heritier).estTetrasomieUnique());
        assertTrue(registre.estTitulaire(heritier.getUUID()));
    }
}
