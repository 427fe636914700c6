/*
 * Builds the lama god's chest menu by giving ChimerePackMenu the registered menu type, 18 slots,
 * the LAMA_PACK attachment and the LamaPack constructor.
 */
package com.fentetia.chimere;

import com.fentetia.ModRegistry;
import com.fentetia.faction.ModAttachments;

import net.minecraft.world.entity.player.Inventory;

/** Menu des coffres du dieu lama. */
public class LamaPackMenu extends ChimerePackMenu<LamaPack> {
    public LamaPackMenu(int id, Inventory inventaire) {
        super(ModRegistry.LAMA_PACK_MENU.get(), id, inventaire, LamaPack.PLACES, ModAttachments.LAMA_PACK, LamaPack::new);
    }
}
