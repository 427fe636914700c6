/*
 * Asks the server to end the sending player's cannon aiming. The packet carries no bytes, and the
 * handler calls InteractionsCanon.quitterVisée for that player on the server thread.
 */
package com.fentetia.network.payload;

import com.fentetia.navire.InteractionsCanon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Demande au serveur de quitter la visée du canon. Aucune donnée : la sortie
 * est gérée côté serveur ({@link InteractionsCanon#quitterVisée}), pas par le paquet.
 */
public record SortirViseeCanonPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SortirViseeCanonPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "sortir_visee_canon")
    );

    /**
     * A unit codec writes nothing, and every decode returns this one shared instance, which works
     * because the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SortirViseeCanonPayload> STREAM_CODEC =
            StreamCodec.unit(new SortirViseeCanonPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(SortirViseeCanonPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a ServerPlayer sender is acted on; in any other context the request is ignored.
            if (context.player() instanceof ServerPlayer joueur) {
                InteractionsCanon.quitterVisée(joueur);
            }
        });
    }
}
