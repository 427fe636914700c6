/*
 * Runs the mod's `fentetia_hole` commands through the server's Brigadier dispatcher from a console
 * source that records every feedback line. Tests then check the returned count against the number
 * of recorded lines and their text. One test compares forced chunks before and after a
 * verification run. The last test spawns each survivor variant from its tag, kills it with one
 * player hit and reads the titles of written books dropped nearby.
 */
package com.fentetia.hole.details;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les scènes des carnets : {@code /fentetia_hole scenes} et {@code /fentetia_hole details}. */
class CommandeScenesTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    /**
     * Builds a console source at the origin of the overworld with permission level 4 and no
     * entity, whose feedback callback appends each message's plain string to `retours`. It returns
     * the command's integer result and throws `CommandSyntaxException` when the text does not
     * parse.
     */
    private static int executer(String commande, List<String> retours) throws CommandSyntaxException {
        CommandSourceStack console = new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, 4,
                "Server", c -> retours.add(c.getString()));
        return serveur.getCommands().getDispatcher().execute(commande, console);
    }

    @Test
    void scenesListeesPuisVerifiees() throws CommandSyntaxException {
        // La liste cliquable des scènes de la strate 3 : une ligne par ancre, chacune avec son /tp.
        List<String> scenes = new ArrayList<>();
        int n = executer("fentetia_hole scenes 3", scenes);
        assertTrue(n > 0);
        // There is one line more than the returned count, so index 1 is expected to be an anchor
        // line carrying its teleport command.
        assertEquals(n + 1, scenes.size());
        assertTrue(scenes.get(1).contains("/execute in fentetia_hole:strate_3 run tp @s "), scenes.get(1));

        // La vérification pose les tronçons et compare à l'attendu : la scène du ramoneur (sans carnet)
        // est complète, avec ses deux objets.
        List<String> details = new ArrayList<>();
        executer("fentetia_hole details strate 3", details);
        // The last line must repeat the same anchor count `n` returned by the listing command.
        assertTrue(details.get(details.size() - 1).endsWith("scenes completes (" + n + " ancres)"), details.toString());
        // The spaces around the scene id keep it from matching a longer id that contains the same
        // text.
        String ramonet = details.stream().filter(l -> l.contains(" s3 ramonet ")).findFirst().orElseThrow();
        assertTrue(ramonet.contains(" OK ") && ramonet.contains("objet casquette_ramonet")
                && ramonet.contains("objet sac_suie"), ramonet);
    }

    @Test
    void laVerificationNeLaissePasSesTronconsForces() throws CommandSyntaxException {
        // Les tronçons des ancres ne sont forcés que le temps de la vérification.
        ServerLevel s4 = Strates.strate4(serveur);
        // A snapshot taken before the run; equality afterwards means every chunk the verification
        // forced was released again.
        LongSet avant = s4.getForcedChunks();
        List<String> details = new ArrayList<>();
        executer("fentetia_hole details strate 4", details);
        assertTrue(details.get(details.size() - 1).startsWith("details strate 4 : "), details.toString());
        assertEquals(avant, s4.getForcedChunks());
    }

    @Test
    void lesScenesDeLaStrate2PosentLeursCarnets() throws CommandSyntaxException {
        // Chaque scène de la strate 2 est complète, son carnet trouvé par son titre et posé.
        List<String> details = new ArrayList<>();
        int n = executer("fentetia_hole details s2", details);
        // The command's result must equal the number of strate-2 scenes.
        assertEquals(ScenesS2.Scene.values().length, n, details.toString());
    }

    @Test
    void chaqueSurvivantTueParUnJoueurLacheSonCarnet() {
        ServerPlayer joueur = JoueurDeTest.connecter("Chasseur");
        ServerLevel monde = joueur.serverLevel();
        for (Survivant.Variante v : Survivant.VARIANTES) {
            Survivant survivant = (Survivant) EntityType.loadEntityRecursive(
                    Survivant.etiquette(v.id(), joueur.getX() + 1, joueur.getY(), joueur.getZ(), 0f), monde, e -> e);
            monde.addFreshEntity(survivant);
            // Health set to 1 so a single player attack is enough to kill it.
            survivant.setHealth(1.0F);
            joueur.attack(survivant);
            assertTrue(survivant.isDeadOrDying(), v.id());
            List<String> titres = new ArrayList<>();
            // Every item entity within 3 blocks of the body is discarded after being read, so the
            // next variant's check never sees earlier drops; only items carrying written-book
            // content contribute a title.
            for (ItemEntity livre : monde.getEntitiesOfClass(ItemEntity.class, survivant.getBoundingBox().inflate(3))) {
                WrittenBookContent w = livre.getItem().get(DataComponents.WRITTEN_BOOK_CONTENT);
                if (w != null) titres.add(w.title().raw());
                livre.discard();
            }
            // Exactly one book is expected, titled with the variant's journal.
            assertEquals(List.of(v.carnet()), titres, v.id());
        }
    }
}
