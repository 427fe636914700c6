// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world;

/** Hears of the changes of a SimpleContainer. */
@FunctionalInterface
public interface ContainerListener {
    void containerChanged(Container container);
}
