/*
 * A plain item with no behaviour beyond the properties it is given.
 */
package com.fentetia.item;

import net.minecraft.world.item.Item;

public class EssenceLaveItem extends Item {
    public EssenceLaveItem(Properties properties) {
        super(properties);
    }
}
