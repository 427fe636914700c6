/*
 * An empty message from the client saying the faction wheel was closed; the server then ends the
 * wheel state that the selection protection code keeps for that player. The unit codec writes no
 * bytes, and every decode yields the one shared instance.
 */
package com.fentetia.network.payload;

import com.fentetia.faction.FactionSelectionProtection;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FactionWheelClosedPayload() implements CustomPacketPayload {

    public static final Type<FactionWheelClosedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "faction_wheel_closed"));

    public static final StreamCodec<ByteBuf, FactionWheelClosedPayload> STREAM_CODEC =
            StreamCodec.unit(new FactionWheelClosedPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(FactionWheelClosedPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Runs on the server thread, and only a ServerPlayer sender ends the wheel.
            if (context.player() instanceof ServerPlayer player) {
                FactionSelectionProtection.endWheel(player);
            }
        });
    }
}
