package com.fentetia.chimere;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Coffres du dieu mule. Vide par défaut ; recopié à la fermeture de son menu. */
public record MulePack(List<ItemStack> items) implements ChimerePack {

    /** Nombre d'emplacements. */
    public static final int PLACES = 27;

    public static final MulePack EMPTY = new MulePack(List.of());

    public static final Codec<MulePack> CODEC = ItemStack.OPTIONAL_CODEC.listOf().xmap(MulePack::new, MulePack::items);

    public MulePack {
        items = List.copyOf(items);
    }
}
