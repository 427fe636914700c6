package com.fentetia.item;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tiers;

/** Hache d'or de la brute piglin : une hache de tier or, à l'unité. */
public class PiglinBruteAxeItem extends AxeItem {
    public PiglinBruteAxeItem() {
        // Same damage and speed as a vanilla axe of the tier: +6 damage, -3.0 attack speed.
        super(Tiers.GOLD, new Item.Properties().stacksTo(1)
                .attributes(AxeItem.createAttributes(Tiers.GOLD, 6.0F, -3.0F)));
    }
}
