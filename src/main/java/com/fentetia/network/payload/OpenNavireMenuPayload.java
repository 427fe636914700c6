/*
 * Empty client request to open a ship's hold. The server looks only at what the sender is riding,
 * so the client names no ship and can only reach the hold of the ship it is mounted on.
 */
package com.fentetia.network.payload;

import com.fentetia.navire.NavireEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> serveur : ouvre la soute du navire sur lequel le joueur est monté.
 */
public record OpenNavireMenuPayload() implements CustomPacketPayload {
    public static final Type<OpenNavireMenuPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "open_navire_menu"));

    public static final StreamCodec<ByteBuf, OpenNavireMenuPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenNavireMenuPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(OpenNavireMenuPayload payload, IPayloadContext context) {
        // The work is queued to the server thread because reading the vehicle and opening a menu
        // touch world state.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // getVehicle is the entity ridden directly; if the player rides nothing, or rides
            // something other than a NavireEntity, the packet is dropped with no reply.
            Entity vehicule = player.getVehicle();
            if (vehicule instanceof NavireEntity navire) {
                navire.ouvrirSoute(player);
            }
        });
    }
}
