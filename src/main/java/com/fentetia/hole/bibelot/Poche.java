/*
 * Two-slot item handler that accepts only items in the bibelots tag, one per slot, and pushes its
 * contents to the owning player on every change.
 */
package com.fentetia.hole.bibelot;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Les 2 babioles : un gestionnaire de stacks limite aux objets du tag. */
public class Poche extends ItemStackHandler {

    /**
     * Null for the client menu's detached pocket; a holder other than a Player also triggers no
     * sync.
     */
    private final IAttachmentHolder porteur;

    public Poche(IAttachmentHolder porteur) {
        super(Bibelots.NB);
        this.porteur = porteur;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack s) {
        // The slot index plays no part; both slots accept the same tag.
        return s.is(Bibelots.TAG);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    protected void onContentsChanged(int slot) {
        // synchro itself skips client, fake and unconnected players.
        if (porteur instanceof Player j) Bibelots.synchro(j);
    }
}
