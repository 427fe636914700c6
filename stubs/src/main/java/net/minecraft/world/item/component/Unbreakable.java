// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.component;

/** An item that takes no durability damage; showInTooltip says whether its tooltip tells so. */
public record Unbreakable(boolean showInTooltip) {
}
