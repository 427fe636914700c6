// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.protocol;

/** A message of the game protocol, handled by a listener of type T. */
public interface Packet<T> {
}
