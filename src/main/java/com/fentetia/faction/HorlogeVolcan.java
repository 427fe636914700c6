/*
 * Keeps in memory, per player UUID and per Volcan spell, the game tick of that spell's last
 * recorded cast, with one map and one base duration for each of the seven spells. Each check
 * method passes the stored tick and the spell's base duration to
 * TetrasomieProgressionHelper.notifySpellCooldownIfActive and returns its answer. Each marquer
 * method overwrites the stored tick. Checking never records anything, so a cooldown only starts
 * once the matching marquer method runs.
 */
package com.fentetia.faction;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Cooldowns en mémoire des sorts Volcan : une horloge dédiée par sort.
 * Pas de persistance — un redémarrage serveur les réinitialise.
 */
public final class HorlogeVolcan {

    /**
     * Base durations are in game ticks; at the usual 20 ticks per second, 1800 is 90 seconds and
     * COLOSSE_TICKS, 4000, is 200 seconds.
     */
    public static final int CROUTE_TICKS = 1800;

    public static final int CARAPACE_TICKS = 1600;

    public static final int ERUPTION_TICKS = 560;

    public static final int SIPHON_TICKS = 480;

    public static final int COULEE_TICKS = 640;

    public static final int LANCE_TICKS = 240;

    public static final int COLOSSE_TICKS = 4000;

    /**
     * ConcurrentHashMap allows reads and writes from different threads without external locking.
     * Entries stay until overwritten, and nothing is saved.
     */
    private static final Map<UUID, Long> CROUTE = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> CARAPACE = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> ERUPTION = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> SIPHON = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> COULEE = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LANCE = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> COLOSSE = new ConcurrentHashMap<>();

    private HorlogeVolcan() {}

    /**
     * Takes the current game time, not an elapsed delay.
     */
    public static boolean croute(ServerPlayer joueur, long temps) {
        return attendre(joueur, temps, CROUTE, CROUTE_TICKS);
    }

    public static void marquerCroute(ServerPlayer joueur, long temps) {
        CROUTE.put(joueur.getUUID(), temps);
    }

    public static boolean carapace(ServerPlayer joueur, long temps) {
        return attendre(joueur, temps, CARAPACE, CARAPACE_TICKS);
    }

    public static void marquerCarapace(ServerPlayer joueur, long temps) {
        CARAPACE.put(joueur.getUUID(), temps);
    }

    public static boolean eruption(ServerPlayer joueur, long temps) {
        return attendre(joueur, temps, ERUPTION, ERUPTION_TICKS);
    }

    public static void marquerEruption(ServerPlayer joueur, long temps) {
        ERUPTION.put(joueur.getUUID(), temps);
    }

    public static boolean siphon(ServerPlayer joueur, long temps) {
        return attendre(joueur, temps, SIPHON, SIPHON_TICKS);
    }

    public static void marquerSiphon(ServerPlayer joueur, long temps) {
        SIPHON.put(joueur.getUUID(), temps);
    }

    public static boolean coulee(ServerPlayer joueur, long temps) {
        return attendre(joueur, temps, COULEE, COULEE_TICKS);
    }

    public static void marquerCoulee(ServerPlayer joueur, long temps) {
        COULEE.put(joueur.getUUID(), temps);
    }

    public static boolean lance(ServerPlayer joueur, long temps) {
        return attendre(joueur, temps, LANCE, LANCE_TICKS);
    }

    public static void marquerLance(ServerPlayer joueur, long temps) {
        LANCE.put(joueur.getUUID(), temps);
    }

    public static boolean colosse(ServerPlayer joueur, long temps) {
        return attendre(joueur, temps, COLOSSE, COLOSSE_TICKS);
    }

    public static void marquerColosse(ServerPlayer joueur, long temps) {
        COLOSSE.put(joueur.getUUID(), temps);
    }

    /**
     * A player with no entry is passed 0 as the last cast tick. The helper decides from that tick,
     * the current time and base whether the cooldown still runs.
     */
    private static boolean attendre(ServerPlayer joueur, long temps, Map<UUID, Long> horloge, int base) {
        return TetrasomieProgressionHelper.notifySpellCooldownIfActive(
                joueur, temps, horloge.getOrDefault(joueur.getUUID(), 0L), base);
    }
}
