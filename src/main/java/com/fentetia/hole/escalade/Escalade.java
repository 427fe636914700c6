package com.fentetia.hole.escalade;

import com.mojang.serialization.Codec;
import com.fentetia.hole.FentetiaHole;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registre du matériel d'escalade : composants, recettes, et les familles d'objets (baudrier, descendeur, bloqueur,
 * longe, anneau de rappel) déclinées par rang.
 */
public final class Escalade {
	private Escalade() {}

	public static final DeferredRegister<DataComponentType<?>> COMPOSANTS = DeferredRegister.create(
		Registries.DATA_COMPONENT_TYPE, "fentetia_hole");
	public static final DeferredRegister<RecipeSerializer<?>> RECETTES = DeferredRegister.create(Registries.RECIPE_SERIALIZER,
		"fentetia_hole");

	/** Contenu monté sur le baudrier. */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>> BAUDRIER_MONTE = COMPOSANTS
		.register("hole_baudrier_monte", () -> DataComponentType.<ItemContainerContents>builder()
			.persistent(ItemContainerContents.CODEC).networkSynchronized(ItemContainerContents.STREAM_CODEC).cacheEncoding().build());

	/** Contenu du porte-matériel. */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>> PORTE_MATERIEL = COMPOSANTS
		.register("hole_porte_materiel", () -> DataComponentType.<ItemContainerContents>builder()
			.persistent(ItemContainerContents.CODEC).networkSynchronized(ItemContainerContents.STREAM_CODEC).cacheEncoding().build());

	/** Le cran réglé du descendeur : 0/1/2. */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CRAN = COMPOSANTS.register("hole_cran",
		() -> DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());

	/** Les points enregistrés sur la longe. */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<GlobalPos>>> POINTS = COMPOSANTS.register("hole_longe_points",
		() -> DataComponentType.<List<GlobalPos>>builder().persistent(GlobalPos.CODEC.listOf())
			.networkSynchronized(GlobalPos.STREAM_CODEC.apply(ByteBufCodecs.list())).build());

	public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RecetteAccessoire>> ACCESSOIRE = RECETTES
		.register("accessoire", () -> new SimpleCraftingRecipeSerializer<>(RecetteAccessoire::new));

	public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RecetteAmelioree>> AMELIORATION = RECETTES
		.register("amelioration", RecetteAmelioree.Serialiseur::new);

	/** Coefficient de durabilité par strate : S0 1,0 … S13 7,0. */
	public static final double[] COEF = { 1.00, 1.25, 1.25, 1.50, 2.00, 3.00, 3.50, 4.00, 4.50, 5.00, 5.50, 6.00, 6.50, 7.00 };

	/** Durabilité = base × coefficient de la strate. La strate 0 = base. */
	public static int durabilite(int base, int strate) {
		// Rounded, then truncated to int. For example, 256 × COEF[3] (1.5) = 384, and 256 ×
		// COEF[13] (7.0) = 1792. A strate outside 0–13 throws.
		return (int) Math.round(base * COEF[strate]);
	}

	// --- Rangs et strates : le rang est l'index des tableaux ---

	/** Variante du baudrier par rang. */
	public static final String[] V_BAUDRIER = { "", "_arpenteur", "_tisseuse", "_medullite", "_keraunite" };

	/** Strate du baudrier par rang. */
	public static final int[] S_BAUDRIER = { 0, 3, 4, 10, 13 };

	/** Variante du descendeur par rang. */
	public static final String[] V_DESCENDEUR = { "", "_solcite", "_prismite", "_cryolite", "_keraunite" };

	/** Strate du descendeur par rang. */
	public static final int[] S_DESCENDEUR = { 0, 3, 6, 8, 13 };

	/** Variante du bloqueur par rang. */
	public static final String[] V_BLOQUEUR = { "", "_mycorite", "_rhizorite", "_nimbite", "_virescite" };

	/** Strate du bloqueur par rang. */
	public static final int[] S_BLOQUEUR = { 0, 4, 5, 9, 12 };

	/** Variante de la longe par rang. */
	public static final String[] V_LONGE = { "", "_prismite", "_cryolite", "_nimbite" };

	/** Strate de la longe par rang. */
	public static final int[] S_LONGE = { 0, 6, 8, 9 };

	/** Variante de l'anneau de rappel par rang. */
	public static final String[] V_ANNEAU = { "", "_corne", "_prismite" };

