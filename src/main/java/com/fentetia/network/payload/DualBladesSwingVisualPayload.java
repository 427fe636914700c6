/*
 * Carries a player's entity id and the combo step they just swung, and is sent to clients to show
 * a dual-blades swing. For the local player's own message, the client only brings its combo state
 * in line with the performed step. For any other player found in the client level, it plays the
 * combo swing animation for that step.
 */
package com.fentetia.network.payload;

import com.fentetia.client.FrontalierDualBladesAnimation;
import com.fentetia.faction.DualBladesComboState;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DualBladesSwingVisualPayload(int playerEntityId, int comboStep) implements CustomPacketPayload {

    public static final Type<DualBladesSwingVisualPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "dual_blades_swing_visual"));

    public static final StreamCodec<ByteBuf, DualBladesSwingVisualPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DualBladesSwingVisualPayload::playerEntityId,
            ByteBufCodecs.VAR_INT, DualBladesSwingVisualPayload::comboStep,
            DualBladesSwingVisualPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(DualBladesSwingVisualPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            // Messages that arrive while no client level is loaded are dropped.
            if (minecraft.level == null) {
                return;
            }

            // The local player is matched by entity id; no animation is replayed for it here, and
            // only its combo state is synced by UUID.
            if (minecraft.player != null && minecraft.player.getId() == payload.playerEntityId()) {
                DualBladesComboState.syncAfterPerformedStep(minecraft.player.getUUID(), payload.comboStep());
                return;
            }

            // An id that is missing from the client level, or that belongs to a non-player, plays
            // nothing.
            Entity entity = minecraft.level.getEntity(payload.playerEntityId());
            if (entity instanceof AbstractClientPlayer player) {
                FrontalierDualBladesAnimation.playComboSwing(player, payload.comboStep());
            }
        });
    }
}
