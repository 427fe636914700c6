/*
 * Runs before the vanilla banner duplication check and forces a non-match when a holed banner, one
 * whose block is a BanniereTrou, shares the grid with a banner item of another kind. Otherwise it
 * returns without setting a value, so vanilla matches decides.
 */
package com.fentetia.hole.mixin;

import com.fentetia.hole.teinture.BanniereTrou;

import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.BannerDuplicateRecipe;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Refuse la recopie de bannière quand une bannière trouée est mêlée à une
 * bannière d'un autre type ; les autres cas restent vanilla.
 */
@Mixin(BannerDuplicateRecipe.class)
public class HoleBanniereCopieMixin {

    @Inject(method = "matches(Lnet/minecraft/world/item/crafting/CraftingInput;Lnet/minecraft/world/level/Level;)Z",
            at = @At("HEAD"), cancellable = true)
    private void fentetia_hole$memeBanniere(CraftingInput entree, Level niveau,
                                          CallbackInfoReturnable<Boolean> cir) {
        Item premier = null;
        // premier is the first banner item in grid order, and trou stays true once any banner seen
        // so far is holed.
        boolean trou = false;
        for (int i = 0; i < entree.size(); i++) {
            ItemStack pile = entree.getItem(i);
            if (pile.getItem() instanceof BannerItem banniere) {
                trou |= banniere.getBlock() instanceof BanniereTrou;
                if (premier == null) {
                    premier = pile.getItem();
                } else if (premier != pile.getItem() && trou) {
                    cir.setReturnValue(false);
                    return;
                }
            }
        }
        // Second pass over the whole grid: with a holed banner present, any banner item that
        // differs from the first one found makes the recipe fail.
        if (trou && premier != null) {
            for (int i = 0; i < entree.size(); i++) {
                if (entree.getItem(i).getItem() instanceof BannerItem && entree.getItem(i).getItem() != premier) {
                    cir.setReturnValue(false);
                    return;
                }
            }
        }
    }
}
