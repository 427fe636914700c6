package com.fentetia.navire;

import com.google.common.collect.Iterables;
import com.fentetia.ModMain;
import com.fentetia.SentinelleDesGels;

import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Le sismographe du tick serveur. Un tick lent écrit un avis dans le
 * journal : combien de millisecondes sont parties dans la physique des
 * navires, le navire le plus lourd, et la charge du serveur. Toutes les
 * 1200 ticks, la durée moyenne du tick est aussi écrite si elle dépasse
 * celle d'un tick normal.
 */
@EventBusSubscriber(modid = "fentetia")
public final class DiagnosticNavires {

    private DiagnosticNavires() {
    }

    /**
     * All durations are in nanoseconds. 100 ms is two normal ticks.
     */
    private static final long TICK_LENT = 100_000_000L;
    /**
     * At most one slow-tick warning per 5 s.
     */
    private static final long INTERVALLE = 5_000_000_000L;
    private static final int TICKS_PAR_BILAN = 1_200;
    /**
     * 50 ms is one tick at 20 TPS.
     */
    private static final long TICK_NORMAL = 50_000_000L;

    private static long debutTick;
    private static long totalNavires;
    private static int navires;
    @Nullable
    private static NavireEntity leplusLourd;
    private static long dureeLaPlusLourde;
    private static boolean dejaAverti;
    private static long dernierAvertissement;

    // Le bilan, cumulé sur TICKS_PAR_BILAN ticks.
    private static int ticksDuBilan;
    private static long cumulTicks;
    private static long cumulNavires;
    private static long pireNavireDuBilan;
    @Nullable
    private static String detailPireNavire;

    @SubscribeEvent
    public static void avantTick(ServerTickEvent.Pre event) {
        SentinelleDesGels.debutTickServeur();
        debutTick = System.nanoTime();
        totalNavires = 0L;
        navires = 0;
        // Per-tick counters; noter fills them between Pre and Post.
        leplusLourd = null;
        dureeLaPlusLourde = 0L;
    }

    @SubscribeEvent
    public static void apresTick(ServerTickEvent.Post event) {
        SentinelleDesGels.finTickServeur();
        long maintenant = System.nanoTime();
        long duree = maintenant - debutTick;
        // Read and cleared so no entity reference is kept past this tick.
        NavireEntity plusLourd = leplusLourd;
        leplusLourd = null;
        MinecraftServer serveur = event.getServer();
        // Runs before the slow-tick filter, so every tick counts in the period, including ticks
        // whose warning is suppressed.
        retenirPourLeBilan(duree, plusLourd, serveur);
        // nanoTime has an arbitrary origin, so dejaAverti, not a zero timestamp, lets the first
        // slow tick always log.
        if (duree < TICK_LENT || (dejaAverti && maintenant - dernierAvertissement < INTERVALLE)) {
            return;
        }
        dejaAverti = true;
        dernierAvertissement = maintenant;
        ModMain.LOGGER.warn(String.format(Locale.ROOT,
                "[Navire] Tick serveur lent : %.0f ms — navires : %.1f ms (%d) · %s%s",
                duree / 1e6, totalNavires / 1e6, navires, charge(serveur),
                plusLourd == null ? "" : " — le plus lourd : " + plusLourd.resumeDiagnostic()));
    }

    /**
     * Cumule la durée du tick dans le bilan ; à la fin de chaque bilan,
     * écrit la moyenne si elle dépasse un tick normal, avec le pire tick
     * d'un navire sur la période.
     */
    private static void retenirPourLeBilan(long duree, @Nullable NavireEntity plusLourd,
            MinecraftServer serveur) {
        ticksDuBilan++;
        cumulTicks += duree;
        cumulNavires += totalNavires;
        if (plusLourd != null && dureeLaPlusLourde > pireNavireDuBilan) {
            pireNavireDuBilan = dureeLaPlusLourde;
            detailPireNavire = plusLourd.resumeDiagnostic();
        }
        if (ticksDuBilan < TICKS_PAR_BILAN) {
            return;
        }
        // Integer nanoseconds. Example: 1200 ticks totalling 75e9 ns → 62.5 ms → 16.0 TPS.
        long moyen = cumulTicks / ticksDuBilan;
        if (moyen > TICK_NORMAL) {
            ModMain.LOGGER.warn(String.format(Locale.ROOT,
                    "[Navire] Minute charg\u00e9e : tick moyen %.1f ms (\u2248 %.1f TPS) \u2014 navires : %.1f ms par tick \u00b7 %s%s",
                    moyen / 1e6, Math.min(20.0, 1e9 / moyen), cumulNavires / 1e6 / ticksDuBilan,
                    charge(serveur), detailPireNavire == null ? "" : " \u2014 pire tick d'un navire : " + detailPireNavire));
        }
        // The period is reset whether or not it was logged.
        ticksDuBilan = 0;
        cumulTicks = 0L;
        cumulNavires = 0L;
        pireNavireDuBilan = 0L;
        detailPireNavire = null;
    }

    /**
     * Walks every entity of every level. It is only evaluated when a warning is actually written.
     */
    private static String charge(MinecraftServer serveur) {
        int entites = 0;
        int chunks = 0;
        for (ServerLevel monde : serveur.getAllLevels()) {
            entites += Iterables.size(monde.getAllEntities());
            chunks += monde.getChunkSource().getLoadedChunksCount();
        }
        return String.format(Locale.ROOT, "entités chargées : %d · chunks chargés : %d · joueurs : %d",
                entites, chunks, serveur.getPlayerCount());
    }

    /**
     * Called by ships during the tick. It only keeps the slowest ship, ties going to the first.
     */
    static void noter(NavireEntity navire, long duree) {
        totalNavires += duree;
        navires++;
        if (duree > dureeLaPlusLourde) {
            dureeLaPlusLourde = duree;
            leplusLourd = navire;
        }
    }
}
