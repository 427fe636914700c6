// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The players on the server. */
public class PlayerList {
    private final List<ServerPlayer> joueurs = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return joueurs;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer j : joueurs) {
            if (j.getUUID().equals(id)) {
                return j;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String nom) {
        for (ServerPlayer j : joueurs) {
            if (j.getName().getString().equals(nom)) {
                return j;
            }
        }
        return null;
    }

    /** Every player gets the message (here: it is printed once on the console). */
    public void broadcastSystemMessage(Component message, boolean barreAction) {
        System.out.println(message.getString());
    }
}
