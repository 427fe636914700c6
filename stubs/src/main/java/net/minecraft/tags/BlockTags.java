// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** The vanilla block tags that the mod uses; the contents given here stand when no data file gives the tag. */
public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> BASE_STONE_NETHER = Registry.builtInTag(bind("base_stone_nether"),
            "minecraft:netherrack", "minecraft:basalt", "minecraft:blackstone");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = Registry.builtInTag(bind("base_stone_overworld"),
            "minecraft:stone", "minecraft:granite", "minecraft:diorite", "minecraft:andesite", "minecraft:tuff",
            "minecraft:deepslate");
    public static final TagKey<Block> BEACON_BASE_BLOCKS = Registry.builtInTag(bind("beacon_base_blocks"),
            "minecraft:netherite_block", "minecraft:emerald_block", "minecraft:diamond_block", "minecraft:gold_block",
            "minecraft:iron_block");
    public static final TagKey<Block> CLIMBABLE = Registry.builtInTag(bind("climbable"),
            "minecraft:ladder", "minecraft:vine", "minecraft:scaffolding", "minecraft:weeping_vines",
            "minecraft:weeping_vines_plant", "minecraft:twisting_vines", "minecraft:twisting_vines_plant",
            "minecraft:cave_vines", "minecraft:cave_vines_plant");
    public static final TagKey<Block> COAL_ORES = Registry.builtInTag(bind("coal_ores"),
            "minecraft:coal_ore", "minecraft:deepslate_coal_ore");
    public static final TagKey<Block> COPPER_ORES = Registry.builtInTag(bind("copper_ores"),
            "minecraft:copper_ore", "minecraft:deepslate_copper_ore");
    public static final TagKey<Block> DAMPENS_VIBRATIONS = Registry.builtInTag(bind("dampens_vibrations"),
            "#minecraft:wool", "minecraft:white_carpet", "minecraft:orange_carpet", "minecraft:magenta_carpet",
            "minecraft:light_blue_carpet", "minecraft:yellow_carpet", "minecraft:lime_carpet", "minecraft:pink_carpet",
            "minecraft:gray_carpet", "minecraft:light_gray_carpet", "minecraft:cyan_carpet", "minecraft:purple_carpet",
            "minecraft:blue_carpet", "minecraft:brown_carpet", "minecraft:green_carpet", "minecraft:red_carpet",
            "minecraft:black_carpet");
    public static final TagKey<Block> DEEPSLATE_ORE_REPLACEABLES = Registry.builtInTag(bind("deepslate_ore_replaceables"),
            "minecraft:deepslate", "minecraft:tuff");
    public static final TagKey<Block> DIAMOND_ORES = Registry.builtInTag(bind("diamond_ores"),
            "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore");
    public static final TagKey<Block> DIRT = Registry.builtInTag(bind("dirt"),
            "minecraft:dirt", "minecraft:grass_block", "minecraft:podzol", "minecraft:coarse_dirt",
            "minecraft:mycelium", "minecraft:rooted_dirt", "minecraft:moss_block", "minecraft:mud",
            "minecraft:muddy_mangrove_roots");
    /**
     * In this stub the dragon-immune fallback has no repeating_command_block or
     * chain_command_block, unlike Minecraft, whose own tag includes both next to command_block.
     */
    public static final TagKey<Block> DRAGON_IMMUNE = Registry.builtInTag(bind("dragon_immune"),
            "minecraft:barrier", "minecraft:bedrock", "minecraft:end_portal", "minecraft:end_portal_frame",
            "minecraft:end_gateway", "minecraft:command_block", "minecraft:structure_block", "minecraft:jigsaw",
            "minecraft:moving_piston", "minecraft:obsidian", "minecraft:crying_obsidian", "minecraft:end_stone",
            "minecraft:iron_bars", "minecraft:respawn_anchor", "minecraft:reinforced_deepslate");
    public static final TagKey<Block> EMERALD_ORES = Registry.builtInTag(bind("emerald_ores"),
            "minecraft:emerald_ore", "minecraft:deepslate_emerald_ore");
    public static final TagKey<Block> FENCES = Registry.builtInTag(bind("fences"),
            "minecraft:oak_fence", "minecraft:spruce_fence", "minecraft:birch_fence", "minecraft:jungle_fence",
            "minecraft:acacia_fence", "minecraft:dark_oak_fence", "minecraft:mangrove_fence",
            "minecraft:cherry_fence", "minecraft:bamboo_fence", "minecraft:crimson_fence", "minecraft:warped_fence",
            "minecraft:nether_brick_fence");
    public static final TagKey<Block> FLOWERS = Registry.builtInTag(bind("flowers"),
            "#minecraft:small_flowers", "minecraft:sunflower", "minecraft:lilac",
            "minecraft:peony", "minecraft:rose_bush", "minecraft:pitcher_plant", "minecraft:flowering_azalea",
            "minecraft:flowering_azalea_leaves", "minecraft:cherry_leaves", "minecraft:mangrove_propagule",
            "minecraft:pink_petals", "minecraft:chorus_flower", "minecraft:spore_blossom");
    public static final TagKey<Block> GOLD_ORES = Registry.builtInTag(bind("gold_ores"),
            "minecraft:gold_ore", "minecraft:deepslate_gold_ore", "minecraft:nether_gold_ore");
    public static final TagKey<Block> ICE = Registry.builtInTag(bind("ice"),
            "minecraft:ice", "minecraft:packed_ice", "minecraft:blue_ice", "minecraft:frosted_ice");
    /**
     * The six incorrect-for-tool tags get no fallback contents in this stub, unlike the tags
     * above, while in Minecraft the vanilla data pack fills them.
     */
    public static final TagKey<Block> INCORRECT_FOR_DIAMOND_TOOL = bind("incorrect_for_diamond_tool");
    public static final TagKey<Block> INCORRECT_FOR_GOLD_TOOL = bind("incorrect_for_gold_tool");
    public static final TagKey<Block> INCORRECT_FOR_IRON_TOOL = bind("incorrect_for_iron_tool");
    public static final TagKey<Block> INCORRECT_FOR_NETHERITE_TOOL = bind("incorrect_for_netherite_tool");
    public static final TagKey<Block> INCORRECT_FOR_STONE_TOOL = bind("incorrect_for_stone_tool");
    public static final TagKey<Block> INCORRECT_FOR_WOODEN_TOOL = bind("incorrect_for_wooden_tool");
    public static final TagKey<Block> IRON_ORES = Registry.builtInTag(bind("iron_ores"),
            "minecraft:iron_ore", "minecraft:deepslate_iron_ore");
    public static final TagKey<Block> LAPIS_ORES = Registry.builtInTag(bind("lapis_ores"),
            "minecraft:lapis_ore", "minecraft:deepslate_lapis_ore");
    public static final TagKey<Block> LEAVES = Registry.builtInTag(bind("leaves"),
            "minecraft:oak_leaves", "minecraft:spruce_leaves", "minecraft:birch_leaves", "minecraft:jungle_leaves",
            "minecraft:acacia_leaves", "minecraft:dark_oak_leaves", "minecraft:mangrove_leaves",
            "minecraft:cherry_leaves", "minecraft:azalea_leaves", "minecraft:flowering_azalea_leaves");
    /**
     * In this stub the logs fallback has no crimson_hyphae, warped_hyphae or stripped crimson and
     * warped stems and hyphae, unlike Minecraft, whose tag takes them in through its stem tags.
     */
    public static final TagKey<Block> LOGS = Registry.builtInTag(bind("logs"),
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
    public static final TagKey<Block> MAINTAINS_FARMLAND = Registry.builtInTag(bind("maintains_farmland"),
            "minecraft:pumpkin_stem", "minecraft:attached_pumpkin_stem", "minecraft:melon_stem",
            "minecraft:attached_melon_stem", "minecraft:beetroots", "minecraft:carrots", "minecraft:potatoes",
            "minecraft:torchflower_crop", "minecraft:torchflower", "minecraft:pitcher_crop", "minecraft:wheat");
    /**
     * The axe and hoe mineable tags get no fallback contents in this stub, while in Minecraft the
     * vanilla data pack lists many blocks for each.
     */
    public static final TagKey<Block> MINEABLE_WITH_AXE = bind("mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_HOE = bind("mineable/hoe");
    /**
     * In this stub the pickaxe fallback is much shorter than Minecraft's tag: of the concrete
     * colours only white_concrete is listed, and many stone variants such as granite_stairs are
     * absent.
     */
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = Registry.builtInTag(bind("mineable/pickaxe"),
            "minecraft:stone", "minecraft:granite", "minecraft:diorite", "minecraft:andesite",
            "minecraft:polished_andesite", "minecraft:tuff", "minecraft:calcite", "minecraft:deepslate",
            "minecraft:cobbled_deepslate", "minecraft:polished_deepslate", "minecraft:deepslate_bricks",
            "minecraft:cobblestone", "minecraft:mossy_cobblestone", "minecraft:cobblestone_slab",
            "minecraft:cobblestone_wall", "minecraft:stone_bricks", "minecraft:mossy_stone_bricks",
            "minecraft:stone_slab", "minecraft:stone_stairs", "minecraft:stone_brick_slab",
            "minecraft:stone_brick_stairs", "minecraft:smooth_stone", "minecraft:smooth_stone_slab",
            "minecraft:stone_button", "minecraft:sandstone", "minecraft:red_sandstone", "minecraft:blackstone",
            "minecraft:polished_blackstone", "minecraft:basalt", "minecraft:smooth_basalt", "minecraft:netherrack",
            "minecraft:end_stone", "minecraft:obsidian", "minecraft:dripstone_block", "minecraft:pointed_dripstone",
            "minecraft:magma_block", "minecraft:mud_bricks", "minecraft:terracotta", "minecraft:white_concrete",
            "minecraft:coal_ore", "minecraft:deepslate_coal_ore", "minecraft:copper_ore",
            "minecraft:deepslate_copper_ore", "minecraft:iron_ore", "minecraft:deepslate_iron_ore",
            "minecraft:gold_ore", "minecraft:deepslate_gold_ore", "minecraft:diamond_ore",
            "minecraft:deepslate_diamond_ore", "minecraft:emerald_ore", "minecraft:deepslate_emerald_ore",
            "minecraft:lapis_ore", "minecraft:deepslate_lapis_ore", "minecraft:redstone_ore",
            "minecraft:deepslate_redstone_ore", "minecraft:nether_gold_ore", "minecraft:nether_quartz_ore",
            "minecraft:ancient_debris", "minecraft:coal_block", "minecraft:redstone_block", "minecraft:netherite_block",
            "minecraft:raw_copper_block", "minecraft:raw_iron_block", "minecraft:raw_gold_block",
            "minecraft:amethyst_block", "minecraft:budding_amethyst", "minecraft:ice", "minecraft:packed_ice",
            "minecraft:blue_ice", "minecraft:furnace", "minecraft:blast_furnace", "minecraft:smoker",
            "minecraft:brewing_stand", "minecraft:cauldron", "minecraft:grindstone", "minecraft:stonecutter",
            "minecraft:lantern", "minecraft:chain", "minecraft:bell", "minecraft:copper_bulb",
            "minecraft:white_terracotta", "minecraft:orange_terracotta", "minecraft:magenta_terracotta",
            "minecraft:light_blue_terracotta", "minecraft:yellow_terracotta", "minecraft:lime_terracotta",
            "minecraft:pink_terracotta", "minecraft:gray_terracotta", "minecraft:light_gray_terracotta",
            "minecraft:cyan_terracotta", "minecraft:purple_terracotta", "minecraft:blue_terracotta",
            "minecraft:brown_terracotta", "minecraft:green_terracotta", "minecraft:red_terracotta",
            "minecraft:black_terracotta", "minecraft:white_glazed_terracotta", "minecraft:orange_glazed_terracotta",
            "minecraft:magenta_glazed_terracotta", "minecraft:light_blue_glazed_terracotta",
            "minecraft:yellow_glazed_terracotta", "minecraft:lime_glazed_terracotta",
            "minecraft:pink_glazed_terracotta", "minecraft:gray_glazed_terracotta",
            "minecraft:light_gray_glazed_terracotta", "minecraft:cyan_glazed_terracotta",
            "minecraft:purple_glazed_terracotta", "minecraft:blue_glazed_terracotta",
            "minecraft:brown_glazed_terracotta", "minecraft:green_glazed_terracotta", "minecraft:red_glazed_terracotta",
            "minecraft:black_glazed_terracotta", "minecraft:bricks", "minecraft:prismarine", "minecraft:purpur_block",
            "minecraft:quartz_block", "minecraft:copper_block", "minecraft:iron_block", "minecraft:gold_block",
            "minecraft:lapis_block", "minecraft:diamond_block", "minecraft:emerald_block");
    /**
     * In this stub the shovel fallback lists only white_concrete_powder of the concrete powders
     * and has no soul_sand, unlike Minecraft, whose tag has all sixteen powders and soul_sand.
     */
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = Registry.builtInTag(bind("mineable/shovel"),
            "minecraft:dirt", "minecraft:coarse_dirt", "minecraft:rooted_dirt", "minecraft:grass_block",
            "minecraft:podzol", "minecraft:mycelium", "minecraft:farmland", "minecraft:dirt_path", "minecraft:mud",
            "minecraft:muddy_mangrove_roots", "minecraft:sand", "minecraft:red_sand", "minecraft:gravel",
            "minecraft:suspicious_sand", "minecraft:suspicious_gravel", "minecraft:clay", "minecraft:soul_soil",
            "minecraft:powder_snow", "minecraft:snow", "minecraft:snow_block", "minecraft:white_concrete_powder");
    public static final TagKey<Block> MUSHROOM_GROW_BLOCK = Registry.builtInTag(bind("mushroom_grow_block"),
            "minecraft:mycelium", "minecraft:podzol", "minecraft:crimson_nylium", "minecraft:warped_nylium");
    /**
     * The needs-diamond-tool tag gets no fallback contents in this stub, while in Minecraft the
     * vanilla data pack fills it with blocks such as obsidian.
     */
    public static final TagKey<Block> NEEDS_DIAMOND_TOOL = bind("needs_diamond_tool");
    public static final TagKey<Block> PLANKS = Registry.builtInTag(bind("planks"),
            "minecraft:oak_planks", "minecraft:spruce_planks", "minecraft:birch_planks", "minecraft:jungle_planks",
            "minecraft:acacia_planks", "minecraft:dark_oak_planks", "minecraft:mangrove_planks",
            "minecraft:cherry_planks", "minecraft:bamboo_planks", "minecraft:crimson_planks",
            "minecraft:warped_planks");
    public static final TagKey<Block> REDSTONE_ORES = Registry.builtInTag(bind("redstone_ores"),
            "minecraft:redstone_ore", "minecraft:deepslate_redstone_ore");
    /**
     * In this stub the replaceable fallback has no crimson_roots, warped_roots or nether_sprouts,
     * unlike Minecraft, whose tag includes these Nether plants.
     */
    public static final TagKey<Block> REPLACEABLE = Registry.builtInTag(bind("replaceable"),
            "minecraft:air", "minecraft:cave_air", "minecraft:void_air", "minecraft:water", "minecraft:lava",
            "minecraft:short_grass", "minecraft:tall_grass", "minecraft:fern", "minecraft:large_fern",
            "minecraft:dead_bush", "minecraft:seagrass", "minecraft:tall_seagrass", "minecraft:fire",
            "minecraft:soul_fire", "minecraft:snow", "minecraft:vine", "minecraft:glow_lichen", "minecraft:light",
            "minecraft:hanging_roots", "minecraft:structure_void", "minecraft:bubble_column");
    /**
     * The replaceable-by-trees tag gets no fallback contents in this stub, while in Minecraft the
     * vanilla data pack fills it.
     */
    public static final TagKey<Block> REPLACEABLE_BY_TREES = bind("replaceable_by_trees");
    public static final TagKey<Block> SAND = Registry.builtInTag(bind("sand"),
            "minecraft:sand", "minecraft:red_sand", "minecraft:suspicious_sand");
    public static final TagKey<Block> SAPLINGS = Registry.builtInTag(bind("saplings"),
            "minecraft:oak_sapling", "minecraft:spruce_sapling", "minecraft:birch_sapling",
            "minecraft:jungle_sapling", "minecraft:acacia_sapling", "minecraft:dark_oak_sapling",
            "minecraft:cherry_sapling", "minecraft:mangrove_propagule", "minecraft:azalea",
            "minecraft:flowering_azalea");
    /**
     * In this stub the slabs fallback lacks many of Minecraft's slabs, such as bamboo_slab,
     * crimson_slab, warped_slab and granite_slab.
     */
    public static final TagKey<Block> SLABS = Registry.builtInTag(bind("slabs"),
            "minecraft:stone_slab", "minecraft:smooth_stone_slab", "minecraft:cobblestone_slab",
            "minecraft:stone_brick_slab", "minecraft:sandstone_slab", "minecraft:oak_slab", "minecraft:spruce_slab",
            "minecraft:birch_slab", "minecraft:jungle_slab", "minecraft:acacia_slab", "minecraft:dark_oak_slab",
            "minecraft:mangrove_slab", "minecraft:cherry_slab");
    public static final TagKey<Block> SMALL_FLOWERS = Registry.builtInTag(bind("small_flowers"),
            "minecraft:dandelion", "minecraft:poppy", "minecraft:blue_orchid", "minecraft:allium",
            "minecraft:azure_bluet", "minecraft:red_tulip", "minecraft:orange_tulip", "minecraft:white_tulip",
            "minecraft:pink_tulip", "minecraft:oxeye_daisy", "minecraft:cornflower", "minecraft:lily_of_the_valley",
            "minecraft:wither_rose", "minecraft:torchflower");
    public static final TagKey<Block> SNOW = Registry.builtInTag(bind("snow"),
            "minecraft:snow", "minecraft:snow_block", "minecraft:powder_snow");
    /**
     * In this stub the stairs fallback lacks many of Minecraft's stairs, such as bamboo_stairs,
     * crimson_stairs, warped_stairs and granite_stairs.
     */
    public static final TagKey<Block> STAIRS = Registry.builtInTag(bind("stairs"),
            "minecraft:stone_stairs", "minecraft:cobblestone_stairs", "minecraft:stone_brick_stairs",
            "minecraft:sandstone_stairs", "minecraft:oak_stairs", "minecraft:spruce_stairs", "minecraft:birch_stairs",
            "minecraft:jungle_stairs", "minecraft:acacia_stairs", "minecraft:dark_oak_stairs",
            "minecraft:mangrove_stairs", "minecraft:cherry_stairs");
    public static final TagKey<Block> STONE_ORE_REPLACEABLES = Registry.builtInTag(bind("stone_ore_replaceables"),
            "minecraft:stone", "minecraft:granite", "minecraft:diorite", "minecraft:andesite");
    public static final TagKey<Block> TERRACOTTA = Registry.builtInTag(bind("terracotta"),
            "minecraft:terracotta", "minecraft:white_terracotta", "minecraft:orange_terracotta",
            "minecraft:magenta_terracotta", "minecraft:light_blue_terracotta", "minecraft:yellow_terracotta",
            "minecraft:lime_terracotta", "minecraft:pink_terracotta", "minecraft:gray_terracotta",
            "minecraft:light_gray_terracotta", "minecraft:cyan_terracotta", "minecraft:purple_terracotta",
            "minecraft:blue_terracotta", "minecraft:brown_terracotta", "minecraft:green_terracotta",
            "minecraft:red_terracotta", "minecraft:black_terracotta");
    /**
     * In this stub the walls fallback lacks several of Minecraft's walls, such as
     * nether_brick_wall, prismarine_wall and end_stone_brick_wall.
     */
    public static final TagKey<Block> WALLS = Registry.builtInTag(bind("walls"),
            "minecraft:cobblestone_wall", "minecraft:mossy_cobblestone_wall", "minecraft:stone_brick_wall",
            "minecraft:mossy_stone_brick_wall", "minecraft:brick_wall", "minecraft:granite_wall",
            "minecraft:diorite_wall", "minecraft:andesite_wall", "minecraft:sandstone_wall",
            "minecraft:red_sandstone_wall", "minecraft:cobbled_deepslate_wall", "minecraft:deepslate_brick_wall",
            "minecraft:mud_brick_wall", "minecraft:blackstone_wall");
    public static final TagKey<Block> WOOL = Registry.builtInTag(bind("wool"),
            "minecraft:white_wool", "minecraft:orange_wool", "minecraft:magenta_wool", "minecraft:light_blue_wool",
            "minecraft:yellow_wool", "minecraft:lime_wool", "minecraft:pink_wool", "minecraft:gray_wool",
            "minecraft:light_gray_wool", "minecraft:cyan_wool", "minecraft:purple_wool", "minecraft:blue_wool",
            "minecraft:brown_wool", "minecraft:green_wool", "minecraft:red_wool", "minecraft:black_wool");
    /**
     * In this stub the wither-immune fallback has no repeating_command_block or
     * chain_command_block, unlike Minecraft, whose own tag includes both.
     */
    public static final TagKey<Block> WITHER_IMMUNE = Registry.builtInTag(bind("wither_immune"),
            "minecraft:barrier", "minecraft:bedrock", "minecraft:end_portal", "minecraft:end_portal_frame",
            "minecraft:end_gateway", "minecraft:command_block", "minecraft:structure_block", "minecraft:jigsaw",
            "minecraft:moving_piston", "minecraft:light", "minecraft:reinforced_deepslate");

    private static TagKey<Block> bind(String path) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(path));
    }

    public static TagKey<Block> create(ResourceLocation id) { return TagKey.create(Registries.BLOCK, id); }
}
