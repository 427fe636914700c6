/*
 * Sends the funnel center (x, z) from server to client on login and on each dimension change,
 * storing it in Strate5.centreClient for the local player's current. Nothing is sent when no
 * terrain is loaded or the player is a fake player.
 */
package com.fentetia.hole.strate5;

import io.netty.buffer.ByteBuf;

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

/**
 * Le centre de l'entonnoir, envoye par le serveur au joueur a la connexion et a chaque
 * changement de dimension ; le client s'en sert pour le courant du joueur local.
 */
@EventBusSubscriber(modid = "fentetia")
public record PaquetEntonnoir(int x, int z) implements CustomPacketPayload {

    public static final Type<PaquetEntonnoir> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_entonnoir_centre"));
    /**
     * Encodes x then z as variable-length ints; the decoder reads them back in that same order.
     */
    public static final StreamCodec<ByteBuf, PaquetEntonnoir> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PaquetEntonnoir::x,
            ByteBufCodecs.VAR_INT, PaquetEntonnoir::z,
            PaquetEntonnoir::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void recu(PaquetEntonnoir p, IPayloadContext ctx) {
        // A fresh array is stored in one step, so a reader of centreClient never sees a
        // half-written pair.
        Strate5.centreClient = new int[]{p.x(), p.z()};
    }

    private static void envoyer(ServerPlayer j) {
        TerrainStrate5 t = TerrainStrate5.actuel();
        // Fake players have no client connection, so no packet is sent to them.
        if (t != null && !j.isFakePlayer()) {
            PacketDistributor.sendToPlayer(
                    j, new PaquetEntonnoir(t.centreX, t.centreZ));
        }
    }

    @SubscribeEvent
    public static void connexion(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer j) envoyer(j);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer j) envoyer(j);
    }
}
