// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** The vanilla item tags that the mod uses; the contents given here stand when no data file gives the tag. */
public final class ItemTags {
    private ItemTags() {}

    /**
     * Here the entries of most tags are written into the code; in the game this class only names
     * the tag keys, and all of their entries come from data packs, so a data pack can add or drop
     * entries that the lists here keep fixed.
     */
    public static final TagKey<Item> ARROWS = Registry.builtInTag(bind("arrows"),
            "minecraft:arrow", "minecraft:tipped_arrow", "minecraft:spectral_arrow");
    public static final TagKey<Item> AXES = Registry.builtInTag(bind("axes"),
            "minecraft:wooden_axe", "minecraft:stone_axe", "minecraft:iron_axe", "minecraft:golden_axe",
            "minecraft:diamond_axe", "minecraft:netherite_axe");
    public static final TagKey<Item> BEACON_PAYMENT_ITEMS = Registry.builtInTag(bind("beacon_payment_items"),
            "minecraft:netherite_ingot", "minecraft:emerald", "minecraft:diamond", "minecraft:gold_ingot",
            "minecraft:iron_ingot");
    /**
     * Bound with no built-in entries, unlike most tags here, so the stub supplies none of its own
     * for it or for the other enchantable tags; in the game the vanilla data pack fills each of
     * them.
     */
    public static final TagKey<Item> CHEST_ARMOR_ENCHANTABLE = bind("chest_armor_enchantable");
    public static final TagKey<Item> CHICKEN_FOOD = Registry.builtInTag(bind("chicken_food"),
            "minecraft:wheat_seeds", "minecraft:melon_seeds", "minecraft:pumpkin_seeds", "minecraft:beetroot_seeds",
            "minecraft:torchflower_seeds", "minecraft:pitcher_pod");
    public static final TagKey<Item> DIRT = Registry.builtInTag(bind("dirt"),
            "minecraft:dirt", "minecraft:grass_block", "minecraft:podzol", "minecraft:coarse_dirt",
            "minecraft:mycelium", "minecraft:rooted_dirt", "minecraft:moss_block", "minecraft:mud",
            "minecraft:muddy_mangrove_roots");
    public static final TagKey<Item> DURABILITY_ENCHANTABLE = bind("durability_enchantable");
    public static final TagKey<Item> FISHES = Registry.builtInTag(bind("fishes"),
            "minecraft:cod", "minecraft:cooked_cod", "minecraft:salmon", "minecraft:cooked_salmon",
            "minecraft:pufferfish", "minecraft:tropical_fish");
    public static final TagKey<Item> FLOWERS = Registry.builtInTag(bind("flowers"),
            "minecraft:dandelion", "minecraft:poppy", "minecraft:blue_orchid", "minecraft:allium",
            "minecraft:azure_bluet", "minecraft:red_tulip", "minecraft:orange_tulip", "minecraft:white_tulip",
            "minecraft:pink_tulip", "minecraft:oxeye_daisy", "minecraft:cornflower", "minecraft:lily_of_the_valley",
            "minecraft:wither_rose", "minecraft:torchflower", "minecraft:sunflower", "minecraft:lilac",
            "minecraft:peony", "minecraft:rose_bush", "minecraft:pitcher_plant", "minecraft:flowering_azalea",
            "minecraft:flowering_azalea_leaves", "minecraft:cherry_leaves", "minecraft:mangrove_propagule",
            "minecraft:pink_petals", "minecraft:chorus_flower", "minecraft:spore_blossom");
    public static final TagKey<Item> FOOT_ARMOR_ENCHANTABLE = bind("foot_armor_enchantable");
    public static final TagKey<Item> FREEZE_IMMUNE_WEARABLES = Registry.builtInTag(bind("freeze_immune_wearables"),
            "minecraft:leather_boots", "minecraft:leather_leggings", "minecraft:leather_chestplate",
            "minecraft:leather_helmet", "minecraft:leather_horse_armor");
    public static final TagKey<Item> HEAD_ARMOR_ENCHANTABLE = bind("head_armor_enchantable");
    public static final TagKey<Item> HOES = Registry.builtInTag(bind("hoes"),
            "minecraft:wooden_hoe", "minecraft:stone_hoe", "minecraft:iron_hoe", "minecraft:golden_hoe",
            "minecraft:diamond_hoe", "minecraft:netherite_hoe");
    public static final TagKey<Item> LEAVES = Registry.builtInTag(bind("leaves"),
            "minecraft:oak_leaves", "minecraft:spruce_leaves", "minecraft:birch_leaves", "minecraft:jungle_leaves",
            "minecraft:acacia_leaves", "minecraft:dark_oak_leaves", "minecraft:mangrove_leaves",
            "minecraft:cherry_leaves", "minecraft:azalea_leaves", "minecraft:flowering_azalea_leaves");
    public static final TagKey<Item> LEG_ARMOR_ENCHANTABLE = bind("leg_armor_enchantable");
    /**
     * Holds fewer entries than the game's logs tag. Of the nether stems, only crimson_stem and
     * warped_stem are listed, while the game also counts the stripped stems and the hyphae through
     * its crimson and warped stem tags.
     */
    public static final TagKey<Item> LOGS = Registry.builtInTag(bind("logs"),
            "minecraft:oak_log", "minecraft:spruce_log", "minecraft:birch_log", "minecraft:jungle_log",
            "minecraft:acacia_log", "minecraft:dark_oak_log", "minecraft:mangrove_log", "minecraft:cherry_log",
            "minecraft:oak_wood", "minecraft:spruce_wood", "minecraft:birch_wood", "minecraft:jungle_wood",
            "minecraft:acacia_wood", "minecraft:dark_oak_wood", "minecraft:mangrove_wood", "minecraft:cherry_wood",
            "minecraft:stripped_oak_log", "minecraft:stripped_spruce_log", "minecraft:stripped_birch_log",
            "minecraft:stripped_jungle_log", "minecraft:stripped_acacia_log", "minecraft:stripped_dark_oak_log",
            "minecraft:stripped_mangrove_log", "minecraft:stripped_cherry_log", "minecraft:stripped_oak_wood",
            "minecraft:stripped_spruce_wood", "minecraft:stripped_birch_wood", "minecraft:stripped_jungle_wood",
            "minecraft:stripped_acacia_wood", "minecraft:stripped_dark_oak_wood", "minecraft:stripped_mangrove_wood",
            "minecraft:stripped_cherry_wood", "minecraft:crimson_stem", "minecraft:warped_stem");
    public static final TagKey<Item> MEAT = Registry.builtInTag(bind("meat"),
            "minecraft:beef", "minecraft:chicken", "minecraft:cooked_beef", "minecraft:cooked_chicken",
            "minecraft:cooked_mutton", "minecraft:cooked_porkchop", "minecraft:cooked_rabbit", "minecraft:mutton",
            "minecraft:porkchop", "minecraft:rabbit", "minecraft:rotten_flesh");
    public static final TagKey<Item> MINING_ENCHANTABLE = bind("mining_enchantable");
    public static final TagKey<Item> PICKAXES = Registry.builtInTag(bind("pickaxes"),
            "minecraft:wooden_pickaxe", "minecraft:stone_pickaxe", "minecraft:iron_pickaxe",
            "minecraft:golden_pickaxe", "minecraft:diamond_pickaxe", "minecraft:netherite_pickaxe");
    public static final TagKey<Item> PLANKS = Registry.builtInTag(bind("planks"),
            "minecraft:oak_planks", "minecraft:spruce_planks", "minecraft:birch_planks", "minecraft:jungle_planks",
            "minecraft:acacia_planks", "minecraft:dark_oak_planks", "minecraft:mangrove_planks",
            "minecraft:cherry_planks", "minecraft:bamboo_planks", "minecraft:crimson_planks",
            "minecraft:warped_planks");
    public static final TagKey<Item> SAPLINGS = Registry.builtInTag(bind("saplings"),
            "minecraft:oak_sapling", "minecraft:spruce_sapling", "minecraft:birch_sapling",
            "minecraft:jungle_sapling", "minecraft:acacia_sapling", "minecraft:dark_oak_sapling",
            "minecraft:cherry_sapling", "minecraft:mangrove_propagule", "minecraft:azalea",
            "minecraft:flowering_azalea");
    public static final TagKey<Item> SHARP_WEAPON_ENCHANTABLE = bind("sharp_weapon_enchantable");
    public static final TagKey<Item> SHOVELS = Registry.builtInTag(bind("shovels"),
            "minecraft:wooden_shovel", "minecraft:stone_shovel", "minecraft:iron_shovel", "minecraft:golden_shovel",
            "minecraft:diamond_shovel", "minecraft:netherite_shovel");
    public static final TagKey<Item> SMALL_FLOWERS = Registry.builtInTag(bind("small_flowers"),
            "minecraft:dandelion", "minecraft:poppy", "minecraft:blue_orchid", "minecraft:allium",
            "minecraft:azure_bluet", "minecraft:red_tulip", "minecraft:orange_tulip", "minecraft:white_tulip",
            "minecraft:pink_tulip", "minecraft:oxeye_daisy", "minecraft:cornflower", "minecraft:lily_of_the_valley",
            "minecraft:wither_rose", "minecraft:torchflower");
    public static final TagKey<Item> SWORDS = Registry.builtInTag(bind("swords"),
            "minecraft:wooden_sword", "minecraft:stone_sword", "minecraft:iron_sword", "minecraft:golden_sword",
            "minecraft:diamond_sword", "minecraft:netherite_sword");
    public static final TagKey<Item> WOOL = Registry.builtInTag(bind("wool"),
            "minecraft:white_wool", "minecraft:orange_wool", "minecraft:magenta_wool", "minecraft:light_blue_wool",
            "minecraft:yellow_wool", "minecraft:lime_wool", "minecraft:pink_wool", "minecraft:gray_wool",
            "minecraft:light_gray_wool", "minecraft:cyan_wool", "minecraft:purple_wool", "minecraft:blue_wool",
            "minecraft:brown_wool", "minecraft:green_wool", "minecraft:red_wool", "minecraft:black_wool");

    private static TagKey<Item> bind(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(path));
    }

    public static TagKey<Item> create(ResourceLocation id) { return TagKey.create(Registries.ITEM, id); }
}
