package com.fentetia.chimere;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Coffres du dieu lama. Vide par défaut ; recopié à la fermeture de son menu. */
public record LamaPack(List<ItemStack> items) implements ChimerePack {

    /** Nombre d'emplacements. */
    public static final int PLACES = 18;

    public static final LamaPack EMPTY = new LamaPack(List.of());

    public static final Codec<LamaPack> CODEC = ItemStack.OPTIONAL_CODEC.listOf().xmap(LamaPack::new, LamaPack::items);

    public LamaPack {
        items = List.copyOf(items);
    }
}
