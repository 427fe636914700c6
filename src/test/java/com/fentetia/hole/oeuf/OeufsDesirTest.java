package com.fentetia.hole.oeuf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les œufs du désir : le vœu envoyé par l'écran est exaucé, et le registre suit les œufs posés. */
class OeufsDesirTest {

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

    private static boolean porte(ServerPlayer joueur, net.minecraft.world.item.Item objet) {
        for (int i = 0; i < joueur.getInventory().getContainerSize(); i++) {
            if (joueur.getInventory().getItem(i).is(objet)) return true;
        }
        return false;
    }

    @Test
    void leVoeuEnvoyeEstExauce() {
        ServerPlayer joueur = JoueurDeTest.connecter("Souhaiteur");
        ItemStack oeuf = new ItemStack(OeufsDesir.OEUF_0.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, oeuf);

        // Le paquet de l'écran de l'œuf : l'œuf est consommé et le diamant remis au joueur.
        PacketDistributor.sendToServer(new VoeuOeuf("je veux un diamant", false));
        assertTrue(oeuf.isEmpty());
        assertTrue(porte(joueur, Items.DIAMOND));

        // Sans œuf en main, ou avec un vœu vide, rien n'est exaucé.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        PacketDistributor.sendToServer(new VoeuOeuf("je veux une emeraude", false));
        assertTrue(!porte(joueur, Items.EMERALD));
        ItemStack autre = new ItemStack(OeufsDesir.OEUF_0.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, autre);
        joueur.getCooldowns().removeCooldown(autre.getItem());
        PacketDistributor.sendToServer(new VoeuOeuf("   ", false));
        assertEquals(1, autre.getCount());
    }

    @Test
    void leRegistreSuitLesOeufsPosesPuisLesEfface() throws CommandSyntaxException {
        ServerLevel monde = serveur.overworld();
        BlockPos pos = new BlockPos(5, 80, 5);
        List<String> retours = new ArrayList<>();
        int avant = executer("fentetia_hole oeufs etat", retours);

        // Un œuf de la surface posé est suivi ; effacer le retire du monde et du registre.
        monde.setBlock(pos, OeufsDesir.BLOC_0.get().defaultBlockState(), 3);
        assertEquals(avant + 1, executer("fentetia_hole oeufs etat", retours));
        assertTrue(retours.get(retours.size() - 1).startsWith("[Hole] oeufs suivis : strate 0 " + (avant + 1)), retours.toString());
        assertEquals(avant + 1, executer("fentetia_hole oeufs effacer", retours));
        assertTrue(monde.getBlockState(pos).is(Blocks.AIR));
        assertEquals(0, executer("fentetia_hole oeufs etat", retours));
    }
}
