// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/** The synced values of an entity; setting a new value tells the owner. */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final SyncedDataHolder owner;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(SyncedDataHolder owner, Map<EntityDataAccessor<?>, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /** A new key for a synced value of the class (ids are unique across classes here). */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Data value id not defined: " + key.id());
        return (T) values.get(key);
    }

    public <T> void set(EntityDataAccessor<T> key, T value) { set(key, value, false); }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Data value id not defined: " + key.id());
        if (force || !Objects.equals(values.get(key), value)) {
            values.put(key, value);
            owner.onSyncedDataUpdated(key);
        }
    }

    /** Gathers the default value of each key of an entity. */
    public static class Builder {
        private final SyncedDataHolder owner;
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder owner) { this.owner = owner; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate id value for " + key.id());
            values.put(key, value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(owner, values); }
    }
}
