package com.fentetia.network.payload;

import com.fentetia.faction.VentEtat;
import com.fentetia.karman.compagnon.ArmureDHermine;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Annonce au serveur le deuxième saut en l'air : la chute repart de là (voir DeuxiemeSautMixin). */
public record DeuxiemeSautPayload() implements CustomPacketPayload {
    public static final Type<DeuxiemeSautPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "deuxieme_saut"));
    public static final StreamCodec<ByteBuf, DeuxiemeSautPayload> STREAM_CODEC = StreamCodec.unit(new DeuxiemeSautPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(DeuxiemeSautPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The server keeps its own fall distance; only a player who has the air jump resets it.
            if (context.player() instanceof ServerPlayer joueur
                    && (ArmureDHermine.tenueComplete(joueur) || VentEtat.detachement(joueur))) {
                joueur.resetFallDistance();
            }
        });
    }
}
