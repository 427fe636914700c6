// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A menu slot that shows a slot of an item handler. */
public class SlotItemHandler extends Slot {
    private final ItemStackHandler handler;
    private final int indice;

    public SlotItemHandler(ItemStackHandler handler, int indice, int x, int y) {
        super(new SimpleContainer(0), indice, x, y);
        this.handler = handler;
        this.indice = indice;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && handler.isItemValid(indice, stack);
    }

    @Override
    public ItemStack getItem() {
        return handler.getStackInSlot(indice);
    }

    @Override
    public void set(ItemStack stack) {
        handler.setStackInSlot(indice, stack);
    }

    @Override
    public int getMaxStackSize() {
        return handler.getSlotLimit(indice);
    }

    @Override
    public ItemStack remove(int nombre) {
        // Removes by splitting the stored stack itself and writing it back through setStackInSlot,
        // where NeoForge's slot calls the handler's extractItem.
        ItemStack present = handler.getStackInSlot(indice);
        ItemStack pris = present.split(nombre);
        handler.setStackInSlot(indice, present.isEmpty() ? ItemStack.EMPTY : present);
        return pris;
    }
}
