/*
 * Mounts crampons on boots, or takes them off. lire splits the grid into at most one pair of boots
 * and one pair of crampons. matches and assemble both reuse lire, and monter builds the result.
 * For removal, getRemainingItems leaves the crampons from Grimpe.cramponsDe in the boots' slot.
 */
package com.fentetia.hole.escalade;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Crampons sur bottes : bottes + une paire de crampons → montage ;
 *  bottes à crampons seules → retrait, les crampons sont rendus. */
public class RecetteCrampons extends CustomRecipe {

    public RecetteCrampons(CraftingBookCategory cat) {
        super(cat);
    }

    /**
     * Foot armour counts, except Chaussons.
     */
    public static boolean bottes(ItemStack s) {
        return s.getItem() instanceof ArmorItem a
                && a.getEquipmentSlot() == net.minecraft.world.entity.EquipmentSlot.FEET
                && !(a instanceof Chaussons);
    }

    /** {bottes, crampons} — des crampons vides demandent le retrait des crampons montés. */
    @Nullable
    static ItemStack[] lire(CraftingInput in) {
        ItemStack b = ItemStack.EMPTY, c = ItemStack.EMPTY;
        // A second pair of boots, a second pair of crampons or any other item rejects the grid.
        for (ItemStack s : in.items()) {
            if (s.isEmpty()) continue;
            if (bottes(s) && b.isEmpty()) b = s;
            else if (s.getItem() instanceof ObjetCrampons && c.isEmpty()) c = s;
            else return null;
        }
        if (b.isEmpty()) return null;
        boolean monte = b.has(Grimpe.CRAMPONS_MONTES.get());
        // Boots with crampons in the grid must not already carry crampons. Boots alone must carry
        // them, since that case is a removal.
        if (c.isEmpty() ? !monte : monte) return null;
        return new ItemStack[] {b, c};
    }

    @Override
    public boolean matches(CraftingInput in, Level level) {
        return lire(in) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput in, HolderLookup.Provider regs) {
        ItemStack[] l = lire(in);
        return l == null ? ItemStack.EMPTY : monter(l[0], l[1]);
    }

    /**
     * Works on a single boot copy that keeps its other components. EMPTY crampons remove the
     * component; otherwise one crampon is stored inside it.
     */
    public static ItemStack monter(ItemStack bottes, ItemStack crampons) {
        ItemStack r = bottes.copyWithCount(1);
        if (crampons.isEmpty()) r.remove(Grimpe.CRAMPONS_MONTES.get());
        else r.set(Grimpe.CRAMPONS_MONTES.get(),
                net.minecraft.world.item.component.ItemContainerContents
                        .fromItems(java.util.List.of(crampons.copyWithCount(1))));
        return r;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput in) {
        NonNullList<ItemStack> r = NonNullList.withSize(in.size(), ItemStack.EMPTY);
        ItemStack[] l = lire(in);
        for (int i = 0; i < in.size(); i++) {
            ItemStack s = in.getItem(i);
            // Applies only to removal (no crampons in the grid), so mounting returns nothing for
            // the boots' slot.
            if (l != null && l[1].isEmpty() && s == l[0]) {
                r.set(i, Grimpe.cramponsDe(s));
            } else if (s.hasCraftingRemainingItem()) {
                r.set(i, s.getCraftingRemainingItem());
            }
        }
        return r;
    }

    @Override
    public boolean canCraftInDimensions(int w, int h) {
        // One cell is enough, because removal uses only the boots.
        return w * h >= 1;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return Grimpe.R_CRAMPONS.get();
    }
}
