/*
 * Registers the cryolite ore and storage block, their block items, the raw and ingot items, a tool
 * tier with five tools, and an armor material with four pieces, all through the shared deferred
 * registers. Every field is static, so registration is queued when the class initialises; calling
 * the empty charger() is enough to trigger that. The class also answers, without stored state,
 * whether a world position lies inside a cryolite ore node. It does this by hashing a 12-block
 * grid of cells and drawing at most one flattened node per cell.
 */
package com.fentetia.hole.strate8;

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
 * L'équipement de la STRATE 8 : la cryolite — minerai, bloc, matière brute,
 * lingot, outils et armure, tous résistants au feu.
 */
public final class EquipementS8 {

    private EquipementS8() {}

    /** Les blocs que les outils de cryolite ne récoltent pas. */
    public static final TagKey<Block> INCORRECT =
            TagKey.create(Registries.BLOCK, HoleMod.id("incorrect_for_cryolite_tool"));

    /**
     * With requiresCorrectToolForDrops, the ore drops only when mined with a tool whose tier does
     * not list it in its incorrect-blocks tag. It gives light level 3 in every block state.
     */
    public static final DeferredBlock<Block> MINERAI =
            FentetiaHole.BLOCS.register("hole_minerai_cryolite", () -> new Block(
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                            .instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops()
                            .strength(8.0F, 9.0F).sound(SoundType.AMETHYST).lightLevel(s -> 3)));

    public static final DeferredBlock<Block> BLOC =
            FentetiaHole.BLOCS.register("hole_bloc_cryolite", () -> new Block(
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                            .requiresCorrectToolForDrops().strength(6.0F, 9.0F)
                            .sound(SoundType.METAL).lightLevel(s -> 5)));

    /**
     * These block items take the deferred block holders rather than block instances, so they can
     * be declared before any block exists.
     */
    public static final DeferredItem<BlockItem> O_MINERAI =
            FentetiaHole.OBJETS.registerSimpleBlockItem(MINERAI);
    public static final DeferredItem<BlockItem> O_BLOC =
            FentetiaHole.OBJETS.registerSimpleBlockItem(BLOC);

    public static final DeferredItem<Item> BRUTE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_cryolite_brute", new Item.Properties().fireResistant());
    public static final DeferredItem<Item> LINGOT =
            FentetiaHole.OBJETS.registerSimpleItem("hole_lingot_cryolite", new Item.Properties().fireResistant());

