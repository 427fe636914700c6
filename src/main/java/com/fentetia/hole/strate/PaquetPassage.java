/*
 * Carries one boolean from server to client that says whether a move goes into strate 1 (true) or
 * back out (false), encoded as a single BOOL.
 */
package com.fentetia.hole.strate;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Serveur -> client : passage vers S1 ou retour. */
public record PaquetPassage(boolean versStrate1) implements CustomPacketPayload {

    public static final Type<PaquetPassage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_passage_strate"));

    public static final StreamCodec<ByteBuf, PaquetPassage> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, PaquetPassage::versStrate1,
            PaquetPassage::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Rappel côté client ; no-op par défaut. */
    public static Consumer<Boolean> annonceClient = versS1 -> {
    };

    /**
     * Unwraps the flag and passes it to annonceClient. That callback is a replaceable static field
     * and does nothing by default.
     */
    public static void recu(PaquetPassage paquet, IPayloadContext ctx) {
        annonceClient.accept(paquet.versStrate1());
    }
}
