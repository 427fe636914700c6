// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
    public static class Builder<A, B> {
    }
}
