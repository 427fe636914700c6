// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.advancements;

/** An advancement in the tree, with its parent (null for a root). */
public record AdvancementNode(AdvancementHolder holder, AdvancementNode parent) {
}
