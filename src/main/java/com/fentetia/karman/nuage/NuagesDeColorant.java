/*
 * Registers one cloud block and its block item for each vanilla dye colour when the class first
 * loads, and keeps the items by colour for lookup. Nothing is registered unless the class is
 * loaded before the mod's block and item registers fire, which is what calling preparer() ensures.
 */
package com.fentetia.karman.nuage;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/** Un nuage coloré par colorant vanilla : « nuage_<couleur> ». */
public final class NuagesDeColorant {
    private NuagesDeColorant() {}

    /**
     * Filled once in the static block, then only read.
     */
    private static final Map<DyeColor, DeferredItem<BlockItem>> OBJETS = new EnumMap<>(DyeColor.class);

    static {
        for (DyeColor couleur : DyeColor.values()) {
            // Each id is "nuage_" plus the dye's serialized name, and the map colour follows the
            // dye. The lambda captures couleur, so each supplier builds its own colour.
            DeferredBlock<NuageColoreBlock> bloc = NuageFluids.BLOCKS.register("nuage_" + couleur.getSerializedName(),
                    () -> new NuageColoreBlock(BlockBehaviour.Properties.of().mapColor(couleur)
                            .strength(0.5F).friction(0.8F).sound(NuageSons.type())));
            OBJETS.put(couleur, NuageFluids.ITEMS.registerSimpleBlockItem(bloc));
        }
    }

    /** L'objet du nuage de cette couleur. */
    public static DeferredItem<BlockItem> objet(DyeColor couleur) {
        // After class loading every DyeColor has an entry, so any non-null colour gives a non-null
        // item.
        return OBJETS.get(couleur);
    }

    /** Charge la classe (et ses enregistrements) — appelé au câblage du module. */
    public static void preparer() {}
}
