// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

/** The id of an entry (location) within a registry (registryName); one shared instance per pair. */
public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> of(ResourceLocation registryName, ResourceLocation location) {
        // Each key stays in KEYS for as long as the program runs. Minecraft keeps its shared keys
        // in a map with weak values, so keys that nothing uses can be collected.
        return (ResourceKey<T>) KEYS.computeIfAbsent(registryName + ":" + location, k -> new ResourceKey<>(registryName, location));
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return of(registry.location(), location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) { return of(ROOT, location); }

    public ResourceLocation location() { return location; }
    public ResourceLocation registry() { return registryName; }
    public ResourceKey<Registry<T>> registryKey() { return createRegistryKey(registryName); }

    @Override public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
