package com.fentetia.hole.details;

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

/** Les scènes des carnets : {@code /fentetia_hole scenes} et {@code /fentetia_hole details}. */
class CommandeScenesTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    private static int executer(String commande, List<String> retours) throws CommandSyntaxException {
        CommandSourceStack console = new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, 4,
                "Server", c -> retours.add(c.getString()));
        return serveur.getCommands().getDispatcher().execute(commande, console);
    }

    @Test
    void scenesDeLaStrate3() throws CommandSyntaxException {
        List<String> retours = new ArrayList<>();
        int n = executer("fentetia_hole scenes 3", retours);
        System.out.println("SCENES " + n + " " + retours);
        List<String> d = new ArrayList<>();
        int m = executer("fentetia_hole details strate 3", d);
        System.out.println("DETAILS " + m + " " + d);
        assertTrue(n > 0);
    }
}
