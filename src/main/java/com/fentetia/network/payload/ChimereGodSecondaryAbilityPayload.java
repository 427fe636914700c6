/*
 * Empty client-to-server packet; receiving it is enough to ask the server to run
 * ChimereBlessingService.activateSecondaryAbility for the sender on the server thread.
 */
package com.fentetia.network.payload;

import com.fentetia.chimere.ChimereBlessingService;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ChimereGodSecondaryAbilityPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ChimereGodSecondaryAbilityPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "chimere_god_secondary_ability"));

    /**
     * A unit codec: nothing is written, and decoding returns this shared instance, so only the
     * packet type carries meaning.
     */
    public static final StreamCodec<ByteBuf, ChimereGodSecondaryAbilityPayload> STREAM_CODEC =
            StreamCodec.unit(new ChimereGodSecondaryAbilityPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The payload holds no data; only the sender taken from the context matters, and senders that
     * are not a ServerPlayer are skipped.
     */
    public static void handleOnServer(ChimereGodSecondaryAbilityPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ChimereBlessingService.activateSecondaryAbility(player);
            }
        });
    }
}
