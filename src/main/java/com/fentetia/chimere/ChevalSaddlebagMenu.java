/*
 * Opens the god horse's saddlebag as a menu. It hands its parent 9 slots, the CHEVAL_SADDLEBAG
 * player attachment, and ChevalSaddlebag::new to build the bag from the stacks.
 */
package com.fentetia.chimere;

import com.fentetia.ModRegistry;
import com.fentetia.faction.ModAttachments;

import net.minecraft.world.entity.player.Inventory;

/** Menu de la sacoche de selle du dieu cheval. */
public class ChevalSaddlebagMenu extends ChimerePackMenu<ChevalSaddlebag> {
    public ChevalSaddlebagMenu(int id, Inventory inventaire) {
        super(ModRegistry.CHEVAL_SADDLEBAG_MENU.get(), id, inventaire, ChevalSaddlebag.PLACES, ModAttachments.CHEVAL_SADDLEBAG, ChevalSaddlebag::new);
    }
}
