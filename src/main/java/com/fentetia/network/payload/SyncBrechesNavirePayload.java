/*
 * Sends a ship's breaches to the client as two parallel arrays of packed block positions and
 * block-state ids. de flattens the ship's map in iteration order, and the codec writes a count
 * followed by the pairs. The client handler rebuilds an ordered map, drops air states and hands
 * the map to the NavireEntity found by id.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Brèches du navire, serveur → client : positions + état d'origine. */
public record SyncBrechesNavirePayload(int entityId, long[] positions, int[] etats) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncBrechesNavirePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "sync_breches_navire")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncBrechesNavirePayload> STREAM_CODEC = StreamCodec.of(
            SyncBrechesNavirePayload::ecrire,
            SyncBrechesNavirePayload::lire
    );

    /**
     * The shared index rang keeps both arrays paired, so position i and state i come from the same
     * map entry; an empty map gives two empty arrays.
     */
    public static SyncBrechesNavirePayload de(NavireEntity navire) {
        Map<BlockPos, BlockState> breches = navire.breches();
        long[] positions = new long[breches.size()];
        int[] etats = new int[breches.size()];
        int rang = 0;
        for (Map.Entry<BlockPos, BlockState> entree : breches.entrySet()) {
            positions[rang] = entree.getKey().asLong();
            // Block.getId turns the whole state into one number, which the client turns back into
            // that state with Block.stateById.
            etats[rang] = Block.getId(entree.getValue());
            rang++;
        }
        return new SyncBrechesNavirePayload(navire.getId(), positions, etats);
    }

    private static void ecrire(RegistryFriendlyByteBuf buffer, SyncBrechesNavirePayload payload) {
        buffer.writeVarInt(payload.entityId());
        // Only as many pairs as the shorter array holds are written; 3 positions with 2 etats send
        // a count of 2, and the third position is dropped.
        int nombre = Math.min(payload.positions().length, payload.etats().length);
        buffer.writeVarInt(nombre);
        for (int i = 0; i < nombre; i++) {
            buffer.writeLong(payload.positions()[i]);
            buffer.writeVarInt(payload.etats()[i]);
        }
    }

    private static SyncBrechesNavirePayload lire(RegistryFriendlyByteBuf buffer) {
        int entityId = buffer.readVarInt();
        int nombre = buffer.readVarInt();
        // Both decoded arrays have the announced length, so the client's min equals the count
        // read.
        long[] positions = new long[nombre];
        int[] etats = new int[nombre];
        for (int i = 0; i < nombre; i++) {
            positions[i] = buffer.readLong();
            etats[i] = buffer.readVarInt();
        }
        return new SyncBrechesNavirePayload(entityId, positions, etats);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(SyncBrechesNavirePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The id is looked up in the receiving player's current level; if no entity there has
            // it, or the entity is not a NavireEntity, the update is dropped.
            Entity entite = context.player().level().getEntity(payload.entityId());
            if (!(entite instanceof NavireEntity navire)) return;
            Map<BlockPos, BlockState> breches = new LinkedHashMap<>();
            int nombre = Math.min(payload.positions().length, payload.etats().length);
            for (int i = 0; i < nombre; i++) {
                BlockState matiere = Block.stateById(payload.etats()[i]);
                // Air states are skipped, and when a position repeats, the last state put into the
                // map wins.
                if (!matiere.isAir()) breches.put(BlockPos.of(payload.positions()[i]), matiere);
            }
            navire.recevoirBreches(breches);
        });
    }
}
