package com.fentetia.hole.bibelot;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La poche des babioles : recopiée au client à la connexion, ouverte à sa demande. */
class BibelotsTest {

    private static MinecraftServer serveur;
    private static LocalPlayer local;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.client();
        ClientLevel monde = new ClientLevel(Level.OVERWORLD, serveur.overworld().dimensionType(),
                serveur.overworld().registryAccess());
        local = new LocalPlayer(monde, new GameProfile(UUID.randomUUID(), "Local"), new ClientPacketListener(p -> {}));
        Minecraft.getInstance().level = monde;
        Minecraft.getInstance().player = local;
    }

    @Test
    void laPocheArriveAuClientALaConnexion() {
        // Un joueur qui revient avec une babiole dans sa poche, puis se connecte.
        ServerLevel monde = serveur.overworld();
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(
                UUID.nameUUIDFromBytes("OfflinePlayer:Poche".getBytes(StandardCharsets.UTF_8)), "Poche"));
        Bibelots.poche(joueur).setStackInSlot(1, new ItemStack(Items.DIAMOND));
        joueur.connection = new ServerGamePacketListenerImpl(serveur, new Connection(PacketFlow.CLIENTBOUND), joueur,
                CommonListenerCookie.createInitial(joueur.getGameProfile(), false));
        serveur.getPlayerList().getPlayers().add(joueur);
        monde.addFreshEntity(joueur);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joueur));

        // La copie du client porte la même babiole, au même emplacement, et l'écho s'arrête là.
        assertTrue(Bibelots.poche(local).getStackInSlot(1).is(Items.DIAMOND));
        assertTrue(Bibelots.poche(local).getStackInSlot(0).isEmpty());
    }

    @Test
    void laToucheKOuvreLesPoches() {
        // La touche K (ou le bouton des gants) envoie la demande ; le serveur ouvre les poches.
        ServerPlayer joueur = JoueurDeTest.connecter("Ouvreur");
        PacketDistributor.sendToServer(new PaquetOuvrirBibelots());
        assertInstanceOf(MenuBibelots.class, joueur.containerMenu);
    }
}
