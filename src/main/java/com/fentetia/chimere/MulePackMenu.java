/*
 * Builds the mule god's chest menu by giving ChimerePackMenu the registered menu type, 27 slots,
 * the MULE_PACK attachment and the MulePack constructor.
 */
package com.fentetia.chimere;

import com.fentetia.ModRegistry;
import com.fentetia.faction.ModAttachments;

import net.minecraft.world.entity.player.Inventory;

/** Menu des coffres du dieu mule. */
public class MulePackMenu extends ChimerePackMenu<MulePack> {
    public MulePackMenu(int id, Inventory inventaire) {
        super(ModRegistry.MULE_PACK_MENU.get(), id, inventaire, MulePack.PLACES, ModAttachments.MULE_PACK, MulePack::new);
    }
}
