// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

/** An entity that comes in variants. */
public interface VariantHolder<T> {
    void setVariant(T variant);

    T getVariant();
}
