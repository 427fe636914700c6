/*
 * A plain item that adds nothing to the properties it receives.
 */
package com.fentetia.item;

import net.minecraft.world.item.Item;

public class EssenceFeuItem extends Item {
    public EssenceFeuItem(Properties proprietes) {
        super(proprietes);
    }
}
