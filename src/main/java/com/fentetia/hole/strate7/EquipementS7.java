/*
 * Declares the pyrocite content of stratum 7 as static registry entries: an ore block and a
 * storage block with their block items, raw and ingot items, a tool tier with five tools, an armor
 * material with four pieces, and two foods. Blocks go through FentetiaHole.BLOCS and items through
 * FentetiaHole.OBJETS. Tools and armor are built inside suppliers, so they are created only when
 * those registers fire. The ingot is the tier's repair ingredient and the last argument to the
 * armor material. The stew gives 900 ticks (45 s) of Fire Resistance I, and the elixir gives 9600
 * ticks (8 min) of it plus 200 ticks of Regeneration I. Nothing here is queued until the class
 * initializes, which the call to charger from Strate7.init triggers.
 */
package com.fentetia.hole.strate7;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Blocs, objets et equipement du pyrocite de la strate 7 (Fournaise).
 */
public final class EquipementS7 {

    /**
     * Not instantiable: the class holds only static entries.
     */
    private EquipementS7() {
    }

    /**
     * Tag key in the mod's namespace, built by HoleMod.id. Its block list comes from data tag
     * files rather than from this code, and the pyrocite tier below reads the other key.
     */
    public static final TagKey<Block> INCORRECT_PRISMITE = TagKey.create(Registries.BLOCK,
            HoleMod.id("incorrect_for_prismite_tool"));
    /** Blocs que les outils de pyrocite ne recoltent pas. */
    public static final TagKey<Block> INCORRECT_PYROCITE = TagKey.create(Registries.BLOCK,
            HoleMod.id("incorrect_for_pyrocite_tool"));

    // ---- Blocs --------------------------------------------------------------

