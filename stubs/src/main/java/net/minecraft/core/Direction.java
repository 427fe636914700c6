// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core;

public class Direction {
    public static class Axis {
    }
    public static class AxisDirection {
    }
    public static class Plane {
    }
}
