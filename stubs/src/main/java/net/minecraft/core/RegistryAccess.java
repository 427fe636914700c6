// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** Gives every registry by its key. */
public interface RegistryAccess extends HolderLookup.Provider {
    /** The access to all the registries of this process (built-in and data-driven alike). */
    Frozen ALL = new Frozen() {};

    @SuppressWarnings("unchecked")
    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.of(Registry.ofKey((ResourceKey<? extends Registry<E>>) key));
    }

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow();
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    /** A registry access that no longer changes. */
    interface Frozen extends RegistryAccess {}
}
