// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    public static class Type<A> {
    }
}
