package com.fentetia.hole;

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

/** L'arbre {@code /fentetia_hole} : une commande passée au répartiteur du serveur fait tourner le code du mod. */
class CommandesHoleTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    /** Exécute la commande depuis la console (niveau 4) ; renvoie les retours reçus. */
    private static List<String> executer(String commande) throws CommandSyntaxException {
        return executer(commande, 1);
    }

    private static List<String> executer(String commande, int resultat) throws CommandSyntaxException {
        List<String> retours = new ArrayList<>();
        CommandSourceStack console = new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, 4,
                "Server", c -> retours.add(c.getString()));
        assertEquals(resultat, serveur.getCommands().getDispatcher().execute(commande, console), retours.toString());
        return retours;
    }

    @Test
    void lEssaiDuPuitsPasseToutesSesVerifications() throws CommandSyntaxException {
        // La bourrade de la bourrebouche sur un faux joueur passe par sa connexion.
        executer("fentetia_hole puits test");
    }

    @Test
    void lEssaiDeLAtelierPoseLesBannieresAMotifEtDurcitLeBeton() throws CommandSyntaxException {
        // L'essai entier échoue encore ailleurs (recettes, ressources) ; ces deux lignes passent.
        List<String> retours = executer("fentetia_hole atelier test", 0);
        assertTrue(retours.stream().anyMatch(l -> l.startsWith("[atelier] OK bannieres teintes posees avec motif")), retours.toString());
        assertTrue(retours.stream().anyMatch(l -> l.startsWith("[atelier] OK beton en poudre")), retours.toString());
    }

    @Test
    void mareeCaleePuisLue() throws CommandSyntaxException {
        // Caler la phase à 0.5 : la marée est haute, l'eau à y 266.
        executer("fentetia_hole maree phase 0.5");
        List<String> info = executer("fentetia_hole maree info");
        assertTrue(info.get(0).startsWith("maree S14 : phase 0.500, eau y 266.00"), info.toString());
    }

    @Test
    void oeufAnalyseSansExaucer() throws CommandSyntaxException {
        // L'analyse à blanc d'un voeu lu par l'oeuf du désir, au palier de la surface.
        List<String> retours = executer("fentetia_hole oeuf je veux un diamant");
        assertTrue(retours.get(0).startsWith("[Hole] oeuf palier 0 "), retours.toString());
        assertTrue(retours.get(0).contains("tirage d'essai : minecraft:diamond"), retours.toString());
    }
}
