package com.fentetia.chimere;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Sacoche de selle du dieu cheval. Vide par défaut ; recopié à la fermeture de son menu. */
public record ChevalSaddlebag(List<ItemStack> items) implements ChimerePack {

    /** Nombre d'emplacements. */
    public static final int PLACES = 9;

    public static final ChevalSaddlebag EMPTY = new ChevalSaddlebag(List.of());

    public static final Codec<ChevalSaddlebag> CODEC = ItemStack.OPTIONAL_CODEC.listOf().xmap(ChevalSaddlebag::new, ChevalSaddlebag::items);

    public ChevalSaddlebag {
        items = List.copyOf(items);
    }
}
