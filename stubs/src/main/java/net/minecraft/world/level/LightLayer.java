// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

/** Sky light or block light. */
public enum LightLayer { SKY, BLOCK }
