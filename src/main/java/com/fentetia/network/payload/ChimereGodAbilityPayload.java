/*
 * Client-to-server packet that triggers the primary god ability. It carries the sender's sneak
 * state and the horizontal components (X and Z) of a look direction. On the server thread, the
 * handler passes all three values to ChimereBlessingService.activateAbility for the sending
 * player.
 */
package com.fentetia.network.payload;

import com.fentetia.chimere.ChimereBlessingService;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ChimereGodAbilityPayload(
        boolean sneaking,
        float lookX,
        float lookZ
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ChimereGodAbilityPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "chimere_god_ability"));

    /**
     * The wire layout is the sneak flag and then two floats, lookX before lookZ, in the same order
     * as the record components.
     */
    public static final StreamCodec<ByteBuf, ChimereGodAbilityPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,    ChimereGodAbilityPayload::sneaking,
                    ByteBufCodecs.FLOAT,   ChimereGodAbilityPayload::lookX,
                    ByteBufCodecs.FLOAT,   ChimereGodAbilityPayload::lookZ,
                    ChimereGodAbilityPayload::new);

    /**
     * Convenience constructor for callers that have no direction. Both look components become 0,
     * and the codec still sends them as 0.0 floats.
     */
    public ChimereGodAbilityPayload(boolean sneaking) {
        this(sneaking, 0f, 0f);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The service receives the look values as the client reported them, together with the resolved
     * ServerPlayer.
     */
    public static void handleOnServer(ChimereGodAbilityPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ChimereBlessingService.activateAbility(player, payload.sneaking(), payload.lookX(), payload.lookZ());
            }
        });
    }
}
