// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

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

    /** The client's player sneaks as its input says (Shift held). */
    @Override
    public boolean isShiftKeyDown() {
        return input != null && input.shiftKeyDown;
    }

    /** The server closed the menu: the player is back on its inventory, and the screen closes. */
    public void clientSideCloseContainer() {
        super.closeContainer();
        net.minecraft.client.Minecraft.getInstance().setScreen(null);
    }

    /** The drop key: one item of the selected stack, or all of it, goes from here, and the server's player drops it. */
    public boolean drop(boolean fullStack) {
        ItemStack stack = getInventory().removeFromSelected(fullStack);
        ServerPlayer player = net.minecraft.client.main.Main.joueurServeur();
        if (player != null) player.drop(fullStack);
        return !stack.isEmpty();
    }

    /** Closes the open menu here and, as the close packet does, the same menu of the server's player. */
    @Override
    public void closeContainer() {
        ServerPlayer player = net.minecraft.client.main.Main.joueurServeur();
        if (player != null && player.containerMenu.containerId == containerMenu.containerId) player.doCloseContainer();
        super.closeContainer();
    }
}
