// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.codec;

/** Reads a value from a buffer. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