    /** Le palier de la cryolite : 2600 utilisations, vitesse 10, bonus de dégâts 5,
     *  enchantabilité 19, réparée au lingot. */
    public static final Tier CRYOLITE = new Tier() {
        @Override public int getUses() { return 2600; }
        @Override public float getSpeed() { return 10F; }
        @Override public float getAttackDamageBonus() { return 5F; }
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return INCORRECT; }
        @Override public int getEnchantmentValue() { return 19; }
        // The ingredient is built on each call rather than at class load, because the deferred
        // ingot is only available after registration.
        @Override public Ingredient getRepairIngredient() { return Ingredient.of(LINGOT.get()); }
    };

    /**
     * The first number is added to the tier's damage bonus of 5, giving a +6 attack damage
     * modifier. The second shifts the base attack speed of 4 down to 1.2.
     */
    public static final DeferredItem<PickaxeItem> PIOCHE =
            FentetiaHole.OBJETS.register("hole_pioche_cryolite", () -> new PickaxeItem(CRYOLITE, new Item.Properties()
                    .fireResistant().attributes(PickaxeItem.createAttributes(CRYOLITE, 1.0F, -2.8F))));
    public static final DeferredItem<AxeItem> HACHE =
            FentetiaHole.OBJETS.register("hole_hache_cryolite", () -> new AxeItem(CRYOLITE, new Item.Properties()
                    .fireResistant().attributes(AxeItem.createAttributes(CRYOLITE, 5.0F, -3.0F))));
    public static final DeferredItem<ShovelItem> PELLE =
            FentetiaHole.OBJETS.register("hole_pelle_cryolite", () -> new ShovelItem(CRYOLITE, new Item.Properties()
                    .fireResistant().attributes(ShovelItem.createAttributes(CRYOLITE, 1.5F, -3.0F))));
    /**
     * Here -3 + 5 gives the hoe a +2 damage modifier.
     */
    public static final DeferredItem<HoeItem> HOUE =
            FentetiaHole.OBJETS.register("hole_houe_cryolite", () -> new HoeItem(CRYOLITE, new Item.Properties()
                    .fireResistant().attributes(HoeItem.createAttributes(CRYOLITE, -3.0F, 0.0F))));
    public static final DeferredItem<SwordItem> EPEE =
            FentetiaHole.OBJETS.register("hole_epee_cryolite", () -> new SwordItem(CRYOLITE, new Item.Properties()
                    .fireResistant().attributes(SwordItem.createAttributes(CRYOLITE, 3, -2.4F))));

    /** Le matériau d'armure de la cryolite, réparé au lingot. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAU =
            Armures.materiau("hole_cryolite", 3, 7, 9, 4, 19, 4.0F, 0.10F, LINGOT);

    private static DeferredItem<ArmorItem> piece(String nom, ArmorItem.Type t) {
        // The durability is the armor type's base durability scaled by a factor of 42.
        return FentetiaHole.OBJETS.register(nom, () -> new ArmorItem(MATERIAU, t,
                new Item.Properties().fireResistant().durability(t.getDurability(42))));
    }

    public static final DeferredItem<ArmorItem> CASQUE = piece("hole_casque_cryolite", ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> PLASTRON = piece("hole_plastron_cryolite", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> JAMBIERES = piece("hole_jambieres_cryolite", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> BOTTES = piece("hole_bottes_cryolite", ArmorItem.Type.BOOTS);

    /* --- La veine de minerai : des noeuds ronds de cryolite, un au plus par cellule. --- */

    /** Côté de la cellule de la grille. */
    public static final int CELLULE = 12;

    /** La veine a (x, y, z) ? */
    public static boolean minerai(int x, int y, int z) {
        final int cellule = CELLULE;
        // floorDiv keeps cells aligned for negative coordinates. For example, x = -1 falls in cell
        // -1 (x from -12 to -1), whereas plain division would put it in cell 0 alongside x =
        // 0..11.
        int cx = Math.floorDiv(x, cellule), cy = Math.floorDiv(y, cellule), cz = Math.floorDiv(z, cellule);
        int tirage = hache(cx * 7 + 133, cy * 13 + 129, cz * 5 + 143);
        if (tirage % 5 != 0) return false; // environ une cellule sur cinq porte un noeud
        // Le noeud : une ellipsoide aplatie en hauteur, placée dans la cellule.
        double ox = cx * cellule + 2 + (hache(cx, cy + 113, cz) / 65536.0) * (cellule - 4);
        double oy = cy * cellule + 2 + (hache(cx + 51, cy, cz) / 65536.0) * (cellule - 4);
        double oz = cz * cellule + 2 + (hache(cx, cy, cz + 41) / 65536.0) * (cellule - 4);
        // The +0.5 measures from block centres. Scaling dy by 1.3 makes vertical offsets count
        // more, which flattens the node in height.
        double dx = x + 0.5 - ox, dy = (y + 0.5 - oy) * 1.3, dz = z + 0.5 - oz;
        // The threshold is hashed per block, so the node's edge is ragged. Because it is compared
        // with a squared distance, values in [2.2, 4.2) correspond to radii of about 1.48 to 2.05
        // blocks.
        double r = 2.2 + 2.0 * (hache(x, y, z) / 65536.0);
        return dx * dx + dy * dy + dz * dz < r;
    }

    /**
     * Mixes the three coordinates with int multiplications that wrap on overflow, then applies
     * xor-shifts. It returns bits 8 to 23 of the result, so the output always falls in 0..65535,
     * and it returns the same value for the same input.
     */
    static int hache(int x, int y, int z) {
        int h = x * 739982445 + y * 695872825 + z * 461845907 + 35467;
        h ^= h >>> 15;
        h *= -2048144789;
        h ^= h >>> 13;
        return (h >>> 8) & 0xFFFF;
    }

    /** Force le chargement de la classe, donc l'enregistrement statique. */
    public static void charger() { }
}
