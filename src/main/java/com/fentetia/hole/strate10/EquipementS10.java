/*
 * Registers the medullite blocks, items, tools and armor on the shared deferred registers of
 * FentetiaHole. It also decides, by pure arithmetic on coordinates, whether a block position
 * belongs to an ore cluster. The tools share one Tier whose repair ingredient and incorrect-block
 * tag point back to entries in this class. The armor pieces all use MATERIAU. Calling the empty
 * charger method forces class initialization, which runs every static register call in declaration
 * order.
 */
package com.fentetia.hole.strate10;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;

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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Équipement de la strate 10 : le minerai de médullite et ses outils.
 * Les armures réutilisent le pipeline ArmorItem générique avec un matériau dédié.
 */
public final class EquipementS10 {

    private EquipementS10() {}

    /** Blocs que les outils en médullite ne peuvent pas récolter. */
    public static final TagKey<net.minecraft.world.level.block.Block> INCORRECT =
            TagKey.create(Registries.BLOCK, HoleMod.id("incorrect_for_medullite_tool"));

    /** Minerai de médullite : demande le bon outil, faible lueur. */
    public static final DeferredBlock<Block> MINERAI = FentetiaHole.BLOCS.register(
            "hole_minerai_medullite",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(9.0F, 9.0F)
                    .sound(SoundType.BONE_BLOCK)
                    .lightLevel(s -> 4)));

    /** Bloc de médullite. */
    public static final DeferredBlock<Block> BLOC = FentetiaHole.BLOCS.register(
            "hole_bloc_medullite",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .requiresCorrectToolForDrops()
                    .strength(6.0F, 9.0F)
                    .sound(SoundType.METAL)
                    .lightLevel(s -> 6)));

    /**
     * Each block item is registered under the same name as its block, so the blocks must be
     * registered first, as they are above.
     */
    public static final DeferredItem<BlockItem> O_MINERAI = FentetiaHole.OBJETS.registerSimpleBlockItem(MINERAI);
    public static final DeferredItem<BlockItem> O_BLOC = FentetiaHole.OBJETS.registerSimpleBlockItem(BLOC);

    public static final DeferredItem<Item> BRUTE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_medullite_brute", new Item.Properties().fireResistant());
    public static final DeferredItem<Item> LINGOT = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_lingot_medullite", new Item.Properties().fireResistant());

    /**
     * Gives 3300 uses, mining speed 11, damage bonus 6 and enchantability 21, and stops drops from
     * blocks in the INCORRECT tag. LINGOT.get() runs only when getRepairIngredient is called, not
     * at class load.
     */
    public static final Tier MEDULLITE = new Tier() {
        @Override public int getUses() { return 3300; }
        @Override public float getSpeed() { return 11.0F; }
        @Override public float getAttackDamageBonus() { return 6.0F; }
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return INCORRECT; }
        @Override public int getEnchantmentValue() { return 21; }
        @Override public Ingredient getRepairIngredient() { return Ingredient.of(LINGOT.get()); }
    };

    /**
     * createAttributes adds the tier bonus to the given base, so the pickaxe gets 1 + 6 = 7 attack
     * damage, and attack speed 4 − 2.8 = 1.2.
     */
    public static final DeferredItem<PickaxeItem> PIOCHE = FentetiaHole.OBJETS.register(
            "hole_pioche_medullite", () -> new PickaxeItem(MEDULLITE,
            new Item.Properties().fireResistant()
                    .attributes(PickaxeItem.createAttributes(MEDULLITE, 1.0F, -2.8F))));

    public static final DeferredItem<AxeItem> HACHE = FentetiaHole.OBJETS.register(
            "hole_hache_medullite", () -> new AxeItem(MEDULLITE,
            new Item.Properties().fireResistant()
                    .attributes(AxeItem.createAttributes(MEDULLITE, 5.0F, -3.0F))));

    public static final DeferredItem<ShovelItem> PELLE = FentetiaHole.OBJETS.register(
            "hole_pelle_medullite", () -> new ShovelItem(MEDULLITE,
            new Item.Properties().fireResistant()
                    .attributes(ShovelItem.createAttributes(MEDULLITE, 1.5F, -3.0F))));

    /**
     * Damage −3 + 6 = 3 and speed 4 + 0 = 4, so the hoe swings at full default speed.
     */
    public static final DeferredItem<HoeItem> HOUE = FentetiaHole.OBJETS.register(
            "hole_houe_medullite", () -> new HoeItem(MEDULLITE,
            new Item.Properties().fireResistant()
                    .attributes(HoeItem.createAttributes(MEDULLITE, -3.0F, 0.0F))));

    /**
     * Damage 3 + 6 = 9, and attack speed 4 − 2.4 = 1.6.
     */
    public static final DeferredItem<SwordItem> EPEE = FentetiaHole.OBJETS.register(
            "hole_epee_medullite", () -> new SwordItem(MEDULLITE,
            new Item.Properties().fireResistant()
                    .attributes(SwordItem.createAttributes(MEDULLITE, 3, -2.4F))));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAU = Armures.materiau(
            "hole_medullite",
            4, 8, 10, 4,
            21,
            5.0F, 0.14F,
            LINGOT);

    /**
     * getDurability multiplies the vanilla base per slot by 48: helmet 11·48 = 528, chestplate
     * 768, leggings 720, boots 624.
     */
    private static DeferredItem<ArmorItem> piece(String n, ArmorItem.Type t) {
        return FentetiaHole.OBJETS.register(n, () -> new ArmorItem(MATERIAU, t,
                new Item.Properties().fireResistant().durability(t.getDurability(48))));
    }

    public static final DeferredItem<ArmorItem> CASQUE = piece("hole_casque_medullite", ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> PLASTRON = piece("hole_plastron_medullite", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> JAMBIERES = piece("hole_jambieres_medullite", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> BOTTES = piece("hole_bottes_medullite", ArmorItem.Type.BOOTS);

    /** Taille des cellules de la grille des gisements. */
    public static final int CELLULE = 12;

    /**
     * Gisements irréguliers : ~20 % des cellules contiennent un amas,
     * centré à un endroit propre à la cellule. Déterministe.
     */
    public static boolean minerai(int x, int y, int z) {
        int taille = CELLULE;
        // floorDiv keeps negative coordinates in the correct cell, so x = −1 falls in cell −1 and
        // not 0. Every test based on the cell therefore agrees for all blocks of that cell.
        int cx = Math.floorDiv(x, taille), cy = Math.floorDiv(y, taille), cz = Math.floorDiv(z, taille);
        // ~20 % : une cellule sur cinq tente sa chance
        if (hache(cx * 7 + 261, cy * 13 + 257, cz * 5 + 271) % 5 != 0) return false;
        // centre d'amas décalé dans la cellule (toujours à au moins 2 blocs des bords)
        double ox = cx * taille + 2 + hache(cx, cy + 113, cz) / 65536.0 * (taille - 4);
        // hache returns 0..65535, so hache/65536 lies in [0,1) and the offset lies in [2,10)
        // within the 12-block cell. For example, hash 32768 gives 2 + 0.5·8 = 6.
        double oy = cy * taille + 2 + hache(cx + 51, cy, cz) / 65536.0 * (taille - 4);
        double oz = cz * taille + 2 + hache(cx, cy, cz + 41) / 65536.0 * (taille - 4);
        // Scaling dy by 1.3 shortens vertical reach: a block 1.5 above the centre counts as 1.95.
        double dx = x + 0.5 - ox, dy = (y + 0.5 - oy) * 1.3, dz = z + 0.5 - oz;      // un peu aplati
        // seuil irrégulier sur la distance au carré : 2.2 à ~4.2
        double r = 2.2 + 2.0 * (hache(x, y, z) / 65536.0);
        // r bounds the squared distance, so the true radius runs from about 1.48 to 2.05 blocks.
        // Because r is hashed for each block rather than each cell, the cluster edges come out
        // ragged.
        return dx * dx + dy * dy + dz * dz < r;
    }

    /**
     * Mixes the three coordinates with odd multipliers, then an xor-shift and a multiply, letting
     * int overflow wrap. It returns bits 8–23, so the result is always in 0..65535. It keeps no
     * state, so equal inputs always give equal outputs.
     */
    static int hache(int x, int y, int z) {
        int h = x * 739982445 + y * 695872825 + z * 461845907 + 1089803;
        h ^= h >>> 15; h *= 0x85ebca6b; h ^= h >>> 13;
        return (h >>> 8) & 0xFFFF;
    }

    /**
     * Empty body; the call only triggers static initialization of this class.
     */
    public static void charger() {}
}
