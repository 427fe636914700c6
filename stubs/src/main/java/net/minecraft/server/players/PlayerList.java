// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.attachment.Donnees;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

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

    /**
     * The player comes back as a new player object, at its respawn position (else the overworld's spawn):
     * after a death it keeps only the data kept on death (and its inventory under keepInventory), otherwise
     * everything; PlayerEvent.Clone then PlayerRespawnEvent are posted.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        joueurs.remove(old);
        old.serverLevel().removePlayerImmediately(old, keepAllPlayerData ? Entity.RemovalReason.CHANGED_DIMENSION : Entity.RemovalReason.KILLED);
        ServerLevel niveau = old.getRespawnPosition() == null ? null : old.server.getLevel(old.getRespawnDimension());
        ServerPlayer nouveau = new ServerPlayer(old.server, niveau != null ? niveau : old.server.overworld(), old.getGameProfile());
        if (niveau != null) {
            BlockPos pos = old.getRespawnPosition();
            nouveau.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, old.getRespawnAngle(), 0.0F);
            nouveau.setRespawnPosition(niveau.dimension(), pos, old.getRespawnAngle(), true, false);
        }
        nouveau.connection = old.connection;
        // The connection's input (keys, look, glide) now goes to the new player.
        if (nouveau.connection != null) nouveau.connection.player = nouveau;
        Donnees.copier(old, nouveau, !keepAllPlayerData);
        if (keepAllPlayerData || old.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            for (int i = 0; i < old.getInventory().getContainerSize(); i++) nouveau.getInventory().setItem(i, old.getInventory().getItem(i));
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(nouveau, old, !keepAllPlayerData));
        nouveau.serverLevel().addFreshEntity(nouveau);
        joueurs.add(nouveau);
        if (PacketDistributor.localPlayer == old) PacketDistributor.localPlayer = nouveau;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(nouveau, keepAllPlayerData));
        return nouveau;
    }

    /**
     * The player leaves the server (its connection closes): PlayerLoggedOutEvent is posted while it is still in
     * its level, then it is taken out of its level and of the list.
     */
    public void remove(ServerPlayer joueur) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(joueur));
        joueur.serverLevel().removePlayerImmediately(joueur, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        joueurs.remove(joueur);
    }

    /** Every player gets the message (here: it is printed once on the console). */
    public void broadcastSystemMessage(Component message, boolean barreAction) {
        System.out.println(message.getString());
    }
}
