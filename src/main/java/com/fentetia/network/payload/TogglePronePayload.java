/*
 * Empty client-to-server request that switches the player between prone and standing. Only players
 * whose faction attachment is frontalier are affected. The toggled faction state is stored first,
 * and then the prone pose is applied or cleared to match the new value.
 */
package com.fentetia.network.payload;

import com.fentetia.faction.FactionProneHandler;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TogglePronePayload() implements CustomPacketPayload {

    public static final Type<TogglePronePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "toggle_prone"));

    public static final StreamCodec<ByteBuf, TogglePronePayload> STREAM_CODEC =
            StreamCodec.unit(new TogglePronePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(TogglePronePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
            // Players who are not frontalier are ignored, and nothing is stored or changed for
            // them.
            if (!faction.isFrontalier()) return;

            PlayerFaction updated = faction.toggleProne();
            player.setData(ModAttachments.PLAYER_FACTION, updated);
            // The branch reads the updated state rather than the old one, so the applied pose
            // always matches what was just stored.
            if (updated.isProne()) {
                FactionProneHandler.applyPronePose(player);
            } else {
                FactionProneHandler.clearPronePose(player);
            }
        });
    }
}
