package com.fentetia.hole.strate12;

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
 * L'équipement du 12 : le minerai de Virescite et sa famille complète (bloc, brut, lingot,
 * outils, armure), ainsi que le veinage qui place le minerai.
 */
public final class EquipementS12 {
    private EquipementS12() {}

    /**
     * Le tag des blocs que les outils du tier Virescite ne savent pas récolter
     * (voir {@code VIRESCITE.getIncorrectBlocksForDrops()}). Data-drivé, par un JSON.
     */
    public static final TagKey<Block> INCORRECT = TagKey.create(Registries.BLOCK,
            HoleMod.id("incorrect_for_virescite_tool"));

    public static final DeferredBlock<Block> MINERAI = FentetiaHole.BLOCS.register("hole_minerai_virescite",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops()
                    .strength(10F, 9F).sound(SoundType.AMETHYST).lightLevel(st -> 6)));
    /** Le bloc de Virescite, lumineux (niveau 8). */
    public static final DeferredBlock<Block> BLOC = FentetiaHole.BLOCS.register("hole_bloc_virescite",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .requiresCorrectToolForDrops().strength(6F, 9F).sound(SoundType.METAL).lightLevel(st -> 8)));

    /**
     * MINERAI is read right now, so it must stay declared above this line. The same goes for BLOC
     * on the next line.
     */
    public static final DeferredItem<BlockItem> O_MINERAI = FentetiaHole.OBJETS.registerSimpleBlockItem(MINERAI);
    public static final DeferredItem<BlockItem> O_BLOC = FentetiaHole.OBJETS.registerSimpleBlockItem(BLOC);
    /** La Virescite brute et le lingot : les deux résistent au feu. */
    public static final DeferredItem<Item> BRUTE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_virescite_brute", new Item.Properties().fireResistant());
    public static final DeferredItem<Item> LINGOT = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_lingot_virescite", new Item.Properties().fireResistant());

    /** Le tier de la Virescite, réparé au lingot. */
    public static final Tier VIRESCITE = new Tier() {
        @Override public int getUses() { return 4100; }
        @Override public float getSpeed() { return 12F; }
        @Override public float getAttackDamageBonus() { return 7F; }
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return INCORRECT; }
        @Override public int getEnchantmentValue() { return 23; }
        @Override public Ingredient getRepairIngredient() { return Ingredient.of(LINGOT.get()); }
    };

    // ── Les outils, résistants au feu, au tier Virescite.

    public static final DeferredItem<PickaxeItem> PIOCHE = FentetiaHole.OBJETS.register(
            "hole_pioche_virescite",
            () -> new PickaxeItem(VIRESCITE, new Item.Properties().fireResistant()
                    .attributes(PickaxeItem.createAttributes(VIRESCITE, 1F, -2.8F))));
    public static final DeferredItem<AxeItem> HACHE = FentetiaHole.OBJETS.register(
            "hole_hache_virescite",
            () -> new AxeItem(VIRESCITE, new Item.Properties().fireResistant()
                    .attributes(AxeItem.createAttributes(VIRESCITE, 5F, -3F))));
    public static final DeferredItem<ShovelItem> PELLE = FentetiaHole.OBJETS.register(
            "hole_pelle_virescite",
            () -> new ShovelItem(VIRESCITE, new Item.Properties().fireResistant()
                    .attributes(ShovelItem.createAttributes(VIRESCITE, 1.5F, -3F))));
    public static final DeferredItem<HoeItem> HOUE = FentetiaHole.OBJETS.register(
            "hole_houe_virescite",
            () -> new HoeItem(VIRESCITE, new Item.Properties().fireResistant()
                    .attributes(HoeItem.createAttributes(VIRESCITE, -3F, 0F))));
    public static final DeferredItem<SwordItem> EPEE = FentetiaHole.OBJETS.register(
            "hole_epee_virescite",
            () -> new SwordItem(VIRESCITE, new Item.Properties().fireResistant()
                    .attributes(SwordItem.createAttributes(VIRESCITE, 3, -2.4F))));

    /** Armure Virescite : 4 pièces résistantes au feu, même matériau. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAU = Armures.materiau(
            "hole_virescite", 5, 9, 11, 5, 23, 6F, 0.18F, LINGOT);
    private static DeferredItem<ArmorItem> piece(String nom, ArmorItem.Type t) {
        return FentetiaHole.OBJETS.register(nom, () -> new ArmorItem(MATERIAU, t,
                new Item.Properties().fireResistant().durability(t.getDurability(54))));
    }
    public static final DeferredItem<ArmorItem> CASQUE = piece("hole_casque_virescite", ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> PLASTRON = piece("hole_plastron_virescite", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> JAMBIERES = piece("hole_jambieres_virescite", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> BOTTES = piece("hole_bottes_virescite", ArmorItem.Type.BOOTS);

    /**
     * This is empty on purpose: calling it loads the class, which runs every static register call
     * above.
     */
    public static void charger() {}

    // ── Le veinage : des poches rares de Virescite, une au plus par cellule. ──

    /** Taille de cellule du veinage, en blocs. */
    public static final int CELLULE = 12;

    /** Ce bloc est-il un bloc de Virescite ? Une cellule sur cinq porte une poche : un
     *  sphéroïde un peu aplati en hauteur, centré en un point pseudo-aléatoire de la cellule,
     *  au bord irrégulier. */
    public static boolean minerai(int x, int y, int z) {
        final int c = CELLULE;
        // floorDiv keeps negative coordinates in the right cell. For example, x = -1 is in cell
        // -1, not 0.
        int cx = Math.floorDiv(x, c), cy = Math.floorDiv(y, c), cz = Math.floorDiv(z, c);

        // Une cellule sur 5 seulement porte une poche.
        if ((hache(cx * 7 + 293, cy * 13 + 289, cz * 5 + 303) % 5) != 0) return false;

        // The centre lies 2 to 10 blocks into its 12-block cell. For example, a hash of 32768
        // gives 2 + 0.5 × 8 = 6. With a radius of at most √4.2 ≈ 2.05, the pocket stays inside its
        // cell.
        double dx0 = cx * c + 2D + (hache(cx, cy + 113, cz) / 65536D) * (c - 4D);
        double dy0 = cy * c + 2D + (hache(cx + 51, cy, cz) / 65536D) * (c - 4D);
        double dz0 = cz * c + 2D + (hache(cx, cy, cz + 41) / 65536D) * (c - 4D);
        final double fx = x + 0.5D - dx0;
        // Scaling y by 1.3 shrinks the vertical radius. For example, √2.2 ≈ 1.48 across gives
        // about 1.14 high.
        final double fy = (y + 0.5D - dy0) * 1.3D; // un peu aplatie en hauteur
        final double fz = z + 0.5D - dz0;
        // Le seuil² varie d'un bloc à l'autre, entre 2.2 et 4.2 : le bord est irrégulier.
        double jitter = hache(x, y, z) / 65536D;
        // The result depends only on x, y and z, so every world gets the same pockets.
        return fx * fx + fy * fy + fz * fz < 2.2D + 2D * jitter;
    }

    /** Hache 3D déterministe d'un bloc, sur 16 bits. */
    static int hache(int x, int y, int z) {
        // Int overflow wraps by Java rules, and the mixing relies on it.
        int h = x * 739982445 + y * 695872825 + z * 461845907 + 1220907;
        h ^= h >>> 15; h *= 0x85EBCA6B; h ^= h >>> 13;
        // Dropping 8 low bits and keeping 16 gives 0..65535, so dividing by 65536 stays in [0, 1).
        return (h >>> 8) & 0xFFFF;
    }
}
