// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A pattern of ingredients, each row a string whose characters name the key's ingredients (a space:
 * nothing), matched anywhere in the grid, as drawn or mirrored.
 */
public class ShapedRecipe implements CraftingRecipe {
    final String group;
    final CraftingBookCategory category;
    final Map<String, Ingredient> key;
    final List<String> pattern;
    final ItemStack result;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients = NonNullList.create();

    public ShapedRecipe(String group, CraftingBookCategory category, Map<String, Ingredient> key, List<String> pattern,
            ItemStack result) {
        this.group = group;
        this.category = category;
        this.key = key;
        this.pattern = pattern;
        this.result = result;
        this.height = pattern.size();
        this.width = pattern.isEmpty() ? 0 : pattern.get(0).length();
        for (String row : pattern) {
            for (char c : row.toCharArray()) {
                Ingredient i = c == ' ' ? Ingredient.EMPTY : key.get(String.valueOf(c));
                // An undefined symbol throws here, so a bad recipe file fails by exception during
                // decoding, not with the DataResult error that vanilla's pattern codec returns.
                if (i == null) throw new IllegalArgumentException("Clef absente : " + c);
                ingredients.add(i);
            }
        }
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        int left = input.width(), top = input.height(), right = -1, bottom = -1;
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                if (!input.getItem(y * input.width() + x).isEmpty()) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right - left + 1 != width || bottom - top + 1 != height) return false;
        return fits(input, left, top, false) || fits(input, left, top, true);
    }

    private boolean fits(CraftingInput input, int left, int top, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient i = ingredients.get(y * width + (mirrored ? width - 1 - x : x));
                if (!i.test(input.getItem((top + y) * input.width() + left + x))) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= this.width && height >= this.height;
    }
}
