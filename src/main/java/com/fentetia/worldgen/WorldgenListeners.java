/*
 * Runs a fixed list of three worldgen listeners in order. A runtime failure in one listener is
 * logged and that listener is reset, so the others still get configured.
 */
package com.fentetia.worldgen;

import com.fentetia.ModMain;

import java.util.List;

import net.minecraft.core.RegistryAccess;

public final class WorldgenListeners {
    /**
     * This order is the order in which configure and reset visit the listeners.
     */
    private static final List<WorldgenListener> LISTENERS = List.of(
            new WorldgenPresenceListener(),
            new OceanDepthListener(),
            new GuestCaveListener()
    );

    private WorldgenListeners() {
    }

    static void configure(RegistryAccess access) {
        for (WorldgenListener listener : LISTENERS) {
            try {
                listener.configure(access);
            } catch (RuntimeException exception) {
                ModMain.LOGGER.warn("[Fentetia] Écouteur worldgen {} en échec — l'archipel continue sans lui", listener.id(), exception);
                // Clears whatever the failed listener had set before throwing. Only
                // RuntimeException is caught, so an Error still aborts the loop.
                listener.reset();
            }
        }
    }

    static void reset() {
        for (WorldgenListener listener : LISTENERS) {
            listener.reset();
        }
    }
}
