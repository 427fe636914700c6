/*
 * An arrow item using default properties, with no overrides of its own.
 */
package com.fentetia.item;

import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;

public final class SlowArrowItem extends ArrowItem {

    public SlowArrowItem() {
        super(new Item.Properties());
    }
}
