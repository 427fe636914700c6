// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

/** Left or right arm. */
public enum HumanoidArm {
    LEFT, RIGHT
}
