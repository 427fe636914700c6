/*
 * Server-to-client packet for the Tetrasomie ore sense: a list of block positions, each with an
 * int block id, plus a duration in ticks, handed to SensMineraisClientHandler.applyScan on the
 * client thread. The wire order is duration, entry count, then x, y, z and blockId for each entry,
 * and encode and decode must keep it.
 */
package com.fentetia.network.payload;

import com.fentetia.client.SensMineraisClientHandler;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Synchronisation du sens minéraux Tetrasomie vers le client.
 */
public record SensMineraisSyncPayload(
        List<SensMineraisSyncPayload.OreEntry> entries, int durationTicks) implements CustomPacketPayload {

    public record OreEntry(BlockPos pos, int blockId) {}

    public static final Type<SensMineraisSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "sens_minerais_sync"));

    public static final StreamCodec<ByteBuf, SensMineraisSyncPayload> STREAM_CODEC =
            StreamCodec.of(SensMineraisSyncPayload::encode, SensMineraisSyncPayload::decode);

    private static void encode(ByteBuf buf, SensMineraisSyncPayload payload) {
        // Duration goes first on the wire even though it is the record's last component; decode
        // reads it first and passes it last to the constructor.
        ByteBufCodecs.VAR_INT.encode(buf, payload.durationTicks());
        ByteBufCodecs.VAR_INT.encode(buf, payload.entries().size());
        for (OreEntry entry : payload.entries()) {
            ByteBufCodecs.VAR_INT.encode(buf, entry.pos().getX());
            ByteBufCodecs.VAR_INT.encode(buf, entry.pos().getY());
            ByteBufCodecs.VAR_INT.encode(buf, entry.pos().getZ());
            ByteBufCodecs.VAR_INT.encode(buf, entry.blockId());
        }
    }

    private static SensMineraisSyncPayload decode(ByteBuf buf) {
        int duration = ByteBufCodecs.VAR_INT.decode(buf);
        int size = ByteBufCodecs.VAR_INT.decode(buf);
        // The count read from the packet presizes the list; a count of 0 gives an empty entry
        // list.
        List<OreEntry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // BlockPos arguments are evaluated left to right, matching the x, y, z write order;
            // blockId is read only after the position.
            BlockPos pos = new BlockPos(
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf));
            int blockId = ByteBufCodecs.VAR_INT.decode(buf);
            entries.add(new OreEntry(pos, blockId));
        }
        return new SensMineraisSyncPayload(entries, duration);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(SensMineraisSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> SensMineraisClientHandler.applyScan(payload));
    }
}
