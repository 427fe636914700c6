/*
 * Ice armour piece whose maximum damage is fixed at 10 both in its properties and in an override
 * that ignores any per-stack durability value.
 */
package com.fentetia.item;

import com.fentetia.ModArmorMaterials;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Pièce de l'armure de glace. */
public class ArmureGlaceItem extends ArmorItem {

    /** Durabilité de chaque pièce. */
    public static final int DURABILITE = 10;

    public ArmureGlaceItem(ArmorItem.Type type) {
        super(ModArmorMaterials.armureGlace(), type,
                new Item.Properties().stacksTo(1).durability(DURABILITE));
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        // Ignores stack components, so no item data can raise the durability.
        return DURABILITE;
    }
}
