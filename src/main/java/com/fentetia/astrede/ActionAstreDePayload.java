/*
 * Carries one player action at a dice table from client to server: the table position, a gesture
 * code, a one-byte argument and an optional target UUID. The codec writes these fields in a fixed
 * order and reads them back in that same order. On the server, the handler queues the work on the
 * main thread. It acts only if the sender has a MenuAstreDe open on that same table and a
 * TableAstreDeBlockEntity stands there, then hands the gesture to the matching table method.
 */
package com.fentetia.astrede;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/**
 * Un geste du joueur à la table d'astre dé, envoyé au serveur.
 */
public record ActionAstreDePayload(BlockPos table, int geste, int argument,
                                   @Nullable UUID cible) implements CustomPacketPayload {

    /**
     * Gesture codes travel as a single byte, so any new code must stay within a signed byte.
     */
    public static final int LANCER = 0;
    public static final int VERROU = 1;
    public static final int CASE = 2;
    public static final int NOUVELLE = 3;

    public static final Type<ActionAstreDePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "action_astre_de"));

    /**
     * The encoder and decoder must keep the same field order; a field added to one and not the
     * other shifts every later read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ActionAstreDePayload> STREAM_CODEC =
            StreamCodec.of(
                    (b, p) -> {
                        BlockPos.STREAM_CODEC.encode(b, p.table);
                        b.writeByte(p.geste);
                        // Only the low 8 bits are sent and readByte gives them back signed, so an
                        // argument of 200 arrives as -56.
                        b.writeByte(p.argument);
                        // The presence flag comes first so the decoder knows whether 16 UUID bytes
                        // follow.
                        b.writeBoolean(p.cible != null);
                        if (p.cible != null) b.writeUUID(p.cible);
                    },
                    b -> {
                        BlockPos table = BlockPos.STREAM_CODEC.decode(b);
                        int geste = b.readByte();
                        int argument = b.readByte();
                        UUID cible = b.readBoolean() ? b.readUUID() : null;
                        return new ActionAstreDePayload(table, geste, argument, cible);
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(ActionAstreDePayload payload, IPayloadContext context) {
        // enqueueWork moves the body off the network thread, so the menu, level and block entity
        // are read on the server thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer joueur)) return;
            // Le joueur doit avoir cette table ouverte : un client trafiqué n'est pas digne de confiance.
            if (joueur.containerMenu instanceof MenuAstreDe menu && menu.table().equals(payload.table)
                    && joueur.level().getBlockEntity(payload.table) instanceof TableAstreDeBlockEntity table) {
                // Only NOUVELLE uses the target UUID; the other gestures use the argument, or
                // nothing at all for LANCER.
                switch (payload.geste) {
                    case LANCER -> table.lancer(joueur);
                    case VERROU -> table.verrouiller(joueur, payload.argument);
                    case CASE -> table.choisir(joueur, payload.argument);
                    case NOUVELLE -> table.nouvelle(joueur, payload.argument, payload.cible);
                    // Unknown codes are dropped without a reply.
                    default -> {
                    }
                }
            }
        });
    }
}
