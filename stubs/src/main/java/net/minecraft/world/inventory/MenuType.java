// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.inventory;

public class MenuType<A> {
    public static class GENERIC_9x3 {
    }
}
