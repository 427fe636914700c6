/*
 * Ties surf state to game events. Every player tick clears fall distance while surf is active, and
 * on the local client player it also drives surf motion. On the server, fall events and incoming
 * fall damage are neutralised for surfing players.
 */
package com.fentetia.faction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class SurfTerreEvents {
    private SurfTerreEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Runs on both logical sides, so client and server each keep fall distance at zero during
        // surf.
        SurfTerreHelper.tickFallProtection(player);
        if (player.level().isClientSide() && player.isLocalPlayer()) {
            // Motion is computed only for the locally controlled player on the client; other
            // client-side players are skipped.
            SurfTerreHelper.tickSurfMovement(player);
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (SurfTerreHelper.shouldProtectFromFall(player)) {
            // Zeroes both the event's distance and the stored fall distance, so the landing deals
            // no fall damage.
            event.setDistance(0.0F);
            player.fallDistance = 0.0F;
        }
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!event.getSource().is(DamageTypes.FALL)) {
            return;
        }
        if (SurfTerreHelper.shouldProtectFromFall(player)) {
            // Cancelling catches any fall damage that still arrives despite the zeroed fall event.
            event.setCanceled(true);
            player.fallDistance = 0.0F;
        }
    }
}
