// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * A registry: entries by id, in registration order (which gives their numeric ids). Every registry
 * is listed by its key in BuiltInRegistries.REGISTRY. A tag is read, the first time it is asked for
 * (again once more entries are registered), from its built-in contents and every
 * data/&lt;ns&gt;/tags/&lt;registry path&gt;/&lt;path&gt;.json on the class path; a tag with neither is unbound.
 * A defaulted registry (items, blocks, entity types) answers its default entry for an unknown id.
 */
public class Registry<T> implements Iterable<T> {
    private static final Map<TagKey<?>, List<String>> BUILT_IN_TAGS = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusive = new IdentityHashMap<>();
    private final Map<TagKey<T>, Optional<HolderSet.Named<T>>> tags = new HashMap<>();
    private int tagsReadAt = -1;
    private ResourceLocation defaultKey;
    private final HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup<>() {
        @Override public ResourceKey<? extends Registry<? extends T>> key() { return key; }
        @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return getHolder(k); }
        @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return getTag(tag); }
    };

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /** The registry of that key, made (and listed in BuiltInRegistries.REGISTRY) the first time it is asked for. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> ofKey(ResourceKey<? extends Registry<T>> key) {
        Registry<Registry<?>> root = BuiltInRegistries.REGISTRY;
        Registry<?> known = root.get(key.location());
        if (known != null) return (Registry<T>) known;
        synchronized (root) {
            Registry<?> r = root.get(key.location());
            if (r == null) {
                r = new Registry<>(key);
                root.register(ResourceKey.create(BuiltInRegistries.ROOT_KEY, key.location()), r);
            }
            return (Registry<T>) r;
        }
    }

    /** The registry of that key, made defaulted: get answers the entry of defaultId for an id it does not hold. */
    public static <T> Registry<T> defaulted(ResourceKey<? extends Registry<T>> key, String defaultId) {
        Registry<T> r = ofKey(key);
        r.defaultKey = ResourceLocation.withDefaultNamespace(defaultId);
        return r;
    }

    /** Contents that a tag has when no data file gives it (the host's own tags that the stand-ins know). */
    public static <T> TagKey<T> builtInTag(TagKey<T> tag, String... ids) {
        BUILT_IN_TAGS.put(tag, List.of(ids));
        return tag;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(ResourceKey.create(registry.key, id), value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    /** Adds an entry; an id can be registered only once. */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Duplicate registration of " + entryKey.location() + " in " + key.location());
        }
        Holder.Reference<T> h = intrusive.remove(value);
        if (h == null) h = new Holder.Reference<>(entryKey, value);
        else h.bind(entryKey, value);
        byLocation.put(entryKey.location(), h);
        byValue.put(value, h);
        ids.put(value, byId.size());
        byId.add(h);
        return h;
    }

    /** The holder a value keeps of itself (blocks, items, fluids ...), bound to its key when the value is registered. */
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        return intrusive.computeIfAbsent(value, v -> new Holder.Reference<>(null, v));
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    public HolderLookup.RegistryLookup<T> asLookup() { return lookup; }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }

    public int getId(T value) { return ids.getOrDefault(value, -1); }

    public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }

    public T get(ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byLocation.get(id);
        if (h == null && defaultKey != null) h = byLocation.get(defaultKey);
        return h == null ? null : h.value();
    }

    public T get(ResourceKey<T> entryKey) { return getOptional(entryKey).orElse(null); }

    /** Only an entry that the registry holds (no default). */
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(id == null ? null : byLocation.get(id)).map(Holder.Reference::value); }
    public Optional<T> getOptional(ResourceKey<T> entryKey) { return entryKey == null ? Optional.empty() : getOptional(entryKey.location()); }
    public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
    public boolean containsKey(ResourceKey<T> entryKey) { return byLocation.containsKey(entryKey.location()); }
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(new LinkedHashSet<>(byLocation.keySet())); }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return byId.stream().map(h -> (Map.Entry<ResourceKey<T>, T>) new AbstractMap.SimpleImmutableEntry<>(h.key(), h.value()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public int size() { return byId.size(); }
    public Stream<T> stream() { return byId.stream().map(Holder.Reference::value); }
    @Override public Iterator<T> iterator() { return stream().toList().iterator(); }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byLocation.get(id)); }
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) { return getHolder(entryKey.location()); }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> entryKey) {
        return getHolder(entryKey).orElseThrow(() -> new IllegalStateException("Missing key in " + key.location() + ": " + entryKey.location()));
    }

    public Stream<Holder.Reference<T>> holders() { return List.copyOf(byId).stream(); }

    /** The registered holder of the value, or a direct one when it is not registered. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    public synchronized Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        if (tagsReadAt != byId.size()) {
            tags.clear();
            tagsReadAt = byId.size();
        }
        return tags.computeIfAbsent(tag, t -> readTag(t, new LinkedHashSet<>()).map(list -> new HolderSet.Named<>(t, list)));
    }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return getTag(tag).<Iterable<Holder<T>>>map(n -> n).orElse(List.of());
    }

    /**
     * A tag merges, in pack order, its built-in contents (the host's own pack) and every file of that path on the
     * class path; a file with "replace": true drops what came before it.
     */
    private Optional<List<Holder<T>>> readTag(TagKey<T> tag, Set<ResourceLocation> seen) {
        if (!seen.add(tag.location())) return Optional.of(List.of());
        String path = "data/" + tag.location().getNamespace() + "/tags/" + key.location().getPath() + "/" + tag.location().getPath() + ".json";
        List<String> ids = BUILT_IN_TAGS.get(tag);
        List<String> values = new ArrayList<>(ids == null ? List.of() : ids);
        boolean found = ids != null;
        try {
            for (URL file : Collections.list(Registry.class.getClassLoader().getResources(path))) {
                found = true;
                try (InputStreamReader r = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    if (o.has("replace") && o.get("replace").getAsBoolean()) values.clear();
                    for (JsonElement e : o.getAsJsonArray("values")) {
                        values.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
                    }
                }
            }
        } catch (Exception ex) {
            return Optional.empty();
        }
        if (!found) return Optional.empty();
        List<Holder<T>> out = new ArrayList<>();
        for (String id : values) {
            if (id.startsWith("#")) {
                for (Holder<T> h : readTag(new TagKey<>(key, ResourceLocation.parse(id.substring(1))), seen).orElse(List.of())) {
                    if (!out.contains(h)) out.add(h);
                }
            } else {
                Holder.Reference<T> h = byLocation.get(ResourceLocation.parse(id));
                if (h != null && !out.contains(h)) out.add(h);
            }
        }
        return Optional.of(out);
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
