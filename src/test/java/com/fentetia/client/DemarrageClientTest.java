package com.fentetia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.TetrasomieSpellCatalog;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le démarrage du client : ses enregistrements (rendus, écrans), puis les touches jusqu'au serveur. */
class DemarrageClientTest {

    private static ServerPlayer joueur;
    private static LocalPlayer local;

    @BeforeAll
    static void demarrer() {
        MinecraftServer serveur = ServeurDeTest.client();
        joueur = JoueurDeTest.connecter("Touches");
        ClientLevel monde = new ClientLevel(Level.OVERWORLD, serveur.overworld().dimensionType(),
                serveur.overworld().registryAccess());
        local = new LocalPlayer(monde, joueur.getGameProfile(), new ClientPacketListener(p -> {}));
        Minecraft.getInstance().level = monde;
        Minecraft.getInstance().player = local;
    }

    private static boolean duMod(String espace) {
        return espace.startsWith("fentetia");
    }

    @Test
    void chaqueEntiteAUnRenduEtChaqueMenuUnEcran() {
        var rendus = Minecraft.getInstance().getEntityRenderDispatcher().getRenderers();
        assertTrue(rendus.containsKey(com.fentetia.ModRegistry.NAVIRE.get()));
        for (var e : BuiltInRegistries.ENTITY_TYPE.entrySet()) {
            if (duMod(e.getKey().location().getNamespace())) {
                assertTrue(rendus.containsKey(e.getValue()), "pas de rendu pour " + e.getKey().location());
            }
        }
        assertTrue(MenuScreens.getScreenFactory(com.fentetia.ModRegistry.NAVIRE_MENU.get()).isPresent());
        for (var e : BuiltInRegistries.MENU.entrySet()) {
            if (duMod(e.getKey().location().getNamespace())) {
                assertTrue(MenuScreens.getScreenFactory(e.getValue()).isPresent(), "pas d'écran pour " + e.getKey().location());
            }
        }
    }

    private static void appuyer(KeyMapping touche) {
        KeyMapping.click(touche.getKey());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private static void factions(PlayerFaction faction) {
        local.setData(ModAttachments.PLAYER_FACTION, faction);
        joueur.setData(ModAttachments.PLAYER_FACTION, faction);
    }

    @Test
    void laToucheDAllongeCoucheLeFrontalierEtUnAppuiSansActionEstOublie() {
        factions(PlayerFaction.frontalier());
        appuyer(KeyInputHandler.ALLONGE);
        assertTrue(JoueurDeTest.faction(joueur).isProne());
        appuyer(KeyInputHandler.ALLONGE);
        assertFalse(JoueurDeTest.faction(joueur).isProne());

        // Un appui qu'aucune action ne prend (la Chimère ne s'allonge pas) ne part pas plus tard.
        factions(PlayerFaction.chimere());
        KeyMapping.click(KeyInputHandler.ALLONGE.getKey());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        factions(PlayerFaction.frontalier());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertFalse(JoueurDeTest.faction(joueur).isProne());
    }

    @Test
    void laToucheDEquipementPasseAuSortDebloqueSuivantEnBouclant() {
        PlayerFaction tetrasome = PlayerFaction.tetrasomie().withElement("eau").withElementProgression(30, 0);
        List<String> debloques = TetrasomieSpellCatalog.getUnlockedSpellIds(tetrasome);
        assertTrue(debloques.size() > 1, debloques.toString());
        factions(tetrasome.withEquippedSpell(0, debloques.get(debloques.size() - 1)));

        appuyer(KeyInputHandler.EQUIPER_SORT);
        assertEquals(debloques.get(0), JoueurDeTest.faction(joueur).equippedSpell(0));
    }
}
