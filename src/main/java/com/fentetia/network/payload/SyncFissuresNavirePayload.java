/*
 * Sends a ship's hull cracks to the client as two parallel arrays, packed block positions and
 * stage bytes. de fills both arrays from the ship's map in its iteration order. ecrire and lire
 * frame them as a count followed by interleaved long and byte pairs. The client handler rebuilds a
 * map, skips stages outside 0..9, and hands the result to the ship.
 */
package com.fentetia.network.payload;

import com.fentetia.navire.NavireEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Fissures de la coque d'un navire : &eacute;tat compact (position bloc + &eacute;tape 0..9), transmis au
 * client qui ne garde que les &eacute;tapes valides.
 */
public record SyncFissuresNavirePayload(int entityId, long[] positions, byte[] etapes)
        implements CustomPacketPayload {

    public static final Type<SyncFissuresNavirePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "sync_fissures_navire"));

    /**
     * Encoding goes through ecrire and decoding through lire rather than a composite codec, so
     * those two methods must keep the same field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncFissuresNavirePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> ecrire(buf, payload),
                    buf -> lire(buf));

    /** Construit le payload depuis les fissures d'un navire. */
    public static SyncFissuresNavirePayload de(NavireEntity navire) {
        Map<BlockPos, Byte> segments = navire.fissures();
        long[] positions = new long[segments.size()];
        byte[] etapes = new byte[segments.size()];
        // A single rang indexes both arrays, so position i and stage i always describe the same
        // crack.
        int rang = 0;
        for (Map.Entry<BlockPos, Byte> entree : segments.entrySet()) {
            positions[rang] = entree.getKey().asLong();
            etapes[rang] = entree.getValue();
            rang++;
        }
        return new SyncFissuresNavirePayload(navire.getId(), positions, etapes);
    }

    private static void ecrire(RegistryFriendlyByteBuf buf, SyncFissuresNavirePayload payload) {
        buf.writeVarInt(payload.entityId());
        // Only the length of the shorter array is written, so mismatched arrays never index past
        // the end, and extra entries in the longer array are not sent.
        int nombre = Math.min(payload.positions().length, payload.etapes().length);
        buf.writeVarInt(nombre);
        for (int i = 0; i < nombre; i++) {
            buf.writeLong(payload.positions()[i]);
            buf.writeByte(payload.etapes()[i]);
        }
    }

    private static SyncFissuresNavirePayload lire(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        int nombre = buf.readVarInt();
        // Each pair is read back as a long and then a byte, mirroring the order ecrire writes
        // them.
        long[] positions = new long[nombre];
        byte[] etapes = new byte[nombre];
        for (int i = 0; i < nombre; i++) {
            positions[i] = buf.readLong();
            etapes[i] = buf.readByte();
        }
        return new SyncFissuresNavirePayload(entityId, positions, etapes);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(SyncFissuresNavirePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Entity entity = context.player().level().getEntity(payload.entityId());
            if (entity instanceof NavireEntity navire) {
                // LinkedHashMap keeps the pairs in the order they were received.
                Map<BlockPos, Byte> fissures = new LinkedHashMap<>();
                int nombre = Math.min(payload.positions().length, payload.etapes().length);
                for (int i = 0; i < nombre; i++) {
                    int etape = payload.etapes()[i];
                    // Example: a stage of 10 or -1 is skipped, so that block gets no entry. Java
                    // bytes are signed, so a raw value of 200 arrives as -56 and is skipped as
                    // well.
                    if (etape >= 0 && etape <= 9) {
                        fissures.put(BlockPos.of(payload.positions()[i]), (byte) etape);
                    }
                }
                navire.recevoirFissures(fissures);
            }
        });
    }
}
