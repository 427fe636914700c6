// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A handle on a value, registered (with a key) or direct. */
public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean isBound() { return true; }

    /** The key of a registered holder, null for a direct one. */
    default ResourceKey<T> getKey() { return unwrapKey().orElse(null); }

    default boolean is(Holder<T> other) { return other.value() == value(); }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(k -> k == key).orElse(false); }

    /** Whether the value is in the tag, as bound in its registry. */
    default boolean is(TagKey<T> tag) {
        for (Holder<T> h : Registry.ofKey(tag.registry()).getTagOrEmpty(tag)) {
            if (h.value() == value()) return true;
        }
        return false;
    }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    /** A holder of an unregistered value. */
    record Direct<T>(T value) implements Holder<T> {
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    }

    /** The holder of a registry entry; an intrusive one (made with its value) gets its key when registered. */
    final class Reference<T> implements Holder<T> {
        private ResourceKey<T> key;
        private T value;

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        void bind(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound key of " + value);
            return key;
        }

        @Override public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }

        @Override public boolean isBound() { return value != null; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
