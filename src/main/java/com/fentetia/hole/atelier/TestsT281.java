/*
 * Runs a chain of in-game checks on the keraunite ore tier of strata 13 and its gear, mostly by
 * comparing it with the virescite tier of EquipementS12, and reports each result as a boolean plus
 * a label through CommandesAtelier.verif. lancer sets the shared statics ow and c, loads the
 * chunks around c, and then calls the ten check methods in a fixed order. A RuntimeException in
 * any of them skips the rest, is reported as one failed check and is logged. A finally block then
 * removes the blocks and entities the checks may have left near c. The helpers res, objet and faux
 * read classpath resources as text, look up mod items by id and reset fake players for the checks
 * that need a wearer or an attacker.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.Isolation;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.EquipementS12;
import com.fentetia.hole.strate13.EquipementS13;
import com.fentetia.hole.strate13.Strate13;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * T281 - la keraunite (strate 13), un cran au-dessus de la virescite.
 * La pioche de virescite la mine, la sienne mine tous les minerais inferieurs ;
 * la foudre charge le minerai, et le minerai charge recolte mieux.
 */
final class TestsT281 {

	private TestsT281() {}

	/**
	 * Overworld shared by lancer, charge, sang and the cleanup; it is null until lancer assigns
	 * it, so those methods must only run from lancer.
	 */
	static ServerLevel ow;
	/**
	 * Anchor of the scratch area in the overworld. charge places ore at c, c+(3,1,0) and
	 * c+(8,0,0), all inside the box that the finally block clears.
	 */
	static BlockPos c;

	/**
	 * The order of calls matters only through the shared statics and the single try: the first
	 * check that throws stops every later one.
	 */
	static void lancer(MinecraftServer s) {
		ow = s.overworld();
		// The anchor is offset by fixed amounts from the shared spawn, at y 300, so the area
		// position depends only on the spawn.
		c = new BlockPos(ow.getSharedSpawnPos().getX() + 6656, 300, ow.getSharedSpawnPos().getZ() + 6400);
		// Loads the chunk holding c and the next chunk 16 blocks east. Chunks are 16 wide, so
		// c+(12,0,0), the far edge of the cleanup box, always falls in one of these two.
		ow.getChunk(c);
		ow.getChunk(c.offset(16, 0, 0));
		try {
			stats();
			paliers();
			recettes(s);
			butin(s);
			etiquettes();
			charge(s);
			occurrence(s);
			sang(s);
			epee(s);
			donnees();
		} catch (RuntimeException x) {
			// The exception text goes into the failed check's label, and the full stack trace goes
			// to the log.
			CommandesAtelier.verif(false, "t281 : exception " + x);
			HoleMod.LOGGER.error("[atelier] t281", x);
		} finally {
			// The cleanup also runs after an exception. The box spans x -2..+12, y -2..+3 and z
			// -2..+2 around c, and only non-air blocks are overwritten, so air is never set again.
			for (BlockPos q : BlockPos.betweenClosed(c.offset(-2, -2, -2), c.offset(12, 3, 2))) {
				if (!ow.getBlockState(q).isAir()) {
					ow.setBlock(q, Blocks.AIR.defaultBlockState(), 2 | 32);
				}
			}
			// Discards lightning bolts, dropped items and zombies within 16 blocks of c, the kinds
			// of entity these checks can spawn near the anchor.
			for (Entity e : ow.getEntitiesOfClass(Entity.class,
					new AABB(c).inflate(16), x -> x instanceof LightningBolt || x instanceof ItemEntity
							|| x instanceof net.minecraft.world.entity.monster.Zombie)) {
				e.discard();
			}
		}
	}

	/**
	 * Returns the resource's whole content decoded as UTF-8, or null when it is absent or the read
	 * fails. Callers treat null as "missing", and try-with-resources closes the stream on both
	 * paths.
	 */
	private static String res(String chemin) {
		try (InputStream in = HoleMod.class.getClassLoader().getResourceAsStream(chemin)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Resolves an item by its mod-namespaced id through HoleMod.id. The result is used as is, with
	 * no check that the id is registered.
	 */
	private static Item objet(String id) {
		return BuiltInRegistries.ITEM.get(HoleMod.id(id));
	}

	/**
	 * The profile UUID ends with the decimal 10+k, so k=0 and k=1 give different profiles ending
	 * in 10 and 11. For k from 0 to 89 the last group keeps 12 digits. The player is put in
	 * survival mode and stripped of items, armour and effects, so leftovers from an earlier run
	 * cannot change the results.
	 */
	static FakePlayer faux(ServerLevel n, int k) {
		FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
				UUID.fromString("7a5e1820-0000-4000-8000-0000000281" + (10 + k)), "Kerau" + k));
		j.setGameMode(GameType.SURVIVAL);
		j.getInventory().clearContent();
		for (EquipmentSlot sl : EquipmentSlot.values()) {
			j.setItemSlot(sl, ItemStack.EMPTY);
		}
		j.removeAllEffects();
		return j;
	}

	// --- Les paliers de stats, un cran au-dessus et pas deux ----------------------------

