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

/**
 * Monter le <strong>baudrier</strong> sur n'importe quelle armure de jambes.
 * Des jambières à baudrier seules dans la grille → retrait : les jambières
 * ressortent sans baudrier et le baudrier est rendu.
 */
public class RecetteAccessoire extends CustomRecipe {

    public RecetteAccessoire(CraftingBookCategory cat) {
        super(cat);
    }

    /** Jambière = armure portée aux jambes. */
    public static boolean jambieres(ItemStack s) {
        // Any ArmorItem whose slot is LEGS qualifies, whatever its material.
        return s.getItem() instanceof ArmorItem a
                && a.getEquipmentSlot() == net.minecraft.world.entity.EquipmentSlot.LEGS;
    }

    /** Décompose l'entrée : {jambière, baudrier} ou null si invalide. */
    @Nullable
    static ItemStack[] lire(CraftingInput in) {
        ItemStack j = ItemStack.EMPTY, b = ItemStack.EMPTY;
        for (ItemStack s : in.items()) {
            if (s.isEmpty()) continue;
            // A second leg armor, a second harness or any other item makes the grid invalid.
            if (jambieres(s) && j.isEmpty()) j = s;
            else if (s.getItem() instanceof Baudrier && b.isEmpty()) b = s;
            else return null;
        }
        if (j.isEmpty()) return null;
        // Monter exige des jambières sans baudrier ; le retrait, des jambières qui en ont un.
        boolean monte = j.has(Escalade.BAUDRIER_MONTE.get());
        // A harness in the grid requires leggings without one; no harness requires leggings that
        // already carry one.
        if (b.isEmpty() ? !monte : monte) return null;
        return new ItemStack[] {j, b};
    }

    @Override
    public boolean matches(CraftingInput in, Level level) {
        return lire(in) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput in, HolderLookup.Provider reg) {
        ItemStack[] l = lire(in);
        // assemble and matches share lire, so this only guards calls made without a match.
        if (l == null) return ItemStack.EMPTY;
        return monter(l[0], l[1]);
    }

    /** Résultat : composants de la jambière d'origine + baudrier monté (ou retiré). */
    public static ItemStack monter(ItemStack jambieres, ItemStack baudrier) {
        // The count is forced to 1, while the leggings' components carry over to the result.
        ItemStack r = jambieres.copyWithCount(1);
        if (baudrier.isEmpty()) r.remove(Escalade.BAUDRIER_MONTE.get());
        else r.set(Escalade.BAUDRIER_MONTE.get(),
                net.minecraft.world.item.component.ItemContainerContents
                        .fromItems(java.util.List.of(baudrier.copyWithCount(1))));
        return r;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput in) {
        NonNullList<ItemStack> r = NonNullList.withSize(in.size(), ItemStack.EMPTY);
        ItemStack[] l = lire(in);
        for (int i = 0; i < in.size(); i++) {
            ItemStack s = in.getItem(i);
            // The identity comparison works because lire returns the very stacks held by the
            // input.
            if (l != null && l[1].isEmpty() && s == l[0]) {
                // Retrait : le baudrier monté est rendu.
                r.set(i, Baudriers.monte(s));
            } else if (s.hasCraftingRemainingItem()) {
                r.set(i, s.getCraftingRemainingItem());
            }
        }
        return r;
    }

    @Override
    public boolean canCraftInDimensions(int w, int h) {
        // One slot is enough, since removal uses the leggings alone.
        return w * h >= 1;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return Escalade.ACCESSOIRE.get();
    }
}
