// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

/** An entity shown as an item. */
public interface ItemSupplier {
    ItemStack getItem();
}
