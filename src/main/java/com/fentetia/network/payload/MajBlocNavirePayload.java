/*
 * Updates one block of a ship entity on clients. The message names the entity by network id, the
 * block by its offset inside the ship and the new block state by its numeric state id. On the
 * client, the entity is looked up in the player's level, and if it is a ship entity the block at
 * that offset is replaced.
 */
package com.fentetia.network.payload;

import com.fentetia.navire.NavireEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent when a single hull block changes so clients update the visual.
 */
public record MajBlocNavirePayload(int entityId, BlockPos offset, int etatId) implements CustomPacketPayload {

    public static final Type<MajBlocNavirePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "maj_bloc_navire"));

    /**
     * The state id is a plain var-int that Block.stateById maps back to a state, so both sides
     * must share the same block state id table.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MajBlocNavirePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MajBlocNavirePayload::entityId,
            BlockPos.STREAM_CODEC, MajBlocNavirePayload::offset,
            ByteBufCodecs.VAR_INT, MajBlocNavirePayload::etatId,
            MajBlocNavirePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(MajBlocNavirePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // An entity id that is not loaded on this client, or that is not a ship, is ignored.
            Entity entity = context.player().level().getEntity(payload.entityId());
            if (entity instanceof NavireEntity navire) {
                navire.remplacerBloc(payload.offset(), Block.stateById(payload.etatId()));
            }
        });
    }
}
