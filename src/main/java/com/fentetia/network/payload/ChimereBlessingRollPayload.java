/*
 * Server-to-client packet describing the result of a blessing wheel roll. It carries the winning
 * god id with its remaining and maximum slots, a shuffle seed, the winner's slot index, the full
 * wheel slot count, and parallel lists of god ids and remaining counts. A hand-written codec
 * writes the fixed fields, then a count-prefixed run of (id, count) pairs. Decoding reads them in
 * the same order and throws DecoderException when the god count is outside 0 to 256 or any count
 * is negative. The client passes the whole payload to
 * ChimereBlessingRollClientHandler.onRollResult on its main thread.
 */
package com.fentetia.network.payload;

import com.fentetia.client.ChimereBlessingRollClientHandler;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * godIds and remainingCounts are parallel by index. Because remainingCounts is an array, the
 * equals and hashCode generated for the record compare it by reference, not by contents.
 */
public record ChimereBlessingRollPayload(
        String winnerGodId,
        int winnerRemainingSlots,
        int winnerMaxSlots,
        long shuffleSeed,
        int winnerSlotIndex,
        int fullWheelSlots,
        List<String> godIds,
        int[] remainingCounts
) implements CustomPacketPayload {
    /**
     * Upper bound on the god count read from the wire, so a bad length prefix cannot size the
     * ArrayList and array arbitrarily large.
     */
    private static final int MAX_GODS = 256;

    public static final CustomPacketPayload.Type<ChimereBlessingRollPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "chimere_blessing_roll"));
    /**
     * StreamCodec.of takes the encoder (buffer, value) first and the decoder second.
     */
    public static final StreamCodec<ByteBuf, ChimereBlessingRollPayload> STREAM_CODEC =
            StreamCodec.of(ChimereBlessingRollPayload::encode, ChimereBlessingRollPayload::decode);

    /**
     * The field order must match decode exactly. remainingCounts needs at least godIds.size()
     * entries, or the loop throws ArrayIndexOutOfBoundsException; entries past that size are not
     * sent.
     */
    private static void encode(ByteBuf buf, ChimereBlessingRollPayload payload) {
        ByteBufCodecs.STRING_UTF8.encode(buf, payload.winnerGodId());
        ByteBufCodecs.VAR_INT.encode(buf, payload.winnerRemainingSlots());
        ByteBufCodecs.VAR_INT.encode(buf, payload.winnerMaxSlots());
        ByteBufCodecs.VAR_LONG.encode(buf, payload.shuffleSeed());
        ByteBufCodecs.VAR_INT.encode(buf, payload.winnerSlotIndex());
        ByteBufCodecs.VAR_INT.encode(buf, payload.fullWheelSlots());
        // Count prefix for the pair list. Example: gods "a" with 3 and "b" with 0 are written as
        // 2, "a", 3, "b", 0.
        ByteBufCodecs.VAR_INT.encode(buf, payload.godIds().size());
        for (int i = 0; i < payload.godIds().size(); i++) {
            ByteBufCodecs.STRING_UTF8.encode(buf, payload.godIds().get(i));
            ByteBufCodecs.VAR_INT.encode(buf, payload.remainingCounts()[i]);
        }
    }

    private static ChimereBlessingRollPayload decode(ByteBuf buf) {
        String winner = ByteBufCodecs.STRING_UTF8.decode(buf);
        int remaining = ByteBufCodecs.VAR_INT.decode(buf);
        int max = ByteBufCodecs.VAR_INT.decode(buf);
        long seed = ByteBufCodecs.VAR_LONG.decode(buf);
        int winnerSlot = ByteBufCodecs.VAR_INT.decode(buf);
        int fullWheel = ByteBufCodecs.VAR_INT.decode(buf);
        int godCount = ByteBufCodecs.VAR_INT.decode(buf);
        // A count of 0 is accepted and yields an empty list and an empty array.
        if (godCount < 0 || godCount > MAX_GODS) {
            throw new DecoderException("Nombre de dieux invalide : " + godCount);
        }
        List<String> ids = new ArrayList<>(godCount);
        int[] counts = new int[godCount];
        for (int i = 0; i < godCount; i++) {
            ids.add(ByteBufCodecs.STRING_UTF8.decode(buf));
            counts[i] = ByteBufCodecs.VAR_INT.decode(buf);
            // The id has already been read, so the error message can name the god whose count is
            // negative.
            if (counts[i] < 0) {
                throw new DecoderException("Places restantes négatives pour " + ids.get(i));
            }
        }
        return new ChimereBlessingRollPayload(winner, remaining, max, seed, winnerSlot,
                fullWheel, ids, counts);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The client handler runs on the client's main thread through enqueueWork.
     */
    public static void handleOnClient(ChimereBlessingRollPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ChimereBlessingRollClientHandler.onRollResult(payload));
    }
}
