package com.fentetia.faune.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the campfire's per-slot arrays. Index i in the item list, progress and duration arrays
 * always refers to the same cooking slot.
 */
@Mixin(CampfireBlockEntity.class)
public interface FeuCrabeAcces {

    /** The cooking slots. */
    @Accessor("items")
    NonNullList<ItemStack> fentetia_faune$piles();

    /** Elapsed time on each slot. */
    @Accessor("cookingProgress")
    int[] fentetia_faune$progres();

    /** Cooking duration of each slot. */
    @Accessor("cookingTime")
    int[] fentetia_faune$durees();
}
