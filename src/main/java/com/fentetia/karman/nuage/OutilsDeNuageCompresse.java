/*
 * Defines a stone-like tool tier and five tools built on it, each registered into
 * NuageFluids.ITEMS, and lists them for a creative tab. The tier is repaired with the compressed
 * cloud block item, whose getter only runs when a repair is checked, after registration. Each
 * tool's attribute call adds its own base damage to the tier bonus. An empty preparer call forces
 * the class to load so the registrations are queued.
 */
package com.fentetia.karman.nuage;

import java.util.List;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredItem;

/** Les outils de nuage compressé : matière aux valeurs de la pierre, réparée
 *  avec le bloc de nuage compressé. */
public final class OutilsDeNuageCompresse {
    private OutilsDeNuageCompresse() {}

    /**
     * The values match vanilla stone: 131 durability, mining speed 4, and drops refused for blocks
     * tagged too hard for stone tools.
     */
    private static final Tier MATIERE = new Tier() {
        @Override public int getUses() { return 131; }
        @Override public float getSpeed() { return 4.0F; }
        @Override public float getAttackDamageBonus() { return 1.0F; }
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_STONE_TOOL; }
        // The enchantment value of 5 makes enchanting-table results weaker than for most higher
        // tiers.
        @Override public int getEnchantmentValue() { return 5; }
        @Override public Ingredient getRepairIngredient() { return Ingredient.of(NuageCompresse.BLOC_ITEM.get()); }
    };

    /**
     * Tool damage modifier = given damage + the tier's 1.0 bonus, so the sword gets 3 + 1 = 4, and
     * its speed modifier of -2.4 lowers the player's base attack speed.
     */
    public static final DeferredItem<SwordItem> EPEE = NuageFluids.ITEMS.register("epee_en_nuage_compresse",
            () -> new SwordItem(MATIERE, new Item.Properties()
                    .attributes(SwordItem.createAttributes(MATIERE, 3, -2.4F))));
    /**
     * Pickaxe damage modifier 1 + 1 = 2.
     */
    public static final DeferredItem<PickaxeItem> PIOCHE = NuageFluids.ITEMS.register("pioche_en_nuage_compresse",
            () -> new PickaxeItem(MATIERE, new Item.Properties()
                    .attributes(PickaxeItem.createAttributes(MATIERE, 1.0F, -2.8F))));
    /**
     * Axe damage modifier 7 + 1 = 8, with the slowest swing of the five at -3.2.
     */
    public static final DeferredItem<AxeItem> HACHE = NuageFluids.ITEMS.register("hache_en_nuage_compresse",
            () -> new AxeItem(MATIERE, new Item.Properties()
                    .attributes(AxeItem.createAttributes(MATIERE, 7.0F, -3.2F))));
    public static final DeferredItem<ShovelItem> PELLE = NuageFluids.ITEMS.register("pelle_en_nuage_compresse",
            () -> new ShovelItem(MATIERE, new Item.Properties()
                    .attributes(ShovelItem.createAttributes(MATIERE, 1.5F, -3.0F))));
    /**
     * Hoe damage modifier -1 + 1 = 0.
     */
    public static final DeferredItem<HoeItem> HOUE = NuageFluids.ITEMS.register("houe_en_nuage_compresse",
            () -> new HoeItem(MATIERE, new Item.Properties()
                    .attributes(HoeItem.createAttributes(MATIERE, -1.0F, -2.0F))));

    /** Charge la classe (et donc les DeferredRegister ci-dessus) — appelé au
     *  câblage du mod. */
    public static void preparer() {}

    public static void ajouter(CreativeModeTab.Output sortie) {
        // List.of fixes the tab order: sword, pickaxe, axe, shovel, hoe. Calling get() requires
        // the items to be registered already.
        for (DeferredItem<?> outil : List.of(EPEE, PIOCHE, HACHE, PELLE, HOUE)) {
            sortie.accept(outil.get());
        }
    }
}
