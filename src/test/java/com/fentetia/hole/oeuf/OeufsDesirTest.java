package com.fentetia.hole.oeuf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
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
import org.lwjgl.glfw.GLFW;

/** Les œufs du désir : le vœu envoyé par l'écran est exaucé, et le registre suit les œufs posés. */
class OeufsDesirTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.client();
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

        // Un œuf de la surface posé par un joueur accroupi est suivi ; effacer le retire du monde et du registre.
        ServerPlayer joueur = JoueurDeTest.connecter("Poseur");
        ItemStack oeuf = new ItemStack(OeufsDesir.OEUF_0.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, oeuf);
        monde.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(pos.below()));
        ServeurDeTest.boutonAccroupi(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monde.getBlockState(pos).is(OeufsDesir.BLOC_0.get()));
        assertTrue(oeuf.isEmpty());
        assertEquals(avant + 1, executer("fentetia_hole oeufs etat", retours));
        assertTrue(retours.get(retours.size() - 1).startsWith("[Hole] oeufs suivis : strate 0 " + (avant + 1)), retours.toString());
        assertEquals(avant + 1, executer("fentetia_hole oeufs effacer", retours));
        assertTrue(monde.getBlockState(pos).is(Blocks.AIR));
        assertEquals(0, executer("fentetia_hole oeufs etat", retours));
    }

    @Test
    void leGlonkMalFormeBriseLOeuf() {
        ServerPlayer joueur = JoueurDeTest.connecter("Glonkeur");
        ItemStack oeuf = new ItemStack(OeufsDesir.OEUF_0.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, oeuf);
        int avant = joueur.getInventory().items.stream().mapToInt(ItemStack::getCount).sum();

        // Glonk majoritaire mêlé d'un mot inconnu : l'Hole ne comprend pas, l'œuf se brise pour rien.
        PacketDistributor.sendToServer(new VoeuOeuf("ANASA KARAGA URASA blorptique", false));
        assertTrue(oeuf.isEmpty());
        assertEquals(avant - 1, joueur.getInventory().items.stream().mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void leVerdictDuGlonk() {
        // Tout glonk : doublé, et traduit mot à mot (NUMAKAMA MARANA se lit d'un bloc).
        assertEquals(GlonkDesir.Verdict.DOUBLE, GlonkDesir.verdict("ANASA KARAGA"));
        assertEquals("moi force", GlonkDesir.traduire("anasa, karaga!"));
        assertEquals("resistance blorp", GlonkDesir.traduire("NUMAKAMA MARANA blorp"));
        // Glonk en majorité stricte sans langue courante : raté ; à égalité, ou avec un mot courant : ordinaire.
        assertEquals(GlonkDesir.Verdict.RATE, GlonkDesir.verdict("ANASA KARAGA blorptique"));
        assertEquals(GlonkDesir.Verdict.ORDINAIRE, GlonkDesir.verdict("ANASA KARAGA blorptique zogmar"));
        assertEquals(GlonkDesir.Verdict.ORDINAIRE, GlonkDesir.verdict("ANASA KARAGA URASA veux"));
        assertEquals(GlonkDesir.Verdict.ORDINAIRE, GlonkDesir.verdict("je veux un diamant"));
    }

    @Test
    void laQuantiteDemandeeEtLesPaliers() {
        // Le nombre écrit dans le vœu, en chiffres ou en lettres ; sans nombre, 1.
        assertEquals(12, AnalyseDesir.nombre("donne moi 12 pommes").nombre());
        assertEquals(32, AnalyseDesir.nombre("trente deux fleches").nombre());
        assertEquals(200, AnalyseDesir.nombre("deux cents fleches").nombre());
        assertEquals(17, AnalyseDesir.nombre("dix sept pains").nombre());
        assertEquals("je veux diamants", AnalyseDesir.nombre("je veux 5 diamants").reste());
        // Le nombre qui suit « strate » est un palier, pas une quantité.
        AnalyseDesir.Nombre strate = AnalyseDesir.nombre("un oeuf de la strate 5");
        assertTrue(strate.nombre() == 1 && !strate.precise(), strate.toString());

        // Un palier ne baisse jamais ; un cran au-dessus du plafond, seuls les chemins permis passent,
        // et les permis tombent quand le plafond monte.
        Palier p = new Palier(0, 1, 2).suivant(2, 2, java.util.Set.of("elytra"));
        assertTrue(p.permet(3, "elytra"));
        assertTrue(!p.permet(3, "diamond") && !p.permet(4, "elytra"));
        assertTrue(!p.suivant(2, 3, java.util.Set.of()).permet(4, "elytra"));
        assertThrows(IllegalArgumentException.class, () -> p.suivant(1, 2, java.util.Set.of()));
    }
}
