package com.fentetia.organic;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;

/**
 * L'équipement d'un mob géré ne s'use pas : il est rendu incassable tant qu'il est porté, et
 * retrouve sa fragilité quand il tombe au sol. Seul ce que cette classe a protégé est rendu
 * fragile ; un objet déjà incassable le reste.
 */
public final class OrganicEquipment {

    /** Marque posée dans les données de l'objet protégé ici. */
    private static final String MARK = "fentetia_organic_protected";

    private OrganicEquipment() {}

    public static void protect(ItemStack stack) {
        if (stack.isEmpty() || !stack.isDamageableItem() || stack.has(DataComponents.UNBREAKABLE)) {
            return;
        }
        stack.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(MARK, true));
    }

    public static void restoreFragility(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (!data.contains(MARK)) {
            return;
        }
        stack.remove(DataComponents.UNBREAKABLE);
        CompoundTag tag = data.copyTag();
        tag.remove(MARK);
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
}
