/*
 * Client-to-server packet with one boolean that asks the server to turn chimera flight mode on or
 * off. On the server thread, the handler passes the value to ChimereFlightHelper.setFlightMode for
 * the sending player.
 */
package com.fentetia.network.payload;

import com.fentetia.chimere.ChimereFlightHelper;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ChimereFlightTogglePayload(boolean enable) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ChimereFlightTogglePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "chimere_flight_toggle"));

    /**
     * The wire form is a single BOOL, which composite maps to and from the enable component.
     */
    public static final StreamCodec<ByteBuf, ChimereFlightTogglePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    ChimereFlightTogglePayload::enable,
                    ChimereFlightTogglePayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Senders that are not a ServerPlayer are ignored without a reply. The work is enqueued so the
     * helper runs on the server thread.
     */
    public static void handleOnServer(ChimereFlightTogglePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ChimereFlightHelper.setFlightMode(player, payload.enable());
            }
        });
    }
}
