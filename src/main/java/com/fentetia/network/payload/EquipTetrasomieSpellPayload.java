/*
 * Asks the server to place an unlocked Tetrasomie spell, given by its string id, into one of the
 * player's spell slots. The handler rejects the request if the sender is not a server player, the
 * slot index is invalid, the faction is not Tetrasomie or the spell is not unlocked. Otherwise it
 * stores a new faction value with the spell equipped and that slot selected.
 */
package com.fentetia.network.payload;

import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.TetrasomieSpellCatalog;
import com.fentetia.faction.TetrasomieSpellSlots;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EquipTetrasomieSpellPayload(String spellId, int slotIndex) implements CustomPacketPayload {

    public static final Type<EquipTetrasomieSpellPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "equip_tetrasomie_spell"));

    /**
     * The spell id is written as a UTF-8 string followed by the slot as a var-int, in the same
     * order as the record's components.
     */
    public static final StreamCodec<ByteBuf, EquipTetrasomieSpellPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, EquipTetrasomieSpellPayload::spellId,
            ByteBufCodecs.VAR_INT, EquipTetrasomieSpellPayload::slotIndex,
            EquipTetrasomieSpellPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(EquipTetrasomieSpellPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // The slot is checked before any player data is read, so an invalid index never
            // reaches withEquippedSpell.
            if (!TetrasomieSpellSlots.isValidSlot(payload.slotIndex())) {
                return;
            }

            PlayerFaction current = player.getData(ModAttachments.PLAYER_FACTION);
            if (!current.isTetrasomie()) {
                return;
            }

            // The unlock check runs on the server against the stored faction value; the client
            // supplies only the id.
            if (!TetrasomieSpellCatalog.isUnlocked(current, payload.spellId())) {
                return;
            }

            // The edited faction value is stored back with setData. The slot just filled also
            // becomes the selected slot (a slot already selected stays so: the toggle would clear it).
            PlayerFaction equipe = current.withEquippedSpell(payload.slotIndex(), payload.spellId());
            // For example, equipping into slot 2 while slot 2 is already primary stores the
            // equipped value as is, otherwise withSelectedSpellSlot(2, false) is applied to it
            // first.
            player.setData(ModAttachments.PLAYER_FACTION,
                    equipe.primarySpellSlot() == payload.slotIndex()
                            ? equipe
                            : equipe.withSelectedSpellSlot(payload.slotIndex(), false));
        });
    }
}
