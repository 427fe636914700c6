// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Copies the patterns of a banner onto a blank banner of the same kind; the patterned one stays. */
public class BannerDuplicateRecipe extends CustomRecipe {
    public BannerDuplicateRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return patterned(input) >= 0;
    }

    /** The slot of the patterned banner when the grid holds it and one blank banner of the same item, else -1. */
    private static int patterned(CraftingInput input) {
        int withPatterns = -1;
        int blank = -1;
        for (int i = 0; i < input.size(); i++) {
            ItemStack s = input.getItem(i);
            if (s.isEmpty()) continue;
            if (!(s.getItem() instanceof BannerItem)) return -1;
            if (s.has(DataComponents.BANNER_PATTERNS)) {
                if (withPatterns >= 0) return -1;
                withPatterns = i;
            } else {
                if (blank >= 0) return -1;
                blank = i;
            }
        }
        if (withPatterns < 0 || blank < 0) return -1;
        return input.getItem(withPatterns).is(input.getItem(blank).getItem()) ? withPatterns : -1;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        int i = patterned(input);
        return i < 0 ? ItemStack.EMPTY : input.getItem(i).copyWithCount(1);
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> l = super.getRemainingItems(input);
        int i = patterned(input);
        if (i >= 0) l.set(i, input.getItem(i).copyWithCount(1));
        return l;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.BANNER_DUPLICATE;
    }
}
