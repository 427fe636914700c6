/*
 * Runs a server-side check of climbing gear: descenders, ascenders, harnesses, lanyards and anchor
 * rings. It uses fake players inside a cleared box far from world spawn. lancer fixes the shared
 * level and centre, clears the box, then calls seven stages in a fixed order. Each stage rebuilds
 * its own scene and passes one combined boolean and a summary string to CommandesAtelier.verif.
 * Helpers such as faux, poser, piton, paroi and vider build players and blocks at offsets from the
 * centre, and tic advances one player by one tick. Each player made through faux is recorded in
 * FAUX, so lancer's finally block can strip every one of them even after an exception.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.Onglets;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.BlocCorde;
import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.escalade.Baudriers;
import com.fentetia.hole.escalade.Bloqueur;
import com.fentetia.hole.escalade.Descendeur;
import com.fentetia.hole.escalade.Escalade;
import com.fentetia.hole.escalade.Longe;
import com.fentetia.hole.escalade.ObjetEscalade;
import com.fentetia.hole.escalade.PorteMateriel;
import com.fentetia.hole.escalade.RecetteAccessoire;
import com.fentetia.hole.escalade.SurCorde;
import com.fentetia.hole.outils.Encordement;
import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate13.SangOrage;
import com.fentetia.hole.succes.Succes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Essais du palier t282 : descendeurs, bloqueurs, baudriers, longes et anneaux, avec des joueurs fictifs
 * sur une zone vidée loin du point d'apparition.
 */
final class TestsT282 {
	/**
	 * Set at the start of lancer. Helpers that take no level argument write through it, so they
	 * must not run before lancer has set it.
	 */
	static ServerLevel ow;
	/**
	 * Centre of the test box. Every piton, wall, vine and player position in the stages is an
	 * offset from this point.
	 */
	static BlockPos c;

	/**
	 * Only static members, so the class is never instantiated.
	 */
	private TestsT282() {}

	/** Les joueurs fictifs du programme, à nettoyer. */
	static final List<FakePlayer> FAUX = new ArrayList<>();

	/**
	 * Stages run in the listed order. A RuntimeException in one stage skips all later ones, but
	 * the finally block still cleans up players, blocks and entities.
	 */
	static void lancer(MinecraftServer s) {
		ow = s.overworld();
		// Puts the box 6400 blocks toward negative x and positive z from the shared spawn, at
		// height 300. A spawn at (0, 64, 0) gives the centre (-6400, 300, 6400).
		c = new BlockPos(ow.getSharedSpawnPos().getX() - 6400, 300, ow.getSharedSpawnPos().getZ() + 6400);
		// Loads the chunks at x offsets -16, 0 and +16 from the centre before any block is read or
		// written there.
		for (int dx = -16; dx <= 16; dx += 16) {
			ow.getChunk(c.offset(dx, 0, 0));
		}
		// Clears x and z from -10 to +10 and y from -40 to +6 around the centre, a 21 by 47 by 21
		// box.
		vider(10, -40, 6);
		// Snapshot of the global jolt counter, so the final log line reports only the jolts
		// counted during this run.
		int a0 = Baudriers.acoups;
		try {
			donnees(s);
			recettes(s);
			descendeur(s);
			bloqueur(s);
			baudrier(s);
			longe(s);
			anneau(s);
		} catch (RuntimeException x) {
			// The exception becomes one failed verification carrying its text, and the stack trace
			// goes to the mod logger.
			CommandesAtelier.verif(false, "t282 : exception " + x);
			HoleMod.LOGGER.error("[atelier] t282", x);
		} finally {
			// Each registered fake player is dropped from Encordement and loses its inventory, its
			// equipment in every slot and its effects. No rope link or gear stays on a player that
			// a later run may get back.
			for (FakePlayer j : FAUX) {
				Encordement.oublier(s, j.getUUID());
				j.getInventory().clearContent();
				for (EquipmentSlot sl : EquipmentSlot.values()) {
					j.setItemSlot(sl, ItemStack.EMPTY);
				}
				j.removeAllEffects();
			}
			// Emptied only after the loop, so the next run starts with no recorded players.
			FAUX.clear();
			vider(10, -40, 6);
			// Discards every item entity and zombie in a box grown 40 blocks around the centre
			// block.
			for (Entity e : ow.getEntitiesOfClass(Entity.class, new AABB(c).inflate(40),
					en -> en instanceof ItemEntity || en instanceof Zombie)) {
				e.discard();
			}
		}
		// Difference between the counter now and the snapshot taken before the stages ran.
		HoleMod.LOGGER.info("[atelier] t282 a-coups pendant les essais : " + (Baudriers.acoups - a0));
	}

	/** Un joueur fictif vierge et au sec, ajouté à la ronde. */
	static FakePlayer faux(ServerLevel n, int k) {
		// The profile depends only on k. The same k always gives the same UUID suffix and the name
		// "Grimpeur" + k, so asking for k again gets a player with that same identity.
		FakePlayer j = FakePlayerFactory.get(n,
				new GameProfile(UUID.fromString("7a5e1820-0000-4000-8000-0000000282" + (10 + k)), "Grimpeur" + k));
		// Puts the player back in a neutral survival state: no items, no equipment, no crouch or
		// jump, nothing in use, no effects, no fall distance and no motion.
		j.setGameMode(GameType.SURVIVAL);
		j.getInventory().clearContent();
		for (EquipmentSlot sl : EquipmentSlot.values()) {
			j.setItemSlot(sl, ItemStack.EMPTY);
		}
		j.setShiftKeyDown(false);
		j.setJumping(false);
		j.stopUsingItem();
		j.removeAllEffects();
		j.resetFallDistance();
		j.setDeltaMovement(Vec3.ZERO);
		// Removes the cooldowns on harness index 2 and on the carabiner. A use in an earlier check
		// cannot then block the next one; the weaver-thread check wears harness index 2.
		j.getCooldowns().removeCooldown(Escalade.BAUDRIERS.get(2).get());
		j.getCooldowns().removeCooldown(Outils.MOUSQUETON.get());
		// Resets the per-player rope state to free mode with zeroed counters. yPrec is set to NaN
		// so that no previous height is carried over.
		SurCorde.Etat e = SurCorde.etat(j);
		e.lache = 0;
		e.frein = 0;
		e.chaleur = 0;
		e.fn = 0;
		e.fi = 0;
		e.brule = 0;
		e.mode = SurCorde.Mode.LIBRE;
		e.yPrec = Double.NaN;
		// Forgets the player's rope links, then registers the player with Encordement again, so no
		// link from an earlier check survives.
		Encordement.oublier(n.getServer(), j.getUUID());
		Encordement.connaitre(j);
		// Asking for the same k again can return the same player object, and this check keeps FAUX
		// free of duplicates.
		if (!FAUX.contains(j)) {
			FAUX.add(j);
		}
		return j;
	}

	/**
	 * Shortcut for a fake player in the overworld test level.
	 */
	static FakePlayer faux(int k) {
		return faux(ow, k);
	}

	/**
	 * Teleports the player with zero yaw and pitch, sets the ground flag as asked, zeroes velocity
	 * and fall distance, and clears yPrec. The next SurCorde tick then has no height recorded from
	 * the old spot.
	 */
	static void poser(FakePlayer j, double x, double y, double z, boolean sol) {
		j.moveTo(x, y, z, 0, 0);
		j.setOnGround(sol);
		j.setDeltaMovement(Vec3.ZERO);
		j.resetFallDistance();
		SurCorde.etat(j).yPrec = Double.NaN;
	}

