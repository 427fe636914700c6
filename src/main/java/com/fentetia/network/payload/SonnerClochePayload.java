/*
 * Carries a ring event from server to client. The codec writes the ship id, a block offset and a
 * direction, and the client handler passes all three to ClocheClient.sonner on the client's main
 * thread.
 */
package com.fentetia.network.payload;

import com.fentetia.client.ClocheClient;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cloche, serveur → client : le client fait sonner la cloche du navire
 * (cf. {@link ClocheClient}).
 */
public record SonnerClochePayload(int navireId, BlockPos offset, Direction sens) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SonnerClochePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "sonner_cloche")
    );

    /**
     * Fields are encoded in this order: the ship id as a VarInt, then the offset and the direction
     * through their own codecs; decoding rebuilds the record in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SonnerClochePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SonnerClochePayload::navireId,
            BlockPos.STREAM_CODEC, SonnerClochePayload::offset,
            Direction.STREAM_CODEC, SonnerClochePayload::sens,
            SonnerClochePayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(SonnerClochePayload payload, IPayloadContext context) {
        // Deferred with enqueueWork so the call runs on the client thread, not the network thread.
        context.enqueueWork(() -> ClocheClient.sonner(payload.navireId(), payload.offset(), payload.sens()));
    }
}
