// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.util;

/** A value with a lower-case name used in data (block state values, ids). */
public interface StringRepresentable {
    String getSerializedName();
}
