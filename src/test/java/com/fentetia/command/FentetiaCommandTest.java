/*
 * Drives the /fentetia command through the server's real Brigadier dispatcher, checking faction
 * assignment, the island-spawn game rule, the per-chunk mob limit and the island branches. Two
 * helpers build a CommandSourceStack: one acts as the connected player "Alix" at permission 4, and
 * the other is a console source with no entity and a permission level the caller picks. Both add
 * every feedback message to the shared retours list, which nothing here empties, so a search of it
 * also sees messages from earlier tests. The server and player are shared by all tests, so a test
 * that checks a faction sets it by command first.
 */
package com.fentetia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.chimere.GodCatalog;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.TetrasomieElements;
import com.fentetia.organic.ChunkMobLimitSettings;
import com.fentetia.world.ModGameRules;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La commande /fentetia, enregistrée au démarrage et passée par le répartiteur du serveur. */
class FentetiaCommandTest {

    /**
     * Set once in demarrer and shared by every test, so faction state carries over from one test
     * to the next.
     */
    private static MinecraftServer serveur;
    private static ServerPlayer joueur;
    /**
     * Feedback sink for both helpers; it is static and never cleared, so it builds up over the
     * whole class.
     */
    private static final List<String> retours = new ArrayList<>();

    /**
     * Runs once before all tests; the player connected here is the "Alix" named as the target in
     * the faction commands.
     */
    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
        joueur = JoueurDeTest.connecter("Alix");
    }

    /**
     * Source placed at the player, with the player as entity and permission level 4, for branches
     * that read the executing player; it returns the command's integer result, which the island
     * tests expect to be 0.
     */
    private static int executerCommeJoueur(String commande) throws CommandSyntaxException {
        CommandSourceStack source = new CommandSourceStack(serveur, joueur.serverLevel(), joueur.position(), joueur, 4,
                "Alix", c -> retours.add(c.getString()));
        return serveur.getCommands().getDispatcher().execute(commande, source);
    }

    /**
     * Console-style source at the overworld origin with no entity; passing permission 0 lets a
     * test check that a non-operator is refused with a syntax exception.
     */
    private static int executer(String commande, int permission) throws CommandSyntaxException {
        CommandSourceStack source = new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, permission,
                "Server", c -> retours.add(c.getString()));
        return serveur.getCommands().getDispatcher().execute(commande, source);
    }

    @Test
    void frontalierAvecNiveauDonneLaProgression() throws CommandSyntaxException {
        // Level 10 gives 9 skill points, one fewer than the level, and the feedback must contain
        // "frontalier - niveau 10".
        assertEquals(1, executer("fentetia Alix frontalier 10", 4));
        PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);
        assertTrue(faction.isFrontalier());
        assertEquals(10, faction.factionLevel());
        assertEquals(9, faction.skillPoints());
        assertTrue(retours.stream().anyMatch(r -> r.contains("frontalier - niveau 10")), retours.toString());
    }

    @Test
    void tetrasomieElementNiveauParDefautEtUnique() throws CommandSyntaxException {
        // The element is given in upper case with no level: it is stored lower-cased as "feu", and
        // the level defaults to 30.
        executer("fentetia Alix tetrasomie FEU", 4);
        PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);
        assertTrue(faction.isTetrasomie());
        assertEquals("feu", faction.getElement());
        assertEquals(30, faction.elementLevel());

        // « unique » n'est pas un élément : il donne tous les éléments de départ au niveau demandé.
        executer("fentetia Alix tetrasomie unique 40", 4);
        faction = joueur.getData(ModAttachments.PLAYER_FACTION);
        assertTrue(faction.estTetrasomieUnique());
        for (String element : TetrasomieElements.STARTING) {
            assertEquals(40, faction.niveau(element), element);
        }
    }

    @Test
    void elementInconnuRefuseApresLaPurge() throws CommandSyntaxException {
        // Setting frontalier first makes the reset after the failed command visible, because the
        // faction is no longer the default.
        executer("fentetia Alix frontalier", 4);
        assertThrows(CommandSyntaxException.class, () -> executer("fentetia Alix tetrasomie bois", 4));
        // La purge passe avant le contrôle de la précision : le joueur revient à la faction par défaut.
        assertTrue(joueur.getData(ModAttachments.PLAYER_FACTION).isNone());
    }

    @Test
    void chimereTrouveLeDieuSansCasseEtRefuseUnInconnu() throws CommandSyntaxException {
        // Sends the first catalogue god's id in upper case to check that the lookup ignores case.
        String dieu = GodCatalog.ALL.get(0).id();
        executer("fentetia Alix chimere " + dieu.toUpperCase(Locale.ROOT), 4);
        assertTrue(joueur.getData(ModAttachments.PLAYER_FACTION).isChimere());
        assertThrows(CommandSyntaxException.class, () -> executer("fentetia Alix chimert personne", 4));
    }

    @Test
    void reserveeAuxOperateurs() throws CommandSyntaxException {
        // A tetrasomie faction is set first so that the refused call at permission 0 can be seen
        // to leave it unchanged.
        executer("fentetia Alix tetrasomie eau", 4);
        assertThrows(CommandSyntaxException.class, () -> executer("fentetia Alix frontalier", 0));
        assertTrue(joueur.getData(ModAttachments.PLAYER_FACTION).isTetrasomie());
    }

    @Test
    void ilespawnActiveEtDesactiveLaRegle() throws CommandSyntaxException {
        // The French keyword "activer" and the English "disable" are both accepted to switch the
        // game rule.
        executer("fentetia ilespawn activer", 4);
        assertTrue(serveur.overworld().getGameRules().getBoolean(ModGameRules.PER_PLAYER_ISLAND_SPAWN));
        executer("fentetia ilespawn disable", 4);
        assertFalse(serveur.overworld().getGameRules().getBoolean(ModGameRules.PER_PLAYER_ISLAND_SPAWN));
    }

    @Test
    void chunklimitFixeLaLimiteDansSesBornes() throws CommandSyntaxException {
        // 3 lies inside [0, 512], so the command returns 1 and installs a runtime override; 999 is
        // outside, the error names the range, and the limit stays at 3.
        assertEquals(1, executer("fentetia chunklimit 3", 4));
        assertTrue(ChunkMobLimitSettings.hasRuntimeOverride());
        assertEquals(3, ChunkMobLimitSettings.getMaxMobsPerChunk());
        CommandSyntaxException e = assertThrows(CommandSyntaxException.class, () -> executer("fentetia chunklimit 999", 4));
        assertTrue(e.getMessage().contains("[0, 512]"), e.getMessage());
        assertEquals(3, ChunkMobLimitSettings.getMaxMobsPerChunk());
        // "ilespawn" with no sub-argument fails, and its error must not list "frontalier", a
        // keyword of another branch.
        e = assertThrows(CommandSyntaxException.class, () -> executer("fentetia ilespawn", 4));
        assertFalse(e.getMessage().contains("frontalier"), e.getMessage());
    }

    @Test
    void horsArchipelLesBranchesDesIlesEchouent() throws CommandSyntaxException {
        // Run as the player, each island branch returns 0 because the player is outside the
        // archipelago.
        for (String branche : List.of("epave", "rocher", "fosse", "trou_bleu", "mont_sous_marin", "crete_basalte", "saumure")) {
            assertEquals(0, executerCommeJoueur("fentetia " + branche), branche);
        }
        assertEquals(0, executerCommeJoueur("fentetia ilespawn deplacer"));
        // Depuis la console, la cible doit être nommée.
        assertThrows(CommandSyntaxException.class, () -> executer("fentetia ilespawn suivant", 4));
    }
}
