/*
 * Container menu pairing the two pocket slots with the player's 36 inventory slots. On the server
 * it wraps the player's real Poche; on the client the two-argument constructor wraps a detached
 * empty one that menu sync fills. quickMoveStack relies on the slot order: pocket slots 0-1, main
 * inventory 2-28, hotbar 29-37.
 */
package com.fentetia.hole.bibelot;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/** L'ecran d'inventaire des babioles (2 slots) + l'inventaire du joueur. */
public class MenuBibelots extends AbstractContainerMenu {

    /**
     * Where the first pocket slot sits; the constructor places the pocket slots from it.
     */
    public static final int X0 = 71;
    /**
     * The second pocket slot lands at X0 + 18 = 89 on this row.
     */
    public static final int Y0 = 35;

    /** Cote client : une poche vide, remplie par la synchro du menu. */
    @SuppressWarnings("unused")
    public MenuBibelots(int id, Inventory inv) {
        // A Poche with no holder sends no sync packet when changed.
        this(id, inv, new Poche(null));
    }

    public MenuBibelots(int id, Inventory inv, Poche poche) {
        super(Bibelots.MENU.get(), id);

        // les 2 babioles
        for (int i = 0; i < Bibelots.NB; i++)
            addSlot(new SlotItemHandler(poche, i, X0 + i * 18, Y0));

        // l'inventaire du joueur
        int x0 = 8, y0 = 84;
        // Inventory indices 9-35 at y 84, 102 and 120.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, x0 + col * 18, y0 + row * 18));
        // Hotbar indices 0-8, on a row 58 below the main grid's top.
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, x0 + col * 18, y0 + 58));
    }

    @Override
    public ItemStack quickMoveStack(Player j, int sourceIndex) {
        Slot slot = this.slots.get(sourceIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack pile = slot.getItem();
        ItemStack copie = pile.copy();
        // Reverse fill starts from the last slot, the hotbar, so it is filled first.
        if (sourceIndex < Bibelots.NB) {
            if (!this.moveItemStackTo(pile, Bibelots.NB, this.slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // Only tagged items are tried, and Poche also caps each slot at one item.
            if (!pile.is(Bibelots.TAG) || !this.moveItemStackTo(pile, 0, Bibelots.NB, false))
                return ItemStack.EMPTY;
        }
        // Clears the source slot once it is emptied; otherwise marks it changed.
        if (pile.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copie;
    }

    @Override
    public boolean stillValid(Player j) {
        // Only checks that the player is alive; distance is not checked.
        return j.isAlive();
    }
}
