// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.codec;

/** Writes a value into a buffer, the value first (an instance method of the value). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
