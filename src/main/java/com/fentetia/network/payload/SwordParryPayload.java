/*
 * Tries to start a Frontalier sword parry on the server. The empty request succeeds only if the
 * main-hand item has the swords tag and the faction state allows a parry attempt. The state
 * returned by startSwordParry is then stored in the attachment.
 */
package com.fentetia.network.payload;

import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Tente d'entrer en Parade d'epee Frontalier cote serveur autoritaire. */
public record SwordParryPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SwordParryPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "sword_parry")
    );

    public static final StreamCodec<ByteBuf, SwordParryPayload> STREAM_CODEC = StreamCodec.unit(new SwordParryPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Checks the faction state alone; the sword-in-hand requirement is enforced only in the
     * handler.
     */
    public static boolean canStartSwordParry(PlayerFaction faction) {
        return faction.isFrontalier() && faction.canAttemptSwordParry();
    }

    public static void handleOnServer(SwordParryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The held item is checked before the attachment is read; anything outside
            // ItemTags.SWORDS ends the request silently.
            if (!player.getMainHandItem().is(ItemTags.SWORDS)) return;

            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
            if (!canStartSwordParry(faction)) return;

            player.setData(ModAttachments.PLAYER_FACTION, faction.startSwordParry());
        });
    }
}
