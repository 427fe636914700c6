/*
 * Server-to-client notice that a cannon fired, identified by the ship's entity id and the breech
 * block coordinates. The client handler rebuilds the breech as a BlockPos and records the shot
 * with CanonReculClient.noterTir.
 */
package com.fentetia.network.payload;

import com.fentetia.client.CanonReculClient;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Signale &agrave; un client qu&rsquo;un canon de navire vient de tirer, identifi&eacute; par le navire
 * et la position de sa culasse.
 */
public record TirCanonPayload(int navireId, int culasseX, int culasseY, int culasseZ)
        implements CustomPacketPayload {

    public static final Type<TirCanonPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "tir_canon"));

    /**
     * Writes four var-ints in component order, and the decoder passes them back to the canonical
     * constructor in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TirCanonPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TirCanonPayload::navireId,
                    ByteBufCodecs.VAR_INT, TirCanonPayload::culasseX,
                    ByteBufCodecs.VAR_INT, TirCanonPayload::culasseY,
                    ByteBufCodecs.VAR_INT, TirCanonPayload::culasseZ,
                    TirCanonPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(TirCanonPayload payload, IPayloadContext context) {
        // Runs through enqueueWork, so client-side state is changed on the main thread rather than
        // the network thread.
        context.enqueueWork(() -> CanonReculClient.noterTir(
                payload.navireId(),
                new BlockPos(payload.culasseX(), payload.culasseY(), payload.culasseZ())));
    }
}
