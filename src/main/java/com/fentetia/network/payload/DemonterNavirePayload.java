/*
 * Client-to-server request to dismantle a ship. On the server thread, the handler proceeds only if
 * the id resolves to a NavireEntity and the sender's eye position lies inside the ship's bounding
 * box grown by 4 blocks on each side. It then calls tenterDemontage for that player.
 */
package com.fentetia.network.payload;

import com.fentetia.navire.NavireEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Le client demande le démontage d'un navire ; le joueur doit avoir les yeux
 * à moins de 4 blocs de la hitbox du navire.
 */
public record DemonterNavirePayload(int entityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DemonterNavirePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "demonter_navire"));

    /**
     * The entity id is the only field, encoded as a VAR_INT.
     */
    public static final StreamCodec<ByteBuf, DemonterNavirePayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, DemonterNavirePayload::entityId,
                    DemonterNavirePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handleOnServer(DemonterNavirePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            Entity entite = player.level().getEntity(payload.entityId());
            // inflate(4.0) pushes every face out by 4, so a box spanning x 0 to 10 becomes -4 to
            // 14: an eye at x 13 passes and one at x 15 fails. The test works per axis, so near a
            // corner the eye can be more than 4 blocks away in straight-line distance.
            if (!(entite instanceof NavireEntity navire)
                    || !navire.getBoundingBox().inflate(4.0).contains(player.getEyePosition())) return;
            navire.tenterDemontage(player);
        });
    }
}