	private static void stats() {
		// Tool tier rule: more uses but at most 15% more (virescite 2000 would allow 2001..2300),
		// speed and attack bonus higher by at most 1.0, and enchantability exactly one higher.
		Tier a = EquipementS12.VIRESCITE;
		Tier b = EquipementS13.KERAUNITE;
		CommandesAtelier.verif(b.getUses() > a.getUses() && b.getUses() <= a.getUses() * 1.15f
				&& b.getSpeed() > a.getSpeed() && b.getSpeed() - a.getSpeed() <= 1.0f
				&& b.getAttackDamageBonus() > a.getAttackDamageBonus()
				&& b.getAttackDamageBonus() - a.getAttackDamageBonus() <= 1.0f
				&& b.getEnchantmentValue() == a.getEnchantmentValue() + 1,
				String.format(Locale.ROOT, "t281 keraunite : outils un cran au-dessus de la virescite (%d/%.1f/%.1f/%d contre %d/%.1f/%.1f/%d)",
						b.getUses(), b.getSpeed(), b.getAttackDamageBonus(), b.getEnchantmentValue(),
						a.getUses(), a.getSpeed(), a.getAttackDamageBonus(), a.getEnchantmentValue()));

		// L'armure, piece a piece : au plus +1 armure et +0,5 durete, plus de resistance au
		// recul, un peu plus de solidite, un cran d'enchantement.
		var p = new net.minecraft.world.item.ArmorItem[][] {
			{ EquipementS12.CASQUE.get(), EquipementS13.CASQUE.get() },
			{ EquipementS12.PLASTRON.get(), EquipementS13.PLASTRON.get() },
			{ EquipementS12.JAMBIERES.get(), EquipementS13.JAMBIERES.get() },
			{ EquipementS12.BOTTES.get(), EquipementS13.BOTTES.get() } };
		// Running defence totals over the four armour pieces. The final check needs the keraunite
		// total to be higher by 1 or 2 overall, even though each piece may add 0 or 1.
		int d12 = 0, d13 = 0;
		boolean ok = true;
		StringBuilder t = new StringBuilder();
		// ok is combined with &=, so one bad piece fails the whole check while the loop still
		// collects every piece's figures for the label.
		for (var x : p) {
			d12 += x[0].getDefense();
			d13 += x[1].getDefense();
			// Durability is read from fresh stacks, so it reflects the item's default max damage.
			int u12 = new ItemStack(x[0]).getMaxDamage(), u13 = new ItemStack(x[1]).getMaxDamage();
			float k12 = x[0].getMaterial().value().knockbackResistance();
			float k13 = x[1].getMaterial().value().knockbackResistance();
			// Per piece: defence equal or +1, toughness strictly higher by at most 0.5 (0.5001
			// absorbs float error) and above 6, more knockback resistance, durability higher but
			// by at most 10%, and enchantability exactly +1.
			ok &= x[1].getDefense() >= x[0].getDefense() && x[1].getDefense() - x[0].getDefense() <= 1
					&& x[1].getToughness() > x[0].getToughness()
					&& x[1].getToughness() - x[0].getToughness() <= 0.5001f
					&& x[1].getToughness() > 6.0f
					&& k13 > k12 && u13 > u12 && u13 <= u12 * 1.10f
					&& x[1].getEnchantmentValue() == x[0].getEnchantmentValue() + 1;
			// Each piece is logged as new values then old values:
			// defence/toughness/knockback/durability.
			t.append(String.format(Locale.ROOT, " %s %d/%.1f/%.2f/%d<-%d/%.1f/%.2f/%d",
					x[1].getType().getName(), x[1].getDefense(), x[1].getToughness(), k13, u13,
					x[0].getDefense(), x[0].getToughness(), k12, u12));
		}
		CommandesAtelier.verif(ok && d13 > d12 && d13 - d12 <= 2,
				"t281 keraunite : armure un cran au-dessus, piece a piece (" + d13 + " contre "
						+ d12 + " ;" + t + ")");

		// Le minerai : juste un peu plus dur a abattre que le minerai de virescite.
		float f12 = EquipementS12.MINERAI.get().defaultBlockState().getDestroySpeed(null, BlockPos.ZERO);
		float f13 = EquipementS13.MINERAI.get().defaultBlockState().getDestroySpeed(null, BlockPos.ZERO);
		// Keraunite ore must be harder by at most 0.5, so 5.0 against 5.5 passes and 5.0 against
		// 6.0 fails. Its explosion resistance must also be at least 9.
		CommandesAtelier.verif(f13 > f12 && f13 - f12 <= 0.5001f
				&& EquipementS13.MINERAI.get().getExplosionResistance() >= 9.0f,
				"t281 keraunite : minerai un peu plus dur que la virescite (" + f13 + " contre " + f12 + ")");

		// La pioche de keraunite creuse le minerai a la vitesse de son palier.
		ItemStack pi = new ItemStack(EquipementS13.PIOCHE.get());
		BlockState m13 = EquipementS13.MINERAI.get().defaultBlockState();
		// The keraunite pickaxe's speed on its own ore must equal its tier speed exactly, and must
		// be faster than the virescite pickaxe on the same state.
		CommandesAtelier.verif(pi.getDestroySpeed(m13) == b.getSpeed()
				&& pi.getDestroySpeed(m13) > new ItemStack(EquipementS12.PIOCHE.get()).getDestroySpeed(m13),
				"t281 keraunite : la pioche de keraunite creuse plus vite (" + pi.getDestroySpeed(m13) + ")");

		// Les materiaux : la reparation, le feu.
		CommandesAtelier.verif(b.getRepairIngredient().test(new ItemStack(EquipementS13.LINGOT.get()))
				&& !b.getRepairIngredient().test(new ItemStack(EquipementS12.LINGOT.get()))
				&& EquipementS13.CASQUE.get().getMaterial().value().repairIngredient().get()
					.test(new ItemStack(EquipementS13.LINGOT.get())),
				"t281 keraunite : outils et armure se reparent au lingot de keraunite");
		// Raw keraunite and the ingot must carry the FIRE_RESISTANT data component.
		CommandesAtelier.verif(new ItemStack(EquipementS13.BRUTE.get()).has(net.minecraft.core.component.DataComponents.FIRE_RESISTANT)
				&& new ItemStack(EquipementS13.LINGOT.get()).has(net.minecraft.core.component.DataComponents.FIRE_RESISTANT),
				"t281 keraunite : brute et lingot resistent au feu (comme la virescite)");

		// Le minerai luit, et luit plus encore quand il est charge.
		int l0 = m13.getLightEmission();
		// The uncharged state must emit exactly light level 4, and the CHARGE=true state must emit
		// more.
		int l1 = m13.setValue(EquipementS13.CHARGE, true).getLightEmission();
		CommandesAtelier.verif(l0 == 4 && l1 > l0,
				"t281 keraunite : le minerai luit (" + l0 + ", charge " + l1 + ")");
	}

	// --- Le palier de recolte : les paliers inferieurs ne l'entament pas ----------------

