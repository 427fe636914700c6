// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Moves a client's player. */
public class ClientboundPlayerPositionPacket implements Packet<ClientGamePacketListener> {
}
