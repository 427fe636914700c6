// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.util;

/** A colour packed as an int. */
public record ColorRGBA(int rgba) {
}
