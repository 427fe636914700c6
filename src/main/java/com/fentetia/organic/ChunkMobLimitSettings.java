package com.fentetia.organic;

import com.fentetia.ConfigManager;

/**
 * Limite de mobs par chunk et par catégorie : celle de la config
 * ({@link ConfigManager#maxMobsPerChunk()}), sauf si une commande l'a remplacée pour la partie.
 */
public final class ChunkMobLimitSettings {

    /** -1 : pas de valeur runtime, la config s'applique. */
    private static volatile int runtimeLimit = -1;

    private ChunkMobLimitSettings() {}

    public static int getMaxMobsPerChunk() {
        int runtime = runtimeLimit;
        return runtime >= 0 ? runtime : ConfigManager.maxMobsPerChunk();
    }

    public static boolean hasRuntimeOverride() {
        return runtimeLimit >= 0;
    }

    public static void setRuntimeLimit(int limit) {
        runtimeLimit = limit;
    }
}
