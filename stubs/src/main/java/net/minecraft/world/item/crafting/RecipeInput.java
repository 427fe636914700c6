// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** What a recipe is matched against. */
public interface RecipeInput {
    ItemStack getItem(int index);

    int size();
}
