/*
 * Registers the succinite content through FentetiaHole's deferred registers: an ore block and a
 * storage block with their items, raw and ingot items, a tool tier with five tools, and an armor
 * material with four pieces. minerai is a pure function of block coordinates: it places ore druses
 * by splitting the world into 12-block cells, choosing some cells with hache, and testing an
 * ellipsoid inside each chosen cell. charger has an empty body, but calling it loads the class,
 * which runs all the static register calls above.
 */
package com.fentetia.hole.strate11;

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
 * Équipement de la strate 11 : minerai et bloc de succinite, outils et armure
 * en succinite, et placement des druses de minerai.
 */
public final class EquipementS11 {

	private EquipementS11() {}

// ============================================================ BLOCS & MATIÈRE

	/** Blocs que les outils en succinite ne récoltent pas. */
	public static final TagKey<Block> INCORRECT =
			TagKey.create(Registries.BLOCK, HoleMod.id("incorrect_for_succinite_tool"));

	/**
	 * Ore: hardness 9.5, blast resistance 9.0, drops only with a correct tool, light level 5 in
	 * every state.
	 */
	public static final DeferredBlock<Block> MINERAI = FentetiaHole.BLOCS.register(
			"hole_minerai_succinite",
			() -> new Block(BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_ORANGE)
					.instrument(NoteBlockInstrument.BASEDRUM)
					.requiresCorrectToolForDrops()
					.strength(9.5F, 9.0F)
					.sound(SoundType.AMETHYST)
					.lightLevel(s -> 5)));

	/**
	 * Storage block: softer than the ore (hardness 6.0) and brighter (light 7).
	 */
	public static final DeferredBlock<Block> BLOC = FentetiaHole.BLOCS.register(
			"hole_bloc_succinite",
			() -> new Block(BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_ORANGE)
					.requiresCorrectToolForDrops()
					.strength(6.0F, 9.0F)
					.sound(SoundType.METAL)
					.lightLevel(s -> 7)));

	/**
	 * Block items take their ids from the registered blocks.
	 */
	public static final DeferredItem<BlockItem> O_MINERAI = FentetiaHole.OBJETS.registerSimpleBlockItem(MINERAI);
	public static final DeferredItem<BlockItem> O_BLOC = FentetiaHole.OBJETS.registerSimpleBlockItem(BLOC);

	/**
	 * fireResistant lets the dropped item survive fire and lava; the ingot is also the repair
	 * material.
	 */
	public static final DeferredItem<Item> BRUTE = FentetiaHole.OBJETS.registerSimpleItem(
			"hole_succinite_brute", new Item.Properties().fireResistant());
	public static final DeferredItem<Item> LINGOT = FentetiaHole.OBJETS.registerSimpleItem(
			"hole_lingot_succinite", new Item.Properties().fireResistant());

