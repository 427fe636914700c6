// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

/** An entity's pose. */
public enum Pose { STANDING, SLEEPING, SWIMMING, CROUCHING, DYING }
