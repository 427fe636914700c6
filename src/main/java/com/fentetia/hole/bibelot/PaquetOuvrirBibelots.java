/*
 * Empty request from client to server; recu opens the pocket menu for the sender.
 */
package com.fentetia.hole.bibelot;

import com.fentetia.hole.HoleMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Le client demande a ouvrir ses poches. */
public record PaquetOuvrirBibelots() implements CustomPacketPayload {

    public static final Type<PaquetOuvrirBibelots> TYPE = new Type<>(HoleMod.id("hole_ouvrir_bibelots"));

    /**
     * Writes no bytes and always decodes to a fresh empty record.
     */
    public static final StreamCodec<ByteBuf, PaquetOuvrirBibelots> CODEC = StreamCodec.unit(new PaquetOuvrirBibelots());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void recu(PaquetOuvrirBibelots p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player joueur = ctx.player();
            // Ignored unless the sender is a living, non-spectator server player.
            if (joueur instanceof ServerPlayer sp && sp.isAlive() && !sp.isSpectator())
                Bibelots.ouvrir(sp);
        });
    }
}
