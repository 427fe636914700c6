// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client;

/** The mouse: its last known position. */
public class MouseHandler {
    private double xpos;
    private double ypos;
}
