// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

/** Gives the tint of an item's layer. */
@FunctionalInterface
public interface ItemColor {
    int getColor(ItemStack stack, int tintIndex);
}
