// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.syncher;

/** The kind of a synced value. */
public interface EntityDataSerializer<T> {
}
