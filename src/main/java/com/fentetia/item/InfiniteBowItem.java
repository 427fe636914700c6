package com.fentetia.item;

import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;

/**
 * Unstackable, fire-resistant bow. It is given no durability, so it never wears out.
 */
public class InfiniteBowItem extends BowItem {
    public InfiniteBowItem() {
        super(new Item.Properties().stacksTo(1).fireResistant());
    }
}
