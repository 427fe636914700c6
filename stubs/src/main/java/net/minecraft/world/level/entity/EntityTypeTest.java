// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.entity;

/** A test that an entity is of a kind, giving it typed when it is. */
public interface EntityTypeTest<B, T extends B> {
    T tryCast(B entity);

    Class<? extends B> getBaseClass();

    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
        return new EntityTypeTest<>() {
            @Override
            public T tryCast(B entity) { return type.isInstance(entity) ? type.cast(entity) : null; }

            @Override
            public Class<? extends B> getBaseClass() { return type; }
        };
    }
}