	private static void paliers() {
		BlockState m = EquipementS13.MINERAI.get().defaultBlockState();
		// The charged state is checked separately because the virescite pickaxe must still be the
		// right tool once the ore is charged.
		BlockState mc = m.setValue(EquipementS13.CHARGE, true);
		// Les pioches des paliers inferieurs du mod.
		String[] pas = { "hole_pioche_succinite", "hole_pioche_medullite", "hole_pioche_nimbite",
				"hole_pioche_cryolite", "hole_pioche_pyrocite", "hole_pioche_prismite" };
		StringBuilder b = new StringBuilder();
		// Both top-tier mod pickaxes must be correct tools for the ore, while the vanilla
		// netherite and diamond pickaxes must not be.
		boolean ok = new ItemStack(EquipementS12.PIOCHE.get()).isCorrectToolForDrops(m)
				&& new ItemStack(EquipementS13.PIOCHE.get()).isCorrectToolForDrops(m)
				&& new ItemStack(EquipementS12.PIOCHE.get()).isCorrectToolForDrops(mc)
				// ni la netherite ni le diamant
				&& !new ItemStack(Items.NETHERITE_PICKAXE).isCorrectToolForDrops(m)
				&& !new ItemStack(Items.DIAMOND_PICKAXE).isCorrectToolForDrops(m);
		// Any lower-tier mod pickaxe that would harvest the ore fails the check and is named in
		// the label.
		for (String id : pas) {
			boolean x = new ItemStack(objet(id)).isCorrectToolForDrops(m);
			ok &= !x;
			if (x) {
				b.append(' ').append(id);
			}
		}
		CommandesAtelier.verif(ok, "t281 keraunite : seule la pioche de virescite (ou de keraunite) la mine"
				+ (b.length() > 0 ? " ; a tort :" + b : ""));
		// ...et elle mine tous les minerais inferieurs, un a un
		String[] mins = { "prismite", "pyrocite", "cryolite", "nimbite", "medullite", "succinite",
				"virescite", "keraunite" };
		StringBuilder r = new StringBuilder();
		// The keraunite pickaxe must harvest all eight listed ores, its own included. Each refusal
		// is named. Ancient debris and obsidian are checked in the same condition.
		for (String n : mins) {
			var bl = BuiltInRegistries.BLOCK.get(HoleMod.id("hole_minerai_" + n));
			if (!new ItemStack(EquipementS13.PIOCHE.get()).isCorrectToolForDrops(bl.defaultBlockState())) {
				r.append(' ').append(n);
			}
		}
		CommandesAtelier.verif(r.length() == 0
				&& new ItemStack(EquipementS13.PIOCHE.get()).isCorrectToolForDrops(net.minecraft.world.level.block.Blocks.ANCIENT_DEBRIS.defaultBlockState())
				&& new ItemStack(EquipementS13.PIOCHE.get()).isCorrectToolForDrops(net.minecraft.world.level.block.Blocks.OBSIDIAN.defaultBlockState()),
				"t281 keraunite : sa pioche mine tous les minerais inferieurs"
				+ (r.length() > 0 ? " ; sauf" + r : ""));
		// Etiquettes de bloc : pioche, palier requis, diamant et netherite exclus, mais aucune
		// etiquette "incorrect" de virescite ni de keraunite ; le bloc sert de base de balise.
		CommandesAtelier.verif(m.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE)
				&& m.is(net.minecraft.tags.BlockTags.NEEDS_DIAMOND_TOOL)
				&& m.is(net.minecraft.tags.BlockTags.INCORRECT_FOR_DIAMOND_TOOL)
				&& m.is(net.minecraft.tags.BlockTags.INCORRECT_FOR_NETHERITE_TOOL)
				&& !m.is(EquipementS12.INCORRECT) && !m.is(EquipementS13.INCORRECT)
				&& m.is(EquipementS13.REQUIERT)
				&& EquipementS13.BLOC.get().defaultBlockState().is(net.minecraft.tags.BlockTags.BEACON_BASE_BLOCKS),
				"t281 keraunite : etiquettes de bloc (pioche, palier diamant exclu, netherite exclu, needs_virescite_tool, base de balise)");
	}

	// --- Les recettes -------------------------------------------------------------------

	private static boolean contient(List<net.minecraft.world.item.crafting.Ingredient> l, Item i) {
		// Returns true as soon as one ingredient accepts a single-item stack of i. An empty list
		// gives false.
		for (var g : l) {
			if (g.test(new ItemStack(i))) {
				return true;
			}
		}
		return false;
	}

	private static void recettes(MinecraftServer s) {
		var rm = s.getRecipeManager();
		// A missing recipe leaves okL false, so the check fails without touching the ingredients.
		var lingot = rm.byKey(HoleMod.id("hole_lingot_keraunite")).orElse(null);
		boolean okL = false;
		if (lingot != null) {
			var ing = lingot.value().getIngredients();
			// Counts the ingredient slots that accept raw keraunite. With four slots, two must
			// take raw keraunite, and the plate and the virescite ingot must each be accepted by
			// some slot.
			int brutes = 0;
			for (var g : ing) {
				brutes += g.test(new ItemStack(EquipementS13.BRUTE.get())) ? 1 : 0;
			}
			okL = ing.size() == 4 && brutes == 2
					&& contient(ing, FauneS13.PLAQUE_FULGURITE.get())
					&& contient(ing, EquipementS12.LINGOT.get())
					&& lingot.value().getResultItem(s.registryAccess()).is(EquipementS13.LINGOT.get());
		}
		CommandesAtelier.verif(okL,
				"t281 keraunite : lingot = 2 brutes + plaque de fulgurite (grondecroc) + lingot de virescite");

		// Les onze autres (bloc, lingots du bloc, outils, armure), chacune avec son
		// avancement de recette.
		String[] ids = { "hole_bloc_keraunite", "hole_lingot_keraunite_du_bloc",
				"hole/hole_pioche_keraunite", "hole/hole_hache_keraunite", "hole/hole_pelle_keraunite",
				"hole/hole_houe_keraunite", "hole/hole_epee_keraunite",
				"hole/hole_casque_keraunite", "hole/hole_plastron_keraunite",
				"hole/hole_jambieres_keraunite", "hole/hole_bottes_keraunite" };
		StringBuilder manque = new StringBuilder();
		int avec = 0;
		// Recipe presence and advancement presence are counted apart. A recipe with no advancement
		// file fails only through avec. Ids with a "hole/" prefix name both the recipe id and a
		// subfolder of the advancement path.
		for (String id : ids) {
			var r = rm.byKey(HoleMod.id(id)).orElse(null);
			// A recipe counts as missing when it is absent or when its result stack is empty.
			if (r == null || r.value().getResultItem(s.registryAccess()).isEmpty()) {
				manque.append(' ').append(id);
			}
			if (res("data/fentetia_hole/advancement/recipes/" + id + ".json") != null) {
				avec++;
			}
		}
		CommandesAtelier.verif(manque.length() == 0 && avec == ids.length,
				"t281 keraunite : 11 autres recettes (bloc, 9 lingots, outils, armure) et leurs avancements de recette ("
						+ avec + "/" + ids.length + (manque.length() > 0 ? " ; manque" + manque : "") + ")");

		// Le bloc en 3x3, et les 9 lingots du bloc.
		var du = rm.byKey(HoleMod.id("hole_lingot_keraunite_du_bloc")).orElse(null);
		var bl = rm.byKey(HoleMod.id("hole_bloc_keraunite")).orElse(null);
		// The block recipe must have 9 ingredient slots (the 3x3 grid), and the reverse recipe
		// must yield a stack of 9 ingots.
		CommandesAtelier.verif(du != null && bl != null
				&& du.value().getResultItem(s.registryAccess()).getCount() == 9
				&& bl.value().getIngredients().size() == 9,
				"t281 keraunite : bloc 3x3 et 9 lingots du bloc");
	}

	// --- Le butin : toucher de soie, fortune, charge -------------------------------------

	private static int brutes(List<ItemStack> l) {
		// Sums the counts of every raw-keraunite stack and ignores other items, so a stack of 2
		// plus a stack of 1 gives 3.
		int n = 0;
		for (ItemStack x : l) {
			n += x.is(EquipementS13.BRUTE.get()) ? x.getCount() : 0;
		}
		return n;
	}

	/**
	 * Block.getDrops at BlockPos.ZERO with no entity and no block entity rolls the loot table
	 * without placing the block, so every roll below is independent of the world.
	 */
	private static void butin(MinecraftServer s) {
		ServerLevel n = s.overworld();
		BlockState m = EquipementS13.MINERAI.get().defaultBlockState();
		BlockState mc = m.setValue(EquipementS13.CHARGE, true);
		ItemStack pioche = new ItemStack(EquipementS13.PIOCHE.get());

		// Sans toucher de soie : une brute, rien d'autre.
		List<ItemStack> d = Block.getDrops(m, n, BlockPos.ZERO, null, null, pioche);
		// Plain mining must give exactly one stack in total, and that stack must hold exactly one
		// raw keraunite.
		boolean brute = d.size() == 1 && brutes(d) == 1;

		// Avec le toucher de soie, il tombe lui-meme - charge ou non.
		net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> soie =
			s.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
				.getHolderOrThrow(net.minecraft.world.item.enchantment.Enchantments.SILK_TOUCH);
		net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> fortune =
			s.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
				.getHolderOrThrow(net.minecraft.world.item.enchantment.Enchantments.FORTUNE);
		// Enchanted copies keep the base pickaxe bare for the plain and charged rolls further
		// down.
		ItemStack ps = pioche.copy();
		ps.enchant(soie, 1);
		var ds = Block.getDrops(m, n, BlockPos.ZERO, null, null, ps);
		boolean soieOk = ds.size() == 1 && ds.get(0).is(EquipementS13.O_MINERAI.get());
		// ...charge aussi : le toucher de soie l'emporte sur la recolte de la charge.
		var dcs = Block.getDrops(mc, n, BlockPos.ZERO, null, null, ps);
		boolean soieCharge = dcs.size() == 1 && dcs.get(0).is(EquipementS13.O_MINERAI.get());

		// Fortune III : en moyenne plus d'une brute, jamais au-dela de quatre.
		ItemStack pf = pioche.copy();
		pf.enchant(fortune, 3);
		int total = 0, max = 0;
		// 200 Fortune III rolls. total > 200 means an average above one raw per break (250 in 200
		// passes), and no single roll may exceed 4.
		for (int i = 0; i < 200; i++) {
			int k = brutes(Block.getDrops(m, n, BlockPos.ZERO, null, null, pf));
			total += k;
			max = Math.max(max, k);
		}

		// Charge, le minerai rend deux brutes, a la pioche de keraunite comme a celle de virescite.
		int charge = brutes(Block.getDrops(mc, n, BlockPos.ZERO, null, null, pioche));
		int chargeVir = brutes(Block.getDrops(mc, n, BlockPos.ZERO, null, null,
			new ItemStack(EquipementS12.PIOCHE.get())));

		CommandesAtelier.verif(brute && soieOk && soieCharge && total > 200 && max <= 4 && charge == 2
				&& chargeVir == 2,
				"t281 keraunite : butin du minerai (1 brute ; charge : " + charge + " (pioche de virescite "
						+ chargeVir + ") ; toucher de soie : le minerai, charge ou non ; fortune III : "
						+ total + " brutes en 200 coups, max " + max + ")");

		// Le bloc se rend lui-meme.
		List<ItemStack> db = Block.getDrops(EquipementS13.BLOC.get().defaultBlockState(), n, BlockPos.ZERO,
				null, null, pioche);
		// The storage block must drop exactly one stack, and it must be its own item.
		CommandesAtelier.verif(db.size() == 1 && db.get(0).is(EquipementS13.O_BLOC.get()),
				"t281 keraunite : le bloc se rend lui-meme");
	}

	// --- Les etiquettes, et la symetrie avec la virescite -------------------------------

	private static void etiquettes() {
		ItemStack br = new ItemStack(EquipementS13.BRUTE.get());
		ItemStack li = new ItemStack(EquipementS13.LINGOT.get());
		ItemStack mi = new ItemStack(EquipementS13.O_MINERAI.get());
		ItemStack bl = new ItemStack(EquipementS13.O_BLOC.get());
		// This local c builds tags in the "c" namespace and hides the static BlockPos c for the
		// rest of the method.
		java.util.function.Function<String, TagKey<Item>> c =
				p -> ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", p));
		// The ore block itself must be in the block tag c:ores, beside the item tags checked on
		// the stacks.
		TagKey<net.minecraft.world.level.block.Block> cb =
				net.minecraft.tags.BlockTags.create(ResourceLocation.fromNamespaceAndPath("c", "ores"));
		CommandesAtelier.verif(br.is(c.apply("raw_materials"))
				&& li.is(c.apply("ingots")) && mi.is(c.apply("ores"))
				&& bl.is(c.apply("storage_blocks"))
				&& EquipementS13.MINERAI.get().defaultBlockState().is(cb)
				&& li.is(ItemTags.BEACON_PAYMENT_ITEMS),
				"t281 keraunite : etiquettes c:raw_materials / ingots / ores (bloc et objet) / storage_blocks, paiement de balise");

		// Memes etiquettes d'outil, d'armure et d'enchantement que la virescite, piece a piece.
		boolean memes = true;
		// Nine virescite/keraunite item pairs, compared piece by piece.
		String[][] paires = {
			{ "hole_pioche_virescite", "hole_pioche_keraunite" },
			{ "hole_hache_virescite", "hole_hache_keraunite" },
			{ "hole_pelle_virescite", "hole_pelle_keraunite" },
			{ "hole_houe_virescite", "hole_houe_keraunite" },
			{ "hole_epee_virescite", "hole_epee_keraunite" },
			{ "hole_casque_virescite", "hole_casque_keraunite" },
			{ "hole_plastron_virescite", "hole_plastron_keraunite" },
			{ "hole_jambieres_virescite", "hole_jambieres_keraunite" },
			{ "hole_bottes_virescite", "hole_bottes_keraunite" } };
		// 26 vanilla item tags, so 9×26 = 234 membership comparisons.
		String[] tags = { "pickaxes", "axes", "shovels", "hoes", "swords",
			"head_armor", "chest_armor", "leg_armor", "foot_armor",
			"enchantable/mining", "enchantable/weapon", "enchantable/sharp_weapon",
			"enchantable/sword", "enchantable/fire_aspect", "enchantable/armor",
			"enchantable/head_armor", "enchantable/chest_armor", "enchantable/leg_armor",
			"enchantable/foot_armor", "enchantable/durability", "enchantable/vanishing",
			"enchantable/mining_loot", "enchantable/equippable", "trimmable_armor",
			"breaks_decorated_pots", "cluster_max_harvestables" };
		StringBuilder ecarts = new StringBuilder();
		// A pair only has to agree on each tag: both in or both out. Each disagreement is named as
		// keraunite item:tag.
		for (String[] pr : paires) {
			for (String t : tags) {
				// withDefaultNamespace resolves these paths in the vanilla "minecraft" namespace.
				var tk = ItemTags.create(ResourceLocation.withDefaultNamespace(t));
				if (new ItemStack(objet(pr[0])).is(tk) != new ItemStack(objet(pr[1])).is(tk)) {
					memes = false;
					ecarts.append(' ').append(pr[1]).append(':').append(t);
				}
			}
		}
		CommandesAtelier.verif(memes,
				"t281 keraunite : etiquettes d'outils/armure et d'enchantement identiques a la virescite"
						+ (ecarts.length() > 0 ? " ; ecarts" + ecarts : ""));
	}

	// --- La charge : la foudre charge le minerai, puis la charge retombe -----------------

	private static void charge(MinecraftServer s) {
		BlockState m = EquipementS13.MINERAI.get().defaultBlockState();
		// a is the strike point, b is 3 blocks east and 1 up, and loin is 8 blocks east, which the
		// bolt must not reach.
		BlockPos a = c, b = c.offset(3, 1, 0), loin = c.offset(8, 0, 0);
		for (BlockPos q : List.of(a, b, loin)) {
			// All three start uncharged, so any CHARGE=true read afterwards comes from the bolt.
			ow.setBlock(q, m, 3);
		}
		// Snapshot of the global charge counter. The check expects it to rise by exactly 2, for a
		// and b.
		int c0 = EquipementS13.charges;
		// Un eclair purement visuel au-dessus du minerai : il doit charger le minerai a moins
		// de 5 blocs, pas celui a 8 blocs.
		LightningBolt eclair = EntityType.LIGHTNING_BOLT.create(ow);
		eclair.moveTo(net.minecraft.world.phys.Vec3.atBottomCenterOf(c.above()));
		eclair.setVisualOnly(true);
		ow.addFreshEntity(eclair);
		eclair.discard();
		boolean ca = ow.getBlockState(a).getValue(EquipementS13.CHARGE);
		boolean cb = ow.getBlockState(b).getValue(EquipementS13.CHARGE);
		boolean cl = ow.getBlockState(loin).getValue(EquipementS13.CHARGE);
		// The charged ore at a must have a scheduled block tick pending, which is what ends the
		// charge.
		boolean prevu = ow.getBlockTicks().hasScheduledTick(a, EquipementS13.MINERAI.get());
		// Charge, le minerai luit plus fort.
		int lum = ow.getBlockState(a).getLightEmission();
		// Puis, au tick prevu, la charge retombe.
		ow.getBlockState(a).tick(ow, a, ow.random);
		boolean fini = !ow.getBlockState(a).getValue(EquipementS13.CHARGE);
		// lum > 4 ties back to the uncharged emission of 4 checked in stats.
		CommandesAtelier.verif(ca && cb && !cl && prevu && fini && lum > 4 && EquipementS13.charges - c0 == 2,
				"t281 keraunite : un eclair a moins de 5 blocs charge le minerai (pres " + ca
						+ ", a 3 blocs " + cb + ", a 8 blocs " + cl + ", fin prevue " + prevu
						+ ", lumiere " + lum + ", puis decharge " + fini + ")");

		// eclairAutour charge le minerai proche du point frappe.
		int k = EquipementS13.eclairAutour(ow, net.minecraft.world.phys.Vec3.atCenterOf(loin)
				.add(0, 1.5, 0));
		CommandesAtelier.verif(k == 1 && ow.getBlockState(loin).getValue(EquipementS13.CHARGE),
				"t281 keraunite : eclairAutour (" + k + " charge)");
	}

	// --- L'occurrence : echantillons de veine, puis la S13 generee elle-meme -------------

	private static void occurrence(MinecraftServer s) {
		var t = com.fentetia.hole.strate13.TerrainStrate13.actuel();
		ServerLevel n13 = Strates.strate13(s);
		// Without the generated terrain or the strata-13 level, both sampling passes are
		// impossible, so one failed check is reported and the method returns.
		if (t == null || n13 == null) {
			CommandesAtelier.verif(false, "t281 keraunite : strate 13 absente");
			return;
		}
		// Echantillons sur un carre de 768 blocs autour du premier site : la frequence des
		// veines pres des pointes de fer contre loin d'elles.
		int presPtes = 0, echP = 0, loinPtes = 0, echL = 0;
		var sites0 = com.fentetia.hole.strate13.OeufsStrate13.sites(t);
		// The sample square is centred on the first egg site, or on (0,0) when there are no sites.
		int ox = sites0.isEmpty() ? 0 : sites0.get(0).getX();
		int oz = sites0.isEmpty() ? 0 : sites0.get(0).getZ();
		// Step 3 over 768 blocks gives 256×256 = 65536 columns. y 0..235 by 5 gives 48 samples per
		// column, which is why echP/48 in the label counts the near columns.
		for (int x = ox - 384; x < ox + 384; x += 3) {
			for (int z = oz - 384; z < oz + 384; z += 3) {
				// Whether a column is near a point decides both which bucket it feeds and the flag
				// passed to the vein predicate.
				boolean pp = t.orage.presPointe(x, z);
				for (int y = 0; y < 240; y += 5) {
					if (pp) {
						echP++;
						presPtes += EquipementS13.minerai(x, y, z, true) ? 1 : 0;
					} else {
						echL++;
						loinPtes += EquipementS13.minerai(x, y, z, false) ? 1 : 0;
					}
				}
			}
		}
		// Math.max(1, …) keeps a bucket with no samples from dividing by zero.
		double fp = (double) presPtes / Math.max(1, echP);
		double fl = (double) loinPtes / Math.max(1, echL);
		// Far frequency must stay below 1/200 (0.005), near frequency below 1/40 (0.025) and above
		// 2.5 times the far one. For example, 0.002 far and 0.01 near passes. Both buckets must
		// hold some ore.
		CommandesAtelier.verif(loinPtes > 0 && presPtes > 0 && fl * 200 < 1
				&& fp > 2.5 * fl && fp * 40 < 1,
				String.format(Locale.ROOT,
						"t281 keraunite : petites veines rares (%.5f), plus denses au pied des pointes de fer (%.5f, x%.1f ; %d colonnes-echantillons pres)",
						fl, fp, fp / Math.max(1e-9, fl), echP / 48));

		// Et la S13 generee : les 9 tronçons autour du dernier site, colonne entiere. Aucun
		// minerai hors d'une veine, et peu de veines restees roche.
		var sites = com.fentetia.hole.strate13.OeufsStrate13.sites(t);
		// Uses the last egg site, falling back to the level's shared spawn when there is none.
		BlockPos sp = sites.isEmpty() ? n13.getSharedSpawnPos() : sites.get(sites.size() - 1);
		// Block to chunk coordinates by an arithmetic shift, so x = -20 gives chunk -2.
		int cx0 = sp.getX() >> 4, cz0 = sp.getZ() >> 4;
		int minerais = 0, mPres = 0, roche = 0, ratees = 0, egarees = 0;
		Block mi = EquipementS13.MINERAI.get(), r1 = Strate13.ROCHE.get();
		int ymin = Integer.MAX_VALUE, ymax = Integer.MIN_VALUE;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int cx = cx0 - 1; cx <= cx0 + 1; cx++) {
			for (int cz = cz0 - 1; cz <= cz0 + 1; cz++) {
				// getChunk loads or generates each chunk of the 3×3 grid, so this pass checks real
				// generated blocks against the predicate.
				LevelChunk ch = n13.getChunk(cx, cz);
				// Columns are scanned from the higher of the build floor and -64 up to y 291.
				int bas = Math.max(n13.getMinBuildHeight(), -64);
				int haut = 292;
				for (int x = 0; x < 16; x++) {
					for (int z = 0; z < 16; z++) {
						int wx = (cx << 4) + x, wz = (cz << 4) + z;
						boolean pp = t.orage.presPointe(wx, wz);
						for (int y = bas; y < haut; y++) {
							p.set(wx, y, wz);
							Block b = ch.getBlockState(p).getBlock();
							// v is the vein predicate for this block. Ore where v is false counts
							// as stray, rock where v is true counts as a vein left as rock, and
							// any other block is ignored.
							boolean v = EquipementS13.minerai(wx, y, wz, pp);
							if (b == mi) {
								minerais++;
								mPres += pp ? 1 : 0;
								ymin = Math.min(ymin, y);
								ymax = Math.max(ymax, y);
								egarees += v ? 0 : 1;
							} else if (b == r1) {
								roche++;
								if (v) {
									ratees++;
								}
							}
						}
					}
				}
			}
		}
		// Ore must be under 2% of ore plus rock (100 ores needs more than 4900 rocks), stray ore
		// must be zero, and missed vein cells may be at most 5% of the ores.
		CommandesAtelier.verif(minerais > 0 && roche > 0 && minerais * 50 < roche + minerais
						&& egarees == 0 && ratees * 20 <= minerais,
				"t281 keraunite : minerai naturel dans la S13 generee (9 tronçons autour de la pointe "
						+ sp.toShortString() + " : " + minerais + " minerais (" + mPres + " au pied des pointes) pour "
						+ roche + " roches, y " + ymin + ".." + ymax
						+ ", hors veine " + egarees + ", veines restees roche " + ratees + ")");
	}

	// --- Le sang d'orage : l'armure complete isole, le fer conduit -----------------------

	private static void sang(MinecraftServer s) {
		// d0 is the bare raw value of SangOrage for the reset fake player, and every later value
		// is compared with it.
		FakePlayer j = faux(ow, 0);
		float d0 = com.fentetia.hole.strate13.SangOrage.brut(j);
		// Trois pieces : aucun effet encore, et aucune ne conduit.
		j.setItemSlot(EquipmentSlot.HEAD, new ItemStack(EquipementS13.CASQUE.get()));
		j.setItemSlot(EquipmentSlot.CHEST, new ItemStack(EquipementS13.PLASTRON.get()));
		j.setItemSlot(EquipmentSlot.LEGS, new ItemStack(EquipementS13.JAMBIERES.get()));
		// With three keraunite pieces the value must be unchanged, and EssaimRouille.fer must
		// count no conductive piece.
		float d3 = com.fentetia.hole.strate13.SangOrage.brut(j);
		int fer3 = com.fentetia.hole.faune.s13.EssaimRouille.fer(j);
		j.setItemSlot(EquipmentSlot.FEET, new ItemStack(EquipementS13.BOTTES.get()));
		// The fourth piece completes the set, and the value must then be exactly half of d0.
		float d4 = com.fentetia.hole.strate13.SangOrage.brut(j);
		boolean complet = com.fentetia.hole.strate13.EquipementS13.armureComplete(j);
		// La doublure d'ozone sur le plastron : elle ne s'ajoute pas a l'armure complete.
		net.minecraft.world.item.ItemStack pl = new net.minecraft.world.item.ItemStack(
				com.fentetia.hole.strate13.EquipementS13.PLASTRON.get());
		// Lines the chestplate only when Isolation allows it. The complete set must still give
		// half of d0, so the lining adds no further reduction. When the chestplate cannot be
		// lined, that part of the condition is skipped.
		boolean doublable = Isolation.doublable(pl);
		if (doublable) {
			Isolation.doubler(pl);
		}
		j.setItemSlot(EquipmentSlot.CHEST, pl);
		float d4o = com.fentetia.hole.strate13.SangOrage.brut(j);
		// Un plastron de fer avec les trois autres pieces : il conduit.
		j.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
		float dfer = com.fentetia.hole.strate13.SangOrage.brut(j);
		int fer = com.fentetia.hole.faune.s13.EssaimRouille.fer(j);
		// Strips the fake player again so later uses start bare.
		for (EquipmentSlot sl : EquipmentSlot.values()) {
			j.setItemSlot(sl, ItemStack.EMPTY);
		}
		// The float comparisons allow 0.001 of error.
		boolean ok = d0 > 0 && Math.abs(d3 - d0) < 0.001f
				&& fer3 == 0 && complet && Math.abs(d4 - d0 / 2) < 0.001f
				&& (!doublable || Math.abs(d4o - d0 / 2) < 0.001f)
				&& fer == 1 && Math.abs(dfer - d0 * 1.25f) < 0.001f;
		CommandesAtelier.verif(ok, String.format(Locale.ROOT,
				"t281 keraunite : armure isolante (Sang d'orage %.1f nu ; 3 pieces %.1f, aucune ne conduit ; complete %.1f ; complete + doublure d'ozone %.1f (pas de cumul, doublable %s) ; plastron de fer + 3 keraunite %.1f, fer %d)",
				d0, d3, d4, d4o, doublable, dfer, fer));
	}

	// --- L'epee : elle crepite a decouvert sous l'orage ---------------------------------

	private static void epee(MinecraftServer s) {
		ServerLevel n13 = Strates.strate13(s);
		var t = com.fentetia.hole.strate13.TerrainStrate13.actuel();
		// The sword check needs a loaded strata-13 level and its terrain; without them it reports
		// one failure and returns.
		if (n13 == null || t == null) {
			CommandesAtelier.verif(false, "t281 keraunite : epee, strate 13 absente");
			return;
		}
		// Un pied a decouvert pres d'un site : expose a la foudre, de l'air trois blocs au-dessus.
		BlockPos pied = null;
		// For each egg site, tries x offsets 3, 5, 7 and 9 at z+4, one block above the column's
		// ground. A spot is kept if it is exposed to lightning and has air 3 blocks up, the block
		// later used for the roof. The scan stops at the first hit.
		for (BlockPos q : com.fentetia.hole.strate13.OeufsStrate13.sites(t)) {
			n13.getChunk(q);
			for (int dx = 3; dx <= 9 && pied == null; dx += 2) {
				BlockPos candidat = new BlockPos(q.getX() + dx, t.orage.col(q.getX() + dx, q.getZ() + 4).sol + 1, q.getZ() + 4);
				n13.getChunk(candidat);
				if (com.fentetia.hole.strate13.FoudreS13.expose(n13, candidat)
						&& n13.getBlockState(candidat.above(3)).isAir()) {
					pied = candidat;
				}
			}
			if (pied != null) {
				break;
			}
		}
		if (pied == null) {
			CommandesAtelier.verif(false, "t281 keraunite : epee, aucun pied a decouvert trouve en S13");
			return;
		}
		// Profile 1 keeps this player separate from the one used in sang.
		FakePlayer j = faux(n13, 1);
		j.moveTo(pied.getX() + 0.5, pied.getY(), pied.getZ() + 0.5);
		ItemStack ep = new ItemStack(EquipementS13.EPEE.get());
		j.setItemSlot(EquipmentSlot.MAINHAND, ep);
		// Un zombi a un bloc du porteur.
		net.minecraft.world.entity.monster.Zombie z = net.minecraft.world.entity.EntityType.ZOMBIE.create(n13);
		z.moveTo(pied.getX() + 1.5, pied.getY(), pied.getZ() + 0.5);
		net.minecraft.world.damagesource.DamageSource src = n13.damageSources().playerAttack(j);
		boolean mouille = com.fentetia.hole.strate13.EquipementS13.mouille(j);
		// Out in the open, with a player attack source and base damage 10, the bonus must be
		// exactly 1.0.
		float b1 = EquipementS13.EPEE.get()
				.getAttackDamageBonus(z, 10.0f, src);
		// The crepitement counter must rise by exactly 1 over one hurtEnemy call.
		int k0 = com.fentetia.hole.strate13.EquipementS13.crepitements;
		EquipementS13.EPEE.get().hurtEnemy(ep, z, j);
		int k1 = com.fentetia.hole.strate13.EquipementS13.crepitements - k0;
		// Sous un toit : sec, donc sans bonus.
		BlockPos toit = pied.above(3);
		BlockState avant = n13.getBlockState(toit);
		n13.setBlock(toit, Blocks.STONE.defaultBlockState(), 2);
		float b2 = EquipementS13.EPEE.get()
				.getAttackDamageBonus(z, 10.0f, src);
		boolean sec = !com.fentetia.hole.strate13.EquipementS13.mouille(j);
		n13.setBlock(toit, avant, 2);
		// Sans joueur attaquant : aucun bonus. L'epee de virescite n'en a jamais.
		float bs = EquipementS13.EPEE.get()
				.getAttackDamageBonus(z, 10.0f, n13.damageSources().generic());
		float bv = EquipementS12.EPEE.get()
				.getAttackDamageBonus(z, 10.0f, src);
		z.discard();
		j.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
		CommandesAtelier.verif(mouille && b1 == 1.0f && k1 == 1 && sec && b2 == 0.0f && bs == 0.0f
				&& bv == 0.0f,
				"t281 keraunite : l'epee crepite sous l'orage (+" + b1 + " a decouvert en "
						+ pied.toShortString() + ", etincelle " + k1
						+ " ; sous un toit +" + b2 + " ; sans porteur +" + bs
						+ " ; virescite +" + bv + ")");
	}

	// --- Textes, modeles, textures, onglets creatifs ------------------------------------

	private static void donnees() {
		// Language files are read as raw text. Each key is matched by searching for its quoted
		// form, not by parsing JSON.
		String fr = res("assets/fentetia_hole/lang/fr_fr.json");
		String en = res("assets/fentetia_hole/lang/en_us.json");
		String[] cles = { "block.fentetia_hole.hole_minerai_keraunite", "block.fentetia_hole.hole_bloc_keraunite",
			"item.fentetia_hole.hole_keraunite_brute", "item.fentetia_hole.hole_lingot_keraunite",
			"item.fentetia_hole.hole_pioche_keraunite", "item.fentetia_hole.hole_hache_keraunite",
			"item.fentetia_hole.hole_pelle_keraunite", "item.fentetia_hole.hole_houe_keraunite",
			"item.fentetia_hole.hole_epee_keraunite", "item.fentetia_hole.hole_casque_keraunite",
			"item.fentetia_hole.hole_plastron_keraunite", "item.fentetia_hole.hole_jambieres_keraunite",
			"item.fentetia_hole.hole_bottes_keraunite", "tooltip.fentetia_hole.minerai_keraunite",
			"tooltip.fentetia_hole.minerai_keraunite.2", "tooltip.fentetia_hole.epee_keraunite",
			"tooltip.fentetia_hole.armure_keraunite", "advancements.fentetia_hole.s13.keraunite.title",
			"advancements.fentetia_hole.s13.lingot_keraunite.title",
			"advancements.fentetia_hole.s13.armure_keraunite.title",
			"advancements.fentetia_hole.s13.armure_keraunite.description" };
		StringBuilder m = new StringBuilder();
		for (String k : cles) {
			// If either language file is missing, every key is reported as missing.
			if (fr == null || en == null || !fr.contains("\"" + k + "\"") || !en.contains("\"" + k + "\"")) {
				m.append(' ').append(k);
			}
		}
		String[] fich = { "assets/fentetia_hole/textures/block/hole/minerai_keraunite.png",
			"assets/fentetia_hole/textures/block/hole/minerai_keraunite_charge.png",
			"assets/fentetia_hole/textures/block/hole/bloc_keraunite.png",
			"assets/fentetia_hole/textures/item/hole_keraunite_brute.png",
			"assets/fentetia_hole/textures/item/hole_lingot_keraunite.png",
			"assets/fentetia_hole/textures/item/hole_pioche_keraunite.png",
			"assets/fentetia_hole/textures/item/hole_epee_keraunite.png",
			"assets/fentetia_hole/textures/item/hole_plastron_keraunite.png",
			"assets/fentetia_hole/textures/models/armor/hole_keraunite_layer_1.png",
			"assets/fentetia_hole/textures/models/armor/hole_keraunite_layer_2.png",
			"assets/fentetia_hole/models/block/hole/minerai_keraunite_charge.json",
			"data/fentetia_hole/advancement/hole/s13/keraunite.json",
			"data/fentetia_hole/advancement/hole/s13/lingot_keraunite.json",
			"data/fentetia_hole/advancement/hole/s13/armure_keraunite.json",
			"data/fentetia_hole/tags/block/incorrect_for_keraunite_tool.json" };
		// Every listed texture, model, advancement and tag file must exist on the classpath. Each
		// absent path is named.
		for (String f : fich) {
			if (res(f) == null) {
				m.append(' ').append(f);
			}
		}
		// Le minerai a deux etats : l'etat charge a son propre modele.
		String bs = res("assets/fentetia_hole/blockstates/hole_minerai_keraunite.json");
		// The blockstate text must mention both the charge=true variant and the charged model.
		if (bs == null || !bs.contains("charge=true") || !bs.contains("minerai_keraunite_charge")) {
			m.append(" blockstate charge");
		}
		// L'avancement a pour parent celui de l'orage de la S13.
		String av = res("data/fentetia_hole/advancement/hole/s13/keraunite.json");
		// The advancement file must name the strata-13 storm advancement as its parent, found by
		// substring.
		if (av == null || !av.contains("hole/s13/orage")) {
			m.append(" parent s13/orage");
		}
		CommandesAtelier.verif(m.length() == 0,
				"t281 keraunite : textes FR/EN, textures (minerai charge compris), modeles d'armure, etats, avancements"
						+ (m.length() > 0 ? " ; manque" + m : ""));

		// Les onglets creatifs : chaque objet de keraunite dans le meme onglet que son
		// pendant de virescite.
		StringBuilder o = new StringBuilder();
		// For each prefix, the keraunite item must have a non-null creative tab equal to that of
		// its virescite counterpart. Mismatches are listed as keraunite/virescite.
		for (String b : List.of("hole_minerai_", "hole_bloc_", "hole_lingot_", "hole_pioche_",
				"hole_hache_", "hole_pelle_", "hole_houe_", "hole_epee_", "hole_casque_",
				"hole_plastron_", "hole_jambieres_", "hole_bottes_")) {
			String a1 = com.fentetia.hole.Onglets.onglet(objet(b + "virescite"), b + "virescite");
			String a2 = com.fentetia.hole.Onglets.onglet(objet(b + "keraunite"), b + "keraunite");
			if (a2 == null || !a2.equals(a1)) {
				o.append(' ').append(b).append("keraunite=").append(a2).append("/").append(a1);
			}
		}
		// Raw materials use a different name pattern, hole_X_brute, so they are compared outside
		// the prefix loop.
		String r1 = com.fentetia.hole.Onglets.onglet(objet("hole_virescite_brute"), "hole_virescite_brute");
		String r2 = com.fentetia.hole.Onglets.onglet(objet("hole_keraunite_brute"), "hole_keraunite_brute");
		if (r2 == null || !r2.equals(r1)) {
			o.append(" brute=").append(r2).append("/").append(r1);
		}
		CommandesAtelier.verif(o.length() == 0,
				"t281 keraunite : dans les onglets creatifs, comme la virescite" + (o.length() > 0 ? " ;" + o : ""));
	}
}
