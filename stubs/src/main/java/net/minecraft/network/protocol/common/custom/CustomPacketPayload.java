// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.protocol.common.custom;

/** A mod's network payload, known by its type. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id of a kind of payload. */
    record Type<T extends CustomPacketPayload>(net.minecraft.resources.ResourceLocation id) {
    }
}
