/*
 * Tells a client to play the local player's arm swing for one hand, sent as the ordinal of
 * InteractionHand. forHand builds it on the sending side, and handleOnClient turns the ordinal
 * back into a hand on the client thread.
 */
package com.fentetia.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DualBladesSwingPayload(int handOrdinal) implements CustomPacketPayload {

    public static final Type<DualBladesSwingPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "dual_blades_swing"));

    public static final StreamCodec<ByteBuf, DualBladesSwingPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DualBladesSwingPayload::handOrdinal,
            DualBladesSwingPayload::new);

    /**
     * The hand is encoded by ordinal, so both sides must share the same InteractionHand order.
     */
    public static DualBladesSwingPayload forHand(InteractionHand hand) {
        return new DualBladesSwingPayload(hand.ordinal());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(DualBladesSwingPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player == null) {
                return;
            }

            InteractionHand[] hands = InteractionHand.values();
            // With two hands, an ordinal such as -1 or 2 is dropped here instead of throwing an
            // index error below.
            if (payload.handOrdinal() < 0 || payload.handOrdinal() >= hands.length) {
                return;
            }

            minecraft.player.swing(hands[payload.handOrdinal()], true);
        });
    }
}
