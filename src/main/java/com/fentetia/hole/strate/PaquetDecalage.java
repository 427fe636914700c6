/*
 * Sends each real server player, when they log in or change dimension, the horizontal offset
 * between the Overworld and strate 1 for the current island, as two VarInts. On the server, both
 * event handlers call envoyer, which reads the island and sends the packet. On the client, recu
 * hands the payload to whatever callback is stored in annonceClient, which does nothing until
 * replaced.
 */
package com.fentetia.hole.strate;

import com.fentetia.hole.ile.IleAbysse;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Serveur -> client : décalage horizontal S0/S1 de l'île courante. */
@EventBusSubscriber(modid = "fentetia")
public record PaquetDecalage(int dx, int dz) implements CustomPacketPayload {

    public static final Type<PaquetDecalage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_decalage_strate"));

    /**
     * Both offsets are multiples of 16 and may be negative; a negative VarInt always takes five
     * bytes.
     */
    public static final StreamCodec<ByteBuf, PaquetDecalage> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PaquetDecalage::dx,
            ByteBufCodecs.VAR_INT, PaquetDecalage::dz,
            PaquetDecalage::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Rappel côté client ; no-op par défaut. */
    public static Consumer<PaquetDecalage> annonceClient = p -> {
    };

    public static void recu(PaquetDecalage paquet, IPayloadContext ctx) {
        annonceClient.accept(paquet);
    }

    /**
     * Sends nothing while no island exists, or to fake players. Otherwise the offsets come from
     * Strates.dx/dz; for example, an island centre x = -20 gives dx = -32.
     */
    private static void envoyer(ServerPlayer j) {
        IleAbysse ile = IleAbysse.actuelle();
        if (ile == null || j.isFakePlayer()) return; // pas d'île : rien à envoyer
        PacketDistributor.sendToPlayer(j, new PaquetDecalage(Strates.dx(ile), Strates.dz(ile)));
    }

    @SubscribeEvent
    public static void connexion(PlayerEvent.PlayerLoggedInEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer j) envoyer(j);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer j) envoyer(j);
    }
}
