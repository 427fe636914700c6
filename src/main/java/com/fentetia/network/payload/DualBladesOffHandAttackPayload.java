/*
 * Carries a client's request for a dual-blades off-hand strike on one entity, named by its network
 * id, and carries it out on the server. The handler drops the request unless the sender is a
 * server player with dual blades active and the pending combo step is an off-hand step. It then
 * finds the target in the player's level, refreshes the player's faction attributes and hands the
 * player, faction and target to the faction handler for the strike.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DualBladesOffHandAttackPayload(int targetEntityId) implements CustomPacketPayload {

    public static final Type<DualBladesOffHandAttackPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "dual_blades_off_hand_attack"));

    public static final StreamCodec<ByteBuf, DualBladesOffHandAttackPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DualBladesOffHandAttackPayload::targetEntityId,
            DualBladesOffHandAttackPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(DualBladesOffHandAttackPayload payload, IPayloadContext context) {
        // Deferred to the main thread so that entity lookups and player data are read and changed
        // off the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
            if (!DualBladesHelper.isDualBladesActive(player, faction)) {
                // Once dual blades are no longer active, the alternation kept for this player's
                // UUID is cleared, so the stale combo position is dropped.
                FactionDualBladesHandler.resetAlternation(player.getUUID());
                return;
            }

            // Only peeks, so this request never advances the combo; steps are consumed by the
            // swing sync handler. A main-hand step here means the request is ignored.
            if (!DualBladesComboState.isOffHandStep(DualBladesComboState.peekNextStep(player.getUUID()))) {
                return;
            }

            // An id that is unknown in this level gives null, which the check below rejects along
            // with dead or non-living entities.
            Entity target = player.level().getEntity(payload.targetEntityId());
            if (!(target instanceof LivingEntity living) || !living.isAlive()) {
                return;
            }

            // Attributes are reapplied just before the strike, so it uses the player's current
            // faction values.
            FactionAttributes.apply(player);
            FactionDualBladesHandler.performOffHandAttack(player, faction, living);
        });
    }
}