// ============================================================ OUTILS : SUCCINITIQUE

	public static final Tier SUCCINITE = new Tier() {
		@Override public int getUses() { return 3700; }
		@Override public float getSpeed() { return 11.5F; }
		@Override public float getAttackDamageBonus() { return 6.5F; }
		@Override public TagKey<Block> getIncorrectBlocksForDrops() { return INCORRECT; }
		@Override public int getEnchantmentValue() { return 22; }
		// LINGOT.get() runs on each call, so repairs work only once item registration has
		// finished.
		@Override public Ingredient getRepairIngredient() { return Ingredient.of(LINGOT.get()); }
	};

	/**
	 * Pickaxe: 1 + 6.5 = 7.5 damage on top of the player's base 1, and speed 4 − 2.8 = 1.2 attacks
	 * per second.
	 */
	public static final DeferredItem<PickaxeItem> PIOCHE = FentetiaHole.OBJETS.register("hole_pioche_succinite",
			() -> new PickaxeItem(SUCCINITE, new Item.Properties().fireResistant()
					.attributes(PickaxeItem.createAttributes(SUCCINITE, 1F, -2.8F))));
	public static final DeferredItem<AxeItem> HACHE = FentetiaHole.OBJETS.register("hole_hache_succinite",
			() -> new AxeItem(SUCCINITE, new Item.Properties().fireResistant()
					.attributes(AxeItem.createAttributes(SUCCINITE, 5F, -3F))));
	public static final DeferredItem<ShovelItem> PELLE = FentetiaHole.OBJETS.register("hole_pelle_succinite",
			() -> new ShovelItem(SUCCINITE, new Item.Properties().fireResistant()
					.attributes(ShovelItem.createAttributes(SUCCINITE, 1.5F, -3F))));
	public static final DeferredItem<HoeItem> HOUE = FentetiaHole.OBJETS.register("hole_houe_succinite",
			() -> new HoeItem(SUCCINITE, new Item.Properties().fireResistant()
					.attributes(HoeItem.createAttributes(SUCCINITE, -3F, 0F))));
	public static final DeferredItem<SwordItem> EPEE = FentetiaHole.OBJETS.register("hole_epee_succinite",
			() -> new SwordItem(SUCCINITE, new Item.Properties().fireResistant()
					.attributes(SwordItem.createAttributes(SUCCINITE, 3, -2.4F))));

	// ============================================================ ARMURE : SUCCINITE

	public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAU = Armures.materiau(
			"hole_succinite", 4, 9, 11, 4, 22, 5.5F, 0.16F, LINGOT);

	/**
	 * Durability is the vanilla per-slot base × 51: helmet 11 × 51 = 561, chestplate 816, leggings
	 * 765, boots 663.
	 */
	private static DeferredItem<ArmorItem> piece(String id, ArmorItem.Type type) {
		return FentetiaHole.OBJETS.register(id,
				() -> new ArmorItem(MATERIAU, type,
						new Item.Properties().fireResistant().durability(type.getDurability(51))));
	}

	public static final DeferredItem<ArmorItem> CASQUE = piece("hole_casque_succinite", ArmorItem.Type.HELMET);
	public static final DeferredItem<ArmorItem> PLASTRON = piece("hole_plastron_succinite", ArmorItem.Type.CHESTPLATE);
	public static final DeferredItem<ArmorItem> JAMBIERES = piece("hole_jambieres_succinite", ArmorItem.Type.LEGGINGS);
	public static final DeferredItem<ArmorItem> BOTTES = piece("hole_bottes_succinite", ArmorItem.Type.BOOTS);

// ============================================================ MONDE : DRUSES

	/** Taille d'une cellule (en blocs). */
	public static final int CELLULE = 12;

	/** Vrai si le bloc (x, y, z) appartient à une druse : environ une cellule sur
	 *  cinq en porte une, ellipsoïde centré au hasard dans la cellule. */
	public static boolean minerai(int x, int y, int z) {
		final int s = CELLULE;
		// floorDiv sends negative coordinates to the correct cell: x = −1 lands in cell −1, where
		// plain division would give 0.
		int cx = Math.floorDiv(x, s);
		int cy = Math.floorDiv(y, s);
		int cz = Math.floorDiv(z, s);
		// hache is never negative, so % 5 gives 0 to 4, and roughly one cell in five passes. The
		// shifted inputs make this choice independent of the centre hashes below.
		if (hache(cx * 7 + 277, cy * 13 + 273, cz * 5 + 287) % 5 != 0) return false;
		// hache / 65536 lies in [0, 1), so each centre coordinate falls between 2 and 10 blocks
		// into its 12-block cell.
		double ox = cx * s + 2 + (hache(cx, cy + 113, cz) / 65536.0) * (s - 4);
		double oy = cy * s + 2 + (hache(cx + 51, cy, cz) / 65536.0) * (s - 4);
		double oz = cz * s + 2 + (hache(cx, cy, cz + 41) / 65536.0) * (s - 4);
		// Distances are measured from block centres (+0.5). The vertical distance is stretched by
		// 1.3, which makes the druse flatter than it is wide.
		double dx = x + 0.5 - ox, dy = (y + 0.5 - oy) * 1.3, dz = z + 0.5 - oz;
		// The squared-radius threshold varies per block from 2.2 to just under 4.2, a radius of
		// about 1.48 to 2.05 blocks, which roughens the edge. Only blocks inside the cell are
		// tested against its centre, so a druse is cut off at the cell border; the 2-block margin
		// makes that rare.
		return dx * dx + dy * dy + dz * dz < 2.2 + 2.0 * (hache(x, y, z) / 65536.0);
	}

	/**
	 * Integer mix with wrapping multiply, xor-shift, multiply and xor-shift steps. Bits 8 to 23
	 * are kept, giving 0..65535, and the same coordinates always give the same value.
	 */
	static int hache(int x, int y, int z) {
		int h = x * 739982445 + y * 695872825 + z * 461845907 + 1155355;
		h ^= h >>> 15;
		h *= -2048144789;
		h ^= h >>> 13;
		return (h >>> 8) & 0xFFFF;
	}

	/**
	 * Empty body; the call only forces the class to load so the static fields register.
	 */
	public static void charger() {}
}
