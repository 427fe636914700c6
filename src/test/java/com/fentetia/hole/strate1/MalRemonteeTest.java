/*
 * Checks the ascent sickness measured by MalRemontee. Each call to echantillon feeds one height
 * for a player and returns how far that height sits above the lowest height still in a sliding
 * window. monteeRessentie reads that rise back. The tests build a player on strate 1 with
 * grimpeur, then feed heights by hand. They cover three cases: crossing the threshold and then
 * letting the minimum age out of the window, keeping the history across a move from strate 9 to
 * strate 8, and creative players keeping no history at all.
 */
package com.fentetia.hole.strate1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.hole.strate.Strates;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le mal de la remontée : la montée est mesurée sur une fenêtre glissante de hauteurs. */
class MalRemonteeTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    /**
     * Builds a player straight from a GameProfile rather than through a connection, adds it to
     * strate 1 and places it at y 200. The random UUID keeps each call from sharing an identity
     * with another test's player.
     */
    private static ServerPlayer grimpeur(String nom) {
        ServerLevel s1 = Strates.strate1(serveur);
        ServerPlayer joueur = new ServerPlayer(serveur, s1, new GameProfile(UUID.randomUUID(), nom));
        s1.addFreshEntity(joueur);
        joueur.setPos(0.5, 200, 0.5);
        return joueur;
    }

    @Test
    void monteeAuDelaDuSeuilPuisOubliee() {
        ServerPlayer joueur = grimpeur("Remontant");
        // Descendre ne compte pas ; monter de 2 reste sous le seuil de 3.
        MalRemontee.echantillon(joueur, 100);
        // Going from 100 down to 95 is a descent, so nothing is felt, but 95 becomes the window
        // minimum.
        MalRemontee.echantillon(joueur, 95);
        assertEquals(0.0, MalRemontee.echantillon(joueur, 95), 1e-9);
        // 97 minus the minimum 95 gives 2, which is under the threshold of 3, so no effect is
        // applied yet.
        assertEquals(2.0, MalRemontee.echantillon(joueur, 97), 1e-9);
        assertFalse(joueur.hasEffect(Strate1.MAL_REMONTEE));
        // 5 au-dessus du minimum de la fenêtre : le mal et la nausée.
        assertEquals(5.0, MalRemontee.echantillon(joueur, 100), 1e-9);
        // 100 minus 95 gives 5, which is over the threshold, so both the mod's effect and vanilla
        // nausea must now be on the player.
        assertTrue(joueur.hasEffect(Strate1.MAL_REMONTEE));
        assertTrue(joueur.hasEffect(MobEffects.CONFUSION));
        // Reads back the same 5 that the last sample returned.
        assertEquals(5.0, MalRemontee.monteeRessentie(joueur), 1e-9);
        // Après FENETRE échantillons de plus, le minimum (95) est sorti de la fenêtre.
        for (int i = 0; i < MalRemontee.FENETRE; i++) {
            // FENETRE samples at 100 push every earlier height out of the window, so the minimum
            // becomes 100 and the felt rise falls to 0.
            MalRemontee.echantillon(joueur, 100);
        }
        assertEquals(0.0, MalRemontee.monteeRessentie(joueur), 1e-9);
    }

    @Test
    void laMonteeDeLaStrate9ALaStrate8EstMesuree() {
        ServerPlayer joueur = grimpeur("Remontant9");
        MalRemontee.echantillon(joueur, 100);
        MalRemontee.echantillon(joueur, 105);
        // Entre strates voisines, l'historique est gardé : la montée reste mesurée.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(joueur, Strates.STRATE_9, Strates.STRATE_8));
        // Posting the event runs the mod's dimension-change handling without teleporting the
        // player. The rise of 5, from 100 to 105, must still be there afterwards.
        assertEquals(5.0, MalRemontee.monteeRessentie(joueur), 1e-9);
    }

    @Test
    void lesCreatifsNeGardentPasDHistorique() {
        ServerPlayer joueur = grimpeur("Createur");
        MalRemontee.echantillon(joueur, 0);
        joueur.setGameMode(GameType.CREATIVE);
        // In creative mode a 50-block jump from 0 is reported as 0 and leaves no stored rise, so
        // the sickness is never applied.
        assertEquals(0.0, MalRemontee.echantillon(joueur, 50), 1e-9);
        assertEquals(0.0, MalRemontee.monteeRessentie(joueur), 1e-9);
        assertFalse(joueur.hasEffect(Strate1.MAL_REMONTEE));
    }
}
