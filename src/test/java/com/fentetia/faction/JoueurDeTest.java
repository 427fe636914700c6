package com.fentetia.faction;

import com.fentetia.ServeurDeTest;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Un joueur qui rejoint le serveur de test comme le fait la connexion (liste des joueurs, monde,
 * événement de connexion), et devient le joueur des paquets envoyés au serveur.
 */
public final class JoueurDeTest {
    private JoueurDeTest() {}

    public static ServerPlayer connecter(String nom) {
        return connecter(nom, null);
    }

    /** Un joueur qui revient avec la faction enregistrée sur lui (null : sans faction). */
    public static ServerPlayer connecter(String nom, PlayerFaction faction) {
        MinecraftServer serveur = ServeurDeTest.serveur();
        ServerLevel monde = serveur.overworld();
        ServerPlayer joueur = new ServerPlayer(serveur, monde,
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + nom).getBytes(StandardCharsets.UTF_8)), nom));
        joueur.connection = new ServerGamePacketListenerImpl(serveur, new Connection(PacketFlow.CLIENTBOUND), joueur,
                CommonListenerCookie.createInitial(joueur.getGameProfile(), false));
        if (faction != null) {
            joueur.setData(ModAttachments.PLAYER_FACTION, faction);
        }
        serveur.getPlayerList().getPlayers().add(joueur);
        monde.addFreshEntity(joueur);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joueur));
        PacketDistributor.localPlayer = joueur;
        return joueur;
    }

    public static PlayerFaction faction(ServerPlayer joueur) {
        return joueur.getData(ModAttachments.PLAYER_FACTION);
    }
}
