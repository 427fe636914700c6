package com.fentetia.faction;

import com.fentetia.ServeurDeTest;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Un joueur qui rejoint le serveur de test par la connexion du démarrage (liste des joueurs, monde,
 * événement de connexion), et devient le joueur du client de ce processus.
 */
public final class JoueurDeTest {
    private JoueurDeTest() {}

    public static ServerPlayer connecter(String nom) {
        return connecter(nom, null);
    }

    /** Un joueur qui revient avec la faction enregistrée sur lui (null : sans faction). */
    public static ServerPlayer connecter(String nom, PlayerFaction faction) {
        MinecraftServer serveur = ServeurDeTest.serveur();
        ServerPlayer joueur = new ServerPlayer(serveur, serveur.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + nom).getBytes(StandardCharsets.UTF_8)), nom));
        if (faction != null) {
            joueur.setData(ModAttachments.PLAYER_FACTION, faction);
        }
        return Main.connecter(serveur, joueur);
    }

    public static PlayerFaction faction(ServerPlayer joueur) {
        return joueur.getData(ModAttachments.PLAYER_FACTION);
    }
}
