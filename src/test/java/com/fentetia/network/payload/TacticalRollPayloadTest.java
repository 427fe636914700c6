/*
 * Checks that a TacticalRollPayload shrinks a grounded Frontalier's bounding box to ROLL_BB_HEIGHT
 * while the roll lasts, and that ticking the player until the roll ends restores the standing
 * height.
 */
package com.fentetia.network.payload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** La roulade du Frontalier : le temps qu'elle dure, le joueur n'a que la taille d'une roulade. */
class TacticalRollPayloadTest {

    @Test
    void laRouladeReduitLaBoiteDuJoueur() {
        ServerPlayer joueur = JoueurDeTest.connecter("Roulade");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        // The player is put on the ground, and the standing height is captured before the roll so
        // it can be compared at the end.
        joueur.setOnGround(true);
        float debout = joueur.getBbHeight();

        PacketDistributor.sendToServer(new TacticalRollPayload(1F, 0F));
        assertEquals(PlayerFaction.ROLL_BB_HEIGHT, joueur.getBbHeight());
        // The actual box height must match as well, so the box is rebuilt and not only the
        // reported height.
        assertEquals(PlayerFaction.ROLL_BB_HEIGHT, joueur.getBoundingBox().getYsize(), 1e-6);

        // The loop posts tick events until the roll ends; it relies on the roll finishing after a
        // finite number of ticks.
        while (JoueurDeTest.faction(joueur).isRolling()) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(joueur));
        }
        assertEquals(debout, joueur.getBbHeight());
    }
}
