// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.protocol.game;

/** What handles the game packets on a client. */
public interface ClientGamePacketListener {
}
