/*
 * Chest-like menu over a pack stored as a player attachment. On the server, the constructor copies
 * the attachment's items into a local container. It then lays out the pack slots, followed by the
 * player's 27 main slots and 9 hotbar slots. removed builds a new pack from the container through
 * creer and stores it back on the player. Subclasses supply the menu type, the slot count, the
 * attachment and that factory.
 */
package com.fentetia.chimere;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * Menu d'un bât de la Chimère : les emplacements du bât par rangées de 9, puis l'inventaire du
 * joueur. Côté serveur le contenu vient de l'attachement du joueur et y est réécrit à la
 * fermeture ; côté client les emplacements sont remplis par la synchronisation du menu.
 */
public abstract class ChimerePackMenu<P extends ChimerePack> extends AbstractContainerMenu {
    private final SimpleContainer contenu;
    private final int places;
    private final Supplier<AttachmentType<P>> attachement;
    private final Function<List<ItemStack>, P> creer;

    protected ChimerePackMenu(MenuType<?> type, int id, Inventory inventaire, int places,
                              Supplier<AttachmentType<P>> attachement, Function<List<ItemStack>, P> creer) {
        super(type, id);
        this.places = places;
        this.attachement = attachement;
        this.creer = creer;
        this.contenu = new SimpleContainer(places);

        Player joueur = inventaire.player;
        if (!joueur.level().isClientSide()) {
            // Loads only the first places items, each as a copy. Edits stay in the menu's
            // container until it closes, and slots beyond the stored list start empty.
            List<ItemStack> objets = joueur.getData(attachement).items();
            for (int i = 0; i < Math.min(places, objets.size()); i++) {
                contenu.setItem(i, objets.get(i).copy());
            }
        }

        // Rounds up to whole rows of 9: 15 places give 2 rows and 27 give 3. Only the player
        // inventory's offset depends on this value.
        int rangees = (places + 8) / 9;
        for (int i = 0; i < places; i++) {
            this.addSlot(new Slot(contenu, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        }
        // The player inventory sits under the pack rows, as in a chest screen.
        int hautInventaire = 18 + rangees * 18 + 14;
        // Inventory indices 9 to 35 form the main grid. With 2 pack rows, hautInventaire is 18 +
        // 36 + 14 = 68, so these rows start at y 68.
        for (int rangee = 0; rangee < 3; rangee++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(inventaire, col + rangee * 9 + 9, 8 + col * 18, hautInventaire + rangee * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0 to 8 sit 58 pixels below the top of the main grid: three rows of 18
            // plus a 4-pixel gap.
            this.addSlot(new Slot(inventaire, col, 8 + col * 18, hautInventaire + 58));
        }
    }

    public int places() {
        return places;
    }

    @Override
    public void removed(Player joueur) {
        super.removed(joueur);
        if (!joueur.level().isClientSide()) {
            // The rebuilt list always has exactly places entries, empty stacks included. Any
            // stored items beyond places are not carried into the new pack.
            List<ItemStack> objets = new ArrayList<>(places);
            for (int i = 0; i < places; i++) {
                objets.add(contenu.getItem(i));
            }
            joueur.setData(attachement, creer.apply(objets));
        }
    }

    @Override
    public boolean stillValid(Player joueur) {
        // The menu stays open for as long as the player is alive, however far they move.
        return joueur.isAlive();
    }

    @Override
    public ItemStack quickMoveStack(Player joueur, int index) {
        Slot caseChoisie = this.slots.get(index);
        if (caseChoisie == null || !caseChoisie.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack origine = caseChoisie.getItem();
        ItemStack copie = origine.copy();
        // Menu indices below places are pack slots. Shift-clicking one fills the player slots
        // starting from the end, at the last hotbar slot. Shift-clicking a player slot moves its
        // stack into the pack starting from the pack's first slot.
        if (index < places) {
            if (!this.moveItemStackTo(origine, places, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(origine, 0, places, false)) {
            return ItemStack.EMPTY;
        }
        if (origine.isEmpty()) {
            caseChoisie.set(ItemStack.EMPTY);
        } else {
            caseChoisie.setChanged();
        }
        // Returning the pre-move copy reports that something moved. ItemStack.EMPTY reports that
        // nothing could move.
        return copie;
    }
}
