/*
 * Lets a client report that it swung dual blades at a given combo step, so the server can check
 * the combo order and advance it. The server handler resets the player's alternation when dual
 * blades are inactive or the reported step differs from the expected one. Otherwise it consumes
 * that step, refreshes faction attributes and broadcasts the swing visual for the step.
 */
package com.fentetia.network.payload;

import com.fentetia.faction.DualBladesComboState;
import com.fentetia.faction.DualBladesHelper;
import com.fentetia.faction.FactionAttributes;
import com.fentetia.faction.FactionDualBladesHandler;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DualBladesSwingSyncPayload(int comboStep) implements CustomPacketPayload {

    public static final Type<DualBladesSwingSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "dual_blades_swing_sync"));

    public static final StreamCodec<ByteBuf, DualBladesSwingSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DualBladesSwingSyncPayload::comboStep,
            DualBladesSwingSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(DualBladesSwingSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
            if (!DualBladesHelper.isDualBladesActive(player, faction)) {
                FactionDualBladesHandler.resetAlternation(player.getUUID());
                return;
            }

            // A step that does not match the expected one resets the combo instead of only
            // ignoring the message.
            if (!DualBladesComboState.validateExpectedStep(player.getUUID(), payload.comboStep())) {
                FactionDualBladesHandler.resetAlternation(player.getUUID());
                return;
            }

            // Consumed only after validation, so a rejected message never advances the combo; the
            // off-hand attack payload only peeks at this same state.
            DualBladesComboState.consumeNextStep(player.getUUID());
            FactionAttributes.apply(player);
            FactionDualBladesHandler.broadcastSwingVisual(player, payload.comboStep());
        });
    }
}
