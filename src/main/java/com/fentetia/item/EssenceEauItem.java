/*
 * A plain item that adds nothing to the properties it is given.
 */
package com.fentetia.item;

import net.minecraft.world.item.Item;

public class EssenceEauItem extends Item {
    public EssenceEauItem(Properties properties) {
        super(properties);
    }
}
