/*
 * Spyglass item carrying a rank and the hole_longue_vue family name.
 */
package com.fentetia.hole.escalade;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpyglassItem;

/**
 * Longue vue façon spyglass, déclinée par rang ; toujours brillante.
 */
public class ObjetLongueVue extends SpyglassItem implements Famille {

    public final int rang;

    public ObjetLongueVue(Item.Properties props, int rang) {
        super(props);
        this.rang = rang;
    }

    @Override
    public String famille() {
        return "hole_longue_vue";
    }

    public int rang() {
        return rang;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
