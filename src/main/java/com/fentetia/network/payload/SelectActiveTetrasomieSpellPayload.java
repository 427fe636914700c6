/*
 * Client request to make one equipped Tetrasomie spell slot active for the main hand or, when
 * isSecondary is true, for the secondary hand. The server rejects invalid slot indexes and
 * non-Tetrasomie players. It then ends any channelled effect that the new spell does not continue
 * and stores an updated PlayerFaction in the player's attachment.
 */
package com.fentetia.network.payload;

import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.SphereDilatableCastHelper;
import com.fentetia.faction.TetrasomieSpellSlots;
import com.fentetia.faction.WaterShieldChannelHelper;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SelectActiveTetrasomieSpellPayload(int slotIndex, boolean isSecondary) implements CustomPacketPayload {
    public static final Type<SelectActiveTetrasomieSpellPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "select_active_tetrasomie_spell"));
    public static final StreamCodec<ByteBuf, SelectActiveTetrasomieSpellPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SelectActiveTetrasomieSpellPayload::slotIndex,
            ByteBufCodecs.BOOL, SelectActiveTetrasomieSpellPayload::isSecondary,
            SelectActiveTetrasomieSpellPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(SelectActiveTetrasomieSpellPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!TetrasomieSpellSlots.isValidSlot(payload.slotIndex())) return;
            PlayerFaction current = player.getData(ModAttachments.PLAYER_FACTION);
            if (!current.isTetrasomie()) return;
            // The spell id is read from the player's own equipped list, so the client picks a
            // slot, never a spell.
            String newSpellId = current.equippedSpell(payload.slotIndex());
            // Passer à un autre sort que le bouclier d'eau arrête le bouclier de la main concernée ;
            // passer à un autre sort que la Sphère annule sa charge.
            if (!"water_shield".equals(newSpellId)) {
                // Only the shield of the hand named by isSecondary is stopped; choosing
                // water_shield again leaves a running shield alone.
                WaterShieldChannelHelper.stopShield(player, current, payload.isSecondary());
            }
            if (!"sphere_dilatable".equals(newSpellId)) {
                // Cancelling the sphere charge is not tied to a hand: any selection other than
                // sphere_dilatable cancels it, whichever hand is switched.
                SphereDilatableCastHelper.annulerCharge(player);
            }
            // The stop calls above still see the faction read before the change; the new selection
            // exists only once the value returned by withSelectedSpellSlot is written back here.
            player.setData(ModAttachments.PLAYER_FACTION, current.withSelectedSpellSlot(payload.slotIndex(), payload.isSecondary()));
        });
    }
}
