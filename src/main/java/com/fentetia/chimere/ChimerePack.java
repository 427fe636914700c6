package com.fentetia.chimere;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Inventaire de bât d'un dieu de somme (cheval, âne, mule, lama), porté par le joueur béni et
 * ouvert par {@link ChimerePackMenu}.
 */
public interface ChimerePack {
    List<ItemStack> items();
}
