/*
 * Registers a single simple item, rostre_espadon, with uncommon rarity in the shared
 * FentetiaFaune.OBJETS register.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.FentetiaFaune;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Butin de l'espadon : le rostre.
 */
public final class ButinEspadon {

    public static final DeferredItem<Item> ROSTRE = FentetiaFaune.OBJETS.registerSimpleItem(
            "rostre_espadon", new Item.Properties().rarity(Rarity.UNCOMMON));

    private ButinEspadon() {
    }

    /**
     * This method is empty; calling it forces class initialisation, which runs the ROSTRE
     * registration.
     */
    public static void init() {
    }
}
