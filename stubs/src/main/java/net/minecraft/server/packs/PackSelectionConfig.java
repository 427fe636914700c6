// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

/** How a pack is selected: required, where in the list, and whether it may move. */
public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
