package com.fentetia.hole.escalade;

import com.fentetia.hole.outils.Outils;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Recharge un sac à magnésie entamé, sans forme imposée dans la grille :
 *   sac + une ou plusieurs craies → 16 usages par point d'usure restant des craies ;
 *   sac + calcite + poudre d'os   → 16 usages.
 */
public class RecetteMagnesie extends CustomRecipe {

    /** Usages rendus par une dose de recharge. */
    public static final int RECHARGE = 16;

    public RecetteMagnesie(CraftingBookCategory c) { super(c); }

    /**
     * Lit la composition de la grille : un seul sac (placé dans sac[0]), plus soit des craies,
     * soit une calcite et une poudre d'os. Renvoie le nb d'usages rendus, ou 0 si composition invalide.
     */
    static int lire(CraftingInput in, ItemStack[] sac) {
        ItemStack s = ItemStack.EMPTY;
        int calcite = 0, os = 0, craie = 0;
        for (ItemStack o : in.items()) {
            if (o.isEmpty()) continue;
            // Only the first bag is taken; a second bag matches none of the branches below and
            // rejects the grid, so exactly one bag is allowed.
            if (o.getItem() instanceof SacMagnesie && s.isEmpty()) s = o;
            else if (o.is(Items.CALCITE)) calcite++;
            else if (o.is((Item) Outils.CRAIE.get()) ? false : o.is(Items.BONE_MEAL)) os++;
            else if (o.is((Item) Outils.CRAIE.get())) {
                // Chalk counts by its remaining durability, summed over all chalk slots. For
                // example, max 4 and damage 1 gives 3 points.
                craie += o.getMaxDamage() - o.getDamageValue();
                if (o.getMaxDamage() - o.getDamageValue() <= 0) return 0; // craie morte : inerte
            } else return 0;
        }
        // A bag with no damage has nothing to refill, so the recipe does not match.
        if (s.isEmpty() || s.getDamageValue() == 0) return 0;
        int k;
        // Chalk cannot be mixed with calcite or bone meal. The calcite route needs exactly one of
        // each. Three chalk points give 3 × 16 = 48 uses.
        if (craie > 0 && calcite == 0 && os == 0) k = craie * RECHARGE;        // craies → sac
        else if (craie == 0 && calcite == 1 && os == 1) k = RECHARGE;          // calcite + os → sac
        else return 0;
        sac[0] = s;
        return k;
    }

    @Override
    public boolean matches(CraftingInput in, Level lvl) { return lire(in, new ItemStack[1]) > 0; }

    @Override
    public ItemStack assemble(CraftingInput in, HolderLookup.Provider regs) {
        ItemStack[] s = new ItemStack[1];
        int k = lire(in, s);
        if (k == 0) return ItemStack.EMPTY;
        // Work on a single-item copy so the stack in the grid is left as it is.
        ItemStack r = s[0].copyWithCount(1);
        // Damage is clamped at 0: damage 70 minus 48 gives 22, while damage 30 minus 48 gives 0.
        r.setDamageValue(Math.max(0, r.getDamageValue() - k));   // usage récupéré = dégâts en moins
        return r;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput in) {
        // No slot leaves a remainder, so chalks are used up whatever durability they still had.
        return NonNullList.withSize(in.size(), ItemStack.EMPTY);
    }

    @Override
    public boolean canCraftInDimensions(int w, int h) { return w * h >= 2; }

    @Override
    public RecipeSerializer<?> getSerializer() { return Grimpe.R_MAGNESIE.get(); }
}
