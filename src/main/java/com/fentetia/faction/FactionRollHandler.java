/*
 * Applies the roll hitbox and advances an active roll once per server tick. While a Frontalier is
 * rolling, the size event swaps in ROLL_DIMENSIONS. The tick handler moves the player along the
 * stored roll yaw and lowers the roll ticks. When the roll ends it calls
 * FactionProneHandler.forceStanding, whose dimension refresh restores the normal hitbox.
 */
package com.fentetia.faction;

import com.fentetia.network.payload.TacticalRollPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Gère la hitbox de roulade serveur et la synchronisation de la pose.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FactionRollHandler {

    private FactionRollHandler() {}

    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Faction data is read only once the player is in a level and, for a server player, has a
        // connection.
        if (!player.isAddedToLevel()) {
            return;
        }
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.connection == null) {
            return;
        }

        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (faction.isFrontalier() && faction.isRolling()) {
            event.setNewSize(PlayerFaction.ROLL_DIMENSIONS);
        }
    }

    /**
     * Fait avancer la roulade à chaque tick via
     * {@link TacticalRollPayload#applyRollTickMovement} et remet le joueur debout à la fin.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        Player player = event.getEntity();
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        // No faction check here: any stored roll state is advanced and ended.
        if (!faction.isRolling()) {
            return;
        }

        // The pose goes back to STANDING on every rolling tick, replacing any crouch or swim pose.
        player.setPose(Pose.STANDING);
        TacticalRollPayload.applyRollTickMovement(player, faction.rollYaw());

        // Stored before the end check, so the size event fired by forceStanding's refresh no
        // longer sees a roll.
        PlayerFaction updated = faction.decrementRollTicks();
        player.setData(ModAttachments.PLAYER_FACTION, updated);

        if (!updated.isRolling()) {
            FactionProneHandler.forceStanding(player);
        }
    }
}
