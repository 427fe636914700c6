/*
 * Builds a ten-hole bag menu over a container loaded from the bag in the given hand, followed by
 * 27 inventory slots and 9 hotbar slots. Every container change, and closing the menu, copies the
 * holes back into the bag's component through ecrire. That copy is skipped once the hand no longer
 * holds a bag. Validity and the holes' place and pickup rules depend on the same hand check, and
 * shift-click moves dice between the holes and the inventory.
 */
package com.fentetia.astrede;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

// Menu du Sac de dés : 10 emplacements réels + l'inventaire du joueur. Chaque trou n'accepte que des dés
// d'Astre. Le contenu est recopié dans le composant du sac à chaque changement et à la fermeture.
public class SacDeDesMenu extends AbstractContainerMenu {
    /**
     * Container indices 0 to 9 are also menu slot indices 0 to 9, which is what quickMoveStack
     * relies on when it tests index < PLACES.
     */
    private final SimpleContainer contenu = new SimpleContainer(SacDeDesItem.PLACES);
    private final InteractionHand main;
    private final Player joueur;

    public SacDeDesMenu(int id, Inventory inventaire, InteractionHand main) {
        super(AstreDe.MENU_SAC.get(), id);
        this.main = main;
        this.joueur = inventaire.player;

        // lire always returns ten entries, so des.get(i) stays in range even for an empty bag.
        List<ItemStack> des = SacDeDesItem.lire(joueur.getItemInHand(main));
        for (int i = 0; i < SacDeDesItem.PLACES; i++) {
            contenu.setItem(i, des.get(i));
            int x = 43 + (i % 5) * 18;
            int y = 18 + (i / 5) * 18;
            this.addSlot(new Slot(contenu, i, x, y) {
                @Override
                public boolean mayPlace(ItemStack pile) {
                    // A hole accepts only Astre dice, and only while the bag is still in hand.
                    return pile.getItem() instanceof DeAstreItem && stillValid(joueur);
                }

                // Once the bag has left the hand, nothing writes the holes back: they stay as they are.
                @Override
                public boolean mayPickup(Player p) {
                    return stillValid(p);
                }
            });
        }
        // The listener is added after loading so that the initial setItem calls do not write
        // straight back into the bag.
        contenu.addListener(this::slotsChanged);
        for (int rangee = 0; rangee < 3; rangee++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 form the three main rows; the hotbar, indices 0 to 8,
                // comes after them in slot order.
                this.addSlot(new Slot(inventaire, col + rangee * 9 + 9, 8 + col * 18, 68 + rangee * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(inventaire, col, 8 + col * 18, 126));
        }
    }

    // Contenu → composant du sac tenu en main.
    private void ecrire() {
        // The hand is re-read on every call, so a bag swapped out of the hand is never
        // overwritten.
        ItemStack sac = joueur.getItemInHand(main);
        if (!(sac.getItem() instanceof SacDeDesItem)) {
            return;
        }
        List<ItemStack> des = new ArrayList<>();
        for (int i = 0; i < SacDeDesItem.PLACES; i++) {
            des.add(contenu.getItem(i));
        }
        // SacDeDesItem.ecrire copies each non-empty stack, so the component does not share stacks
        // with the open container.
        SacDeDesItem.ecrire(sac, des);
    }

    @Override
    public void slotsChanged(Container contenant) {
        super.slotsChanged(contenant);
        ecrire();
    }

    @Override
    public void removed(Player joueur) {
        // The final hole contents are stored before the base class finishes closing the menu.
        ecrire();
        super.removed(joueur);
    }

    @Override
    public boolean stillValid(Player joueur) {
        return joueur.getItemInHand(main).getItem() instanceof SacDeDesItem;
    }

    @Override
    public ItemStack quickMoveStack(Player joueur, int index) {
        Slot caseChoisie = this.slots.get(index);
        // A slot that refuses pickup, such as a hole once the bag has left the hand, yields
        // nothing.
        if (caseChoisie == null || !caseChoisie.hasItem() || !caseChoisie.mayPickup(joueur)) {
            return ItemStack.EMPTY;
        }
        ItemStack origine = caseChoisie.getItem();
        ItemStack copie = origine.copy();
        if (index < SacDeDesItem.PLACES) {
            // From a hole, the search starts at the last slot and runs backwards, so the hotbar is
            // tried before the main rows.
            if (!this.moveItemStackTo(origine, SacDeDesItem.PLACES, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (origine.getItem() instanceof DeAstreItem) {
            if (!this.moveItemStackTo(origine, 0, SacDeDesItem.PLACES, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        if (origine.isEmpty()) {
            caseChoisie.set(ItemStack.EMPTY);
        } else {
            caseChoisie.setChanged();
        }
        // Returning the copy taken before the move tells the caller that something moved, while
        // EMPTY means nothing did.
        return copie;
    }
}
