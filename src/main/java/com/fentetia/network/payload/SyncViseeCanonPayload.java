/*
 * Server-to-client packet carrying the aiming state of a ship's cannon: whether aiming is active,
 * the ship's entity id and the breech block coordinates. The client handler passes the whole
 * record unchanged to CanonViseeClientHandler.recevoir on the main thread.
 */
package com.fentetia.network.payload;

import com.fentetia.client.CanonViseeClientHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Synchronise vers le client l'&eacute;tat de vis&eacute;e d'un canon de navire (actif ou non,
 * navire et position de la culasse).
 */
public record SyncViseeCanonPayload(
        boolean actif,
        int navireId,
        int culasseX, int culasseY, int culasseZ
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncViseeCanonPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "sync_visee_canon"));

    /**
     * Encodes a boolean and four var-ints in component order. Coordinates are var-ints, so small
     * positive values are compact, but a negative coordinate takes the full five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncViseeCanonPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SyncViseeCanonPayload::actif,
                    ByteBufCodecs.VAR_INT, SyncViseeCanonPayload::navireId,
                    ByteBufCodecs.VAR_INT, SyncViseeCanonPayload::culasseX,
                    ByteBufCodecs.VAR_INT, SyncViseeCanonPayload::culasseY,
                    ByteBufCodecs.VAR_INT, SyncViseeCanonPayload::culasseZ,
                    SyncViseeCanonPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(SyncViseeCanonPayload payload, IPayloadContext context) {
        // enqueueWork moves the call onto the main client thread, because payload handlers are
        // invoked from the network thread.
        context.enqueueWork(() -> CanonViseeClientHandler.recevoir(payload));
    }
}
