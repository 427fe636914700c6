/*
 * Client-to-server packet reporting a click on a ship entity. It carries the network entity id,
 * the hand used, the coqueConnue flag and an optional block position. On the server thread, the
 * handler looks up the id in the player's level. If the entity is a NavireEntity, it calls
 * traiterClic, turning an absent block into null.
 */
package com.fentetia.network.payload;

import com.fentetia.navire.NavireEntity;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Le client signale un clic sur un navire ; le serveur le transmet au navire visé.
 */
public record ClicNavirePayload(int entityId, InteractionHand main,
                                boolean coqueConnue, Optional<BlockPos> bloc) implements CustomPacketPayload {

    public static final Type<ClicNavirePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "clic_navire"));

    // La main est codée par un booléen : vrai pour la main secondaire.
    private static final StreamCodec<ByteBuf, InteractionHand> MAIN_CODEC = ByteBufCodecs.BOOL.map(
            gauche -> gauche ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
            main -> main == InteractionHand.OFF_HAND);

    /**
     * Wire order: a VAR_INT id, a BOOL for the hand, a BOOL for coqueConnue, then a presence BOOL
     * followed by the position only when present. Example: a main-hand click with no block is sent
     * as id, false, flag, false.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClicNavirePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ClicNavirePayload::entityId,
            MAIN_CODEC, ClicNavirePayload::main,
            ByteBufCodecs.BOOL, ClicNavirePayload::coqueConnue,
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC), ClicNavirePayload::bloc,
            ClicNavirePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handleOnServer(ClicNavirePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer joueur)) return;
            // getEntity returns null for an id unknown in this level. The instanceof test then
            // fails, so stale or foreign ids are dropped.
            Entity entiteTrouvee = joueur.level().getEntity(payload.entityId());
            if (entiteTrouvee instanceof NavireEntity navire) {
                // traiterClic receives null rather than an Optional when no block was sent.
                navire.traiterClic(joueur, payload.main(), payload.coqueConnue(), payload.bloc().orElse(null));
            }
        });
    }
}
