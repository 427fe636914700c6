// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** The vanilla items that the mod names (in its code or its data files), registered under their minecraft: ids. */
public class Items {
    /**
     * AIR is a plain Item in this stub, where the game registers an AirItem bound to the air
     * block.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item SHEARS = register("shears", new ShearsItem(new Item.Properties().durability(238)));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    /**
     * The fishing rod here is a plain Item, and so are the brush, compass, eye of ender, fire
     * charge, flint and steel, ender pearl, glass bottle, lead, wind charge, written book, bundle,
     * book and honeycomb below. None of them has the use behaviour that the game gives these items
     * through its own item classes, such as FishingRodItem, BrushItem or FlintAndSteelItem.
     */
    public static final Item FISHING_ROD = register("fishing_rod", new Item(new Item.Properties().durability(64)));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().durability(250)
            .rarity(Rarity.EPIC)));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER,
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON,
            new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND,
            new Item.Properties().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.4F))));
    public static final Item IRON_SHOVEL = register("iron_shovel", new ShovelItem(Tiers.IRON,
            new Item.Properties().attributes(ShovelItem.createAttributes(Tiers.IRON, 1.5F, -3.0F))));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON,
            new Item.Properties().attributes(PickaxeItem.createAttributes(Tiers.IRON, 1.0F, -2.8F))));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON,
            new Item.Properties().attributes(AxeItem.createAttributes(Tiers.IRON, 6.0F, -3.1F))));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND,
            new Item.Properties().attributes(PickaxeItem.createAttributes(Tiers.DIAMOND, 1.0F, -2.8F))));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE,
            new Item.Properties().fireResistant().attributes(PickaxeItem.createAttributes(Tiers.NETHERITE, 1.0F, -2.8F))));
    public static final Item LEATHER_HELMET = armor("leather_helmet", ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, 5);
    public static final Item LEATHER_CHESTPLATE = armor("leather_chestplate", ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, 5);
    public static final Item LEATHER_LEGGINGS = armor("leather_leggings", ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS, 5);
    public static final Item LEATHER_BOOTS = armor("leather_boots", ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS, 5);
    public static final Item CHAINMAIL_HELMET = armor("chainmail_helmet", ArmorMaterials.CHAIN, ArmorItem.Type.HELMET, 15);
    public static final Item CHAINMAIL_CHESTPLATE = armor("chainmail_chestplate", ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE, 15);
    public static final Item IRON_HELMET = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET, 15);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, 15);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, 15);
    public static final Item IRON_BOOTS = armor("iron_boots", ArmorMaterials.IRON, ArmorItem.Type.BOOTS, 15);
    public static final Item GOLDEN_CHESTPLATE = armor("golden_chestplate", ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE, 7);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, 33);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, 33);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, 33);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, 33);
    public static final Item NETHERITE_HELMET = register("netherite_helmet", new ArmorItem(ArmorMaterials.NETHERITE,
            ArmorItem.Type.HELMET, new Item.Properties().fireResistant().durability(ArmorItem.Type.HELMET.getDurability(37))));
    public static final Item APPLE = register("apple", new Item(new Item.Properties().food(food(4, 0.3F))));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item BEEF = register("beef", new Item(new Item.Properties().food(food(3, 0.3F))));
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item BOWL = register("bowl", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(food(5, 0.6F))));
    public static final Item BRUSH = register("brush", new Item(new Item.Properties().durability(64)));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    public static final Item CLAY_BALL = register("clay_ball", new Item(new Item.Properties()));
    /**
     * The clock and the compass stack to 1 in this stub; in the game both stack to 64.
     */
    public static final Item CLOCK = register("clock", new Item(new Item.Properties().stacksTo(1)));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item COMPASS = register("compass", new Item(new Item.Properties().stacksTo(1)));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(food(8, 0.8F))));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    /**
     * The eye of ender stacks to 16 here, while the game lets it stack to 64.
     */
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties().stacksTo(16)));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    /**
     * TNT is a plain Item here, so it places no block, unlike the game's block item for the TNT
     * block. The lightning rod and sticky piston below are plain Items in the same way.
     */
    public static final Item TNT = register("tnt", new Item(new Item.Properties()));
    public static final Item HONEYCOMB = register("honeycomb", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item LEAD = register("lead", new Item(new Item.Properties()));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item NAUTILUS_SHELL = register("nautilus_shell", new Item(new Item.Properties()));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", new Item(new Item.Properties()));
    /**
     * The potion is a plain Item here with no default potion contents, so drinking it does
     * nothing, unlike the game's PotionItem.
     */
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item PRISMARINE_SHARD = register("prismarine_shard", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item SADDLE = register("saddle", new SaddleItem(new Item.Properties().stacksTo(1)));
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
    public static final Item SNOWBALL = register("snowball", new SnowballItem(new Item.Properties().stacksTo(16)));
    public static final Item SPYGLASS = register("spyglass", new SpyglassItem(new Item.Properties().stacksTo(1)));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item SUGAR = register("sugar", new Item(new Item.Properties()));
    /**
     * Tipped arrows use ArrowItem in this stub rather than the game's TippedArrowItem, so they
     * carry no potion contents.
     */
    public static final Item TIPPED_ARROW = register("tipped_arrow", new ArrowItem(new Item.Properties()));
    public static final Item WIND_CHARGE = register("wind_charge", new Item(new Item.Properties()));
    /**
     * The written book stacks to 1 here; in the game it stacks to 16.
     */
    public static final Item WRITTEN_BOOK = register("written_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item BUNDLE = register("bundle", new Item(new Item.Properties().stacksTo(1)));
    /**
     * The milk bucket has no crafting remainder in this stub. In the game it leaves an empty
     * bucket, as the water bucket above does.
     */
    public static final Item MILK_BUCKET = register("milk_bucket", new MilkBucketItem(new Item.Properties().stacksTo(1)));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item LIGHTNING_ROD = register("lightning_rod", new Item(new Item.Properties()));
    public static final Item STICKY_PISTON = register("sticky_piston", new Item(new Item.Properties()));
    public static final Item BIRCH_PLANKS = register("birch_planks", new BlockItem(Blocks.BIRCH_PLANKS, new Item.Properties()));
    public static final Item BLUE_ICE = register("blue_ice", new BlockItem(Blocks.BLUE_ICE, new Item.Properties()));
    public static final Item CALCITE = register("calcite", new BlockItem(Blocks.CALCITE, new Item.Properties()));
    public static final Item CHAIN = register("chain", new BlockItem(Blocks.CHAIN, new Item.Properties()));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST, new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(Blocks.COBBLESTONE, new Item.Properties()));
    // A small flower (minecraft:small_flowers), the floracaille's food.
    public static final Item CORNFLOWER = register("cornflower", new BlockItem(Blocks.CORNFLOWER, new Item.Properties()));
    public static final Item DIRT = register("dirt", new BlockItem(Blocks.DIRT, new Item.Properties()));
    public static final Item GRASS_BLOCK = register("grass_block", new BlockItem(Blocks.GRASS_BLOCK, new Item.Properties()));
    public static final Item LANTERN = register("lantern", new BlockItem(Blocks.LANTERN, new Item.Properties()));
    public static final Item MOSS_BLOCK = register("moss_block", new BlockItem(Blocks.MOSS_BLOCK, new Item.Properties()));
    public static final Item MOSS_CARPET = register("moss_carpet", new BlockItem(Blocks.MOSS_CARPET, new Item.Properties()));
    public static final Item OAK_PLANKS = register("oak_planks", new BlockItem(Blocks.OAK_PLANKS, new Item.Properties()));
    public static final Item SAND = register("sand", new BlockItem(Blocks.SAND, new Item.Properties()));
    public static final Item SNOW = register("snow", new BlockItem(Blocks.SNOW, new Item.Properties()));
    public static final Item SNOW_BLOCK = register("snow_block", new BlockItem(Blocks.SNOW_BLOCK, new Item.Properties()));
    public static final Item SPRUCE_PLANKS = register("spruce_planks", new BlockItem(Blocks.SPRUCE_PLANKS, new Item.Properties()));
    public static final Item TORCH = register("torch", new StandingAndWallBlockItem(Blocks.TORCH, Blocks.WALL_TORCH,
            new Item.Properties(), Direction.DOWN));
    public static final Item WHITE_WOOL = register("white_wool", new BlockItem(Blocks.WHITE_WOOL, new Item.Properties()));
    // The materials of the dice (the item tag fentetia:matiere_de).
    public static final Item AMETHYST_BLOCK = register("amethyst_block", new BlockItem(Blocks.AMETHYST_BLOCK, new Item.Properties()));
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", new BlockItem(Blocks.ANCIENT_DEBRIS, new Item.Properties()));
    public static final Item ANDESITE = register("andesite", new BlockItem(Blocks.ANDESITE, new Item.Properties()));
    public static final Item BASALT = register("basalt", new BlockItem(Blocks.BASALT, new Item.Properties()));
    public static final Item BLACKSTONE = register("blackstone", new BlockItem(Blocks.BLACKSTONE, new Item.Properties()));
    public static final Item BRICKS = register("bricks", new BlockItem(Blocks.BRICKS, new Item.Properties()));
    public static final Item COAL_BLOCK = register("coal_block", new BlockItem(Blocks.COAL_BLOCK, new Item.Properties()));
    public static final Item COPPER_BLOCK = register("copper_block", new BlockItem(Blocks.COPPER_BLOCK, new Item.Properties()));
    public static final Item DEEPSLATE = register("deepslate", new BlockItem(Blocks.DEEPSLATE, new Item.Properties()));
    public static final Item DIAMOND_BLOCK = register("diamond_block", new BlockItem(Blocks.DIAMOND_BLOCK, new Item.Properties()));
    public static final Item DIORITE = register("diorite", new BlockItem(Blocks.DIORITE, new Item.Properties()));
    public static final Item DRIPSTONE_BLOCK = register("dripstone_block", new BlockItem(Blocks.DRIPSTONE_BLOCK, new Item.Properties()));
    public static final Item EMERALD_BLOCK = register("emerald_block", new BlockItem(Blocks.EMERALD_BLOCK, new Item.Properties()));
    public static final Item END_STONE = register("end_stone", new BlockItem(Blocks.END_STONE, new Item.Properties()));
    public static final Item GLASS = register("glass", new BlockItem(Blocks.GLASS, new Item.Properties()));
    public static final Item GLOWSTONE = register("glowstone", new BlockItem(Blocks.GLOWSTONE, new Item.Properties()));
    public static final Item GOLD_BLOCK = register("gold_block", new BlockItem(Blocks.GOLD_BLOCK, new Item.Properties()));
    public static final Item GRANITE = register("granite", new BlockItem(Blocks.GRANITE, new Item.Properties()));
    public static final Item ICE = register("ice", new BlockItem(Blocks.ICE, new Item.Properties()));
    public static final Item IRON_BLOCK = register("iron_block", new BlockItem(Blocks.IRON_BLOCK, new Item.Properties()));
    public static final Item LAPIS_BLOCK = register("lapis_block", new BlockItem(Blocks.LAPIS_BLOCK, new Item.Properties()));
    public static final Item NETHERITE_BLOCK = register("netherite_block", new BlockItem(Blocks.NETHERITE_BLOCK, new Item.Properties()));
    public static final Item NETHERRACK = register("netherrack", new BlockItem(Blocks.NETHERRACK, new Item.Properties()));
    public static final Item OBSIDIAN = register("obsidian", new BlockItem(Blocks.OBSIDIAN, new Item.Properties()));
    public static final Item PRISMARINE = register("prismarine", new BlockItem(Blocks.PRISMARINE, new Item.Properties()));
    public static final Item PURPUR_BLOCK = register("purpur_block", new BlockItem(Blocks.PURPUR_BLOCK, new Item.Properties()));
    public static final Item QUARTZ_BLOCK = register("quartz_block", new BlockItem(Blocks.QUARTZ_BLOCK, new Item.Properties()));
    public static final Item REDSTONE_BLOCK = register("redstone_block", new BlockItem(Blocks.REDSTONE_BLOCK, new Item.Properties()));
    public static final Item SANDSTONE = register("sandstone", new BlockItem(Blocks.SANDSTONE, new Item.Properties()));
    public static final Item SEA_LANTERN = register("sea_lantern", new BlockItem(Blocks.SEA_LANTERN, new Item.Properties()));
    public static final Item SHROOMLIGHT = register("shroomlight", new BlockItem(Blocks.SHROOMLIGHT, new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item TERRACOTTA = register("terracotta", new BlockItem(Blocks.TERRACOTTA, new Item.Properties()));
    public static final Item TUFF = register("tuff", new BlockItem(Blocks.TUFF, new Item.Properties()));
    public static final Item WHITE_CONCRETE = register("white_concrete", new BlockItem(Blocks.WHITE_CONCRETE, new Item.Properties()));
    public static final Item BAMBOO = register("bamboo", new BlockItem(Blocks.BAMBOO, new Item.Properties()));
    public static final Item SWEET_BERRIES = register("sweet_berries", new ItemNameBlockItem(Blocks.SWEET_BERRY_BUSH, new Item.Properties().food(food(2, 0.1F))));
    public static final Item GLOW_BERRIES = register("glow_berries", new ItemNameBlockItem(Blocks.CAVE_VINES, new Item.Properties().food(food(2, 0.1F))));
    /**
     * Wheat seeds and redstone are plain Items here. In the game they are ItemNameBlockItems that
     * place the wheat crop and redstone wire.
     */
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item STRING = register("string", new ItemNameBlockItem(Blocks.TRIPWIRE, new Item.Properties()));
    /**
     * Every spawn egg in this stub has a null entity type and the same fixed colours, so it spawns
     * nothing. In the game each egg is bound to its mob's EntityType and has that mob's own two
     * colours.
     */
    public static final Item ALLAY_SPAWN_EGG = register("allay_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item ARMADILLO_SPAWN_EGG = register("armadillo_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item AXOLOTL_SPAWN_EGG = register("axolotl_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item BAT_SPAWN_EGG = register("bat_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item BEE_SPAWN_EGG = register("bee_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item BLAZE_SPAWN_EGG = register("blaze_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item BOGGED_SPAWN_EGG = register("bogged_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item BREEZE_SPAWN_EGG = register("breeze_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item CAMEL_SPAWN_EGG = register("camel_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item CAT_SPAWN_EGG = register("cat_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item CAVE_SPIDER_SPAWN_EGG = register("cave_spider_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item CHICKEN_SPAWN_EGG = register("chicken_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item COD_SPAWN_EGG = register("cod_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item COW_SPAWN_EGG = register("cow_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item CREEPER_SPAWN_EGG = register("creeper_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item DOLPHIN_SPAWN_EGG = register("dolphin_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item DONKEY_SPAWN_EGG = register("donkey_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item DROWNED_SPAWN_EGG = register("drowned_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item ELDER_GUARDIAN_SPAWN_EGG = register("elder_guardian_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item ENDERMAN_SPAWN_EGG = register("enderman_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item ENDERMITE_SPAWN_EGG = register("endermite_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item ENDER_DRAGON_SPAWN_EGG = register("ender_dragon_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item EVOKER_SPAWN_EGG = register("evoker_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item FOX_SPAWN_EGG = register("fox_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item FROG_SPAWN_EGG = register("frog_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item GHAST_SPAWN_EGG = register("ghast_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item GLOW_SQUID_SPAWN_EGG = register("glow_squid_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item GOAT_SPAWN_EGG = register("goat_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item GUARDIAN_SPAWN_EGG = register("guardian_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item HORSE_SPAWN_EGG = register("horse_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item HUSK_SPAWN_EGG = register("husk_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item IRON_GOLEM_SPAWN_EGG = register("iron_golem_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item LLAMA_SPAWN_EGG = register("llama_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item MAGMA_CUBE_SPAWN_EGG = register("magma_cube_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item MOOSHROOM_SPAWN_EGG = register("mooshroom_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item MULE_SPAWN_EGG = register("mule_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item PANDA_SPAWN_EGG = register("panda_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item PARROT_SPAWN_EGG = register("parrot_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item PHANTOM_SPAWN_EGG = register("phantom_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item PIGLIN_BRUTE_SPAWN_EGG = register("piglin_brute_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item PIGLIN_SPAWN_EGG = register("piglin_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item PIG_SPAWN_EGG = register("pig_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item PILLAGER_SPAWN_EGG = register("pillager_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item POLAR_BEAR_SPAWN_EGG = register("polar_bear_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item PUFFERFISH_SPAWN_EGG = register("pufferfish_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item RABBIT_SPAWN_EGG = register("rabbit_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item RAVAGER_SPAWN_EGG = register("ravager_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item SALMON_SPAWN_EGG = register("salmon_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item SHEEP_SPAWN_EGG = register("sheep_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item SHULKER_SPAWN_EGG = register("shulker_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item SILVERFISH_SPAWN_EGG = register("silverfish_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item SKELETON_SPAWN_EGG = register("skeleton_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item SLIME_SPAWN_EGG = register("slime_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item SNIFFER_SPAWN_EGG = register("sniffer_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item SNOW_GOLEM_SPAWN_EGG = register("snow_golem_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item SPIDER_SPAWN_EGG = register("spider_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item SQUID_SPAWN_EGG = register("squid_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item STRAY_SPAWN_EGG = register("stray_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item STRIDER_SPAWN_EGG = register("strider_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item TADPOLE_SPAWN_EGG = register("tadpole_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item TROPICAL_FISH_SPAWN_EGG = register("tropical_fish_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item TURTLE_SPAWN_EGG = register("turtle_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item VEX_SPAWN_EGG = register("vex_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item VILLAGER_SPAWN_EGG = register("villager_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item VINDICATOR_SPAWN_EGG = register("vindicator_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item WANDERING_TRADER_SPAWN_EGG = register("wandering_trader_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item WARDEN_SPAWN_EGG = register("warden_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item WITCH_SPAWN_EGG = register("witch_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item WITHER_SKELETON_SPAWN_EGG = register("wither_skeleton_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item WITHER_SPAWN_EGG = register("wither_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item WOLF_SPAWN_EGG = register("wolf_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item ZOGLIN_SPAWN_EGG = register("zoglin_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item ZOMBIE_VILLAGER_SPAWN_EGG = register("zombie_villager_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));
    public static final Item ZOMBIFIED_PIGLIN_SPAWN_EGG = register("zombified_piglin_spawn_egg", new SpawnEggItem(null, 0xFFFFFF, 0x000000, new Item.Properties()));

    /**
     * This only adds the item to the item registry. The game's own item registration also links
     * each BlockItem to its block, which this stub does not do.
     */
    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }

    private static Item armor(String id, Holder<ArmorMaterial> material, ArmorItem.Type type, int durability) {
        return register(id, new ArmorItem(material, type, new Item.Properties().durability(type.getDurability(durability))));
    }

    private static FoodProperties food(int nutrition, float saturation) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build();
    }
}
