/*
 * Checks that a full server start with the mod is usable: registry entries and commands per mod
 * namespace, a vanilla creative tab's contents, a packet reaching its handler, config values and
 * how they link, and console commands. The in-process tests share the one server from
 * ServeurDeTest.serveur(). The last two tests each launch their own server JVM with the test
 * classpath and read back its whole console output.
 */
package com.fentetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.network.payload.SelectActiveTetrasomieSpellPayload;
import com.fentetia.organic.ChunkMobLimitSettings;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Le démarrage du serveur avec tout le mod : registres, commandes, paquets, configuration, console. */
class DemarrageTest {

    /**
     * Counts the registry keys whose namespace equals espace exactly; a namespace with nothing
     * registered gives 0.
     */
    private static long entrees(Registry<?> registre, String espace) {
        return registre.keySet().stream().filter(id -> id.getNamespace().equals(espace)).count();
    }

    @Test
    void leServeurDemarreAvecLesEntreesEtLesCommandesDuMod() {
        MinecraftServer serveur = ServeurDeTest.serveur();
        // All four namespaces must have at least one block, one item and one entity type, but only
        // three of them are checked for a root command.
        for (String espace : List.of("fentetia", "fentetia_hole", "fentetia_faune", "fentetia_karman")) {
            assertTrue(entrees(BuiltInRegistries.BLOCK, espace) > 0, "blocs de " + espace);
            assertTrue(entrees(BuiltInRegistries.ITEM, espace) > 0, "objets de " + espace);
            assertTrue(entrees(BuiltInRegistries.ENTITY_TYPE, espace) > 0, "types d'entités de " + espace);
        }
        // This is the command root of the server's Brigadier dispatcher; getChild returns null
        // when no root literal has that name.
        var racine = serveur.getCommands().getDispatcher().getRoot();
        for (String commande : List.of("fentetia", "fentetia_hole", "fentetia_faune")) {
            assertTrue(racine.getChild(commande) != null, "/" + commande);
        }
    }

