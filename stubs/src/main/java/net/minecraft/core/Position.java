// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core;

/** A point in space. */
public interface Position {
    double x();
    double y();
    double z();
}
