/*
 * Lays out a menu with the three alembic slots first, then the 27 main-inventory slots, then the 9
 * hotbar slots, and handles shift-click transfers between the two groups. Menu indices 0–2 are the
 * alembic and 3–38 the player; quickMoveStack depends on that order.
 */
package com.fentetia.karman.nuage;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Le menu de l'alambic : ses trois cases, puis l'inventaire du joueur. */
public class AlambicDeNuageMenu extends AbstractContainerMenu {
    public static final int CASES = 3;
    private final Container contenu;

    /** Côté client : les cases sont remplies par la synchronisation. */
    public AlambicDeNuageMenu(int id, Inventory inventaire) {
        this(id, inventaire, new SimpleContainer(CASES));
    }

    public AlambicDeNuageMenu(int id, Inventory inventaire, Container contenu) {
        super(NuageCompresse.MENU_ALAMBIC.get(), id);
        this.contenu = contenu;
        for (int i = 0; i < CASES; i++) {
            // Slots are 18 pixels apart starting at x = 62, giving x = 62, 80, 98.
            addSlot(new Slot(contenu, i, 62 + i * 18, 35));
        }
        for (int ligne = 0; ligne < 3; ligne++) {
            for (int col = 0; col < 9; col++) {
                // The inventory index col + ligne * 9 + 9 skips hotbar indices 0–8: row 0, column
                // 0 is index 9, and row 2, column 8 is index 35.
                addSlot(new Slot(inventaire, col + ligne * 9 + 9, 8 + col * 18, 84 + ligne * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar uses inventory indices 0 to 8, on one row at y = 142.
            addSlot(new Slot(inventaire, col, 8 + col * 18, 142));
        }
    }

    /** Maj-clic : de l'alambic vers l'inventaire, et inversement. */
    @Override
    public ItemStack quickMoveStack(Player joueur, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack pile = slot.getItem();
        ItemStack avant = pile.copy();
        // An alembic stack goes into the player slots, filled from the end, so the hotbar comes
        // first. A player stack goes into the alembic slots from the first one. The end bound is
        // exclusive, so CASES to slots.size() covers all 36 player slots.
        boolean deplace = index < CASES
                ? moveItemStackTo(pile, CASES, slots.size(), true)
                : moveItemStackTo(pile, 0, CASES, false);
        if (!deplace) {
            return ItemStack.EMPTY;
        }
        // Clearing an emptied slot, or marking a partly moved one, lets the container record the
        // change. Returning the pre-move copy tells the caller something moved; EMPTY tells it to
        // stop.
        if (pile.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return avant;
    }

    @Override
    public boolean stillValid(Player joueur) {
        // Delegates to the container: on the server that is the block entity's distance check,
        // while the client's plain SimpleContainer accepts any player.
        return contenu.stillValid(joueur);
    }
}
