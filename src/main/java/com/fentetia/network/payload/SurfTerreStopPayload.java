/*
 * Asks the server to stop the sending player's earth slide. The packet has no content, and on the
 * server thread the handler calls EarthSlideEntity.deactivate with the player's server level and
 * the player.
 */
package com.fentetia.network.payload;

import com.fentetia.entity.EarthSlideEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Demande l'arret serveur autoritaire du surf de terre. */
public record SurfTerreStopPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SurfTerreStopPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "surf_terre_stop")
    );

    /**
     * A unit codec writes nothing, and each decode yields the same empty instance.
     */
    public static final StreamCodec<ByteBuf, SurfTerreStopPayload> STREAM_CODEC = StreamCodec.unit(new SurfTerreStopPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(SurfTerreStopPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Any sender that is not a ServerPlayer is skipped, since serverLevel() is only
            // reached through the cast.
            if (!(context.player() instanceof ServerPlayer player)) return;
            EarthSlideEntity.deactivate(player.serverLevel(), player);
        });
    }
}
