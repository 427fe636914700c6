/*
 * Checks that SelectFactionPayload records a player's faction on the server exactly once.
 * Lowercase and mixed-case ids are accepted. A second packet sent after a choice has no effect,
 * and unknown ids or "none" leave the player without a faction. Choosing Tetrasomie also gives the
 * player a starting element that they own.
 */
package com.fentetia.network.payload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.TetrasomieElements;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/**
 * Each test connects a fresh player, so it starts with no faction.
 */
class SelectFactionPayloadTest {

    @Test
    void leChoixDuFrontalierEstEnregistreUneSeuleFois() {
        ServerPlayer joueur = JoueurDeTest.connecter("Choisisseur");
        assertTrue(JoueurDeTest.faction(joueur).isNone());

        // A lowercase id is matched and stored as "FRONTALIER".
        PacketDistributor.sendToServer(new SelectFactionPayload("frontalier"));
        PlayerFaction choisie = JoueurDeTest.faction(joueur);
        assertEquals("FRONTALIER", choisie.faction());

        // Un second paquet après le choix est ignoré.
        PacketDistributor.sendToServer(new SelectFactionPayload("CHIMERE"));
        assertEquals("FRONTALIER", JoueurDeTest.faction(joueur).faction());
    }

    @Test
    void leTetrasomeRecoitUnElementDeDepartEtUnIdInconnuEstIgnore() {
        ServerPlayer joueur = JoueurDeTest.connecter("Elementaire");
        // Neither "pirate" nor "none" sets a faction, so the player stays factionless and can
        // still make a valid choice afterwards.
        PacketDistributor.sendToServer(new SelectFactionPayload("pirate"));
        PacketDistributor.sendToServer(new SelectFactionPayload("none"));
        assertTrue(JoueurDeTest.faction(joueur).isNone());

        PacketDistributor.sendToServer(new SelectFactionPayload("Tetrasomie"));
        PlayerFaction choisie = JoueurDeTest.faction(joueur);
        assertTrue(choisie.isTetrasomie());
        // Either the player is in the unique Tetrasomie case, or the element given comes from the
        // STARTING set; in both cases the next line requires that the player owns it.
        assertTrue(choisie.estTetrasomieUnique() || TetrasomieElements.STARTING.contains(choisie.getElement()));
        assertTrue(choisie.possede(choisie.getElement()));
    }
}
