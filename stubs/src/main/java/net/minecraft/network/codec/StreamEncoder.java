// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.codec;

/** Writes a value into a buffer. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
