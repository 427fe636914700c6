/*
 * Mounts a lamp on a helmet, or takes it off. lire scans the grid into the static casque and lampe
 * fields. matches and assemble read those fields under the class lock and then decide between
 * mounting and removal. getRemainingItems gives back any mounted lamp found on a head piece in the
 * grid.
 */
package com.fentetia.hole.escalade;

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
 * Lampe sur casque dans l'établi : un casque sans lampe + une lampe →
 * monture ; un casque à lampe seul dans la grille → retrait (la lampe est
 * rendue). Deux lampes, deux casques ou aucun casque : grille invalide.
 */
public class RecetteLampe extends CustomRecipe {

    /**
     * These hold the results of the last lire call. matches and assemble call it and read them
     * while holding the lock on RecetteLampe.class, so any other call in between replaces them.
     */
    static ItemStack casque;
    static ItemStack lampe;

    public RecetteLampe(CraftingBookCategory cat) {
        super(cat);
    }

    /**
     * Head armour counts, except the lamp item itself.
     */
    public static boolean casque(ItemStack s) {
        return s.getItem() instanceof ArmorItem a
                && a.getEquipmentSlot() == net.minecraft.world.entity.EquipmentSlot.HEAD
                && !(s.getItem() instanceof ObjetLampe); // la lampe elle-même n'est pas un casque hôte
    }

    /**
     * Works on a single helmet copy. EMPTY removes the lamp component; otherwise one lamp is
     * stored inside it.
     */
    public static ItemStack monter(ItemStack casque, ItemStack lampe) {
        ItemStack r = casque.copyWithCount(1);
        if (lampe.isEmpty()) r.remove(Lumieres.LAMPE_MONTEE.get());
        else r.set(Lumieres.LAMPE_MONTEE.get(),
                net.minecraft.world.item.component.ItemContainerContents.fromItems(java.util.List.of(lampe.copyWithCount(1))));
        return r;
    }

    static boolean lire(CraftingInput in) {
        // Clears both fields first, so an early return never leaves values from an earlier grid
        // behind.
        casque = ItemStack.EMPTY;
        lampe = ItemStack.EMPTY;
        for (int i = 0; i < in.size(); i++) {
            ItemStack s = in.getItem(i);
            if (s.isEmpty()) continue;
            if (s.getItem() instanceof ArmorItem a
                    && a.getEquipmentSlot() == net.minecraft.world.entity.EquipmentSlot.HEAD) {
                if (!casque.isEmpty()) return false;
                casque = s;
            } else if (s.getItem() instanceof ObjetLampe) {
                if (!lampe.isEmpty()) return false;
                lampe = s;
            } else return false;
        }
        // True only when a head piece was found; the lamp may be absent.
        return !casque.isEmpty();
    }

    @Override
    public boolean matches(CraftingInput in, Level level) {
        synchronized (RecetteLampe.class) {
            if (!lire(in)) return false;
            boolean monte = casque.has(Lumieres.LAMPE_MONTEE.get());
            // With a lamp, the helmet must be bare; alone, it must already hold a lamp, since that
            // case is a removal.
            return lampe.isEmpty() ? monte : !monte;
        }
    }

    @Override
    public ItemStack assemble(CraftingInput in, HolderLookup.Provider regs) {
        synchronized (RecetteLampe.class) {
            // The result is built the same way as in monter: the lamp is stored when present, and
            // the component is removed otherwise.
            if (!lire(in) || casque.isEmpty()) return ItemStack.EMPTY;
            ItemStack r = casque.copyWithCount(1);
            if (!lampe.isEmpty()) {
                r.set(Lumieres.LAMPE_MONTEE.get(),
                        net.minecraft.world.item.component.ItemContainerContents.fromItems(java.util.List.of(lampe.copyWithCount(1))));
            } else {
                r.remove(Lumieres.LAMPE_MONTEE.get());
            }
            return r;
        }
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput in) {
        // Does not call lire: each head-armour stack whose component holds a non-empty first slot
        // leaves a copy of that lamp in its cell. The lamp stack from the grid gets no remainder,
        // so it is used up.
        NonNullList<ItemStack> r = NonNullList.withSize(in.size(), ItemStack.EMPTY);
        for (int i = 0; i < in.size(); i++) {
            ItemStack s = in.getItem(i);
            if (s.getItem() instanceof ArmorItem a
                    && a.getEquipmentSlot() == net.minecraft.world.entity.EquipmentSlot.HEAD) {
                var c = s.get(Lumieres.LAMPE_MONTEE.get());
                if (c != null && c.getSlots() > 0 && !c.getStackInSlot(0).isEmpty()) {
                    r.set(i, c.getStackInSlot(0).copy()); // retrait de la lampe
                }
            }
        }
        return r;
    }

    @Override
    public boolean canCraftInDimensions(int w, int h) {
        // One cell is enough, because removal uses only the helmet.
        return w * h >= 1;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return Lumieres.R_LAMPE.get();
    }
}
