/*
 * Server-to-client packet that starts or ends a quicksand event. It carries an action byte, a
 * centre position, a duration in ticks and a list of columns with a block id each, and it is
 * handed whole to SablesMouvantsClientHandler.applySync on the client thread. encode and decode
 * must keep the same field order, since nothing on the wire names the fields.
 */
package com.fentetia.network.payload;

import com.fentetia.client.SablesMouvantsClientHandler;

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
 * Démarrage ou fin d'un événement Sables Mouvants, envoyé au client.
 */
public record SablesMouvantsSyncPayload(
        byte action, int centreX, int centreY, int centreZ, int durationTicks,
        List<SablesMouvantsSyncPayload.ColumnEntry> columns) implements CustomPacketPayload {

    /**
     * Values for the action byte; the codec writes and reads the byte as it is, without checking
     * it against these two values.
     */
    public static final byte ACTION_START = 0;
    public static final byte ACTION_END = 1;

    /**
     * One column: block coordinates plus an int block id, sent as four VarInts in that order;
     * pos() builds a new BlockPos on each call.
     */
    public record ColumnEntry(int x, int y, int z, int blockId) {
        public BlockPos pos() {
            return new BlockPos(x, y, z);
        }
    }

    public static final Type<SablesMouvantsSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "sables_mouvants_sync"));

    public static final StreamCodec<ByteBuf, SablesMouvantsSyncPayload> STREAM_CODEC =
            StreamCodec.of(SablesMouvantsSyncPayload::encode, SablesMouvantsSyncPayload::decode);

    private static void encode(ByteBuf buf, SablesMouvantsSyncPayload payload) {
        ByteBufCodecs.BYTE.encode(buf, payload.action());
        ByteBufCodecs.VAR_INT.encode(buf, payload.centreX());
        ByteBufCodecs.VAR_INT.encode(buf, payload.centreY());
        ByteBufCodecs.VAR_INT.encode(buf, payload.centreZ());
        ByteBufCodecs.VAR_INT.encode(buf, payload.durationTicks());
        // The column count goes before the entries so decode knows how many groups of four VarInts
        // to read; an empty list sends only a count of 0.
        ByteBufCodecs.VAR_INT.encode(buf, payload.columns().size());
        for (ColumnEntry col : payload.columns()) {
            ByteBufCodecs.VAR_INT.encode(buf, col.x());
            ByteBufCodecs.VAR_INT.encode(buf, col.y());
            ByteBufCodecs.VAR_INT.encode(buf, col.z());
            ByteBufCodecs.VAR_INT.encode(buf, col.blockId());
        }
    }

    private static SablesMouvantsSyncPayload decode(ByteBuf buf) {
        byte action = ByteBufCodecs.BYTE.decode(buf);
        int centreX = ByteBufCodecs.VAR_INT.decode(buf);
        int centreY = ByteBufCodecs.VAR_INT.decode(buf);
        int centreZ = ByteBufCodecs.VAR_INT.decode(buf);
        int duration = ByteBufCodecs.VAR_INT.decode(buf);
        int size = ByteBufCodecs.VAR_INT.decode(buf);
        // size comes from the packet and presizes the list; with 0 the loop never runs and the
        // payload gets an empty column list.
        List<ColumnEntry> columns = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates constructor arguments left to right, so the four reads land in x, y,
            // z and blockId, in the order encode wrote them.
            columns.add(new ColumnEntry(
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf)));
        }
        return new SablesMouvantsSyncPayload(action, centreX, centreY, centreZ, duration, columns);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(SablesMouvantsSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> SablesMouvantsClientHandler.applySync(payload));
    }
}
