/*
 * Spends one Frontalier skill point on the server. The client sends a stat index, and the handler
 * maps it to a SkillStat and checks the faction and the points left. It then stores the updated
 * faction state and re-applies the attributes. Spending on OXYGEN also resyncs the air supply.
 */
package com.fentetia.network.payload;

import com.fentetia.faction.FactionAttributes;
import com.fentetia.faction.FactionOxygenHandler;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.SkillStat;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Depense un skill point Frontalier cote serveur autoritaire. */
public record SpendSkillPointPayload(int statOrdinal) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SpendSkillPointPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "spend_skill_point")
    );

    /**
     * The stat travels as a VarInt ordinal, so client and server must share the same SkillStat
     * ordering.
     */
    public static final StreamCodec<ByteBuf, SpendSkillPointPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SpendSkillPointPayload::statOrdinal,
            SpendSkillPointPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(SpendSkillPointPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            SkillStat stat = SkillStat.fromOrdinal(payload.statOrdinal());
            // fromOrdinal gives null for an index it cannot map, and the request is then dropped
            // with no change.
            if (stat == null) return;

            PlayerFaction current = player.getData(ModAttachments.PLAYER_FACTION);
            // Players outside the Frontalier faction and players with zero or fewer points get
            // nothing, so points can never be spent below zero.
            if (!current.isFrontalier() || current.skillPoints() <= 0) return;

            player.setData(ModAttachments.PLAYER_FACTION, current.withSkillPointSpent(stat));
            // Attributes are recomputed only after setData, so they read the faction state that
            // already includes the spent point.
            FactionAttributes.apply(player);
            if (stat == SkillStat.OXYGEN) {
                FactionOxygenHandler.syncAirSupply(player);
            }
        });
    }
}
