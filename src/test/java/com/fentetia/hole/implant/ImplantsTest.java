package com.fentetia.hole.implant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les implants : posés d'un clic droit, recopiés au client, listés par {@code /fentetia_hole implants}, perdus à la mort. */
class ImplantsTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        // Le client, pour que la copie envoyée au joueur qui s'y connecte soit reçue.
        serveur = ServeurDeTest.client();
    }

    private static int implants(String joueur) throws CommandSyntaxException {
        CommandSourceStack console = new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, 4,
                "Server", c -> {});
        return serveur.getCommands().getDispatcher().execute("fentetia_hole implants " + joueur, console);
    }

    @Test
    void poseUneFoisListePuisPerdAlaMort() throws CommandSyntaxException {
        // Avec une faction : sans elle, un joueur est protégé de tout dégât (roue des factions).
        ServerPlayer joueur = JoueurDeTest.connecter("Implante", PlayerFaction.frontalier());
        String espece = "fentetia_hole:hole_ailerine";
        ItemStack objet = new ItemStack(Implants.OBJETS.get(espece).get(), 2);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, objet);

        // Le clic droit pose l'implant et consomme l'objet ; un second clic est refusé, l'objet reste.
        joueur.gameMode.useItem(joueur, joueur.level(), objet, InteractionHand.MAIN_HAND);
        assertEquals(List.of(espece), Implants.portes(joueur));
        assertEquals(List.of(espece), Implants.client);
        assertEquals(1, objet.getCount());
        joueur.gameMode.useItem(joueur, joueur.level(), objet, InteractionHand.MAIN_HAND);
        assertEquals(1, Implants.portes(joueur).size());
        assertEquals(1, objet.getCount());

        // La commande rend le nombre d'implants qui comptent.
        assertEquals(1, implants("Implante"));

        // La mort vide les portes.
        joueur.hurt(joueur.damageSources().generic(), 1000F);
        assertTrue(Implants.portes(joueur).isEmpty());
        assertTrue(Implants.client.isEmpty());
        assertEquals(0, implants("Implante"));
    }

    @Test
    void unJoueurSansDroitsNeVoitQueSesImplants() throws CommandSyntaxException {
        ServerPlayer joueur = JoueurDeTest.connecter("Simple");
        CommandSourceStack source = new CommandSourceStack(serveur, serveur.overworld(), joueur.position(), joueur, 0,
                "Simple", c -> {});
        var repartiteur = serveur.getCommands().getDispatcher();
        // Sans argument, la commande vise l'appelant, sans condition de niveau.
        assertEquals(0, repartiteur.execute("fentetia_hole implants", source));
        // Nommer un autre joueur, ou les autres sous-commandes du Trou, demandent le niveau 2.
        assertThrows(CommandSyntaxException.class, () -> repartiteur.execute("fentetia_hole implants Simple", source));
        assertThrows(CommandSyntaxException.class, () -> repartiteur.execute("fentetia_hole oeufs effacer", source));
        assertThrows(CommandSyntaxException.class, () -> repartiteur.execute("fentetia_hole maree phase 0.5", source));
    }

    @Test
    void reductionParStratePlafonnee() {
        // 2 % par implant en S1, 0,1 point de moins par strate, jamais négative ; le total plafonne à 100 %.
        assertEquals(0.02, Implants.parImplant(1), 1e-9);
        assertEquals(0.014, Implants.parImplant(7), 1e-9);
        assertEquals(0.0, Implants.parImplant(25), 1e-9);
        assertEquals(0.6, Implants.reduction(30, 1), 1e-9);
        assertEquals(1.0, Implants.reduction(80, 1), 1e-9);
        assertFalse(Implants.implantable("pas un id"));
        assertEquals("2.0", Implants.pourcent(0.02));
    }
}
