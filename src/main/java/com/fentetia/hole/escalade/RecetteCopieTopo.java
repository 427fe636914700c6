/*
 * Copies a topo: the grid must hold exactly one topo and one book and nothing else. The result and
 * the remainder left in the topo's slot are both copies of the topo, so the player keeps the
 * original and gains the copy, while the book is used up.
 */
package com.fentetia.hole.escalade;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Copie de topo : un topo + un livre → une copie du topo ; le topo d'origine
 * est rendu, le livre est consommé.
 */
public class RecetteCopieTopo extends CustomRecipe {

    public RecetteCopieTopo(CraftingBookCategory cat) {
        super(cat);
    }

    @Nullable
    static ItemStack[] lire(CraftingInput in) {
        ItemStack topo = ItemStack.EMPTY, livre = ItemStack.EMPTY;
        // A second topo, a second book or any other item rejects the grid.
        for (ItemStack s : in.items()) {
            if (s.isEmpty()) continue;
            if (s.getItem() instanceof ObjetTopo && topo.isEmpty()) topo = s;
            else if (s.is(Items.BOOK) && livre.isEmpty()) livre = s;
            else return null;
        }
        if (topo.isEmpty() || livre.isEmpty()) return null;
        return new ItemStack[] {topo, livre};
    }

    @Override
    public boolean matches(CraftingInput in, Level level) {
        return lire(in) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput in, HolderLookup.Provider regs) {
        ItemStack[] l = lire(in);
        // The copy keeps all of the topo's components, at a count of one.
        return l == null ? ItemStack.EMPTY : l[0].copyWithCount(1);
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput in) {
        NonNullList<ItemStack> r = NonNullList.withSize(in.size(), ItemStack.EMPTY);
        ItemStack[] l = lire(in);
        for (int i = 0; i < in.size(); i++) {
            ItemStack s = in.getItem(i);
            // The identity check works because lire returns the very stack objects from this
            // input.
            if (l != null && s == l[0]) {
                r.set(i, l[0].copy()); // le topo d'origine est rendu inchangé
            } else if (s.hasCraftingRemainingItem()) {
                r.set(i, s.getCraftingRemainingItem());
            }
        }
        return r;
    }

    @Override
    public boolean canCraftInDimensions(int w, int h) {
        // Two cells are needed, one for the topo and one for the book.
        return w * h >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return Lumieres.R_COPIE.get();
    }
}