    /** Minerai de pyrocite, legerement lumineux. */
    public static final DeferredBlock<Block> MINERAI = FentetiaHole.BLOCS.register(
            "hole_minerai_pyrocite", () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(7.5F, 8.0F)
                    .sound(SoundType.NETHER_GOLD_ORE)
                    .lightLevel(e -> 5)));

    /** Bloc de pyrocite. */
    public static final DeferredBlock<Block> BLOC = FentetiaHole.BLOCS.register(
            "hole_bloc_pyrocite", () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .requiresCorrectToolForDrops()
                    .strength(6.0F, 9.0F)
                    .sound(SoundType.NETHER_GOLD_ORE)
                    .lightLevel(e -> 8)));

    /**
     * Item forms of the two blocks, registered under each block's id. They read the MINERAI and
     * BLOC holders, so they must follow those declarations.
     */
    public static final DeferredItem<BlockItem> O_MINERAI  = FentetiaHole.OBJETS.registerSimpleBlockItem(MINERAI);
    public static final DeferredItem<BlockItem> O_BLOC     = FentetiaHole.OBJETS.registerSimpleBlockItem(BLOC);

    // ---- Morceaux et lingot -------------------------------------------------

    public static final DeferredItem<Item> BRUTE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_pyrocite_brute", new Item.Properties().fireResistant());

    /**
     * Fire resistant like the raw pyrocite, so a dropped ingot survives fire and lava. The tier's
     * repair ingredient and the armor material both point here.
     */
    public static final DeferredItem<Item> LINGOT = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_lingot_pyrocite", new Item.Properties().fireResistant());

    // ---- Arsenal ------------------------------------------------------------

    /**
     * Palier du pyrocite : 2300 utilisations, vitesse 9.5, bonus d'attaque
     * 4.5, reparation au lingot.
     */
    public static final Tier PYROCITE = new Tier() {
        // 2300 uses is the durability of each tool of this tier, and 9.5 is its mining speed on
        // blocks the tool suits.
        @Override public int getUses() { return 2300; }
        @Override public float getSpeed() { return 9.5F; }
        @Override public float getAttackDamageBonus() { return 4.5F; }
        // For blocks that require the correct tool, anything in this tag drops nothing when mined
        // with pyrocite tools.
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return INCORRECT_PYROCITE; }
        // Enchantability: a higher value gives better enchanting table results.
        @Override public int getEnchantmentValue() { return 18; }
        // Builds a new ingredient on each call and resolves LINGOT.get() at that moment, so it
        // only works once the item registry is populated.
        @Override public Ingredient getRepairIngredient() { return Ingredient.of(LINGOT.get()); }
    };

    /**
     * Attributes are modifiers on the player's base values. Damage is 1.0 + 4.5 = 5.5, and attack
     * speed is 4.0 - 2.8 = 1.2 swings per second.
     */
    public static final DeferredItem<PickaxeItem> PIOCHE = FentetiaHole.OBJETS.register(
            "hole_pioche_pyrocite", () -> new PickaxeItem(PYROCITE, new Item.Properties()
                    .fireResistant().attributes(PickaxeItem.createAttributes(PYROCITE, 1.0F, -2.8F))));

    /**
     * Axe: 5.0 + 4.5 = 9.5 damage modifier, and speed 4.0 - 3.0 = 1.0.
     */
    public static final DeferredItem<AxeItem> HACHE = FentetiaHole.OBJETS.register(
            "hole_hache_pyrocite", () -> new AxeItem(PYROCITE, new Item.Properties()
                    .fireResistant().attributes(AxeItem.createAttributes(PYROCITE, 5.0F, -3.0F))));

    /**
     * Shovel: 1.5 + 4.5 = 6.0 damage modifier, and speed 1.0.
     */
    public static final DeferredItem<ShovelItem> PELLE = FentetiaHole.OBJETS.register(
            "hole_pelle_pyrocite", () -> new ShovelItem(PYROCITE, new Item.Properties()
                    .fireResistant().attributes(ShovelItem.createAttributes(PYROCITE, 1.5F, -3.0F))));

    /**
     * Hoe: -3.0 + 4.5 = 1.5 damage modifier, and a speed modifier of 0 keeps the base 4.0.
     */
    public static final DeferredItem<HoeItem> HOUE = FentetiaHole.OBJETS.register(
            "hole_houe_pyrocite", () -> new HoeItem(PYROCITE, new Item.Properties()
                    .fireResistant().attributes(HoeItem.createAttributes(PYROCITE, -3.0F, 0.0F))));

    /** Attaque 7.5 (3 + bonus du palier). */
    public static final DeferredItem<SwordItem> EPEE = FentetiaHole.OBJETS.register(
            "hole_epee_pyrocite", () -> new SwordItem(PYROCITE, new Item.Properties()
                    .fireResistant().attributes(SwordItem.createAttributes(PYROCITE, 3, -2.4F))));

    // ---- Plaques ------------------------------------------------------------

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAU =
            Armures.materiau("hole_pyrocite", 3, 7, 9, 3, 18, 3.5F, 0.08F, LINGOT);

    /**
     * Shared factory for the armor pieces: each is fire resistant, with durability equal to the
     * slot's base value times 40. For example, a helmet gets 11 × 40 = 440 and a chestplate 16 ×
     * 40 = 640. MATERIAU is read inside the supplier, only when the register fires.
     */
    private static DeferredItem<ArmorItem> piece(String nom, ArmorItem.Type type) {
        return FentetiaHole.OBJETS.register(nom, () -> new ArmorItem(MATERIAU, type,
                new Item.Properties().fireResistant().durability(type.getDurability(40))));
    }

    /**
     * Each name must be unique in the item register, and the slot type alone sets the piece's
     * durability.
     */
    public static final DeferredItem<ArmorItem> CASQUE   = piece("hole_casque_pyrocite", ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> PLASTRON = piece("hole_plastron_pyrocite", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> JAMBIERES = piece("hole_jambieres_pyrocite", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> BOTTES   = piece("hole_bottes_pyrocite", ArmorItem.Type.BOOTS);

    // ---- Cuisine et breuvage de la Fournaise --------------------------------

    /** Ragout en bol : nourrissant, avec une courte resistance au feu. */
    public static final DeferredItem<Item> RAGOUT = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_ragout_fournaise", new Item.Properties().stacksTo(1).craftRemainder(Items.BOWL)
                    .food(new FoodProperties.Builder().nutrition(14).saturationModifier(1.0F)
                            .usingConvertsTo(Items.BOWL)
                            .effect(() -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 900, 0), 1.0F)
                            .build()));

    /**
     * 8 minutes de resistance au feu et un peu de regeneration.
     */
    public static final DeferredItem<Item> ELIXIR = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_elixir_braise", new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)
                    .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.1F)
                            .alwaysEdible().usingConvertsTo(Items.GLASS_BOTTLE)
                            .effect(() -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 9600, 0), 1.0F)
                            .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 200, 0), 1.0F)
                            .build()));

    /** Force le chargement du fichier depuis Strate7. */
    public static void charger() {
    }
}
