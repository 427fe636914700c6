// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;

/** The server's end of a player's connection: what it sends to the player's client, and what that client asks. */
public class ServerGamePacketListenerImpl {
    public final Connection connection;
    public ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
            CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    public void send(Packet<?> paquet) {
        connection.send(paquet);
    }

    /** The client asks to start or stop sprinting: the player does; or to start gliding: the player starts if it can, else stops. */
    public void handlePlayerCommand(ServerboundPlayerCommandPacket paquet) {
        if (paquet.getAction() == ServerboundPlayerCommandPacket.Action.START_FALL_FLYING && !player.tryToStartFallFlying()) {
            player.stopFallFlying();
        }
        if (paquet.getAction() == ServerboundPlayerCommandPacket.Action.START_SPRINTING) player.setSprinting(true);
        if (paquet.getAction() == ServerboundPlayerCommandPacket.Action.STOP_SPRINTING) player.setSprinting(false);
    }

    /** The keys that the client holds become its player's impulses, jump and sneak (by which the player moves and steers what it rides). */
    public void handlePlayerInput(ServerboundPlayerInputPacket paquet) {
        player.xxa = paquet.getXxa();
        player.zza = paquet.getZza();
        player.setJumping(paquet.isJumping());
        player.setShiftKeyDown(paquet.isShiftKeyDown());
    }

    /** The client's player has turned: the player here looks the same way. */
    public void handleMovePlayer(ServerboundMovePlayerPacket paquet) {
        player.setYRot(paquet.getYRot());
        player.setXRot(paquet.getXRot());
    }

    /** Moves the player to the place, as the client is told to. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    /** The same, with the coordinates flagged as relative taken from the player's own. */
    public void teleport(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relatifs) {
        teleport(relatifs.contains(RelativeMovement.X) ? player.getX() + x : x,
                relatifs.contains(RelativeMovement.Y) ? player.getY() + y : y,
                relatifs.contains(RelativeMovement.Z) ? player.getZ() + z : z,
                relatifs.contains(RelativeMovement.Y_ROT) ? player.getYRot() + yRot : yRot,
                relatifs.contains(RelativeMovement.X_ROT) ? player.getXRot() + xRot : xRot);
    }
}
