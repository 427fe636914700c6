/*
 * Client-to-server packet reporting a flying flag. On the server thread, the handler passes it to
 * ChimereFlightHelper.applyVanillaFlightState for the sending player. Its shape matches the flight
 * toggle packet, but it carries a field named flying and calls a different helper method.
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

public record ChimereFlightVanillaPayload(boolean flying) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ChimereFlightVanillaPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "chimere_flight_vanilla"));

    /**
     * One BOOL on the wire, mapped to and from the flying component.
     */
    public static final StreamCodec<ByteBuf, ChimereFlightVanillaPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, ChimereFlightVanillaPayload::flying, ChimereFlightVanillaPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The flag is forwarded to the helper exactly as the client sent it; senders that are not a
     * ServerPlayer are ignored.
     */
    public static void handleOnServer(ChimereFlightVanillaPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ChimereFlightHelper.applyVanillaFlightState(player, payload.flying());
            }
        });
    }
}
