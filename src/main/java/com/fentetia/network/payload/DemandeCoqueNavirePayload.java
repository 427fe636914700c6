/*
 * Client-to-server request for a ship's hull data. On the server thread, the handler looks up the
 * entity id in the sender's level. If the entity is a NavireEntity, the ship answers that player
 * through repondreDemandeCoque.
 */
package com.fentetia.network.payload;

import com.fentetia.navire.NavireEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Le client demande au serveur la coque d'un navire ; le navire visé y répond.
 */
public record DemandeCoqueNavirePayload(int entityId) implements CustomPacketPayload {
    public static final Type<DemandeCoqueNavirePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "demande_coque_navire"));
    /**
     * The whole payload is a single VAR_INT entity id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DemandeCoqueNavirePayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, DemandeCoqueNavirePayload::entityId,
                    DemandeCoqueNavirePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handleOnServer(DemandeCoqueNavirePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer joueur)) return;
            // If the id does not resolve to a ship in the sender's level, nothing is sent back, so
            // the client gets no answer.
            Entity entiteTrouvee = joueur.level().getEntity(payload.entityId());
            if (entiteTrouvee instanceof NavireEntity navire) {
                navire.repondreDemandeCoque(joueur);
            }
        });
    }
}
