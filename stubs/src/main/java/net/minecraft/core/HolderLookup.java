// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core;

public class HolderLookup<A> {
    public static class Provider {
    }
    public static class RegistryLookup<A> {
    }
}
