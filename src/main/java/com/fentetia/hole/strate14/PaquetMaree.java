package com.fentetia.hole.strate14;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Décalage de marée serveur → client, envoyé au joueur à la connexion et à chaque
 * changement de dimension. Le client recalcule ensuite la phase depuis SON horloge
 * + ce décalage, avec la même formule que le serveur.
 */
public record PaquetMaree(long decalage) implements CustomPacketPayload {

    public static final Type<PaquetMaree> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_maree_estran"));
    /**
     * Offsets in [0, 14 400) fit in 2 bytes of VAR_LONG, since 14 399 < 2^14.
     */
    public static final StreamCodec<ByteBuf, PaquetMaree> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, PaquetMaree::decalage, PaquetMaree::new);

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void recu(PaquetMaree paquet, IPayloadContext contexte) {
        // The value is written before the flag. Both are volatile, so a thread that reads
        // clientConnu as true also sees this offset.
        Maree14.decalageClient = paquet.decalage();
        Maree14.clientConnu = true;
    }
}
