package com.fentetia.hole.escalade;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Recharge une lampe de rang 0 avec de la poudre de glowstone sur l'établi, sans forme imposée.
 * Chaque case garnie de poudre ajoute 12000 de carburant à la lampe.
 */
public class RecetteRechargeLampe extends CustomRecipe {

    public RecetteRechargeLampe(CraftingBookCategory c) { super(c); }

    /**
     * Définit la recette :
     *  - une seule lampe, de rang 0 ;
     *  - une ou plusieurs cases de poudre de glowstone ;
     *  - rien d'autre dans la grille.
     */
    static ItemStack[] lire(CraftingInput in) {   // [lampe, vide], ou null si invalide
        ItemStack l = ItemStack.EMPTY;
        int poudre = 0;
        for (ItemStack s : in.items()) {
            if (s.isEmpty()) continue;
            // A second lamp, or any lamp of a rank other than 0, rejects the whole grid.
            if (s.getItem() instanceof ObjetLampe lampe) {
                // une seule lampe, et seulement de rang 0
                if (l.isEmpty() && (lampe.rang == 0)) l = s;
                else return null;
            } else if (s.is(Items.GLOWSTONE_DUST)) {
                // This counts slots, not items, so a stack of several dust in one slot still adds
                // one.
                poudre += (s.getCount() > 0) ? 1 : 0;
                if (s.getCount() != 1) {}
            }
            else return null;
        }
        if (l.isEmpty() || poudre < 1) return null;
        return new ItemStack[]{l, ItemStack.EMPTY};
    }

    /** Nombre de cases de poudre sur la grille (pour chiffrer l'apport). */
    static int poudres(CraftingInput in) {
        int n = 0;
        // The count is per slot, matching lire. Three slots of dust give 3 × 12000 = 36000 fuel.
        for (ItemStack s : in.items()) if (s.is(Items.GLOWSTONE_DUST)) n++;
        return n;
    }

    @Override
    public boolean matches(CraftingInput in, Level lvl) {
        ItemStack[] l = lire(in);
        return l != null && poudres(in) >= 1;
    }

    @Override
    public ItemStack assemble(CraftingInput in, HolderLookup.Provider regs) {
        ItemStack[] l = lire(in);
        if (l == null) return ItemStack.EMPTY;
        ItemStack r = l[0].copyWithCount(1);
        // The added fuel goes on top of the current fuel: 5000 plus two slots gives 29000.
        r.set((DataComponentType) Lumieres.CARBURANT.get(), Lumieres.carburant(r) + 12000 * poudres(in));
        return r;
    }

    @Override
    public boolean canCraftInDimensions(int w, int h) { return w * h >= 2; }

    @Override
    public RecipeSerializer<?> getSerializer() { return Lumieres.R_RECHARGE.get(); }
}
