/*
 * Empty client-to-server packet. When it arrives, the server thread runs
 * ChimereBlessingService.activateTertiaryAbility for the player who sent it.
 */
package com.fentetia.network.payload;

import com.fentetia.chimere.ChimereBlessingService;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ChimereGodTertiaryAbilityPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ChimereGodTertiaryAbilityPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "chimere_god_tertiary_ability"));

    /**
     * No bytes are encoded; each decode gives back the single instance built here.
     */
    public static final StreamCodec<ByteBuf, ChimereGodTertiaryAbilityPayload> STREAM_CODEC =
            StreamCodec.unit(new ChimereGodTertiaryAbilityPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Only the sending player is passed to the service, and the call happens only when that sender
     * is a ServerPlayer.
     */
    public static void handleOnServer(ChimereGodTertiaryAbilityPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ChimereBlessingService.activateTertiaryAbility(player);
            }
        });
    }
}
