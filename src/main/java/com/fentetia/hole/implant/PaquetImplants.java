/*
 * Carries a player's worn implant species from server to client, where the list replaces
 * Implants.client for the tooltip and the early "already worn" check in ObjetImplant.use; the
 * server attachment stays authoritative.
 */
package com.fentetia.hole.implant;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serveur → client : les portes du joueur, pour l'infobulle et le test du « déjà porté » — l'autorité
 * reste côté serveur ; le client ne fait qu'afficher.
 */
public record PaquetImplants(List<String> especes) implements CustomPacketPayload {

    public static final Type<PaquetImplants> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(
                    "fentetia_hole", "hole_implants"));

    /**
     * Encodes especes as a counted list of UTF-8 strings and decodes it back through the record
     * constructor.
     */
    public static final StreamCodec<ByteBuf, PaquetImplants> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), PaquetImplants::especes,
                    PaquetImplants::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void recu(PaquetImplants p, IPayloadContext ctx) {
        // enqueueWork runs the assignment on the main thread, and the volatile field is swapped
        // for an immutable copy rather than modified in place.
        ctx.enqueueWork(() -> Implants.client = List.copyOf(p.especes()));
    }
}
