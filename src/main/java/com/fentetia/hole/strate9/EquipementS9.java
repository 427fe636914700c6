/*
 * Registers the nimbite ore and storage blocks, their block items, the raw and ingot items, a
 * custom tool tier shared by five tools, an armor material and four armor pieces. All registration
 * runs in static field initializers, so calling the empty charger() is enough to load the class
 * and queue every entry on the deferred registers. Separately, minerai(x, y, z) decides from
 * coordinates alone whether a position lies inside an ore cluster. It uses hache as a
 * deterministic 16-bit hash, so the same position always gives the same answer.
 */
package com.fentetia.hole.strate9;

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
 * Equipement en nimbite : minerai et bloc, brute/lingot, outils (pioche/hache/pelle/houe),
 * epee et armure.
 */
public final class EquipementS9 {

    private EquipementS9() {
    }

    /**
     * Block tag returned by the tier's getIncorrectBlocksForDrops, naming the blocks nimbite tools
     * cannot harvest.
     */
    public static final TagKey<Block> INCORRECT = TagKey.create(Registries.BLOCK,
            HoleMod.id("incorrect_for_nimbite_tool"));

    /**
     * Ore: requiresCorrectToolForDrops means it drops nothing unless mined with a suitable tool.
     * Hardness is 8.5 and blast resistance 9. The lambda gives light level 6 in every state.
     */
    public static final DeferredBlock<Block> MINERAI = FentetiaHole.BLOCS.register("hole_minerai_nimbite",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.GOLD)
                    .instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops()
                    .strength(8.5f, 9f).sound(SoundType.CALCITE).lightLevel(st -> 6)));
    /**
     * Storage block: it is easier to break than the ore (hardness 6), and it glows at level 8.
     */
    public static final DeferredBlock<Block> BLOC = FentetiaHole.BLOCS.register("hole_bloc_nimbite",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).requiresCorrectToolForDrops()
                    .strength(6f, 9f).sound(SoundType.METAL).lightLevel(st -> 8)));

    public static final DeferredItem<BlockItem> O_MINERAI = FentetiaHole.OBJETS.registerSimpleBlockItem(MINERAI);
    public static final DeferredItem<BlockItem> O_BLOC = FentetiaHole.OBJETS.registerSimpleBlockItem(BLOC);

    public static final DeferredItem<Item> BRUTE = FentetiaHole.OBJETS.registerSimpleItem("hole_nimbite_brute",
            new Item.Properties().fireResistant());
    public static final DeferredItem<Item> LINGOT = FentetiaHole.OBJETS.registerSimpleItem("hole_lingot_nimbite",
            new Item.Properties().fireResistant());

    /**
     * getRepairIngredient calls LINGOT.get() only when repair is queried, after registration. It
     * does not run during class initialization, while the deferred item is still unbound.
     */
    public static final Tier NIMBITE = new Tier() {
        public int getUses() {
            return 2900;
        }

        public float getSpeed() {
            return 10.5f;
        }

        public float getAttackDamageBonus() {
            return 5.5f;
        }

        public TagKey<Block> getIncorrectBlocksForDrops() {
            return INCORRECT;
        }

        public int getEnchantmentValue() {
            return 20;
        }

        public Ingredient getRepairIngredient() {
            return Ingredient.of(LINGOT.get());
        }
    };

    /**
     * createAttributes adds the tier's 5.5 damage bonus to the given base. The pickaxe gets 1 +
     * 5.5 = 6.5 and speed -2.8. The axe gets 10.5, the shovel 7, the hoe 2.5 and the sword 8.5.
     */
    public static final DeferredItem<PickaxeItem> PIOCHE = FentetiaHole.OBJETS.register("hole_pioche_nimbite",
            () -> new PickaxeItem(NIMBITE, new Item.Properties().fireResistant()
                    .attributes(PickaxeItem.createAttributes(NIMBITE, 1f, -2.8f))));
    public static final DeferredItem<AxeItem> HACHE = FentetiaHole.OBJETS.register("hole_hache_nimbite",
            () -> new AxeItem(NIMBITE, new Item.Properties().fireResistant()
                    .attributes(AxeItem.createAttributes(NIMBITE, 5f, -3f))));
    public static final DeferredItem<ShovelItem> PELLE = FentetiaHole.OBJETS.register("hole_pelle_nimbite",
            () -> new ShovelItem(NIMBITE, new Item.Properties().fireResistant()
                    .attributes(ShovelItem.createAttributes(NIMBITE, 1.5f, -3f))));
    public static final DeferredItem<HoeItem> HOUE = FentetiaHole.OBJETS.register("hole_houe_nimbite",
            () -> new HoeItem(NIMBITE, new Item.Properties().fireResistant()
                    .attributes(HoeItem.createAttributes(NIMBITE, -3f, 0f))));
    /**
     * Suppresses the deprecation warning for the int-damage overload of SwordItem.createAttributes
     * used below.
     */
    @SuppressWarnings("deprecation")
    public static final DeferredItem<SwordItem> EPEE = FentetiaHole.OBJETS.register("hole_epee_nimbite",
            () -> new SwordItem(NIMBITE, new Item.Properties().fireResistant()
                    .attributes(SwordItem.createAttributes(NIMBITE, 3, -2.4f))));

    /**
     * Built by Armures.materiau; the armor pieces hold this holder rather than the material
     * itself.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAU = Armures.materiau("hole_nimbite",
            4, 7, 9, 4, 20, 4.5f, 0.12f, LINGOT);

    /**
     * Durability is the vanilla per-slot unit multiplied by 45: helmet 11 × 45 = 495, chestplate
     * 720, leggings 675, boots 585.
     */
    private static DeferredItem<ArmorItem> piece(String nom, ArmorItem.Type t) {
        return FentetiaHole.OBJETS.register(nom, () -> new ArmorItem(MATERIAU, t, new Item.Properties().fireResistant()
                .durability(t.getDurability(45))));
    }

    public static final DeferredItem<ArmorItem> CASQUE = piece("hole_casque_nimbite", ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> PLASTRON = piece("hole_plastron_nimbite", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> JAMBIERES = piece("hole_jambieres_nimbite", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> BOTTES = piece("hole_bottes_nimbite", ArmorItem.Type.BOOTS);

    // ---- generation procedurale du filon : une cellule sur cinq porte un amas, deterministe par bloc.
    public static final int CELLULE = 12;

    /**
     * Space is cut into 12-block cubes, and floorDiv keeps negatives in the right cell (x = -1 is
     * cell -1, spanning -12..-1). The cell hash keeps a cell only when it is divisible by 5. The
     * cluster centre is placed 2 to 10 blocks into the cell, so it stays away from the cell faces.
     * The vertical offset is stretched by 1.3, which flattens the cluster. The squared-distance
     * limit varies per block from 2.2 to just under 4.2 (radius about 1.48 to 2.05), which makes
     * the edges ragged.
     */
    public static boolean minerai(int x, int y, int z) {
        final int C = CELLULE;
        int cx = Math.floorDiv(x, C), cy = Math.floorDiv(y, C), cz = Math.floorDiv(z, C);
        if ((hache(cx * 7 + 149, cy * 13 + 145, cz * 5 + 159)) % 5 != 0)
            return false;
        double ox = cx * C + 2 + (hache(cx, cy + 113, cz) / 65536.0) * (C - 4);
        double oy = cy * C + 2 + (hache(cx + 51, cy, cz) / 65536.0) * (C - 4);
        double oz = cz * C + 2 + (hache(cx, cy, cz + 41) / 65536.0) * (C - 4);
        double dx = x + 0.5 - ox;
        double dy = (y + 0.5 - oy) * 1.3;
        double dz = z + 0.5 - oz;
        return dx * dx + dy * dy + dz * dz < 2.2 + 2.0 * (hache(x, y, z) / 65536.0);
    }

    /**
     * Int products wrap on overflow, which stays deterministic. The shift-and-mask keeps bits 8 to
     * 23, so the result is always 0..65535. Divided by 65536.0 it falls in [0, 1), and % 5 never
     * goes negative.
     */
    static int hache(int x, int y, int z) {
        int h = x * 739982445 + y * 695872825 + z * 461845907 + 39579;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        return (h >>> 8) & 0xFFFF;
    }

    /**
     * Intentionally empty: calling it forces the class initializer to run.
     */
    public static void charger() {
    }
}
