/*
 * Boots one shared test server on the mod's archipelago preset and drives island placement through
 * the real command dispatcher and the NeoForge event bus. Players are joined by hand: connecter
 * builds them at a fixed point, adds them to the server's list and posts the login event, so the
 * per-player rule, when on, places them at once. The server, overworld and rule outlive each test,
 * so the tests that need the rule off switch it off themselves before joining anyone. Compass
 * surveys advance only when a test posts player tick events itself.
 */
package com.fentetia.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.worldgen.IslandField;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** L'île de départ par joueur, dans un overworld d'archipel, selon la règle de jeu du mod ; la boussole qui mène d'île en île. */
class PerPlayerIslandSpawnServiceTest {

    /**
     * Shared by every test and set once in demarrer, like monde.
     */
    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        // Le serveur démarre sur le préréglage de monde du mod, comme « level-type » le demande.
        serveur = ServeurDeTest.serveur("--level-type", "fentetia:fentetia_islands");
        monde = serveur.overworld();
    }

    private static ServerPlayer connecter(String nom) {
        // nameUUIDFromBytes makes the id depend only on the name, so joining the same name twice,
        // as the last test does with Armel, gives the same profile id.
        ServerPlayer joueur = new ServerPlayer(serveur, monde,
                new GameProfile(UUID.nameUUIDFromBytes(nom.getBytes(StandardCharsets.UTF_8)), nom));
        // A fixed start point; with the rule off the player stays here, which the second test
        // checks through block X 5000, the floor of 5000.5.
        joueur.setPos(5000.5, 64.0, 5000.5);
        // Puts the player in the server's player list so that commands naming it, such as «
        // ilespawn ici Dorian », can find it.
        serveur.getPlayerList().getPlayers().add(joueur);
        monde.addFreshEntity(joueur);
        // Island placement happens in reaction to this event: the first test expects both players
        // on an island's stone right after connecter returns.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joueur));
        return joueur;
    }

    private static int executer(String commande) throws CommandSyntaxException {
        // Console-like source at the origin with no entity and permission level 4; its output is
        // dropped, so every command here must name its player.
        CommandSourceStack source = new CommandSourceStack(serveur, monde, Vec3.ZERO, null, 4, "Server", c -> {});
        return serveur.getCommands().getDispatcher().execute(commande, source);
    }

    @Test
    void chaqueNouveauJoueurRecoitSaPropreIle() throws CommandSyntaxException {
        // Tapée depuis une autre dimension, la commande règle la règle de jeu que tous les niveaux partagent.
        ServerLevel ailleurs = null;
        // Keeps the last level that is not the overworld, so the command below runs from another
        // dimension.
        for (ServerLevel niveau : serveur.getAllLevels()) {
            if (niveau != monde) ailleurs = niveau;
        }
        // 1 means the command succeeded; the two joins below depend on the rule now being on.
        assertEquals(1, serveur.getCommands().getDispatcher().execute("fentetia ilespawn activer",
                new CommandSourceStack(serveur, ailleurs, Vec3.ZERO, null, 4, "Server", c -> {})));
        ServerPlayer premier = connecter("Berenice");
        ServerPlayer second = connecter("Corentin");
        // Chacun se tient sur la terre de son île, celle que le générateur a posée.
        for (ServerPlayer joueur : List.of(premier, second)) {
            assertTrue(IslandField.isLand(joueur.getBlockX(), joueur.getBlockZ()));
            // The block under the feet must be the generator's stone, not water or air; the
            // message gives the position on failure.
            assertTrue(monde.getBlockState(joueur.blockPosition().below()).is(Blocks.STONE), joueur.blockPosition().toString());
        }
        assertNotEquals(IslandField.islandAt(premier.getBlockX(), premier.getBlockZ()),
                IslandField.islandAt(second.getBlockX(), second.getBlockZ()));
    }

    @Test
    void sansLaRegleAucuneIleNEstAttribuee() throws CommandSyntaxException {
        // The rule is shared across tests and the first test may have left it on, so it is
        // switched off directly before the join.
        PerPlayerIslandSpawnService.setEnabled(monde, false);
        ServerPlayer joueur = connecter("Dorian");
        assertEquals(5000, joueur.getBlockX());
        // With the rule off this player has no island assigned, so both this call and the « ici »
        // command below report failure (false, then 0).
        assertFalse(PerPlayerIslandSpawnService.visitAssignedIsland(joueur));
        assertEquals(0, executer("fentetia ilespawn ici Dorian"));
    }

    @Test
    void deplacerPuisSuivantChangentDIleEtLaGardent() throws CommandSyntaxException {
        PerPlayerIslandSpawnService.setEnabled(monde, false);
        ServerPlayer joueur = connecter("Elouan");
        // « deplacer » places the player on an island even with the rule off.
        assertEquals(1, executer("fentetia ilespawn deplacer Elouan"));
        Optional<IslandField.IslandLocation> premiere = IslandField.islandAt(joueur.getBlockX(), joueur.getBlockZ());
        assertTrue(premiere.isPresent());

        assertEquals(1, executer("fentetia ilespawn suivant Elouan"));
        Optional<IslandField.IslandLocation> seconde = IslandField.islandAt(joueur.getBlockX(), joueur.getBlockZ());
        assertTrue(seconde.isPresent());
        assertNotEquals(premiere, seconde);

        // Ailleurs, « ici » ramène le joueur sur l'île qui lui est gardée.
        joueur.teleportTo(monde, 9000.5, 64.0, 9000.5, 0.0F, 0.0F);
        // From 9000.5, 9000.5, « ici » must return to the island chosen by « suivant », not the
        // first one, so the kept island follows each move.
        assertEquals(1, executer("fentetia ilespawn ici Elouan"));
        assertEquals(seconde, IslandField.islandAt(joueur.getBlockX(), joueur.getBlockZ()));
    }

    @Test
    void laBoussoleUtiliseeSurUneIleFaitSonRelevePuisViseUneAutreIle() throws CommandSyntaxException {
        PerPlayerIslandSpawnService.setEnabled(monde, false);
        ServerPlayer joueur = connecter("Firmin");
        executer("fentetia ilespawn deplacer Firmin");
        ItemStack boussole = new ItemStack(Items.COMPASS);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, boussole);
        // Using the compass while standing on an island starts the survey; no target is recorded
        // yet.
        joueur.gameMode.useItem(joueur, monde, boussole, InteractionHand.MAIN_HAND);
        // Le relevé dure de 30 s à 3 min selon l'île ; il se fait à chaque tic du joueur.
        for (int tic = 0; tic < 3600 && !boussole.has(DataComponents.LODESTONE_TRACKER); tic++) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(joueur));
        }
        // If 3600 posts (3 min × 60 s × 20 ticks) pass without a tracker, get returns null and
        // this line fails; orElseThrow also fails when the tracker has no target.
        GlobalPos cible = boussole.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow();
        assertNotEquals(IslandField.islandAt(joueur.getBlockX(), joueur.getBlockZ()),
                IslandField.islandAt(cible.pos().getX(), cible.pos().getZ()));
    }

    @Test
    void leReleveDeLaBoussoleNeSurvitPasAuDepartDuJoueur() throws CommandSyntaxException {
        PerPlayerIslandSpawnService.setEnabled(monde, false);
        ServerPlayer joueur = connecter("Armel");
        executer("fentetia ilespawn deplacer Armel");
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COMPASS));
        joueur.gameMode.useItem(joueur, monde, joueur.getMainHandItem(), InteractionHand.MAIN_HAND);
        // Removing the player from the list is the departure that must end the survey begun just
        // above.
        serveur.getPlayerList().remove(joueur);

        // Revenu au même endroit, boussole en main : le relevé commencé avant son départ ne s'achève pas.
        ServerPlayer revenu = connecter("Armel");
        revenu.setPos(joueur.position());
        // A new compass that is never used: the only way it could gain a tracker is from the
        // survey started before leaving.
        ItemStack boussole = new ItemStack(Items.COMPASS);
        revenu.setItemInHand(InteractionHand.MAIN_HAND, boussole);
        // Runs the full 3600-tick worst case so that a surviving survey would have time to finish.
        for (int tic = 0; tic < 3600; tic++) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(revenu));
        }
        assertFalse(boussole.has(DataComponents.LODESTONE_TRACKER));
    }
}
