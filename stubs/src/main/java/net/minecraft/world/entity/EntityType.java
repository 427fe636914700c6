// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

public class EntityType<A> {
    public static class Builder<A, B> {
    }
    public static class EntityFactory<A> {
    }
}
