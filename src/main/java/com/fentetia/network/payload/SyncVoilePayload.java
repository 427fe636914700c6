/*
 * Server-to-client packet for one sail of a ship, keyed by the ship's entity id and the sail's
 * anchor block, with the current and target deployment as floats. On the main thread, the client
 * handler rebuilds the anchor as a BlockPos and passes the id, anchor and both deployment values
 * to VoileClient.recevoir.
 */
package com.fentetia.network.payload;

import com.fentetia.client.VoileClient;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Synchronise vers le client le d&eacute;ploiement d&rsquo;une voile de navire : position de
 * l&rsquo;ancre, d&eacute;ploiement courant et d&eacute;ploiement cible.
 */
public record SyncVoilePayload(
        int navireId,
        int ancreX, int ancreY, int ancreZ,
        float deploiement, float cible
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncVoilePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "sync_voile"));

    /**
     * Writes four var-ints and then two raw four-byte floats in component order. The decoder feeds
     * them to the canonical constructor in that same order, so reordering the record components
     * means reordering this list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncVoilePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SyncVoilePayload::navireId,
                    ByteBufCodecs.VAR_INT, SyncVoilePayload::ancreX,
                    ByteBufCodecs.VAR_INT, SyncVoilePayload::ancreY,
                    ByteBufCodecs.VAR_INT, SyncVoilePayload::ancreZ,
                    ByteBufCodecs.FLOAT, SyncVoilePayload::deploiement,
                    ByteBufCodecs.FLOAT, SyncVoilePayload::cible,
                    SyncVoilePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(SyncVoilePayload payload, IPayloadContext context) {
        // The anchor coordinates travel as three separate ints and are only joined into a BlockPos
        // here, before the values go to VoileClient.
        context.enqueueWork(() -> VoileClient.recevoir(
                payload.navireId(),
                new BlockPos(payload.ancreX(), payload.ancreY(), payload.ancreZ()),
                payload.deploiement(), payload.cible()));
    }
}
