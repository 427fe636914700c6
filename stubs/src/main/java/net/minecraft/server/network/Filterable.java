// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.network;

import java.util.Optional;

/** A text as written and, when a filter changed it, as filtered. */
public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T valeur) {
        return new Filterable<>(valeur, Optional.empty());
    }
}
