// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    /** The point of an entity that it looks from. */
    public enum Anchor {
        FEET,
        EYES
    }
}
