package com.fentetia.chimere;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

/** Bénédiction du Cochon : le joueur mange tout ce qui se mange, même rassasié. */
public final class CochonBlessingHandler {
    private CochonBlessingHandler() {
    }

    /** Vrai pour toute nourriture, quel que soit l'appétit du joueur. */
    public static boolean isConsumable(ItemStack stack) {
        return !stack.isEmpty() && stack.has(DataComponents.FOOD);
    }
}
