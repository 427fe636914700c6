/*
 * A plain item with no behaviour beyond the properties it receives.
 */
package com.fentetia.item;

import net.minecraft.world.item.Item;

public class EssenceGivrerItem extends Item {
    public EssenceGivrerItem(Properties properties) {
        super(properties);
    }
}
