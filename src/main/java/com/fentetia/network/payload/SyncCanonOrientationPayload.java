/*
 * Sends the traverse and pitch of one cannon from server to client, keyed by the ship id and the
 * culasse position. A composite codec carries the six fields. The client handler rebuilds the
 * BlockPos and passes it with the angles to CanonOrientationClient.recevoirNavire on the client
 * thread.
 */
package com.fentetia.network.payload;

import com.fentetia.client.CanonOrientationClient;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Orientation YAW+PITCH d'UN canon, serveur → client, indexée par le navire
 * et la position de la culasse.
 */
public record SyncCanonOrientationPayload(int navireId, int culasseX, int culasseY, int culasseZ,
                                          float traverse, float pitch)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncCanonOrientationPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "sync_canon_orientation")
    );

    /**
     * The coordinates go as three VarInts instead of a packed BlockPos; small non-negative values
     * take one or two bytes, but any negative coordinate takes five, and both angles are plain
     * 4-byte floats.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncCanonOrientationPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SyncCanonOrientationPayload::navireId,
            ByteBufCodecs.VAR_INT, SyncCanonOrientationPayload::culasseX,
            ByteBufCodecs.VAR_INT, SyncCanonOrientationPayload::culasseY,
            ByteBufCodecs.VAR_INT, SyncCanonOrientationPayload::culasseZ,
            ByteBufCodecs.FLOAT, SyncCanonOrientationPayload::traverse,
            ByteBufCodecs.FLOAT, SyncCanonOrientationPayload::pitch,
            SyncCanonOrientationPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(SyncCanonOrientationPayload payload, IPayloadContext context) {
        // The culasse position is rebuilt here from the three ints, giving the client the same
        // coordinates the server encoded.
        context.enqueueWork(() -> CanonOrientationClient.recevoirNavire(payload.navireId(),
                new BlockPos(payload.culasseX(), payload.culasseY(), payload.culasseZ()),
                payload.traverse(), payload.pitch()));
    }
}
