// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.util;

/** The one value of a type that carries nothing. */
public enum Unit {
    INSTANCE
}