	/**
	 * These are base durabilities before the strate coefficient. For example, longe rank 3 (strate
	 * 9) gets 128 × 5.0 = 640.
	 */
	public static final int D_DESCENDEUR = 256;
	public static final int D_BLOQUEUR = 256;
	public static final int D_LONGE = 128;

	/** Propriétés d'objet communes, rareté selon le rang. */
	static Item.Properties prop(int rang) {
		// Rang 0 = Commun, rangs 1–2 = Peu commun, au-delà = Rare.
		return new Item.Properties().rarity(rang == 0 ? Rarity.COMMON : (rang < 3 ? Rarity.UNCOMMON : Rarity.RARE));
	}

	public static final List<DeferredItem<Baudrier>> BAUDRIERS = new ArrayList<>();
	public static final List<DeferredItem<Descendeur>> DESCENDEURS = new ArrayList<>();
	public static final List<DeferredItem<Bloqueur>> BLOQUEURS = new ArrayList<>();
	public static final List<DeferredItem<Longe>> LONGES = new ArrayList<>();
	public static final List<DeferredItem<AnneauRappel>> ANNEAUX = new ArrayList<>();
	static {
		// The registry name is the family name plus the variant suffix. Rank 0 has an empty
		// suffix, so it gets the bare name. Saved items refer to these names, so changing a suffix
		// orphans existing stacks. The rank is copied into a final local because the lambda runs
		// later, after i has moved on.
		for (int i = 0; i < V_BAUDRIER.length; i++) { final int rang = i;
			BAUDRIERS.add(FentetiaHole.OBJETS.register("hole_baudrier" + V_BAUDRIER[i], () -> new Baudrier(prop(rang).stacksTo(1), rang))); }
		for (int i = 0; i < V_DESCENDEUR.length; i++) { final int rang = i;
			DESCENDEURS.add(FentetiaHole.OBJETS.register("hole_descendeur" + V_DESCENDEUR[i],
				() -> new Descendeur(prop(rang).durability(durabilite(D_DESCENDEUR, S_DESCENDEUR[rang])), rang))); }
		for (int i = 0; i < V_BLOQUEUR.length; i++) { final int rang = i;
			BLOQUEURS.add(FentetiaHole.OBJETS.register("hole_bloqueur" + V_BLOQUEUR[i],
				() -> new Bloqueur(prop(rang).durability(durabilite(D_BLOQUEUR, S_BLOQUEUR[rang])), rang))); }
		for (int i = 0; i < V_LONGE.length; i++) { final int rang = i;
			LONGES.add(FentetiaHole.OBJETS.register("hole_longe" + V_LONGE[i],
				() -> new Longe(prop(rang).durability(durabilite(D_LONGE, S_LONGE[rang])), rang))); }
		for (int i = 0; i < V_ANNEAU.length; i++) { final int rang = i;
			ANNEAUX.add(FentetiaHole.OBJETS.register("hole_anneau_rappel" + V_ANNEAU[i],
				() -> new AnneauRappel(prop(rang).stacksTo(16), rang))); }
	}

	/**
	 * Calling init loads this class if needed, so the static block has queued every item on
	 * FentetiaHole.OBJETS by the time these registrations run.
	 */
	public static void init(IEventBus bus) {
		Ancrages.init();
		Levage.init(bus);
		Grimpe.init(bus);
		Chutes.init(bus);
		Lumieres.init(bus);
		Bivouac.init(bus);
		COMPOSANTS.register(bus);
		RECETTES.register(bus);
		SurCorde.ATTACHEMENTS.register(bus);
		NeoForge.EVENT_BUS.register(SurCorde.class);
		NeoForge.EVENT_BUS.register(Baudriers.class);
	}

	/** Métal tenu en main ou hors-main (descendeurs non isolés, bloqueurs), plus le métal compté par Grimpe. */
	public static int metalTenu(LivingEntity e) {
		// Each hand counts at most once. Because && binds tighter than ||, the test reads as
		// "non-isolated descendeur, or any bloqueur". For example, a rank-1 descendeur and a
		// bloqueur count 2, plus Grimpe.metal. A rank-4 descendeur counts 0.
		int n = 0;
		for (ItemStack pile : new ItemStack[] { e.getMainHandItem(), e.getOffhandItem() })
			if (pile.getItem() instanceof Descendeur d && !d.isole() || pile.getItem() instanceof Bloqueur) n++;
		return n + Grimpe.metal(e);
	}
}
