// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.player;

/** The movement keys as read this tick. */
public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;
}
