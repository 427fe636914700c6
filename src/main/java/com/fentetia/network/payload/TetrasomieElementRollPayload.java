/*
 * Server-to-client result of an element roll: the chosen element name, a shuffle seed, the winning
 * slot index, a slot count per element and a unique-places count. The handler passes the record,
 * unvalidated, to TetrasomieElementRollClientHandler.onRollResult on the main client thread.
 */
package com.fentetia.network.payload;

import com.fentetia.client.TetrasomieElementRollClientHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TetrasomieElementRollPayload(
        String element,
        long shuffleSeed,
        int winnerSlotIndex,
        int slotsPerElement,
        int placesUnique
) implements CustomPacketPayload {

    public static final Type<TetrasomieElementRollPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "tetrasomie_element_roll"));

    /**
     * Uses a plain ByteBuf codec: a UTF-8 string, then a var-long and three var-ints, read back
     * into the constructor in the same order. The seed is a var-long, so a negative or large seed
     * takes up to ten bytes.
     */
    public static final StreamCodec<ByteBuf, TetrasomieElementRollPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, TetrasomieElementRollPayload::element,
                    ByteBufCodecs.VAR_LONG, TetrasomieElementRollPayload::shuffleSeed,
                    ByteBufCodecs.VAR_INT, TetrasomieElementRollPayload::winnerSlotIndex,
                    ByteBufCodecs.VAR_INT, TetrasomieElementRollPayload::slotsPerElement,
                    ByteBufCodecs.VAR_INT, TetrasomieElementRollPayload::placesUnique,
                    TetrasomieElementRollPayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(TetrasomieElementRollPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> TetrasomieElementRollClientHandler.onRollResult(payload));
    }
}
