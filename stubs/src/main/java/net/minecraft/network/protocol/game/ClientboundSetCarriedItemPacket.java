// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Selects the hotbar slot of a client's player. */
public record ClientboundSetCarriedItemPacket(int slot) implements Packet<ClientGamePacketListener> {
    public int getSlot() { return slot; }
}
