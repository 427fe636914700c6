/*
 * Drives the trinket pouch from Bibelots.poche through a server running with an in-process client.
 * It checks that slot contents are copied to the client's player when Main.connecter connects a
 * player. It also checks that MenuBibelots opens on the server and EcranBibelots on the client,
 * from the K key or from the first button of the inventory screen. Finally, on death, the pouch
 * drops with the inventory. Input goes through Minecraft's keyboard handler and screen mouse
 * calls, and Main.tick lets the server process what the client sent.
 */
package com.fentetia.hole.bibelot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.fentetia.hole.bibelot.client.EcranBibelots;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** La poche des babioles : recopiée au client à la connexion, ouverte à sa demande, vidée au sol à la mort. */
class BibelotsTest {

    /**
     * Returned by ServeurDeTest.client() and shared by every test here.
     */
    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.client();
    }

    @Test
    void laPocheArriveAuClientALaConnexion() {
        // Un joueur qui revient avec une babiole dans sa poche, puis se connecte par le client.
        ServerPlayer joueur = new ServerPlayer(serveur, serveur.overworld(), new GameProfile(
                UUID.nameUUIDFromBytes("OfflinePlayer:Poche".getBytes(StandardCharsets.UTF_8)), "Poche"));
        // Slot 1 rather than 0, so the client-side check proves the slot index is kept.
        Bibelots.poche(joueur).setStackInSlot(1, new ItemStack(Items.DIAMOND));
        Main.connecter(serveur, joueur);

        // La copie du client porte la même babiole, au même emplacement, et l'écho s'arrête là.
        LocalPlayer local = Minecraft.getInstance().player;
        assertTrue(Bibelots.poche(local).getStackInSlot(1).is(Items.DIAMOND));
        // Slot 0 stays empty: only the filled slot was copied across.
        assertTrue(Bibelots.poche(local).getStackInSlot(0).isEmpty());
    }

    @Test
    void laToucheKOuvreLesPoches() {
        // La touche K envoie la demande ; le serveur ouvre les poches, et le client leur écran.
        ServerPlayer joueur = JoueurDeTest.connecter("Ouvreur");
        Minecraft mc = Minecraft.getInstance();
        // A press with no release; the key's request reaches the server on the next tick.
        mc.keyboardHandler.keyPress(0L, InputConstants.KEY_K, 0, GLFW.GLFW_PRESS, 0);
        // One server tick is enough to handle the request and open the menu.
        Main.tick(serveur);
        // The server menu, the client screen and the client's menu must all be the pouch ones.
        assertInstanceOf(MenuBibelots.class, joueur.containerMenu);
        assertInstanceOf(EcranBibelots.class, mc.screen);
        assertInstanceOf(MenuBibelots.class, mc.player.containerMenu);
    }

    @Test
    void laToucheEOuvreLInventaireEtSonBoutonDesGantsLesPoches() {
        ServerPlayer joueur = JoueurDeTest.connecter("Gantier");
        Minecraft mc = Minecraft.getInstance();
        // Press then release E to open the vanilla inventory screen.
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_E, 0, GLFW.GLFW_PRESS, 0);
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_E, 0, GLFW.GLFW_RELEASE, 0);
        InventoryScreen inventaire = assertInstanceOf(InventoryScreen.class, mc.screen);
        // The first AbstractButton among the screen's children is taken as the gloves button.
        AbstractButton gants = inventaire.children().stream().filter(AbstractButton.class::isInstance)
                .map(AbstractButton.class::cast).findFirst().orElseThrow();
        // Left click (button 0) one pixel inside its top-left corner; mouseClicked must report the
        // click as handled.
        assertTrue(inventaire.mouseClicked(gants.getX() + 1, gants.getY() + 1, 0));
        assertInstanceOf(MenuBibelots.class, joueur.containerMenu);
        assertInstanceOf(EcranBibelots.class, mc.screen);
    }

    @Test
    void aLaMortLaPocheTombeAvecLInventaire() {
        // Avec une faction : sans elle, un joueur est protégé de tout dégât (roue des factions).
        ServerPlayer joueur = JoueurDeTest.connecter("Defunt", PlayerFaction.frontalier());
        // Far from the other tests' positions, so no stray item entity falls inside the search
        // box.
        joueur.moveTo(3000.5, 120, 3000.5);
        joueur.getInventory().setItem(4, new ItemStack(Items.DIRT, 3));
        Bibelots.poche(joueur).setStackInSlot(1, new ItemStack(Items.DIAMOND));

        // 1000 damage is enough to kill outright.
        joueur.hurt(joueur.damageSources().generic(), 1000F);
        // Item entities within two blocks around the body.
        List<ItemEntity> sol = joueur.level().getEntitiesOfClass(ItemEntity.class, joueur.getBoundingBox().inflate(2));
        // Exactly two: the stack of 3 dirt from slot 4 and the diamond from the pouch.
        assertEquals(2, sol.size());
        assertTrue(sol.stream().anyMatch(e -> e.getItem().is(Items.DIRT) && e.getItem().getCount() == 3));
        assertTrue(sol.stream().anyMatch(e -> e.getItem().is(Items.DIAMOND)));
        assertTrue(joueur.getInventory().isEmpty());
        // The pouch slot is emptied, so the diamond is not kept as well as dropped.
        assertTrue(Bibelots.poche(joueur).getStackInSlot(1).isEmpty());
    }
}
