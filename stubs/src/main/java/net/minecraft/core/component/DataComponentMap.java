// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;

/** The components of an item or a stack, by type. */
public class DataComponentMap {
    private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

    /** A map holding a copy of these components. */
    public static DataComponentMap copyOf(Map<DataComponentType<?>, Object> components) {
        DataComponentMap m = new DataComponentMap();
        m.map.putAll(components);
        return m;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) map.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return map.containsKey(type);
    }

    public Set<DataComponentType<?>> keySet() {
        return map.keySet();
    }

    @Override
    public String toString() {
        return map.toString();
    }

    public static DataComponentMap.Builder builder() {
        return new DataComponentMap.Builder();
    }

    /** Collects components, then makes a map of them. */
    public static class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) map.remove(type);
            else map.put(type, value);
            return this;
        }

        public DataComponentMap build() {
            return copyOf(map);
        }
    }
}
