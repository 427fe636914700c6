// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry entry known by its key before it is registered; bound to its value once it is. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private T valeur;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @Override
    public T get() {
        lier(true);
        return valeur;
    }

    @Override
    public R value() {
        return get();
    }

    @Override
    public boolean isBound() {
        lier(false);
        return valeur != null;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @SuppressWarnings("unchecked")
    private void lier(boolean exiger) {
        if (valeur == null) {
            Registry<R> registre = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registre != null) {
                valeur = (T) registre.getOptional(key.location()).orElse(null);
            }
            // This stub throws the same unbound-value NullPointerException when the registry
            // itself is missing from BuiltInRegistries.REGISTRY, where NeoForge throws an
            // IllegalStateException saying the registry is not present.
            if (valeur == null && exiger) {
                throw new NullPointerException("Trying to access unbound value: " + key);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof Holder<?> h && h.unwrapKey().map(k -> k.equals(key)).orElse(false);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
