/*
 * Protects players from damage and from hostile targeting while they have no faction or an open
 * faction wheel. startWheel records an expiry tick per UUID, and endWheel or logout removes it.
 * isProtected combines that deadline with the faction state, and both event handlers rely on it.
 */
package com.fentetia.faction;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Invulnérabilité et immunité aux cibles hostiles à l'appel de la roue / sans faction.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FactionSelectionProtection {

    private static final int MAX_WHEEL_TICKS = 2400; // 2 min sécurité
    /**
     * Values are absolute server tick counts: startWheel at tick 10000 stores 12400. An expired
     * entry stays until it is removed but fails the comparison.
     */
    private static final Map<UUID, Integer> WHEEL_UNTIL_TICK = new ConcurrentHashMap<>();

    private FactionSelectionProtection() {}

    public static void startWheel(ServerPlayer player) {
        WHEEL_UNTIL_TICK.put(player.getUUID(), player.server.getTickCount() + MAX_WHEEL_TICKS);
    }

    public static void endWheel(ServerPlayer player) {
        WHEEL_UNTIL_TICK.remove(player.getUUID());
    }

    public static boolean isProtected(ServerPlayer player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        // A player with no faction is protected whatever the wheel deadline.
        if (faction.isNone()) {
            return true;
        }
        Integer until = WHEEL_UNTIL_TICK.get(player.getUUID());
        return until != null && player.server.getTickCount() < until;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Damage tagged to bypass invulnerability, such as the void or /kill, still applies.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        // HIGHEST priority cancels the hit before the parry handler and other listeners see it.
        if (isProtected(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * LOWEST runs after other listeners, so a target they set is still cleared.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getNewAboutToBeSetTarget() instanceof ServerPlayer player)) {
            return;
        }
        if (isProtected(player)) {
            event.setNewAboutToBeSetTarget(null);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        WHEEL_UNTIL_TICK.remove(event.getEntity().getUUID());
    }
}
