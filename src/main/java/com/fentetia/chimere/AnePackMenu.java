/*
 * Opens the god donkey's pack as a menu. It passes its parent 18 slots, the ANE_PACK player
 * attachment, and AnePack::new to build the pack from a stack list.
 */
package com.fentetia.chimere;

import com.fentetia.ModRegistry;
import com.fentetia.faction.ModAttachments;

import net.minecraft.world.entity.player.Inventory;

/** Menu du bât du dieu âne. */
public class AnePackMenu extends ChimerePackMenu<AnePack> {
    public AnePackMenu(int id, Inventory inventaire) {
        super(ModRegistry.ANE_PACK_MENU.get(), id, inventaire, AnePack.PLACES, ModAttachments.ANE_PACK, AnePack::new);
    }
}