	/**
	 * Only non-air blocks are written. Flag 2 sends the change to clients, and flag 32 stops
	 * broken blocks from dropping items that would pile up in the box.
	 */
	static void vider(int r, int bas, int haut) {
		for (BlockPos q : BlockPos.betweenClosed(c.offset(-r, bas, -r), c.offset(r, haut, r))) {
			if (!ow.getBlockState(q).isAir()) {
				ow.setBlock(q, Blocks.AIR.defaultBlockState(), 2 | 32);
			}
		}
	}

	/** Un piton posé sur une pierre, cordé si demandé. */
	static BlockPos piton(int dx, int dy, int matiere, boolean corde) {
		// Places the piton at (dx, dy, 0) from the centre. A stone block goes directly north of
		// it, and the piton faces north onto that stone.
		BlockPos p = c.offset(dx, dy, 0);
		ow.setBlock(p.north(), Blocks.STONE.defaultBlockState(), 2);
		BlockState e = Cordes.PITON.get().defaultBlockState()
				.setValue(BlocPiton.FACING, Direction.NORTH).setValue(BlocPiton.MATIERE, matiere);
		// Flag 1 adds a neighbour update to the client update, unlike the plain stone placement
		// above.
		ow.setBlock(p, e, 2 | 1);
		if (corde) {
			BlocPiton.corder(ow, p);
		}
		return p;
	}

	/**
	 * Builds a stone wall in the plane z = -1 from the centre, covering x0..x1 and y0..y1
	 * inclusive. For example paroi(-8, 8, -12, 4) fills a 17 by 17 face.
	 */
	static void paroi(int x0, int x1, int y0, int y1) {
		for (BlockPos q : BlockPos.betweenClosed(c.offset(x0, y0, -1), c.offset(x1, y1, -1))) {
			ow.setBlock(q, Blocks.STONE.defaultBlockState(), 2);
		}
	}

	/**
	 * The rope logic runs first, then vanilla movement is applied with no input vector. One call
	 * is one game tick, so 20 calls are one second.
	 */
	static void tic(FakePlayer j) {
		SurCorde.tic(j);
		j.travel(Vec3.ZERO);
	}

	/**
	 * A negative index gives plain leather leggings. Any other index fits the harness of that
	 * index onto them through RecetteAccessoire.monter.
	 */
	static ItemStack jambieres(int baudrier) {
		ItemStack l = new ItemStack(Items.LEATHER_LEGGINGS);
		return baudrier < 0 ? l : RecetteAccessoire.monter(l, new ItemStack(Escalade.BAUDRIERS.get(baudrier).get()));
	}

	/**
	 * Builds one descender of the given tier index in Escalade.DESCENDEURS.
	 */
	static ItemStack desc(int r) {
		return new ItemStack(Escalade.DESCENDEURS.get(r).get());
	}

	/**
	 * Builds one ascender of the given tier index in Escalade.BLOQUEURS.
	 */
	static ItemStack bloq(int r) {
		return new ItemStack(Escalade.BLOQUEURS.get(r).get());
	}

	/** Une ressource livrée avec le mod, lue pour vérifier ce qui n'a pas d'écran in-game. */
	static String res(String chemin) {
		try (InputStream in = HoleMod.class.getClassLoader().getResourceAsStream(chemin)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException x) {
			return null;
		}
	}

	/**
	 * Adds up the counts of all matching stacks across every inventory slot, so items split over
	 * several slots are totalled.
	 */
	static int compter(FakePlayer j, Item i) {
		int n = 0;
		for (int k = 0; k < j.getInventory().getContainerSize(); k++) {
			if (j.getInventory().getItem(k).is(i)) {
				n += j.getInventory().getItem(k).getCount();
			}
		}
		return n;
	}

	// 1. Données : objets enregistrés et recensés dans les fichiers de données.
	static void donnees(MinecraftServer s) {
		// Both language files are read once as raw text, and each key is then searched as a quoted
		// substring.
		String fr = res("assets/fentetia_hole/lang/fr_fr.json");
		String en = res("assets/fentetia_hole/lang/en_us.json");
		List<String> manque = new ArrayList<>();
		int n = 0;
		int dur = 0;
		int onglet = 0;
		// Expected maximum damage per family, in the same order as fam and then by tier. Harnesses
		// and rings have no expectations, which leaves 5 + 5 + 4 = 14 values, the dur target.
		int[][] attendu = {{256, 384, 896, 1152, 1792}, {256, 512, 768, 1280, 1664}, {}, {128, 448, 576, 640}, {}};
		// Five families holding 5 + 5 + 5 + 4 + 3 = 22 items, which is the n and onglet target.
		List<List<? extends DeferredItem<?>>> fam = List.of(Escalade.DESCENDEURS, Escalade.BLOQUEURS,
				Escalade.BAUDRIERS, Escalade.LONGES, Escalade.ANNEAUX);
		for (int f = 0; f < fam.size(); f++) {
			for (int r = 0; r < fam.get(f).size(); r++) {
				Item it = fam.get(f).get(r).get();
				String id = BuiltInRegistries.ITEM.getKey(it).getPath();
				n++;
				// For each item, both its name key and its tooltip key must appear in both
				// language files. A missing file adds every key to the missing list.
				for (String k : List.of("item.fentetia_hole." + id,
						r == 0 ? "tooltip.fentetia_hole." + id : "tooltip.fentetia_hole." + id)) {
					if (fr == null || en == null || !fr.contains("\"" + k + "\"") || !en.contains("\"" + k + "\"")) {
						manque.add(k);
					}
				}
				// Icône, modèle 3D et texture du modèle pour chaque objet.
				if (res("assets/fentetia_hole/textures/item/" + id + ".png") == null
						|| res("assets/fentetia_hole/models/item/escalade/" + id + ".json") == null
						|| res("assets/fentetia_hole/textures/item/escalade/" + id + ".png") == null) {
					manque.add("ressources " + id);
				}
				// Families with an empty expected row are skipped for durability.
				if (attendu[f].length > 0) {
					// One point is added when the item's default max damage equals the expected
					// value for its family and tier.
					dur += it.getDefaultInstance().getMaxDamage() == attendu[f][r] ? 1 : 0;
				}
				// Counts items that Onglets.onglet places in the "hole_escalade" tab.
				onglet += Onglets.onglet(it, id).equals("hole_escalade") ? 1 : 0;
			}
		}
		// Chaque baudrier a les modèles de ses trois pièces portées.
		for (int r = 0; r < 5; r++) {
			String id = BuiltInRegistries.ITEM.getKey(Escalade.BAUDRIERS.get(r).get()).getPath();
			for (String p : List.of("ceinture", "cuisse_d", "cuisse_g")) {
				if (res("assets/fentetia_hole/models/item/porte/" + id + "_" + p + ".json") == null) {
					manque.add("porte " + id + "_" + p);
				}
			}
		}
		String etat = res("assets/fentetia_hole/blockstates/hole_piton_fiche.json");
		String etat2 = res("assets/fentetia_hole/blockstates/hole_corde_ancre.json");
		// Both blockstate files must mention the "anneau" property.
		boolean multipart = etat != null && etat.contains("\"anneau\"")
				&& etat2 != null && etat2.contains("\"anneau\"");
		int pr = 0;
		// Each of the six advancement ids must be loaded on the server under hole/s0/ and also be
		// listed in Succes.CONNUS.
		for (String a : List.of("baudrier_monte", "descente_controlee", "arret_baudrier", "longe_arret",
				"rappel_anneau", "fil_tisseuse")) {
			pr += s.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s0/" + a)) != null
					&& Succes.CONNUS.contains(a) ? 1 : 0;
		}
		// Passes only when all 22 items are counted, no key or resource is missing, all 14
		// durabilities match, all 22 items are in the tab, both blockstates carry the ring and all
		// 6 advancements are found.
		CommandesAtelier.verif(n == 22 && manque.isEmpty() && dur == 14 && onglet == 22 && multipart && pr == 6,
				String.format(Locale.ROOT,
						"t282 donnees : %d objets (5 descendeurs, 5 bloqueurs, 5 baudriers, 4 longes, 3 anneaux), "
						+ "textes/modeles 3D/icones %s, durabilites base x coef de strate %d/14, onglet equipement %d/22, "
						+ "etats piton/ancre avec anneau %s, progres %d/6",
						n, manque.isEmpty() ? "ok" : manque.toString(), dur, onglet, multipart, pr));
	}

