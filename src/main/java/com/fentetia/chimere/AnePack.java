package com.fentetia.chimere;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Bât du dieu âne. Vide par défaut ; recopié à la fermeture de son menu. */
public record AnePack(List<ItemStack> items) implements ChimerePack {

    /** Nombre d'emplacements. */
    public static final int PLACES = 18;

    public static final AnePack EMPTY = new AnePack(List.of());

    public static final Codec<AnePack> CODEC = ItemStack.OPTIONAL_CODEC.listOf().xmap(AnePack::new, AnePack::items);

    public AnePack {
        items = List.copyOf(items);
    }
}
