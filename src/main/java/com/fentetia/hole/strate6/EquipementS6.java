/*
 * Registers prismite content: an ore, a storage block and their block items, raw and ingot items,
 * a tool tier, five tools, an armour material and four armour pieces. All registrations go through
 * the shared FentetiaHole registers, whose suppliers build the objects when the registries fire.
 * The tier supplies durability, speed, damage bonus and repair item to every tool. Calling
 * charger() initializes the class, which runs all these static registrations.
 */
package com.fentetia.hole.strate6;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;
import com.fentetia.hole.strate7.EquipementS7;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/** Équipement prismite : minerai, bloc, prismite brute, lingot, outils et armure. */
public final class EquipementS6 {
    private EquipementS6() {}

    /**
     * Creates only a block tag key; which blocks the tag holds comes from data, not from here.
     */
    public static final TagKey<Block> INCORRECT_RHIZORITE = TagKey.create(Registries.BLOCK, HoleMod.id("incorrect_for_rhizorite_tool"));

    /**
     * Needs the correct tool for drops, has 7 hardness and 7 resistance, and gives a constant
     * light level of 4. The storage block below gives 6.
     */
    public static final DeferredBlock<Block> MINERAI = FentetiaHole.BLOCS.register("hole_minerai_prismite",
            () -> new Block(Block.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops().strength(7f, 7f).sound(SoundType.AMETHYST).lightLevel(s -> 4)));
    public static final DeferredBlock<Block> BLOC = FentetiaHole.BLOCS.register("hole_bloc_prismite",
            () -> new Block(Block.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).requiresCorrectToolForDrops().strength(6f, 9f).sound(SoundType.AMETHYST).lightLevel(s -> 6)));
    public static final DeferredItem<BlockItem> O_MINERAI = FentetiaHole.OBJETS.registerSimpleBlockItem(MINERAI);
    public static final DeferredItem<BlockItem> O_BLOC = FentetiaHole.OBJETS.registerSimpleBlockItem(BLOC);
    public static final DeferredItem<Item> BRUTE = FentetiaHole.OBJETS.registerSimpleItem("hole_prismite_brute");
    public static final DeferredItem<Item> LINGOT = FentetiaHole.OBJETS.registerSimpleItem("hole_lingot_prismite");

    /**
     * Tools of this tier get 2000 uses, a mining speed of 9 and enchantability 17. The +4 damage
     * bonus is added to each tool's own base damage.
     */
    public static final Tier PRISMITE = new Tier() {
        public int getUses() { return 2000; }
        public float getSpeed() { return 9f; }
        public float getAttackDamageBonus() { return 4f; }
        // Blocks in EquipementS7's prismite tag drop nothing when mined with these tools.
        public TagKey<Block> getIncorrectBlocksForDrops() { return EquipementS7.INCORRECT_PRISMITE; }
        public int getEnchantmentValue() { return 17; }
        // Resolved on each call, so LINGOT is read only after registration, not during class
        // initialization.
        public Ingredient getRepairIngredient() { return Ingredient.of(LINGOT.get()); }
    };

    /**
     * Per-tool damage and attack-speed modifiers added on top of the tier; -2.8 on the player's
     * base speed of 4 gives 1.2 attacks per second.
     */
    public static final DeferredItem<PickaxeItem> PIOCHE = FentetiaHole.OBJETS.register("hole_pioche_prismite",
            () -> new PickaxeItem(PRISMITE, new Item.Properties().attributes(PickaxeItem.createAttributes(PRISMITE, 1.0F, -2.8F))));
    public static final DeferredItem<AxeItem> HACHE = FentetiaHole.OBJETS.register("hole_hache_prismite",
            () -> new AxeItem(PRISMITE, new Item.Properties().attributes(AxeItem.createAttributes(PRISMITE, 5.0F, -3.0F))));
    public static final DeferredItem<ShovelItem> PELLE = FentetiaHole.OBJETS.register("hole_pelle_prismite",
            () -> new ShovelItem(PRISMITE, new Item.Properties().attributes(ShovelItem.createAttributes(PRISMITE, 1.5F, -3.0F))));
    /**
     * -3 against the tier's +4 leaves the hoe a small damage bonus. Speed 0 keeps the base attack
     * speed.
     */
    public static final DeferredItem<HoeItem> HOUE = FentetiaHole.OBJETS.register("hole_houe_prismite",
            () -> new HoeItem(PRISMITE, new Item.Properties().attributes(HoeItem.createAttributes(PRISMITE, -3.0F, 0.0F))));
    public static final DeferredItem<SwordItem> EPEE = FentetiaHole.OBJETS.register("hole_epee_prismite",
            () -> new SwordItem(PRISMITE, new Item.Properties().attributes(SwordItem.createAttributes(PRISMITE, 3, -2.4F))));

    /**
     * The numeric arguments are passed unchanged to Armures.materiau, with the ingot as repair
     * item.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAU = Armures.materiau("hole_prismite", 3, 7, 8, 3, 17, 3f, 0.06f, LINGOT);

    private static DeferredItem<ArmorItem> piece(String nom, ArmorItem.Type t) {
        // Each piece's durability is its slot's base value scaled by 37.
        return FentetiaHole.OBJETS.register(nom, () -> new ArmorItem(MATERIAU, t, new Item.Properties().durability(t.getDurability(37))));
    }
    public static final DeferredItem<ArmorItem> CASQUE = piece("hole_casque_prismite", ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> PLASTRON = piece("hole_plastron_prismite", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> JAMBIERES = piece("hole_jambieres_prismite", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> BOTTES = piece("hole_bottes_prismite", ArmorItem.Type.BOOTS);

    /**
     * Empty body; calling it only triggers the static initialization above.
     */
    static void charger() {}
}
