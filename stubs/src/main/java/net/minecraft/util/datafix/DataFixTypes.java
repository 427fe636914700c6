// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.util.datafix;

/** The kinds of saved data that data fixes apply to (the stand-in applies none). */
public enum DataFixTypes {
    LEVEL
}
