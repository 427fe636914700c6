/*
 * Registers the bowhead whale loot in the mod's shared item register, three entries of it built by
 * classes in this package. init also hooks one ProueBoreale handler into the game event bus and
 * should be called once.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.FentetiaFaune;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Butin de la baleine boréale.
 */
public final class ButinBoreal {
    public static final DeferredItem<Item> LARD = FentetiaFaune.OBJETS.register("bowhead_blubber",
            () -> new Item(new Item.Properties()) {
                @Override
                public int getBurnTime(ItemStack pile, RecipeType<?> type) {
                    // 9600 ticks of fuel is 48 items at 200 ticks each, the longest burn of the
                    // three blubbers.
                    return 9600;
                }
            });

    public static final DeferredItem<Item> FANON = FentetiaFaune.OBJETS.registerSimpleItem("bowhead_baleen");

    public static final DeferredItem<Item> OS = FentetiaFaune.OBJETS.registerSimpleItem(
            "bowhead_skull_bone", new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final DeferredItem<DoublureBoreale> DOUBLURE = FentetiaFaune.OBJETS.register(
            "bowhead_lining", DoublureBoreale::new);

    public static final DeferredItem<ArcFanonBoreal> ARC = FentetiaFaune.OBJETS.register(
            "bowhead_baleen_bow", ArcFanonBoreal::new);

    public static final DeferredItem<ProueBoreale> PROUE = FentetiaFaune.OBJETS.register(
            "bowhead_prow", ProueBoreale::new);

    private ButinBoreal() {}

    public static void init() {
        // A second call would register surNavire again and run it twice for each event.
        NeoForge.EVENT_BUS.addListener(ProueBoreale::surNavire);
    }
}
