// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ColorRGBA;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** The vanilla blocks that the mod names (in its code or its data files), registered under their minecraft: ids. */
public class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(1.8F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(1.5F).sound(SoundType.AMETHYST).requiresCorrectToolForDrops()));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(30.0F, 1200.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block ANDESITE = register("andesite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block AZALEA = register("azalea", new Plant(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).forceSolidOn().instabreak().sound(SoundType.AZALEA).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block AZALEA_LEAVES = register("azalea_leaves", new LeavesBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.AZALEA_LEAVES).noOcclusion().isValidSpawn((st, l, p, t) -> false).isSuffocating((st, l, p) -> false).isViewBlocking((st, l, p) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block BAMBOO = register("bamboo", new Plant(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).forceSolidOn().randomTicks().instabreak().strength(1.0F).sound(SoundType.BAMBOO).noOcclusion().dynamicShape().pushReaction(PushReaction.DESTROY)));
    public static final Block BAMBOO_BLOCK = register("bamboo_block", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(2.0F).sound(SoundType.BAMBOO_WOOD)));
    public static final Block BAMBOO_MOSAIC = register("bamboo_mosaic", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.BAMBOO_WOOD).ignitedByLava()));
    public static final Block BAMBOO_PLANKS = register("bamboo_planks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.BAMBOO_WOOD).ignitedByLava()));
    public static final Block BARREL = register("barrel", new BarrelBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block BARRIER = register("barrier", new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.8F).mapColor(MapColor.NONE).noLootTable().noOcclusion().isValidSpawn((st, l, p, t) -> false).noTerrainParticles().pushReaction(PushReaction.BLOCK)));
    public static final Block BASALT = register("basalt", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.25F, 4.2F).sound(SoundType.BASALT)));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).noLootTable().isValidSpawn((st, l, p, t) -> false)));
    public static final Block BELL = register("bell", new BellBlock(BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).forceSolidOn().strength(5.0F).sound(SoundType.STONE).pushReaction(PushReaction.DESTROY)));
    public static final Block BIRCH_LEAVES = register("birch_leaves", new LeavesBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().isValidSpawn((st, l, p, t) -> false).isSuffocating((st, l, p) -> false).isViewBlocking((st, l, p) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block BIRCH_LOG = register("birch_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block BIRCH_PLANKS = register("birch_planks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block BLACKSTONE = register("blackstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block BLACK_GLAZED_TERRACOTTA = register("black_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block BLACK_TERRACOTTA = register("black_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Furnace, blast furnace and smoker all construct AbstractFurnaceBlock directly in this stub.
     * In the game that class is abstract, and each of the three blocks has its own subclass with
     * its own block entity and recipe type, so here they do not differ by class.
     */
    public static final Block BLAST_FURNACE = register("blast_furnace", new AbstractFurnaceBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.5F).sound(SoundType.STONE).requiresCorrectToolForDrops().lightLevel(st -> st.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0)));
    public static final Block BLUE_GLAZED_TERRACOTTA = register("blue_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block BLUE_ICE = register("blue_ice", new HalfTransparentBlock(BlockBehaviour.Properties.of().mapColor(MapColor.ICE).strength(2.8F).friction(0.989F).sound(SoundType.GLASS)));
    public static final Block BLUE_TERRACOTTA = register("blue_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block BONE_BLOCK = register("bone_block", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(2.0F).sound(SoundType.BONE_BLOCK)));
    public static final Block BREWING_STAND = register("brewing_stand", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(0.5F).lightLevel(st -> 1).noOcclusion()));
    public static final Block BRICKS = register("bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(2.0F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block BROWN_GLAZED_TERRACOTTA = register("brown_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    /**
     * Passes null where the game passes the huge brown mushroom feature key, which bonemeal uses
     * to grow a huge mushroom. The red mushroom below does the same.
     */
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new MushroomBlock(null, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).noCollission().randomTicks().instabreak().sound(SoundType.GRASS).lightLevel(st -> 1).pushReaction(PushReaction.DESTROY)));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.2F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block BROWN_WOOL = register("brown_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block BUBBLE_COLUMN = register("bubble_column", new BubbleColumnBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().noLootTable().pushReaction(PushReaction.DESTROY).liquid().sound(SoundType.EMPTY)));
    /**
     * A plain Block with random ticks, unlike the game's BuddingAmethystBlock, which grows
     * amethyst buds on neighbouring faces during those ticks.
     */
    public static final Block BUDDING_AMETHYST = register("budding_amethyst", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(1.5F).sound(SoundType.AMETHYST).randomTicks().requiresCorrectToolForDrops().pushReaction(PushReaction.DESTROY)));
    public static final Block CALCITE = register("calcite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(0.75F).sound(SoundType.CALCITE).requiresCorrectToolForDrops()));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(2.0F).sound(SoundType.WOOD).lightLevel(st -> st.getValue(CampfireBlock.LIT) ? 15 : 0).noOcclusion().ignitedByLava()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new CraftingTableBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block CAULDRON = register("cauldron", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F).noOcclusion()));
    public static final Block CAVE_AIR = register("cave_air", new Block(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block CAVE_VINES = register("cave_vines", new CaveVinesBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).randomTicks().noCollission().lightLevel(st -> st.getValue(CaveVines.BERRIES) ? 14 : 0).instabreak().sound(SoundType.CAVE_VINES).pushReaction(PushReaction.DESTROY)));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new CaveVinesPlant(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollission().lightLevel(st -> st.getValue(CaveVines.BERRIES) ? 14 : 0).instabreak().sound(SoundType.CAVE_VINES).pushReaction(PushReaction.DESTROY)));
    public static final Block CHAIN = register("chain", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.NONE).strength(5.0F, 6.0F).sound(SoundType.CHAIN).noOcclusion()));
    public static final Block CHEST = register("chest", new Chest(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block CLAY = register("clay", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.ICE).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block COAL_BLOCK = register("coal_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(5.0F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block COAL_ORE = register("coal_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * The game builds this slab from a copy of cobblestone's properties, which includes
     * requiresCorrectToolForDrops. This entry lacks that flag, and so do the stone, smooth stone
     * and stone brick slabs and the cobblestone wall below.
     */
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", new SlabBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F).sound(SoundType.STONE)));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new WallBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F).sound(SoundType.STONE).forceSolidOn()));
    public static final Block COBWEB = register("cobweb", new WebBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).sound(SoundType.COBWEB).forceSolidOn().noCollission().requiresCorrectToolForDrops().strength(4.0F).pushReaction(PushReaction.DESTROY)));
    public static final Block COCOA = register("cocoa", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).randomTicks().strength(0.2F, 3.0F).sound(SoundType.WOOD).noOcclusion().pushReaction(PushReaction.DESTROY)));
    /**
     * A plain Block, without the level property or item composting of the game's ComposterBlock.
     * The cauldron and brewing stand above are also plain here, where the game uses CauldronBlock
     * and BrewingStandBlock.
     */
    public static final Block COMPOSTER = register("composter", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(0.6F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(3.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    public static final Block COPPER_BULB = register("copper_bulb", new CopperBulbBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(3.0F, 6.0F).requiresCorrectToolForDrops().lightLevel(st -> st.getValue(CopperBulbBlock.LIT) ? 15 : 0)));
    public static final Block COPPER_ORE = register("copper_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Passes null for the suspicious stew effect, where the game passes a mob effect for the
     * cornflower.
     */
    public static final Block CORNFLOWER = register("cornflower", new FlowerBlock(null, 6.0F, BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY)));
    public static final Block CYAN_GLAZED_TERRACOTTA = register("cyan_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block CYAN_TERRACOTTA = register("cyan_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block DEAD_BUSH = register("dead_bush", new Plant(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).replaceable().noCollission().instabreak().sound(SoundType.GRASS).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.0F, 6.0F).sound(SoundType.DEEPSLATE)));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE_BRICKS).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    /**
     * The map colour STONE and strength 3.0/3.0 differ from the game's deepslate redstone ore.
     * That block copies redstone ore but sets the deepslate map colour and strength 4.5/3.0, like
     * the other deepslate ores above.
     */
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new RedStoneOreBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops().randomTicks().lightLevel(st -> st.getValue(RedStoneOreBlock.LIT) ? 9 : 0)));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIAMOND).strength(5.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block DIORITE = register("diorite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    /**
     * A plain full-height Block here. The game uses DirtPathBlock, which is 15/16 of a block high
     * and turns to dirt when a solid block is placed above it.
     */
    public static final Block DIRT_PATH = register("dirt_path", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.65F).sound(SoundType.GRASS).isViewBlocking((st, l, p) -> true).isSuffocating((st, l, p) -> true)));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_BROWN).strength(1.5F, 1.0F).sound(SoundType.DRIPSTONE_BLOCK).requiresCorrectToolForDrops()));
    public static final Block EMERALD_BLOCK = register("emerald_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.EMERALD).strength(5.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block END_STONE = register("end_stone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(3.0F, 9.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block FERN = register("fern", new Plant(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XYZ).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block FIRE = register("fire", new FireBlock(BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().instabreak().lightLevel(st -> 15).sound(SoundType.WOOL).pushReaction(PushReaction.DESTROY)));
    public static final Block FLETCHING_TABLE = register("fletching_table", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", new Plant(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).forceSolidOn().instabreak().sound(SoundType.AZALEA).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block FROSTED_ICE = register("frosted_ice", new HalfTransparentBlock(BlockBehaviour.Properties.of().mapColor(MapColor.ICE).friction(0.98F).randomTicks().strength(0.5F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block FURNACE = register("furnace", new AbstractFurnaceBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.5F).sound(SoundType.STONE).requiresCorrectToolForDrops().lightLevel(st -> st.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0)));
    public static final Block GLASS = register("glass", new TransparentBlock(BlockBehaviour.Properties.of().mapColor(MapColor.NONE).strength(0.3F).sound(SoundType.GLASS).noOcclusion().isValidSpawn((st, l, p, t) -> false).isRedstoneConductor((st, l, p) -> false).isSuffocating((st, l, p) -> false).isViewBlocking((st, l, p) -> false)));
    public static final Block GLOW_LICHEN = register("glow_lichen", new GlowLichenBlock(BlockBehaviour.Properties.of().mapColor(MapColor.GLOW_LICHEN).replaceable().noCollission().strength(0.2F).sound(SoundType.GLOW_LICHEN).lightLevel(GlowLichenBlock.emission(7)).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block GLOWSTONE = register("glowstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(0.3F).sound(SoundType.GLASS).lightLevel(st -> 15)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(3.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    public static final Block GOLD_ORE = register("gold_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block GRANITE = register("granite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * A plain Block with random ticks, unlike the game's GrassBlock, which spreads to dirt, decays
     * under cover on those ticks and can be bonemealed. Mycelium below is also plain, where the
     * game uses MyceliumBlock.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).randomTicks().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block GRAVEL = register("gravel", new ColoredFallingBlock(new ColorRGBA(0x807C7B), BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block GRAY_GLAZED_TERRACOTTA = register("gray_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block GRAY_TERRACOTTA = register("gray_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block GRAY_WOOL = register("gray_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block GREEN_GLAZED_TERRACOTTA = register("green_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block GREEN_TERRACOTTA = register("green_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block GRINDSTONE = register("grindstone", new GrindstoneBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.0F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.BLOCK)));
    public static final Block HANGING_ROOTS = register("hanging_roots", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).replaceable().noCollission().instabreak().sound(SoundType.HANGING_ROOTS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY)));
    public static final Block HAY_BLOCK = register("hay_block", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.5F).sound(SoundType.GRASS)));
    public static final Block HONEYCOMB_BLOCK = register("honeycomb_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.6F).sound(SoundType.STONE)));
    public static final Block ICE = register("ice", new HalfTransparentBlock(BlockBehaviour.Properties.of().mapColor(MapColor.ICE).friction(0.98F).randomTicks().strength(0.5F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    public static final Block IRON_ORE = register("iron_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", new LeavesBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().isValidSpawn((st, l, p, t) -> false).isSuffocating((st, l, p) -> false).isViewBlocking((st, l, p) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block JUNGLE_LOG = register("jungle_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block JUNGLE_WOOD = register("jungle_wood", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block KELP = register("kelp", new WaterPlant(BlockBehaviour.Properties.of().mapColor(MapColor.WATER).noCollission().randomTicks().instabreak().sound(SoundType.WET_GRASS).pushReaction(PushReaction.DESTROY)));
    public static final Block KELP_PLANT = register("kelp_plant", new WaterPlant(BlockBehaviour.Properties.of().mapColor(MapColor.WATER).noCollission().instabreak().sound(SoundType.WET_GRASS).pushReaction(PushReaction.DESTROY)));
    public static final Block LADDER = register("ladder", new LadderBlock(BlockBehaviour.Properties.of().strength(0.4F).sound(SoundType.WOOD).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block LANTERN = register("lantern", new LanternBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).forceSolidOn().requiresCorrectToolForDrops().strength(3.5F).sound(SoundType.LANTERN).lightLevel(st -> 15).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block LAPIS_BLOCK = register("lapis_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLUE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block LARGE_FERN = register("large_fern", new DoublePlantBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().randomTicks().strength(100.0F).lightLevel(st -> 15).pushReaction(PushReaction.DESTROY).noLootTable().liquid()));
    public static final Block LECTERN = register("lectern", new LecternBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block LEVER = register("lever", new LeverBlock(BlockBehaviour.Properties.of().noCollission().strength(0.5F).sound(SoundType.STONE).pushReaction(PushReaction.DESTROY)));
    public static final Block LIGHT = register("light", new LightBlock(BlockBehaviour.Properties.of().replaceable().strength(-1.0F, 3600000.8F).mapColor(st -> MapColor.NONE).noLootTable().noOcclusion().lightLevel(st -> st.getValue(LightBlock.LEVEL))));
    public static final Block LIGHT_BLUE_GLAZED_TERRACOTTA = register("light_blue_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass", new TransparentBlock(BlockBehaviour.Properties.of().mapColor(MapColor.NONE).strength(0.3F).sound(SoundType.GLASS).noOcclusion().isValidSpawn((st, l, p, t) -> false).isRedstoneConductor((st, l, p) -> false).isSuffocating((st, l, p) -> false).isViewBlocking((st, l, p) -> false)));
    public static final Block LIGHT_BLUE_TERRACOTTA = register("light_blue_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block LIGHT_BLUE_WOOL = register("light_blue_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block LIGHT_GRAY_GLAZED_TERRACOTTA = register("light_gray_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block LIGHT_GRAY_TERRACOTTA = register("light_gray_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block LIME_GLAZED_TERRACOTTA = register("lime_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block LIME_TERRACOTTA = register("lime_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block LOOM = register("loom", new LoomBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block MAGENTA_GLAZED_TERRACOTTA = register("magenta_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block MAGENTA_TERRACOTTA = register("magenta_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * A plain Block, where the game's MagmaBlock hurts entities that stand on it without sneaking.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(0.5F).sound(SoundType.STONE).requiresCorrectToolForDrops().lightLevel(st -> 3).randomTicks()));
    public static final Block MANGROVE_PROPAGULE = register("mangrove_propagule", new Plant(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY)));
    public static final Block MANGROVE_ROOTS = register("mangrove_roots", new MangroveRootsBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(0.7F).sound(SoundType.MANGROVE_ROOTS).noOcclusion().ignitedByLava()));
    public static final Block MELON = register("melon", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GREEN).strength(1.0F).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.1F).sound(SoundType.MOSS).pushReaction(PushReaction.DESTROY)));
    public static final Block MOSS_CARPET = register("moss_carpet", new CarpetBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.1F).sound(SoundType.MOSS_CARPET).ignitedByLava()));
    /**
     * Sets no strength at all. The game builds mud from a legacy copy of dirt's properties, with
     * hardness 0.5, so here mud keeps whatever destroy time the stub properties default to.
     */
    public static final Block MUD = register("mud", new MudBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_CYAN).isValidSpawn((st, l, p, t) -> true).isRedstoneConductor((st, l, p) -> true).isViewBlocking((st, l, p) -> true).isSuffocating((st, l, p) -> true).sound(SoundType.MUD)));
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.7F).sound(SoundType.MUD)));
    public static final Block MUD_BRICKS = register("mud_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_LIGHT_GRAY).strength(1.5F, 3.0F).sound(SoundType.MUD_BRICKS).requiresCorrectToolForDrops()));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.2F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block MYCELIUM = register("mycelium", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).randomTicks().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block NETHERITE_BLOCK = register("netherite_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block NETHERRACK = register("netherrack", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.CRIMSON_NYLIUM).strength(0.4F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.NETHER).strength(3.0F, 3.0F).sound(SoundType.NETHER_GOLD_ORE).requiresCorrectToolForDrops()));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.NETHER).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Builds a new BlockSetType from a name alone. The game passes its shared BlockSetType.OAK
     * constant, which carries the door sounds and whether a hand can open the door. The stone
     * button below does the same with its own new set type.
     */
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(new BlockSetType("oak"), BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(3.0F).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).forceSolidOn().ignitedByLava()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().isValidSpawn((st, l, p, t) -> false).isSuffocating((st, l, p) -> false).isViewBlocking((st, l, p) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block ORANGE_GLAZED_TERRACOTTA = register("orange_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block ORANGE_WOOL = register("orange_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block PACKED_ICE = register("packed_ice", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.ICE).friction(0.98F).strength(0.5F).sound(SoundType.GLASS)));
    public static final Block PACKED_MUD = register("packed_mud", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(1.0F, 3.0F).sound(SoundType.PACKED_MUD)));
    public static final Block PINK_GLAZED_TERRACOTTA = register("pink_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block PINK_TERRACOTTA = register("pink_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block PODZOL = register("podzol", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", new PointedDripstoneBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_BROWN).forceSolidOn().noOcclusion().sound(SoundType.DRIPSTONE_BLOCK).randomTicks().strength(1.5F, 3.0F).dynamicShape().offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY).isRedstoneConductor((st, l, p) -> false)));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(2.0F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).sound(SoundType.POLISHED_DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block POWDER_SNOW = register("powder_snow", new PowderSnowBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.25F).sound(SoundType.SNOW).dynamicShape().noOcclusion().isRedstoneConductor((st, l, p) -> false)));
    public static final Block PRISMARINE = register("prismarine", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block PUMPKIN = register("pumpkin", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(1.0F).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final Block PURPLE_GLAZED_TERRACOTTA = register("purple_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block PURPLE_TERRACOTTA = register("purple_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block PURPUR_BLOCK = register("purpur_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_MAGENTA).strength(1.5F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ).strength(0.8F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block RAW_COPPER_BLOCK = register("raw_copper_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(5.0F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block RAW_GOLD_BLOCK = register("raw_gold_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(5.0F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block RAW_IRON_BLOCK = register("raw_iron_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(5.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new RedstoneLampBlock(BlockBehaviour.Properties.of().lightLevel(st -> st.getValue(RedstoneLampBlock.LIT) ? 15 : 0).strength(0.3F).sound(SoundType.GLASS)));
    public static final Block REDSTONE_ORE = register("redstone_ore", new RedStoneOreBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().randomTicks().lightLevel(st -> st.getValue(RedStoneOreBlock.LIT) ? 9 : 0)));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new RedstoneTorchBlock(BlockBehaviour.Properties.of().noCollission().instabreak().lightLevel(st -> st.getValue(RedstoneTorchBlock.LIT) ? 7 : 0).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", new RedstoneWallTorchBlock(BlockBehaviour.Properties.of().noCollission().instabreak().lightLevel(st -> st.getValue(RedstoneTorchBlock.LIT) ? 7 : 0).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final Block REDSTONE_WIRE = register("redstone_wire", new RedStoneWireBlock(BlockBehaviour.Properties.of().noCollission().instabreak().pushReaction(PushReaction.DESTROY)));
    public static final Block RED_GLAZED_TERRACOTTA = register("red_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block RED_MUSHROOM = register("red_mushroom", new MushroomBlock(null, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).noCollission().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY)));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.2F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block RED_SAND = register("red_sand", new ColoredFallingBlock(new ColorRGBA(0xA95821), BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND)));
    public static final Block RED_SANDSTONE = register("red_sandstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.8F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block RED_WOOL = register("red_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).sound(SoundType.DEEPSLATE).strength(55.0F, 1200.0F)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.ROOTED_DIRT)));
    public static final Block SAND = register("sand", new ColoredFallingBlock(new ColorRGBA(0xDBD3A0), BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND)));
    public static final Block SANDSTONE = register("sandstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(0.8F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block SEAGRASS = register("seagrass", new WaterPlant(BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().instabreak().sound(SoundType.WET_GRASS).pushReaction(PushReaction.DESTROY)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ).strength(0.3F).sound(SoundType.GLASS).lightLevel(st -> 15)));
    /**
     * Has a fixed light level of 6 and, through WaterPlant, always reports water. The game's
     * SeaPickleBlock gives light only when waterlogged, rising by 3 per pickle (6 for one pickle,
     * 15 for four), and its fluid state follows its waterlogged property.
     */
    public static final Block SEA_PICKLE = register("sea_pickle", new WaterPlant(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).lightLevel(st -> 6).sound(SoundType.WET_GRASS).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block SHORT_GRASS = register("short_grass", new Plant(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XYZ).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(1.0F).sound(SoundType.SHROOMLIGHT).lightLevel(st -> 15)));
    public static final Block SMITHING_TABLE = register("smithing_table", new SmithingTableBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block SMOKER = register("smoker", new AbstractFurnaceBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.5F).sound(SoundType.STONE).requiresCorrectToolForDrops().lightLevel(st -> st.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0)));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.25F, 4.2F).sound(SoundType.BASALT).requiresCorrectToolForDrops()));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", new SlabBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F).sound(SoundType.STONE)));
    public static final Block SNOW = register("snow", new SnowLayerBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).replaceable().randomTicks().strength(0.1F).requiresCorrectToolForDrops().sound(SoundType.SNOW).isViewBlocking((st, l, p) -> st.getValue(SnowLayerBlock.LAYERS) >= 8).pushReaction(PushReaction.DESTROY)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).requiresCorrectToolForDrops().strength(0.2F).sound(SoundType.SNOW)));
    public static final Block SOUL_FIRE = register("soul_fire", new SoulFire(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).replaceable().noCollission().instabreak().lightLevel(st -> 10).sound(SoundType.WOOL).pushReaction(PushReaction.DESTROY)));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.5F).sound(SoundType.SAND)));
    public static final Block SPORE_BLOSSOM = register("spore_blossom", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).instabreak().noCollission().sound(SoundType.SPORE_BLOSSOM).pushReaction(PushReaction.DESTROY)));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new FenceBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).forceSolidOn().ignitedByLava()));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().isValidSpawn((st, l, p, t) -> false).isSuffocating((st, l, p) -> false).isViewBlocking((st, l, p) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block SPRUCE_WOOD = register("spruce_wood", new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block STONECUTTER = register("stonecutter", new StonecutterBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.5F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", new SlabBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F).sound(SoundType.STONE)));
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", new StairBlock(STONE_BRICKS.defaultBlockState(), BlockBehaviour.Properties.ofLegacyCopy(STONE_BRICKS)));
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(new BlockSetType("stone"), 20, BlockBehaviour.Properties.of().noCollission().strength(0.5F).pushReaction(PushReaction.DESTROY)));
    public static final Block STONE_SLAB = register("stone_slab", new SlabBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F).sound(SoundType.STONE)));
    public static final Block STONE_STAIRS = register("stone_stairs", new StairBlock(STONE.defaultBlockState(), BlockBehaviour.Properties.ofLegacyCopy(STONE)));
    /**
     * A plain Block, unlike the game's BrushableBlock, which has a dusted property, a block entity
     * holding loot for brushing, and falls like gravel. Suspicious sand below is plain in the same
     * way.
     */
    public static final Block SUSPICIOUS_GRAVEL = register("suspicious_gravel", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.25F).sound(SoundType.GRAVEL).pushReaction(PushReaction.DESTROY)));
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(0.25F).sound(SoundType.SAND).pushReaction(PushReaction.DESTROY)));
    /**
     * A plain Plant with no age property, unlike the game's SweetBerryBushBlock, which ages on
     * random ticks, yields berries and hurts entities moving through it.
     */
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Plant(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).randomTicks().noCollission().sound(SoundType.SWEET_BERRY_BUSH).pushReaction(PushReaction.DESTROY)));
    public static final Block TALL_SEAGRASS = register("tall_seagrass", new WaterPlant(BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().instabreak().sound(SoundType.WET_GRASS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY)));
    public static final Block TERRACOTTA = register("terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block TINTED_GLASS = register("tinted_glass", new TransparentBlock(BlockBehaviour.Properties.of().mapColor(MapColor.NONE).strength(0.3F).sound(SoundType.GLASS).noOcclusion().isValidSpawn((st, l, p, t) -> false).isRedstoneConductor((st, l, p) -> false).isSuffocating((st, l, p) -> false).isViewBlocking((st, l, p) -> false)));
    public static final Block TORCH = register("torch", new Block(BlockBehaviour.Properties.of().noCollission().instabreak().lightLevel(st -> 14).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final Block TRIPWIRE = register("tripwire", new TripWireBlock(BlockBehaviour.Properties.of().noCollission().pushReaction(PushReaction.DESTROY)));
    public static final Block TUFF = register("tuff", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_GRAY).strength(1.5F, 6.0F).sound(SoundType.TUFF).requiresCorrectToolForDrops()));
    public static final Block VINE = register("vine", new VineBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().randomTicks().strength(0.2F).sound(SoundType.GRASS).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    /**
     * A plain Block with no facing property, unlike the game's WallTorchBlock, which has one and
     * needs a solid wall behind it. The torch above is also plain, where the game's TorchBlock
     * needs support below.
     */
    public static final Block WALL_TORCH = register("wall_torch", new Block(BlockBehaviour.Properties.of().noCollission().instabreak().lightLevel(st -> 14).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY).noLootTable().liquid()));
    public static final Block WHITE_BANNER = register("white_banner", new BannerBlock(DyeColor.WHITE, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).forceSolidOn().noCollission().strength(1.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(DyeColor.WHITE, BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).sound(SoundType.WOOD).strength(0.2F).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block WHITE_CANDLE = register("white_candle", new CandleBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).noOcclusion().strength(0.1F).lightLevel(st -> st.getValue(CandleBlock.LIT) ? 3 * st.getValue(CandleBlock.CANDLES) : 0).pushReaction(PushReaction.DESTROY)));
    public static final Block WHITE_CARPET = register("white_carpet", new CarpetBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.1F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block WHITE_CONCRETE_POWDER = register("white_concrete_powder", new ConcretePowderBlock(WHITE_CONCRETE, BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.5F).sound(SoundType.SAND)));
    public static final Block WHITE_GLAZED_TERRACOTTA = register("white_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block WHITE_STAINED_GLASS = register("white_stained_glass", new TransparentBlock(BlockBehaviour.Properties.of().mapColor(MapColor.NONE).strength(0.3F).sound(SoundType.GLASS).noOcclusion().isValidSpawn((st, l, p, t) -> false).isRedstoneConductor((st, l, p) -> false).isSuffocating((st, l, p) -> false).isViewBlocking((st, l, p) -> false)));
    public static final Block WHITE_STAINED_GLASS_PANE = register("white_stained_glass_pane", new IronBarsBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block WHITE_TERRACOTTA = register("white_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block WHITE_WALL_BANNER = register("white_wall_banner", new WallBannerBlock(DyeColor.WHITE, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).forceSolidOn().noCollission().strength(1.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block YELLOW_GLAZED_TERRACOTTA = register("yellow_glazed_terracotta", new GlazedTerracottaBlock(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.4F).sound(SoundType.STONE).requiresCorrectToolForDrops().pushReaction(PushReaction.PUSH_ONLY)));
    public static final Block YELLOW_TERRACOTTA = register("yellow_terracotta", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(1.25F, 4.2F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block YELLOW_WOOL = register("yellow_wool", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block FARMLAND = register("farmland", new FarmBlock(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).randomTicks().strength(0.6F).sound(SoundType.GRAVEL).isViewBlocking((st, l, p) -> true).isSuffocating((st, l, p) -> true)));
    public static final Block VOID_AIR = register("void_air", new Block(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().air()));

    private static <T extends Block> T register(String name, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    /** A plain small plant (grass, fern, bush). */
    private static class Plant extends BushBlock {
        Plant(BlockBehaviour.Properties properties) { super(properties); }

        @Override
        protected MapCodec<? extends BushBlock> codec() { return MapCodec.unit(this); }
    }

    /** A plant that lives under water and holds it. */
    private static final class WaterPlant extends Plant {
        WaterPlant(BlockBehaviour.Properties properties) { super(properties); }

        @Override
        protected FluidState getFluidState(BlockState state) { return Fluids.WATER.getSource(false); }
    }

    /** The body of cave vines, which may bear berries. */
    private static final class CaveVinesPlant extends GrowingPlantBodyBlock implements CaveVines {
        CaveVinesPlant(BlockBehaviour.Properties properties) {
            super(properties, Direction.DOWN, Block.box(1.0, 0.0, 1.0, 15.0, 16.0, 15.0), false);
            registerDefaultState(defaultBlockState().setValue(BERRIES, false));
        }

        @Override
        protected MapCodec<? extends GrowingPlantBodyBlock> codec() { return MapCodec.unit(this); }

        @Override
        protected GrowingPlantHeadBlock getHeadBlock() { return (GrowingPlantHeadBlock) CAVE_VINES; }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(BERRIES); }
    }

    /** A chest, which holds a chest block entity; a click opens a 3-row chest menu on it. */
    private static final class Chest extends Block implements EntityBlock {
        /**
         * Declares no block state properties, unlike the game's ChestBlock, which has facing, type
         * (single, left or right) and waterlogged properties.
         */
        Chest(BlockBehaviour.Properties properties) { super(properties); }

        @Override
        protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
            // Always opens a single 3-row menu. The game's ChestBlock joins two adjacent chests
            // into one 6-row menu and will not open when the lid is blocked, and this stub checks
            // neither.
            return BarrelBlock.openChestMenu(level, pos, player, "container.chest");
        }

        @Override
        public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, BlockState state) {
            return new net.minecraft.world.level.block.entity.ChestBlockEntity(pos, state);
        }
    }

    /** Soul fire. */
    private static final class SoulFire extends BaseFireBlock {
        SoulFire(BlockBehaviour.Properties properties) { super(properties, 2.0F); }

        @Override
        protected MapCodec<? extends BaseFireBlock> codec() { return MapCodec.unit(this); }
    }
}
