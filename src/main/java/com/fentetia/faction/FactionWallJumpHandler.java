package com.fentetia.faction;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Gère les cooldowns et l'état interne du double saut mural.
 *
 * <p>Responsabilités :
 * <ul>
 *   <li>Timer de cooldown de 10 ticks entre deux wall jumps.</li>
 *   <li>Compteur de ticks dans l'air (minimum 2 ticks requis).</li>
 *   <li>Nettoyage des données à la déconnexion.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fentetia")
public final class FactionWallJumpHandler {

    // Joueurs en cooldown : ticks restants avant le prochain wall jump.
    private static final Map<UUID, Integer> COOLDOWNS  = new ConcurrentHashMap<>();

    // Nombre de ticks consécutifs en l'air par joueur.
    private static final Map<UUID, Integer> AIR_TICKS  = new ConcurrentHashMap<>();

    private FactionWallJumpHandler() {}

    // ──────────────────────────────────────────────────────────────────────────
    //  API publique
    // ──────────────────────────────────────────────────────────────────────────

    public static boolean isOnCooldown(Player player) {
        // A missing entry means there is no cooldown.
        return COOLDOWNS.getOrDefault(player.getUUID(), 0) > 0;
    }

    public static boolean hasMinimumAirTime(Player player) {
        // Requires at least 2 consecutive qualifying ticks. The counter resets on any tick on the
        // ground or without clearance.
        return AIR_TICKS.getOrDefault(player.getUUID(), 0) >= WallJumpMath.MIN_AIR_TICKS;
    }

    public static void startCooldown(Player player) {
        // Counted down once per server tick by onPlayerTick. It blocks for 10 ticks, then the
        // entry disappears.
        COOLDOWNS.put(player.getUUID(), 10);
    }

    /** Doit être appelé à la déconnexion pour éviter les fuites mémoire. */
    public static void clearPlayerState(UUID playerId) {
        COOLDOWNS.remove(playerId);
        AIR_TICKS.remove(playerId);
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  Tick principal — gère AIR_TICKS et décrémente COOLDOWNS
    // ──────────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;

        Player player = event.getEntity();
        // Ne pas être au sol ne suffit pas : on exige aussi un dégagement sous les pieds.
        if (!player.onGround() && WallJumpMath.hasGroundClearance(player)) {
            // Starts at 1 when the player has no entry.
            AIR_TICKS.merge(player.getUUID(), 1, Integer::sum);
        } else {
            // Aucun temps en l'air éligible
            AIR_TICKS.remove(player.getUUID());
        }

        // Décrémenter le cooldown chaque tick
        COOLDOWNS.computeIfPresent(player.getUUID(), (uuid, t) -> t > 1 ? t - 1 : null);
    }

}
