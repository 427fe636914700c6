/*
 * Runs /fentetia_faune test through the server's Brigadier dispatcher from a console source. It
 * then checks the basin the command built and the single giant squid placed in it. Next it drives
 * the swim trial by posting server tick events on the NeoForge bus until EssaiCalmar reports six
 * result lines, each starting with "OK ". The trial's progress lives as static state in
 * EssaiCalmar, read through enCours() and lignes(). A second test shows that a source at
 * permission level 0 is refused.
 */
package com.fentetia.faune.essai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.fentetia.ServeurDeTest;
import com.fentetia.faune.betes.CalmarGeant;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * {@code /fentetia_faune test} passé par le répartiteur du serveur : le bassin est bâti, le calmar
 * posé, et l'essai de nage enchaîne descente, montée et virage au fil des tics du serveur.
 */
class CommandeFauneTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    @Test
    void lEssaiDuCalmarSeDerouleJusquAuBilan() throws CommandSyntaxException {
        ServerLevel monde = serveur.overworld();
        List<Component> retours = new ArrayList<>();
        // A permission level of 4 grants full operator rights. Every message the command sends is
        // collected in retours.
        CommandSourceStack console = new CommandSourceStack(serveur, monde, new Vec3(100.5, 64, 100.5), null, 4,
                "Server", retours::add);
        // The dispatcher returns the command's result, which must be 1.
        assertEquals(1, serveur.getCommands().getDispatcher().execute("fentetia_faune test", console));
        assertFalse(retours.isEmpty());

        // Le bassin : une bulle d'eau dans une coque de barrières, le calmar quatre blocs au-dessus du centre.
        assertTrue(monde.getBlockState(new BlockPos(100, 180, 100)).is(Blocks.WATER));
        // The barrier 10 blocks east of the water at the centre marks the shell of the basin.
        assertTrue(monde.getBlockState(new BlockPos(110, 180, 100)).is(Blocks.BARRIER));
        List<CalmarGeant> calmars = monde.getEntitiesOfClass(CalmarGeant.class,
                new AABB(new BlockPos(100, 184, 100)).inflate(1));
        assertEquals(1, calmars.size());
        assertTrue(EssaiCalmar.enCours());

        // Posting ServerTickEvent.Post advances only tick listeners such as the trial, not a full
        // world tick. The 300 tics are an upper bound, and the loop stops once six lines exist.
        for (int tic = 0; tic < 300 && EssaiCalmar.lignes().size() < 6; tic++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, serveur));
        }
        assertEquals(6, EssaiCalmar.lignes().size(), EssaiCalmar.lignes().toString());
        for (String ligne : EssaiCalmar.lignes()) {
            assertTrue(ligne.startsWith("OK "), ligne);
        }
    }

    @Test
    void laCommandeEstRefuseeSansLesDroitsDOperateur() {
        // Level 0 carries no operator rights, and messages are thrown away.
        CommandSourceStack joueur = new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, 0,
                "Joueur", c -> {});
        // The node exists, so the failure below comes from the permission requirement, not from an
        // unknown command.
        assertNotNull(serveur.getCommands().getDispatcher().getRoot().getChild("fentetia_faune"));
        assertThrows(CommandSyntaxException.class,
                () -> serveur.getCommands().getDispatcher().execute("fentetia_faune test", joueur));
    }
}
