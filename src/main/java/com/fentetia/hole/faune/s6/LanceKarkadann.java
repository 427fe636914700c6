package com.fentetia.hole.faune.s6;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

/**
 * La lance taillée dans la corne du Karkadann : une arme lente et lourde, 16 de dégâts en main
 * (1 du porteur, 15 de la lance).
 */
public class LanceKarkadann extends Item {

    public LanceKarkadann(Item.Properties props) {
        // 12 plus the diamond tier's 3 gives the lance's 15; -3.0 is a slow swing.
        super(props.stacksTo(1).attributes(SwordItem.createAttributes(Tiers.DIAMOND, 12, -3.0F)));
    }
}
