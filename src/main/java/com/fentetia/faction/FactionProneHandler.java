/*
 * Keeps a Frontalier's prone flag in step with a forced SWIMMING pose on the server. Each tick,
 * water or sprinting ends prone; otherwise the low pose is forced while the player is prone and
 * not rolling, and released in every other case. Jumping also ends prone. The public helpers let
 * other handlers end prone or force standing, and they only ever clear a forced pose that is
 * SWIMMING.
 */
package com.fentetia.faction;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Synchronise l'état allongé Frontalier avec la hitbox serveur.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FactionProneHandler {

    private FactionProneHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        Player player = event.getEntity();
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) {
            return;
        }

        // In water, prone is ended or any leftover forced pose released, and the player's own swim
        // pose takes over.
        if (player.isInWater()) {
            if (faction.isProne()) {
                exitProne(player, faction);
            } else {
                releaseForcedPronePose(player);
            }
            return;
        }

        if (player.isSprinting() && faction.isProne()) {
            exitProne(player, faction);
            return;
        }

        // During a roll the forced pose is released, so the roll handler's size override applies
        // instead.
        if (faction.isProne() && !faction.isRolling()) {
            applyPronePose(player);
        } else {
            releaseForcedPronePose(player);
        }
    }

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (faction.isFrontalier() && faction.isProne()) {
            exitProne(player, faction);
        }
    }

    /**
     * Clears the pose even when the flag is already false, so callers can use it to clean up a
     * leftover forced pose.
     */
    public static void exitProne(Player player, PlayerFaction faction) {
        if (!faction.isProne()) {
            clearPronePose(player);
            return;
        }
        player.setData(ModAttachments.PLAYER_FACTION, faction.withProne(false));
        clearPronePose(player);
    }

    public static void applyPronePose(Player player) {
        if (player.isInWater()) {
            return;
        }
        // The pose is set only when it isn't already forced, so dimensions are not refreshed every
        // tick.
        if (player.getForcedPose() != Pose.SWIMMING) {
            player.setForcedPose(Pose.SWIMMING);
            player.refreshDimensions();
        }
    }

    /**
     * Force la pose debout. Remet le cas échéant {@code isProne} à false côté données,
     * et appelle {@link #releaseForcedPronePose} — y compris dans l'eau.
     */
    public static void forceStanding(Player player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (faction.isFrontalier() && faction.isProne()) {
            player.setData(ModAttachments.PLAYER_FACTION, faction.withProne(false));
        }

        releaseForcedPronePose(player);

        // In water the pose is left to the swimming logic, but refreshDimensions below still runs.
        if (!player.isInWater()) {
            if (player.getPose() != Pose.STANDING) {
                player.setPose(Pose.STANDING);
            }
        }
        player.refreshDimensions();
    }

    public static void clearPronePose(Player player) {
        releaseForcedPronePose(player);
    }

    /**
     * A forced pose other than SWIMMING is left alone.
     */
    private static void releaseForcedPronePose(Player player) {
        if (player.getForcedPose() != Pose.SWIMMING) {
            return;
        }
        player.setForcedPose(null);
        if (!player.isInWater() && player.getPose() == Pose.SWIMMING) {
            player.setPose(Pose.STANDING);
        }
        player.refreshDimensions();
    }
}
