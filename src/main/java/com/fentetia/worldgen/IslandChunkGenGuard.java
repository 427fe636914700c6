package com.fentetia.worldgen;

/**
 * Drapeau par fil : vrai pendant le remplissage de bruit d'un chunk de l'archipel, pour que les
 * retouches d'aquifère ne touchent que ces chunks.
 */
public final class IslandChunkGenGuard {

    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private IslandChunkGenGuard() {
    }

    public static void setActive(boolean active) {
        ACTIVE.set(active);
    }

    public static boolean isActive() {
        return ACTIVE.get();
    }
}
