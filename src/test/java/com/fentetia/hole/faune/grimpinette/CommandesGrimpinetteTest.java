/*
 * Runs the grimpinette subcommands as the console through the server's Brigadier dispatcher and
 * checks the text they send back. `executer` collects each feedback line into a list. The test
 * places the cage at 700, 120, 700, reads the stats line, clears the grimpinettes and reads stats
 * again. The expected counts of 4 and then 0 therefore depend on that call order.
 */
package com.fentetia.hole.faune.grimpinette;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** {@code /fentetia_hole grimpinette} : la cage d'essai pose une grimpinette sur chaque sorte de face. */
class CommandesGrimpinetteTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    private static List<String> executer(String commande) throws CommandSyntaxException {
        List<String> retours = new ArrayList<>();
        // Permission level 4 with a null entity lets the source run the command like the server
        // console. The lambda is the only place feedback is recorded, so a command that sends
        // nothing returns an empty list, and `get(0)` would then throw.
        CommandSourceStack console = new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, 4,
                "Server", c -> retours.add(c.getString()));
        serveur.getCommands().getDispatcher().execute(commande, console);
        return retours;
    }

    @Test
    void laCagePoseQuatreGrimpinettesAuSolAuxMursEtAuPlafond() throws CommandSyntaxException {
        List<String> cage = executer("fentetia_hole grimpinette cage 700 120 700");
        assertEquals("cage en 700, 120, 700, 4 grimpinettes", cage.get(0));
        String stats = executer("fentetia_hole grimpinette stats").get(0);
        // The whole stats line is passed as the failure message, so a wrong count or face split
        // shows up in full.
        assertTrue(stats.startsWith("grimpinettes : 4"), stats);
        // Une au sol, une au plafond, une contre chaque mur est et ouest.
        assertTrue(stats.contains("faces bas/haut/N/S/O/E : 1/1/0/0/1/1"), stats);
        // The result of `nettoyer` is not read. The stats call after it is what proves the four
        // grimpinettes were removed.
        executer("fentetia_hole grimpinette nettoyer");
        assertTrue(executer("fentetia_hole grimpinette stats").get(0).startsWith("grimpinettes : 0"));
    }
}