    @Test
    void lesOngletsVanillaMontrentLesObjetsQueLeModYAjoute() {
        MinecraftServer serveur = ServeurDeTest.serveur();
        // The display items are read only after buildContents has filled them, here with the
        // server's enabled features, the flag set to true and the server's registries.
        CreativeModeTab combat = BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.COMBAT.location());
        combat.buildContents(new CreativeModeTab.ItemDisplayParameters(serveur.getWorldData().enabledFeatures(), true,
                serveur.registryAccess()));
        assertTrue(combat.getDisplayItems().stream().anyMatch(pile -> pile.is(ModRegistry.EPE.get())));
    }

    @Test
    void unPaquetEnvoyeAuServeurArriveASonGestionnaire() {
        ServerPlayer joueur = JoueurDeTest.connecter("Paquet");
        // The player gets a faction with the element eau before the packet. The primary slot is
        // recorded first, so the test can show the packet changed only the secondary slot.
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.tetrasomie().withElement("eau"));
        int principal = JoueurDeTest.faction(joueur).primarySpellSlot();

        PacketDistributor.sendToServer(new SelectActiveTetrasomieSpellPayload(3, true));
        // This is read right after sending, so the assertion relies on the handler having run by
        // the time sendToServer returns.
        assertEquals(3, JoueurDeTest.faction(joueur).secondarySpellSlot());
        assertEquals(principal, JoueurDeTest.faction(joueur).primarySpellSlot());
    }

    @Test
    void laConfigChargeSesValeursParDefautEtSuitSesReglages() {
        ServeurDeTest.serveur();
        // 24 is also the default that the restart test below expects to find written in the config
        // file.
        assertEquals(24, ConfigManager.maxMobsPerChunk());
        ConfigManager.MAX_MOBS_PER_CHUNK.set(40);
        assertEquals(40, ChunkMobLimitSettings.getMaxMobsPerChunk());

        // Un espace listé des deux côtés est entièrement contrôlé, pas seulement privé de spawn.
        ConfigManager.FULLY_CONTROLLED_MOD_NAMESPACES.set(List.of("controle"));
        // controle is in both lists and leger only in the blocked one. The last assertion shows
        // that names are matched with their case.
        ConfigManager.BLOCKED_MOB_MOD_NAMESPACES.set(List.of("controle", "leger"));
        assertTrue(ConfigManager.isFullyControlledNamespace("controle"));
        assertFalse(ConfigManager.isNaturalSpawnBlockedNamespace("controle"));
        assertTrue(ConfigManager.isNaturalSpawnBlockedNamespace("leger"));
        assertFalse(ConfigManager.isFullyControlledNamespace("Controle"));
    }

    @Test
    void uneCommandeTapeeALaConsoleAfficheSonRetour() throws Exception {
        Path sortie = Files.createTempFile("console", ".txt");
        // Starts a separate server JVM with the same java binary and classpath, given --ticks 20,
        // with stderr merged into stdout and both sent to a temp file.
        Process serveur = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main", "--ticks", "20")
                .redirectErrorStream(true)
                .redirectOutput(sortie.toFile())
                .start();
        // When the try block ends, the stream is closed, which ends the server's console input
        // after the one command line.
        try (OutputStream console = serveur.getOutputStream()) {
            console.write("fentetia chunklimit 30\n".getBytes(StandardCharsets.UTF_8));
        }
        // waitFor returns false if the process is still running after 60 seconds, which fails the
        // test instead of hanging it.
        assertTrue(serveur.waitFor(60, TimeUnit.SECONDS), "le serveur ne s'arrête pas");
        String lu = Files.readString(sortie);
        Files.delete(sortie);
        // The console output is the failure message, so a failed run shows what the server
        // printed.
        assertEquals(0, serveur.exitValue(), lu);
        assertTrue(lu.contains("Limite de mobs par chunk (runtime) : 30 (config de base : 24)"), lu);
        assertTrue(lu.contains("[commande] fentetia chunklimit 30 -> 1"), lu);
    }

    @Test
    void laLimiteEcriteDansLeFichierDeConfigEstCelleDuServeurRedemarre() throws Exception {
        // A fresh game folder means the first start finds no config and writes the defaults.
        Path jeu = Files.createTempDirectory("jeu");
        // Un premier démarrage écrit la config commune avec ses valeurs par défaut.
        String defauts = demarrerDans(jeu, "", "--ticks", "0");
        Path fichier = jeu.resolve("config/fentetia-common.toml");
        String config = Files.readString(fichier);
        assertTrue(config.contains("maxMobsPerChunk = 24"), defauts + config);
        // Only the 24 line is edited, so the second start must read 7 from the file rather than
        // use the default.
        Files.writeString(fichier, config.replace("maxMobsPerChunk = 24", "maxMobsPerChunk = 7"));

        // With no value after chunklimit, the command only reports the limit, which must be the 7
        // from the config.
        String lu = demarrerDans(jeu, "fentetia chunklimit\n", "--player", "Alex");
        assertTrue(lu.contains("limite Fentetia 7 par catégorie (config)"), lu);
    }

    /** Démarre le serveur dans ce dossier de jeu, tape ces lignes à sa console ; rend ce qu'il affiche. */
    private static String demarrerDans(Path jeu, String lignes, String... options) throws Exception {
        // Runs the server main class with the same java and classpath as the tests, followed by
        // the given options.
        List<String> commande = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main"));
        commande.addAll(List.of(options));
        Path sortie = Files.createTempFile("console", ".txt");
        // The working directory is the game folder, so the test can find the config under
        // jeu/config.
        Process serveur = new ProcessBuilder(commande).directory(jeu.toFile())
                .redirectErrorStream(true).redirectOutput(sortie.toFile()).start();
        try (OutputStream console = serveur.getOutputStream()) {
            // These lines are the only console input the process gets before the stream closes.
            console.write(lignes.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(serveur.waitFor(60, TimeUnit.SECONDS), "le serveur ne s'arrête pas");
        String lu = Files.readString(sortie);
        Files.delete(sortie);
        // Exit code 0 is required; the temp file is already deleted, but its text is kept in lu.
        assertEquals(0, serveur.exitValue(), lu);
        return lu;
    }
}
