/*
 * Server-to-client packet carrying a ship's UUID and a boolean telling the client to start or stop
 * waiting for that ship. The codec writes the UUID and then the flag, and reads them back in the
 * same order into the record constructor. The client handler passes both values to
 * RembarquementNavire.attendre on the client's main thread.
 */
package com.fentetia.network.payload;

import com.fentetia.navire.RembarquementNavire;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Signale au client le début ou la fin de l'attente d'un navire.
 */
public record AttenteNavirePayload(UUID navire, boolean attendre) implements CustomPacketPayload {

    /**
     * Network identifier that ties this payload to its codec and handler. Both sides must register
     * the same namespace and path.
     */
    public static final Type<AttenteNavirePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "attente_navire"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AttenteNavirePayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, AttenteNavirePayload::navire,
            ByteBufCodecs.BOOL, AttenteNavirePayload::attendre,
            AttenteNavirePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handleOnClient(AttenteNavirePayload payload, IPayloadContext context) {
        // enqueueWork defers the call to the client's main thread, because the handler itself may
        // run on the network thread.
        context.enqueueWork(() -> RembarquementNavire.attendre(payload.navire, payload.attendre));
    }
}
