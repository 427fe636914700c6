/*
 * Hooks the water slide into the event bus. At the end of every player tick it updates fall
 * protection and then, while the slide is active, runs the client or server hydroplaning step. For
 * server players, fall events are zeroed and incoming fall damage is cancelled whenever
 * WaterSlideHelper says protection applies.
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

/** Tick, chute et dégâts de chute pour la glissade. */
@EventBusSubscriber(modid = "fentetia")
public final class WaterSlideEvents {
    private WaterSlideEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Runs on both sides and before the active check, so protection keeps ticking after the
        // slide ends.
        WaterSlideHelper.tickFallProtection(player);
        if (!WaterSlideHelper.isSlideActive(player)) {
            return;
        }
        // The client path returns early, so tickHydroplaning runs only on the server.
        if (player.level().isClientSide()) {
            WaterSlideHelper.tickHydroplaningClient(player);
            return;
        }
        if (player instanceof ServerPlayer sp) {
            WaterSlideHelper.tickHydroplaning(sp);
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (WaterSlideHelper.shouldProtectFromFall(player)) {
            // Both the event distance and the player's stored fall distance are zeroed, so no fall
            // distance carries over to a later landing.
            event.setDistance(0.0f);
            player.fallDistance = 0.0f;
        }
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only FALL damage is filtered; other damage passes untouched.
        if (!event.getSource().is(DamageTypes.FALL)) {
            return;
        }
        if (WaterSlideHelper.shouldProtectFromFall(player)) {
            // Cancelling drops the fall damage entirely, a second guard beside the zeroed distance
            // in onLivingFall.
            event.setCanceled(true);
            player.fallDistance = 0.0f;
        }
    }
}