	/**
	 * Looks up recipe "hole/" + id in the mod namespace. Returns null when the id is unknown or
	 * the recipe is not a crafting recipe.
	 */
	static CraftingRecipe recette(MinecraftServer s, String id) {
		var h = s.getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id));
		return h.isPresent() && h.get().value() instanceof CraftingRecipe r ? r : null;
	}

	// 2. Recettes : fabrication, version du gouffre, usure au prorata, baudrier monté sur les jambières.
	static void recettes(MinecraftServer s) {
		int presentes = 0;
		// Each of the 22 items needs a recipe named after its own registry path.
		for (List<? extends DeferredItem<? extends ObjetEscalade>> l
				: List.of(Escalade.DESCENDEURS, Escalade.BLOQUEURS, Escalade.BAUDRIERS, Escalade.LONGES, Escalade.ANNEAUX)) {
			for (DeferredItem<? extends ObjetEscalade> d : l) {
				presentes += recette(s, BuiltInRegistries.ITEM.getKey(d.get()).getPath()) != null ? 1 : 0;
			}
		}
		RegistryAccess.Frozen reg = s.registryAccess();
		// The base descender carries a custom name, Unbreaking II and 128 damage, so the upgrade
		// can be checked for keeping all three.
		ItemStack base = desc(0);
		base.set(DataComponents.CUSTOM_NAME, Component.literal("Huit de Mila"));
		base.enchant(reg.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.UNBREAKING), 2);
		base.setDamageValue(128);
		CraftingRecipe rs = recette(s, "hole_descendeur_solcite");
		ItemStack lingot = new ItemStack(BuiltInRegistries.ITEM.get(HoleMod.id("hole_lingot_solcite")));
		// A 3 by 1 grid holding the descender followed by two solcite ingots.
		CraftingInput in = CraftingInput.of(3, 1, List.of(base, lingot.copy(), lingot.copy()));
		boolean ok = rs != null && rs.matches(in, ow);
		ItemStack out = ok ? rs.assemble(in, reg) : ItemStack.EMPTY;
		// Wear is carried over in proportion: 128 of the base's 256 is one half, and one half of
		// the tier-1 maximum of 384 is 192.
		boolean garde = out.is(Escalade.DESCENDEURS.get(1).get()) && out.getHoverName().getString().equals("Huit de Mila")
				&& out.isEnchanted() && out.getDamageValue() == 192;
		// Version du gouffre : faite de la précédente, pas du descendeur de base.
		CraftingRecipe rp = recette(s, "hole_descendeur_prismite");
		ItemStack lp = new ItemStack(BuiltInRegistries.ITEM.get(HoleMod.id("hole_lingot_prismite")));
		ItemStack pc = new ItemStack(BuiltInRegistries.ITEM.get(HoleMod.id("hole_prisme_carco")));
		// The prismite recipe must reject the base descender and accept the tier-1 descender. The
		// grid is 2 by 2 with two ingots and one prism.
		boolean saut = rp != null
				&& !rp.matches(CraftingInput.of(2, 2, List.of(desc(0), lp.copy(), lp.copy(), pc)), ow)
				&& rp.matches(CraftingInput.of(2, 2, List.of(desc(1), lp.copy(), lp.copy(), pc)), ow);
		// Baudrier : monté sur les jambières, retiré seul, refusé si déjà monté ou sur un casque.
		CraftingRecipe ra = recette(s, "hole_baudrier_monter");
		ItemStack jamb = new ItemStack(Items.DIAMOND_LEGGINGS);
		// Diamond leggings next to harness tier 1 in a 2 by 1 grid should give leggings with that
		// harness fitted.
		CraftingInput m1 = CraftingInput.of(2, 1, List.of(jamb, new ItemStack(Escalade.BAUDRIERS.get(1).get())));
		ItemStack monte = ra != null && ra.matches(m1, ow) ? ra.assemble(m1, reg) : ItemStack.EMPTY;
		boolean monter = monte.is(Items.DIAMOND_LEGGINGS) && Baudriers.monte(monte).is(Escalade.BAUDRIERS.get(1).get());
		// The fitted leggings alone in a 1 by 1 grid should give bare leggings, with the harness
		// handed back as the remaining item.
		CraftingInput m2 = CraftingInput.of(1, 1, List.of(monte));
		ItemStack nu = ra != null && ra.matches(m2, ow) ? ra.assemble(m2, reg) : ItemStack.EMPTY;
		boolean retirer = nu.is(Items.DIAMOND_LEGGINGS) && Baudriers.monte(nu).isEmpty()
				&& ra.getRemainingItems(m2).get(0).is(Escalade.BAUDRIERS.get(1).get());
		// The recipe must refuse leggings that already carry a harness, and it must refuse a
		// helmet.
		boolean refus = ra != null
				&& !ra.matches(CraftingInput.of(2, 1, List.of(monte, new ItemStack(Escalade.BAUDRIERS.get(0).get()))), ow)
				&& !ra.matches(CraftingInput.of(2, 1, List.of(
						new ItemStack(Items.DIAMOND_HELMET), new ItemStack(Escalade.BAUDRIERS.get(0).get()))), ow);
		CommandesAtelier.verif(presentes == 22 && garde && saut && monter && retirer && refus,
				String.format(Locale.ROOT,
						"t282 recettes : %d/22 ; version du gouffre faite de la precedente, nom/enchantement/usure au "
						+ "prorata gardes (%s, usure %d/384) ; pas de saut dans la chaine (%s) ; baudrier monte sur "
						+ "jambieres (%s), retire (%s), refus deja monte / casque (%s)",
						presentes, garde, out.getDamageValue(), saut, monter, retirer, refus));
	}

	/**
	 * Runs t ticks and returns the height lost. The result is positive when the player went down
	 * and zero when held still.
	 */
	static double descendre(FakePlayer j, int t) {
		double y0 = j.getY();
		for (int i = 0; i < t; i++) {
			tic(j);
		}
		return y0 - j.getY();
	}

	// 3. Descendeurs : vitesses, usure, chauffe, accroupi, trois crans, coups et saut.
	static void descendeur(MinecraftServer s) {
		vider(10, -40, 6);
		// Corded piton of material 3; the expected rope length is 48 blocks.
		BlockPos p = piton(0, 0, 3, true);
		int corde = Ancrage.longueur(ow, p);
		FakePlayer j = faux(0);
		double x = p.getX() + 0.5;
		double z = p.getZ() + 0.5;
		// 5 b/s, une usure au bloc et de la chaleur.
		j.setItemInHand(InteractionHand.MAIN_HAND, desc(0));
		// Hangs the player 6 blocks below the piton, in the air.
		poser(j, x, p.getY() - 6, z, false);
		// 40 ticks is 2 seconds, so 5 blocks per second should give about 10 blocks within 0.15.
		double d0 = descendre(j, 40);
		ItemStack d = j.getMainHandItem();
		// Damage of 9 or 10 after about 10 blocks matches one point per block.
		boolean usure = d.getDamageValue() >= 9 && d.getDamageValue() <= 10;
		double ch = SurCorde.etat(j).chaleur;
		// Accroupi, il tient.
		j.setShiftKeyDown(true);
		// Crouching for 20 ticks must lose less than 0.01 blocks.
		double tient = descendre(j, 20);
		j.setShiftKeyDown(false);
		// Trop chaud, le descendeur brûle 1 PV par seconde.
		int b0 = SurCorde.brulures;
		// Heat is forced up to 65 before 41 ticks of descent, and exactly two burns are expected
		// from the global burn counter.
		SurCorde.etat(j).chaleur = 65;
		poser(j, x, p.getY() - 4, z, false);
		descendre(j, 41);
		int brule = SurCorde.brulures - b0;
		CommandesAtelier.verif(Math.abs(d0 - 10) < 0.15 && usure && ch > 9.5 && Math.abs(tient) < 0.01
						&& brule == 2 && corde == 48,
				String.format(Locale.ROOT,
						"t282 descendeur : corde de piton de prismite %d blocs ; 5 b/s (%.2f blocs en 2 s), usure %d "
						+ "(1 par bloc), chaleur %.1f ; accroupi tient (%.3f) ; a %d de chaleur brule 1 PV/s (%d en 2 s)",
						corde, d0, d.getDamageValue(), ch, tient, 64, brule));
		// Solcite : 6 b/s sans chauffe.
		j = faux(0);
		j.setItemInHand(InteractionHand.MAIN_HAND, desc(1));
		poser(j, x, p.getY() - 4, z, false);
		// 20 ticks is one second, so about 6 blocks means 6 blocks per second, and heat must stay
		// exactly 0.
		double d1 = descendre(j, 20);
		double ch1 = SurCorde.etat(j).chaleur;
		// Prismite : trois crans, et le clic passe au suivant.
		ItemStack pr = desc(2);
		j.setItemInHand(InteractionHand.MAIN_HAND, pr);
		double[] v = new double[3];
		// Notches 0, 1 and 2 are set directly on the stack. Each one is timed for one second from
		// the same start, with about 3, 6 and 9 blocks expected.
		for (int k = 0; k < 3; k++) {
			pr.set(Escalade.CRAN.get(), k);
			poser(j, x, p.getY() - 4, z, false);
			v[k] = descendre(j, 20);
		}
		((Descendeur) pr.getItem()).changerCran(j, pr);
		int cranSuivant = Descendeur.cran(pr);
		// Keraunite : 10 b/s.
		ItemStack ke = desc(4);
		// The keraunite descender is set to notch 2 and should drop about 10 blocks in one second.
		ke.set(Escalade.CRAN.get(), 2);
		j.setItemInHand(InteractionHand.MAIN_HAND, ke);
		poser(j, x, p.getY() - 4, z, false);
		double vk = descendre(j, 20);
		CommandesAtelier.verif(Math.abs(d1 - 6) < 0.15 && ch1 == 0 && Math.abs(v[0] - 3) < 0.15
						&& Math.abs(v[1] - 6) < 0.15 && Math.abs(v[2] - 9) < 0.15 && cranSuivant == 0
						&& Math.abs(vk - 10) < 0.15,
				String.format(Locale.ROOT,
						"t282 descendeurs du gouffre : solcite %.2f b/s sans chauffe (%.1f) ; prismite crans %.2f / %.2f "
						+ "/ %.2f b/s, clic gauche -> cran %d ; keraunite %.2f b/s",
						d1, ch1, v[0], v[1], v[2], cranSuivant + 1, vk));
		// Coup d'un mob : la base lâche, la cryolite freine.
		Zombie zo = EntityType.ZOMBIE.create(ow);
		zo.moveTo(x + 2, p.getY() - 6, z);
		String[] r = new String[4];
		int k = 0;
		for (int rang : new int[] {0, 3}) {
			j = faux(0);
			j.setItemInHand(InteractionHand.MAIN_HAND, desc(rang));
			poser(j, x, p.getY() - 6, z, false);
			descendre(j, 2);
			SurCorde.coup(j, ow.damageSources().mobAttack(zo));
			SurCorde.Etat e = SurCorde.etat(j);
			// Records "lache", "frein" or both joined. A stack that triggered both would read
			// "lachefrein" and fail the equality test.
			r[k++] = (e.lache > 0 ? "lache" : "") + (e.frein > 0 ? "frein" : "");
		}
		// Foudre : la cryolite lâche, la keraunite tient.
		for (int rang : new int[] {3, 4}) {
			j = faux(0);
			j.setItemInHand(InteractionHand.MAIN_HAND, desc(rang));
			poser(j, x, p.getY() - 6, z, false);
			descendre(j, 2);
			SurCorde.coup(j, ow.damageSources().lightningBolt());
			r[k++] = SurCorde.etat(j).lache > 0 ? "lache" : "tient";
		}
		// La cryolite freinée par un coup reste bloquée.
		j = faux(0);
		j.setItemInHand(InteractionHand.MAIN_HAND, desc(3));
		poser(j, x, p.getY() - 6, z, false);
		descendre(j, 2);
		SurCorde.coup(j, ow.damageSources().mobAttack(zo));
		// After a mob hit, cryolite must stay braked and lose less than 0.01 blocks over 10 ticks.
		double bloque = descendre(j, 10);
		zo.discard();
		CommandesAtelier.verif(r[0].equals("lache") && r[1].equals("frein") && r[2].equals("lache") && r[3].equals("tient")
						&& Math.abs(bloque) < 0.01,
				String.format(Locale.ROOT,
						"t282 coups pendant la descente : base %s, cryolite %s (bloquee %.3f) ; foudre : cryolite %s, keraunite %s",
						r[0], r[1], bloque, r[2], r[3]));
		// Sauter lâche la corde, sans s'y raccrocher.
		j = faux(0);
		j.setItemInHand(InteractionHand.MAIN_HAND, desc(0));
		poser(j, x, p.getY() - 6, z, false);
		descendre(j, 2);
		// Jumping is held for exactly one tick. The player must then let go, fall more than 4
		// blocks in 15 ticks and not be on a climbable block.
		j.setJumping(true);
		tic(j);
		j.setJumping(false);
		boolean lache = SurCorde.lache(j);
		double chute = descendre(j, 15);
		boolean grimpe = j.onClimbable();
		// Arrêt au descendeur après 5 blocs de chute : a-coup sans baudrier.
		int a0 = Baudriers.acoups;
		j = faux(0);
		j.setItemInHand(InteractionHand.MAIN_HAND, desc(0));
		poser(j, x, p.getY() - 20, z, false);
		// Five blocks of fall distance when the rope is met. One tick must bring it under 1, count
		// exactly one jolt and add at least 2 wear to the descender.
		j.fallDistance = 5;
		tic(j);
		boolean arret = j.fallDistance < 1 && Baudriers.acoups == a0 + 1
				&& j.getMainHandItem().getDamageValue() >= 2;
		// Avec un baudrier, aucun a-coup.
		int a1 = Baudriers.acoups;
		// The same player is reused, now with a base harness, to compare against the jolt just
		// counted.
		j.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
		poser(j, x, p.getY() - 20, z, false);
		// Set back to free mode because the previous catch changed the mode on this reused player,
		// and the same catch must happen again.
		SurCorde.etat(j).mode = SurCorde.Mode.LIBRE;
		j.fallDistance = 5;
		tic(j);
		boolean doux = Baudriers.acoups == a1 && j.fallDistance < 1;
		CommandesAtelier.verif(lache && chute > 4 && !grimpe && arret && doux,
				String.format(Locale.ROOT,
						"t282 saut : lache (%s), tombe de %.2f en 15 tics sans se raccrocher (%s) ; arret de rappel au "
						+ "descendeur apres 5 blocs : a-coup sans baudrier (%s), aucun avec (%s)",
						lache, chute, !grimpe, arret, doux));
	}

	// 4. Bloqueurs : monter, relâcher, la mycorite accroupie, la liane, l'équipier pendu, l'acide.
	static void bloqueur(MinecraftServer s) {
		vider(10, -40, 6);
		BlockPos p = piton(0, 0, 3, true);
		double x = p.getX() + 0.5;
		double z = p.getZ() + 0.5;
		FakePlayer j = faux(0);
		// 3 b/s, une usure au bloc.
		j.setItemInHand(InteractionHand.MAIN_HAND, bloq(0));
		// Starts 30 blocks below the piton, holding ascender tier 0 in use.
		poser(j, x, p.getY() - 30, z, false);
		j.startUsingItem(InteractionHand.MAIN_HAND);
		double y0 = j.getY();
		for (int i = 0; i < 40; i++) {
			tic(j);
		}
		// 40 ticks at 3 blocks per second should climb about 6 blocks, with 5 or 6 wear.
		double monte = j.getY() - y0;
		int usure = j.getMainHandItem().getDamageValue();
		j.stopUsingItem();
		double y1 = j.getY();
		for (int i = 0; i < 20; i++) {
			tic(j);
		}
		// After release, 20 ticks must lose less than 0.01 blocks.
		double glisse = j.getY() - y1;
		// Mycorite accroupi : cran lent, puis arrêt sous le seuil.
		j = faux(0);
		j.setItemInHand(InteractionHand.MAIN_HAND, bloq(1));
		poser(j, x, p.getY() - 30, z, false);
		j.setShiftKeyDown(true);
		j.startUsingItem(InteractionHand.MAIN_HAND);
		y0 = j.getY();
		for (int i = 0; i < 40; i++) {
			tic(j);
		}
		// Crouched, mycorite should climb about 0.5 blocks in 2 seconds, printed as 0.25 blocks
		// per second.
		double lent = j.getY() - y0;
		SurCorde.Etat e = SurCorde.etat(j);
		for (int i = 0; i < 200; i++) {
			// Fills all 200 entries of fen with a height 2.795 below the player, just under the
			// 2.8 named in the message, and sets fn to 200. The next 20 ticks must not move the
			// player.
			e.fen[i] = j.getY() - 2.795;
		}
		e.fn = 200;
		y0 = j.getY();
		for (int i = 0; i < 20; i++) {
			tic(j);
		}
		double seuil = j.getY() - y0;
		j.setShiftKeyDown(false);
		j.stopUsingItem();
		CommandesAtelier.verif(Math.abs(monte - 6) < 0.15 && usure >= 5 && usure <= 6 && Math.abs(glisse) < 0.01
						&& Math.abs(lent - 0.5) < 0.05 && Math.abs(seuil) < 0.01,
				String.format(Locale.ROOT,
						"t282 bloqueur : monte a 3 b/s (%.2f en 2 s), usure %d ; relache : bloque (%.3f) ; mycorite "
						+ "accroupi : cran lent %.3f b/s, arrete sous le seuil de %.1f (%.3f)",
						monte, usure, glisse, lent * 10 / 20, 2.8, seuil));
		// Sur une liane : la mycorite reste libre, la rhizorite monte.
		BlockPos lv = c.offset(5, -10, 0);
		// Six vine blocks going down from lv, each backed by stone to the north so the vine has
		// support.
		for (int i = 0; i < 6; i++) {
			ow.setBlock(lv.below(i).north(), Blocks.STONE.defaultBlockState(), 2);
			ow.setBlock(lv.below(i), Blocks.VINE.defaultBlockState().setValue(VineBlock.NORTH, true), 2);
		}
		String[] lianes = new String[2];
		for (int k = 0; k < 2; k++) {
			j = faux(0);
			// k = 0 uses mycorite (tier 1), which must stay in free mode. k = 1 uses rhizorite
			// (tier 2), which must switch to climbing after one use and one tick.
			j.setItemInHand(InteractionHand.MAIN_HAND, bloq(k == 0 ? 1 : 2));
			poser(j, lv.getX() + 0.5, lv.getY() - 4, lv.getZ() + 0.5, false);
			j.getMainHandItem().use(ow, j, InteractionHand.MAIN_HAND);
			tic(j);
			lianes[k] = SurCorde.etat(j).mode.name();
			j.stopUsingItem();
		}
		// Un équipier pendu dessous : la rhizorite ralentit, la nimbite non.
		double[] vv = new double[2];
		for (int k = 0; k < 2; k++) {
			j = faux(0);
			FakePlayer b = faux(1);
			poser(j, x, p.getY() - 10, z, false);
			// The partner hangs 3 blocks lower and 0.6 to the side and is roped to j with a
			// climbing rope.
			poser(b, x + 0.6, p.getY() - 13, z, false);
			ItemStack cd = new ItemStack(Outils.CORDE_ALPINISTE.get());
			j.setItemInHand(InteractionHand.MAIN_HAND, cd);
			String lien = Encordement.encorder(j, b, cd);
			// The rope is swapped for ascender tier 2 or 3 only after encorder returned.
			j.setItemInHand(InteractionHand.MAIN_HAND, bloq(k == 0 ? 2 : 3));
			j.startUsingItem(InteractionHand.MAIN_HAND);
			tic(j);
			// -1 when roping did not return "ok". The expected speeds are 8/3, which is 4 divided
			// by 1.5, for rhizorite and 5 for nimbite.
			vv[k] = "ok".equals(lien)
					? SurCorde.vitesseMontee(j, (Bloqueur) j.getMainHandItem().getItem(), SurCorde.etat(j)) : -1;
			j.stopUsingItem();
			// Both links are forgotten so the next pass starts unroped.
			Encordement.oublier(s, j.getUUID());
			Encordement.oublier(s, b.getUUID());
		}
		CommandesAtelier.verif(lianes[0].equals("LIBRE") && lianes[1].equals("MONTE")
						&& Math.abs(vv[0] - 8.0 / 3) < 0.01 && Math.abs(vv[1] - 5) < 0.01,
				String.format(Locale.ROOT,
						"t282 bloqueurs du gouffre : sur une liane mycorite %s, rhizorite %s ; un equipier pendu "
						+ "dessous : rhizorite %.2f b/s (4 / 1,5), nimbite %.2f b/s (5, sans ralentir)",
						lianes[0], lianes[1], vv[0], vv[1]));
		// Acide contre la corde : le bloqueur de virescite la tient, un autre non.
		BlockPos q = p.below(20);
		// Acid is placed east of the rope block 20 below the piton.
		ow.setBlock(q.east(), Acide.BLOC.get().defaultBlockState(), 2);
		j = faux(0);
		j.setItemInHand(InteractionHand.MAIN_HAND, bloq(4));
		poser(j, x, q.getY() - 4, z, false);
		// With virescite (tier 4) in hand, ronger must return false and the rope must stay. With
		// tier 3 it must return true and remove the rope at q and below.
		boolean tient = !BlocCorde.ronger(ow, q, List.of(j)) && ow.getBlockState(q).is(Cordes.CORDE.get());
		j.setItemInHand(InteractionHand.MAIN_HAND, bloq(3));
		boolean casse = BlocCorde.ronger(ow, q, List.of(j))
				&& !ow.getBlockState(q).is(Cordes.CORDE.get()) && !ow.getBlockState(q.below()).is(Cordes.CORDE.get());
		// Rongée aussi au tic aléatoire.
		piton(0, 0, 3, true);
		int r0 = BlocCorde.rongees;
		ow.getBlockState(q).randomTick(ow, q, ow.random);
		boolean tic = BlocCorde.rongees == r0 + 1 && !ow.getBlockState(q).is(Cordes.CORDE.get());
		ow.setBlock(q.east(), Blocks.AIR.defaultBlockState(), 2);
		CommandesAtelier.verif(tient && casse && tic,
				"t282 acide : la corde imbibee tient sous le bloqueur de virescite (%s), casse sous un autre (%s) "
				.formatted(tient, casse) + "et au tic aleatoire (" + tic + ")");
	}

	// 5. Baudrier : niveaux, arrêt de cordée, fractures, fil de tisseuse, sang d'orage, porte-matériel.
	static void baudrier(MinecraftServer s) {
		vider(10, -40, 6);
		BlockPos p = piton(0, 0, 3, true);
		double x = p.getX() + 0.5;
		double z = p.getZ() + 0.5;
		FakePlayer j = faux(0);
		// No leggings give level 0 and factor 2, bare leggings level 0, and keraunite harness
		// leggings level 5 and factor 1.
		int sans = Baudriers.niveau(j);
		int f0 = Baudriers.facteur(j);
		j.setItemSlot(EquipmentSlot.LEGS, jambieres(-1));
		int nu = Baudriers.niveau(j);
		j.setItemSlot(EquipmentSlot.LEGS, jambieres(4));
		int ke = Baudriers.niveau(j);
		int f1 = Baudriers.facteur(j);
		// Même arrêt de cordée rejoué sans puis avec baudrier : usure de la corde et a-coups.
		int[] usure = new int[2];
		int[] acoup = new int[2];
		// The same rope arrest is replayed twice. The only change is that in the second pass the
		// lower climber wears a base harness.
		for (int k = 0; k < 2; k++) {
			FakePlayer a = faux(0);
			FakePlayer b = faux(1);
			if (k == 1) {
				b.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
			}
			// Stone under the anchoring player lets it stand on ground; it is removed after both
			// passes.
			ow.setBlock(c.offset(0, -1, 2), Blocks.STONE.defaultBlockState(), 2);
			poser(a, c.getX() + 0.5, c.getY(), c.getZ() + 2.5, true);
			poser(b, c.getX() + 0.5, c.getY(), c.getZ() + 5.5, true);
			ItemStack cd = new ItemStack(Outils.CORDE_ALPINISTE.get());
			a.setItemInHand(InteractionHand.MAIN_HAND, cd);
			Encordement.encorder(a, b, cd);
			Encordement.Segment g = Encordement.segment(s, a.getUUID(), b.getUUID());
			// The lower player is moved 8.6 blocks below and sideways with matching fall distance
			// and -1.2 vertical speed before the rope is pulled taut.
			poser(b, c.getX() + 1.5, c.getY() - 8.6, c.getZ() + 2.5, false);
			b.fallDistance = 8.6f;
			b.setDeltaMovement(0, -1.2, 0);
			int a0 = Baudriers.acoups;
			Encordement.Etat et = g == null ? null : Encordement.tendre(g, a, b);
			// Rope wear counts only when tendre reports RETENU; otherwise it is -1. Without a
			// harness the wear must be exactly twice the harness value, for example 2 against 1.
			usure[k] = et == Encordement.Etat.RETENU ? g.corde.getDamageValue() : -1;
			acoup[k] = Baudriers.acoups - a0;
			Encordement.oublier(s, a.getUUID());
			Encordement.oublier(s, b.getUUID());
		}
		ow.setBlock(c.offset(0, -1, 2), Blocks.AIR.defaultBlockState(), 2);
		CommandesAtelier.verif(sans == 0 && f0 == 2 && nu == 0 && ke == 5 && f1 == 1 && usure[1] >= 1 && usure[1] <= 2
						&& usure[0] == 2 * usure[1] && acoup[0] == 1 && acoup[1] == 0,
				String.format(Locale.ROOT,
						"t282 baudrier : niveaux sans %d, jambieres nues %d, keraunite %d ; arret de cordee (sur l'arete "
						+ "du palier) sans baudrier : usure %d, a-coup %d ; avec : usure %d, a-coup %d",
						sans, nu, ke, usure[0], acoup[0], usure[1], acoup[1]));
		// Fractures à l'arrêt en S10, avec ou sans os fragiles.
		ServerLevel s10 = s.getLevel(Strates.STRATE_10);
		String frac = "pas de S10";
		boolean fracOk = true;
		if (s10 != null) {
			boolean[] r = new boolean[4];
			// Each row holds the harness index, or -1 for none, and a fragile-bones flag. A
			// fracture is expected only with no harness or with the base harness plus fragile
			// bones.
			int[][] cas = {{-1, 0}, {0, 0}, {0, 1}, {3, 1}};
			for (int k = 0; k < 4; k++) {
				FakePlayer f = faux(s10, 2);
				if (cas[k][0] >= 0) {
					f.setItemSlot(EquipmentSlot.LEGS, jambieres(cas[k][0]));
				}
				if (cas[k][1] == 1) {
					f.addEffect(new MobEffectInstance(Strate10.OS_FRAGILES, 200, 0));
				}
				// Applies a jolt of 5.0 with the last argument set to 1, then checks for the
				// fracture effect.
				Baudriers.acoup(f, 5.0f, 1);
				r[k] = f.hasEffect(Strate10.FRACTURE);
				f.removeAllEffects();
			}
			fracOk = r[0] && !r[1] && r[2] && !r[3];
			frac = String.format(Locale.ROOT,
					"sans baudrier %s, baudrier %s, baudrier + os fragiles %s, medullite + os fragiles %s",
					r[0], r[1], r[2], r[3]);
		}
		// Fil de tisseuse : colle à la corde, puis doit se recharger.
		j = faux(0);
		// Harness tier 2, 12 blocks below the piton and offset sideways, with 8 blocks of fall.
		// fil must succeed and leave the player on the rope.
		j.setItemSlot(EquipmentSlot.LEGS, jambieres(2));
		poser(j, x + 2, p.getY() - 12, z + 0.5, false);
		j.fallDistance = 8;
		boolean fil = Baudriers.fil(j);
		boolean surCorde = SurCorde.surCorde(j);
		j.fallDistance = 8;
		poser(j, x + 2, p.getY() - 12, z + 0.5, false);
		// Set again because poser has just reset the fall distance. The second call must fail,
		// because the thread has not recharged yet.
		j.fallDistance = 8;
		boolean recharge = !Baudriers.fil(j);
		// Pas sur l'arpenteur.
		FakePlayer k2 = faux(1);
		// Harness tier 1 with the same fall must not fire the thread.
		k2.setItemSlot(EquipmentSlot.LEGS, jambieres(1));
		poser(k2, x + 2, p.getY() - 12, z + 0.5, false);
		k2.fallDistance = 8;
		boolean arpenteur = !Baudriers.fil(k2);
		CommandesAtelier.verif(fracOk && fil && surCorde && recharge && arpenteur,
				"t282 fractures a l'arret en S10 : " + frac + " ; fil de tisseuse : colle a la corde (" + fil + ", "
				+ surCorde + "), recharge 30 s (" + recharge + "), pas sur l'arpenteur (" + arpenteur + ")");
		// Sang d'orage : le métal attire, la keraunite isole.
		j = faux(0);
		// Base score with empty hands. An iron descender must raise it by more than 0.01, and a
		// keraunite one must leave it unchanged.
		float b0 = SangOrage.brut(j);
		j.setItemInHand(InteractionHand.MAIN_HAND, desc(0));
		float b1 = SangOrage.brut(j);
		j.setItemInHand(InteractionHand.MAIN_HAND, desc(4));
		float b2 = SangOrage.brut(j);
		j.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		j.setItemSlot(EquipmentSlot.LEGS, jambieres(4));
		// A keraunite harness must cut the score to three quarters, so a base of 2.0 becomes 1.5.
		float b3 = SangOrage.brut(j);
		CommandesAtelier.verif(b1 > b0 + 0.01f && Math.abs(b2 - b0) < 0.001f && Math.abs(b3 - b0 * 0.75f) < 0.001f,
				String.format(Locale.ROOT,
						"t282 Sang d'orage : mains vides %.2f, descendeur de fer %.2f (metal), de keraunite %.2f "
						+ "(isole), baudrier de keraunite %.2f (-25 %%)", b0, b1, b2, b3));
		// Porte-matériel : seulement sur l'arpenteur, qui refuse la terre.
		j = faux(0);
		j.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
		j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Cordes.PITONS.get(0).get(), 5));
		// The base harness has no gear loop and answers "sans".
		String rs = PorteMateriel.echanger(j);
		j.setItemSlot(EquipmentSlot.LEGS, jambieres(1));
		j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Cordes.PITONS.get(0).get(), 5));
		// On tier 1, five pitons are stored and the hand empties, and a carabiner is stored too.
		// Dirt is refused, and an empty hand takes back exactly the five pitons.
		String r1 = PorteMateriel.echanger(j);
		boolean vide = j.getMainHandItem().isEmpty();
		j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Outils.MOUSQUETON.get()));
		String r2 = PorteMateriel.echanger(j);
		j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIRT));
		String r3 = PorteMateriel.echanger(j);
		j.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		String r4 = PorteMateriel.echanger(j);
		boolean pris = j.getMainHandItem().getCount() == 5 && j.getMainHandItem().is(Cordes.PITONS.get(0).get());
		// Le mousqueton de la ceinture arrête une chute, et s'use.
		j.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		poser(j, x, p.getY() - 10, z, false);
		j.fallDistance = 5;
		j.setDeltaMovement(0, -0.6, 0);
		// The carabiner stored on the belt must stop the fall, and the stored copy must then show
		// 1 damage.
		boolean mq = Outils.mousqueton(j);
		// indice returns a negative value when no carabiner is stored, and the wear check then
		// fails.
		int k = PorteMateriel.indice(j, Outils.MOUSQUETON.get());
		boolean useMq = k >= 0 && PorteMateriel.lire(j, k).getDamageValue() == 1;
		CommandesAtelier.verif("sans".equals(rs) && "range".equals(r1) && vide && "range".equals(r2)
						&& "refuse".equals(r3) && "pris".equals(r4) && pris && mq && useMq,
				String.format(Locale.ROOT,
						"t282 porte-materiel : baudrier de base %s ; arpenteur : pitons %s (main vide %s), mousqueton "
						+ "%s, terre %s, main vide -> %s (5 pitons %s) ; le mousqueton de la ceinture arrete une chute (%s)"
						+ " et s'use (%s)", rs, r1, vide, r2, r3, r4, pris, mq, useMq));
	}

	// 6. Longe : baudrier exigé, deux bras, portée, glace, arrêt de chute et pitons tordus.
	static void longe(MinecraftServer s) {
		vider(10, -40, 6);
		// Wall face behind the pitons. Three pitons sit at x 0, +2 and -2 and a far one at x +4, 2
		// higher; ice is set into the wall at x -4.
		paroi(-8, 8, -12, 4);
		BlockPos p1 = piton(0, 0, 0, false);
		BlockPos p2 = piton(2, 0, 0, false);
		BlockPos p3 = piton(-2, 0, 0, false);
		BlockPos loin = piton(4, 2, 0, false);
		BlockPos glace = c.offset(-4, 0, -1);
		ow.setBlock(glace, Blocks.ICE.defaultBlockState(), 2);
		FakePlayer j = faux(0);
		ItemStack lo = new ItemStack(Escalade.LONGES.get(0).get());
		j.setItemInHand(InteractionHand.MAIN_HAND, lo);
		// The player hangs 1.5 below the centre and one block out from the wall, with no support.
		poser(j, c.getX() + 0.5, c.getY() - 1.5, c.getZ() + 1.0, false);
		Longe l0 = (Longe) lo.getItem();
		// Clipping is refused while no harness is worn.
		boolean sansBaudrier = !l0.clipper(j, lo, ow, p1);
		j.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
		boolean a1 = l0.clipper(j, lo, ow, p1);
		boolean a2 = l0.clipper(j, lo, ow, p2);
		boolean a3 = l0.clipper(j, lo, ow, p3);
		List<GlobalPos> pts = Longe.points(lo);
		// After clipping three pitons, only two points remain, and the oldest is dropped: p2 then
		// p3.
		boolean deux = pts.size() == 2 && pts.get(0).pos().equals(p2) && pts.get(1).pos().equals(p3);
		// The far piton is refused by the base lanyard and accepted by tier 1. Ice is refused by
		// the base lanyard and accepted by cryolite (tier 2).
		boolean horsPortee = !l0.clipper(j, lo, ow, loin);
		boolean glaceBase = !l0.clipper(j, lo, ow, glace);
		ItemStack lp = new ItemStack(Escalade.LONGES.get(1).get());
		boolean portee5 = ((Longe) lp.getItem()).clipper(j, lp, ow, loin);
		ItemStack lc = new ItemStack(Escalade.LONGES.get(2).get());
		boolean glaceCryo = ((Longe) lc.getItem()).clipper(j, lc, ow, glace);
		CommandesAtelier.verif(sansBaudrier && a1 && a2 && a3 && deux && horsPortee && glaceBase && portee5 && glaceCryo,
				String.format(Locale.ROOT,
						"t282 longe : refusee sans baudrier (%s) ; deux bras, le 3e point prend la place du plus ancien "
						+ "(%s) ; piton a plus de 3 blocs refuse (%s), pris a 5 par la prismite "
						+ "(%s) ; glace : base %s, cryolite %s",
						sansBaudrier, deux, horsPortee, portee5, !glaceBase, glaceCryo));
		// Arrêt à la longe : la prismite arrête et s'use, la nimbite fait rebondir.
		String[] arr = new String[2];
		for (int k = 0; k < 2; k++) {
			j = faux(0);
			j.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
			ItemStack l = new ItemStack(Escalade.LONGES.get(k == 0 ? 1 : 3).get());
			l.set(Escalade.POINTS.get(), List.of(GlobalPos.of(ow.dimension(), p1)));
			j.setItemInHand(InteractionHand.MAIN_HAND, l);
			// Sous le piton, en pleine chute.
			poser(j, p1.getX() + 0.5, p1.getY() + 0.5 - 3.4 - 0.9, p1.getZ() + 1.0, false);
			j.fallDistance = 4;
			j.setDeltaMovement(0, -0.8, 0);
			boolean ar = Longe.tic(j);
			double d = Vec3.atCenterOf(p1).distanceTo(j.position().add(0, 0.9, 0));
			arr[k] = String.format(Locale.ROOT, "%s/%.2f/%.2f/%d/%.1f", ar, d, j.getDeltaMovement().y,
					l.getDamageValue(), j.fallDistance);
			// Prismite must stop at 2.5, leave vertical speed under 0.1, take 1 damage and zero
			// the fall distance. Nimbite must send the player upward faster than 0.5.
			if (k == 0 && (!ar || !(Math.abs(d - 2.5) < 0.01) || !(Math.abs(j.getDeltaMovement().y) < 0.1)
					|| l.getDamageValue() != 1 || j.fallDistance != 0)) {
				arr[k] = "ECHEC " + arr[k];
			}
			if (k == 1 && (!ar || !(j.getDeltaMovement().y > 0.5))) {
				arr[k] = "ECHEC " + arr[k];
			}
		}
		// Pitons de fer tordus par l'arrêt : une partie avec la longe de base, aucun avec la prismite.
		int[] tordus = new int[2];
		// 30 trials per lanyard, each on a new iron piton at the same spot. A piton whose block is
		// no longer a piton after the arrest counts as bent.
		for (int k = 0; k < 2; k++) {
			for (int i = 0; i < 30; i++) {
				BlockPos pp = piton(0, 0, 0, false);
				j = faux(0);
				j.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
				ItemStack l = new ItemStack(Escalade.LONGES.get(k).get());
				l.set(Escalade.POINTS.get(), List.of(GlobalPos.of(ow.dimension(), pp)));
				j.setItemInHand(InteractionHand.MAIN_HAND, l);
				poser(j, pp.getX() + 0.5, pp.getY() + 0.5 - 3.4 - 0.9, pp.getZ() + 1.0, false);
				j.fallDistance = 4;
				j.setDeltaMovement(0, -0.8, 0);
				Longe.tic(j);
				tordus[k] += ow.getBlockState(pp).getBlock() instanceof BlocPiton ? 0 : 1;
			}
		}
		// Sans baudrier, la longe ne fait rien.
		j = faux(0);
		ItemStack l = new ItemStack(Escalade.LONGES.get(0).get());
		l.set(Escalade.POINTS.get(), List.of(GlobalPos.of(ow.dimension(), piton(0, 0, 0, false))));
		j.setItemInHand(InteractionHand.MAIN_HAND, l);
		poser(j, c.getX() + 0.5, c.getY() + 0.5 - 3.4 - 0.9, c.getZ() + 1.0, false);
		j.fallDistance = 4;
		boolean rien = !Longe.tic(j);
		// Base lanyard bends must fall strictly between 3 and 27 of 30, prismite bends must be 0,
		// and without a harness tic must return false.
		CommandesAtelier.verif(!arr[0].startsWith("ECHEC") && !arr[1].startsWith("ECHEC")
						&& tordus[0] > 3 && tordus[0] < 27 && tordus[1] == 0 && rien,
				String.format(Locale.ROOT,
						"t282 arret a la longe : prismite %s (arret, bras %.1f, vy, usure, chute) ; nimbite rebondit %s ;"
						+ " pitons de fer tordus %d/30 (base, 50 %%), %d/30 (prismite) ; sans baudrier rien (%s)",
						arr[0], 2.5, arr[1], tordus[0], tordus[1], rien));
	}

	// 7. Anneau d'ancrage : corde double, déjà posé, rappel d'en bas, retour de l'anneau.
	static void anneau(MinecraftServer s) {
		vider(10, -40, 6);
		BlockPos p = piton(0, 0, 0, true);
		// Iron-material piton. The rope is 32 blocks alone and must drop to 16 once the ring is
		// set; a second ring answers "deja".
		int l0 = Ancrage.longueur(ow, p);
		String r0 = Ancrage.poserAnneau(ow, p, 1);
		int l1 = Ancrage.longueur(ow, p);
		String deja = Ancrage.poserAnneau(ow, p, 2);
		// Anneau de prismite : corde simple ; anneau de corne : corde double.
		BlockPos q = piton(3, 0, 0, false);
		Ancrage.poserAnneau(ow, q, 3);
		BlocPiton.corder(ow, q);
		int l3 = Ancrage.longueur(ow, q);
		BlockPos r = piton(-3, 0, 0, false);
		Ancrage.poserAnneau(ow, r, 2);
		BlocPiton.corder(ow, r);
		int l2 = Ancrage.longueur(ow, r);
		CommandesAtelier.verif(l0 == 32 && "pose".equals(r0) && l1 == 16 && "deja".equals(deja)
						&& l3 == 32 && l2 == 16,
				String.format(Locale.ROOT,
						"t282 anneau : corde %d -> %d en double avec l'anneau de fer (%s), deja pose (%s) ; corne %d "
						+ "(double), prismite %d (simple, pleine longueur)", l0, l1, r0, deja, l2, l3));
		// Rappel d'en bas : la corde tombe et le rouleau revient, l'anneau de fer reste en haut.
		FakePlayer j = faux(0);
		poser(j, p.getX() + 0.5, p.getY() - 10, p.getZ() + 0.5, false);
		// Pulling from 10 below must answer "rappel" and empty the block under the piton. The
		// piton stays uncorded with ring value 0, one rope coil returns, and no iron ring comes
		// back.
		String rap = Ancrage.recuperer(ow, p.below(10), j);
		boolean tombee = !ow.getBlockState(p.below()).is(Cordes.CORDE.get());
		BlockState pi = ow.getBlockState(p);
		boolean reste = pi.getBlock() instanceof BlocPiton && !pi.getValue(BlocPiton.CORDEE)
				&& pi.getValue(Ancrage.ANNEAU) == 0;
		int rouleaux = compter(j, Cordes.ROULEAU.get());
		int anneauxFer = compter(j, Escalade.ANNEAUX.get(0).get());
		// Prismite : l'anneau revient.
		j = faux(0);
		poser(j, q.getX() + 0.5, q.getY() - 10, q.getZ() + 0.5, false);
		Ancrage.recuperer(ow, q.below(10), j);
		// The test pairs ring number 3 with ANNEAUX index 2, and exactly one of that ring must
		// come back.
		int prism = compter(j, Escalade.ANNEAUX.get(2).get());
		// Sans anneau, pas de rappel d'en bas : la corde reste.
		BlockPos t = piton(5, 0, 0, true);
		j = faux(0);
		poser(j, t.getX() + 0.5, t.getY() - 10, t.getZ() + 0.5, false);
		// Without a ring, pulling from 10 below answers "sans_anneau" and leaves the rope 10 below
		// in place.
		String sans = Ancrage.recuperer(ow, t.below(10), j);
		boolean garde = ow.getBlockState(t.below(10)).is(Cordes.CORDE.get());
		// De près, la corde s'enroule.
		poser(j, t.getX() + 0.5, t.getY() - 3, t.getZ() + 0.5, false);
		// From only 3 blocks below, the same call answers "enroule".
		String pres = Ancrage.recuperer(ow, t.below(3), j);
		// Anneau de corne : il ne revient qu'une partie des fois.
		int retours = 0;
		// 40 trials with ring number 2, paired with ANNEAUX index 1. Between 8 and 32 rings must
		// come back in total.
		for (int i = 0; i < 40; i++) {
			BlockPos u = piton(-5, 0, 0, false);
			Ancrage.poserAnneau(ow, u, 2);
			BlocPiton.corder(ow, u);
			j = faux(0);
			poser(j, u.getX() + 0.5, u.getY() - 10, u.getZ() + 0.5, false);
			Ancrage.recuperer(ow, u.below(10), j);
			retours += compter(j, Escalade.ANNEAUX.get(1).get());
		}
		CommandesAtelier.verif("rappel".equals(rap) && tombee && reste && rouleaux == 1 && anneauxFer == 0 && prism == 1
						&& "sans_anneau".equals(sans) && garde && "enroule".equals(pres)
						&& retours >= 8 && retours <= 32,
				String.format(Locale.ROOT,
						"t282 rappel : d'en bas (%s), la corde tombe (%s), le piton reste sans anneau (%s), le rouleau "
						+ "revient (%d), l'anneau de fer reste en haut (%d rendu) ; prismite "
						+ "revient (%d) ; corne %d/40 ; sans anneau d'en bas : %s "
						+ "(corde gardee %s), de pres : %s",
						rap, tombee, reste, rouleaux, anneauxFer, prism, retours, sans, garde, pres));
	}
}
