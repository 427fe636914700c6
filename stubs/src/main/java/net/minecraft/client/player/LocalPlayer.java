// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The player of this client: its input and its connection. */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /**
     * The vehicle that the server gives this player, as this client's level finds it by id (the
     * vehicle counts the server's player among its passengers, not this copy).
     */
    @Override
    public Entity getVehicle() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer player = server == null ? null : server.getPlayerList().getPlayer(getUUID());
        Entity vehicle = player == null ? null : player.getVehicle();
        return vehicle == null ? null : level().getEntity(vehicle.getId());
    }

    /** Closes the open menu here and, as the close packet does, the same menu of the server's player. */
    @Override
    public void closeContainer() {
        ServerPlayer player = net.minecraft.client.main.Main.joueurServeur();
        if (player != null && player.containerMenu.containerId == containerMenu.containerId) player.doCloseContainer();
        super.closeContainer();
    }

    @Override
    public boolean isPassenger() {
        return getVehicle() != null;
    }
}
