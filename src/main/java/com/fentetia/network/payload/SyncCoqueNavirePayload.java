/*
 * Carries one fragment of a ship's hull data from server to client, numbered by index out of
 * total, for the entity with the given id. The client handler looks the entity up in the player's
 * level on the main thread and passes the fragment to NavireEntity.recevoirFragmentCoque. Packets
 * whose id matches no entity, or an entity that is not a NavireEntity, are dropped without effect.
 */
package com.fentetia.network.payload;

import com.fentetia.navire.NavireEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncCoqueNavirePayload(int entityId, int index, int total, byte[] fragment)
        implements CustomPacketPayload {

    public static final Type<SyncCoqueNavirePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "sync_coque_navire"));

    /**
     * Writes three var-ints and then a length-prefixed byte array, and reads them back in that
     * order into the canonical constructor, so the component order and this list must change
     * together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncCoqueNavirePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SyncCoqueNavirePayload::entityId,
                    ByteBufCodecs.VAR_INT, SyncCoqueNavirePayload::index,
                    ByteBufCodecs.VAR_INT, SyncCoqueNavirePayload::total,
                    ByteBufCodecs.BYTE_ARRAY, SyncCoqueNavirePayload::fragment,
                    SyncCoqueNavirePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(SyncCoqueNavirePayload payload, IPayloadContext context) {
        // The lookup runs inside enqueueWork so the level is read on the main client thread rather
        // than the network thread.
        context.enqueueWork(() -> {
            Entity entity = context.player().level().getEntity(payload.entityId());
            if (entity instanceof NavireEntity navire) {
                navire.recevoirFragmentCoque(payload.index(), payload.total(), payload.fragment());
            }
        });
    }
}
