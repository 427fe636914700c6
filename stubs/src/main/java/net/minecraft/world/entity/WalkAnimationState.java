// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

/** How fast and how far a living entity's legs have walked (read by its model). */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void setSpeed(float speed) { this.speed = speed; }

    public void update(float target, float factor) {
        speedOld = speed;
        speed += (Math.min(target, 1.0F) - speed) * factor;
        position += speed;
    }
}
