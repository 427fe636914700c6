/*
 * Carries copies of the pocket stacks from server to client. Bibelots.synchro sends it, and recu
 * writes the stacks into the client player's own pocket.
 */
package com.fentetia.hole.bibelot;

import com.fentetia.hole.HoleMod;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Le contenu des 2 babioles, serveur -> joueur. */
public record PaquetBibelots(List<ItemStack> piles) implements CustomPacketPayload {

    public static final Type<PaquetBibelots> TYPE = new Type<>(HoleMod.id("hole_bibelots"));

    /**
     * The optional-list codec also encodes empty stacks, so slot positions survive the trip.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PaquetBibelots> CODEC =
            ItemStack.OPTIONAL_LIST_STREAM_CODEC.map(PaquetBibelots::new, PaquetBibelots::piles);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void recu(PaquetBibelots p, IPayloadContext ctx) {
        // Runs on the main thread, where the player's attachment may be changed.
        ctx.enqueueWork(() -> {
            var poche = Bibelots.poche(ctx.player());
            // Bounded by both NB and the list size: a short list leaves later slots as they were,
            // and extra entries are ignored. The client pocket's change hook calls synchro, which
            // does nothing for a non-server player.
            for (int i = 0; i < Bibelots.NB && i < p.piles.size(); i++)
                poche.setStackInSlot(i, p.piles.get(i));
        });
    }
}
