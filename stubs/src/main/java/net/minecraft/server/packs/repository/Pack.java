// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.packs.repository;

public class Pack {
    public static class Metadata {
    }
    public static class Position {
    }
    public static class ResourcesSupplier {
    }
}
