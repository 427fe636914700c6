/*
 * Carries no data: the unit codec writes nothing and decodes to one shared instance, so which
 * cannon gets served is worked out from the sending player alone.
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
 * Client -> serveur : le joueur sert le canon depuis son poste ; le serveur délègue à
 * {@link InteractionsCanon#servirDepuisLePoste}.
 */
public record ServirCanonPayload() implements CustomPacketPayload {
    public static final Type<ServirCanonPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "servir_canon"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServirCanonPayload> STREAM_CODEC =
            StreamCodec.unit(new ServirCanonPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(ServirCanonPayload payload, IPayloadContext context) {
        // The work is queued so it runs on the server's main thread rather than the network thread
        // that decoded the packet.
        context.enqueueWork(() -> {
            // A sender that is not a ServerPlayer is dropped; every other check is left to
            // servirDepuisLePoste.
            if (!(context.player() instanceof ServerPlayer joueur)) return;
            InteractionsCanon.servirDepuisLePoste(joueur);
        });
    }
}
