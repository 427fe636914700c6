// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.protocol;

/** Which way packets go. */
public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND
}
