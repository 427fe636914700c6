// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

/** What is moving an entity. */
public enum MoverType { SELF, PLAYER, SHULKER_BOX }
