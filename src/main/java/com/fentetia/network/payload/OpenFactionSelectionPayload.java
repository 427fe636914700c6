/*
 * Empty server-to-client signal carrying no data: the unit codec writes nothing and always decodes
 * to the same shared instance, and the handler only defers to
 * ClientEvents.requestFactionScreenAfterDeath.
 */
package com.fentetia.network.payload;

import com.fentetia.client.ClientEvents;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenFactionSelectionPayload() implements CustomPacketPayload {
    public static final Type<OpenFactionSelectionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "open_faction_selection"));
    public static final StreamCodec<ByteBuf, OpenFactionSelectionPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenFactionSelectionPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(OpenFactionSelectionPayload payload, IPayloadContext context) {
        // enqueueWork runs the request on the main client thread instead of the network thread
        // that decoded the packet.
        context.enqueueWork(ClientEvents::requestFactionScreenAfterDeath);
    }
}
