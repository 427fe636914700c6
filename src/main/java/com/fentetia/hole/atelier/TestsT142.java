/*
 * Runs an in-game test sequence for the cornedrue and its two milks, and reports each check
 * through CommandesAtelier.verif. lancer uses the STRATE_1 level, or the overworld if that level
 * is absent. It force-loads chunks around a fixed high position, clears a box with a stone floor
 * and spawns test animals through bete. It then checks stats, spawn rules, the tag and loot table,
 * herd logic, milking, both milk items and a campfire recipe. Animals spawned by bete collect in
 * the static CREES list, and the finally block discards them and un-forces the chunks this run
 * forced, even when a check throws.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s6.EffetsS6;
import com.fentetia.hole.faune.s8.Cornedrue;
import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.Strate1;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** Tests de la cornedrue, de sa traite et du lait de givre. */
final class TestsT142 {

	private TestsT142() {
	}

	/**
	 * Static and shared across runs, so lancer depends on its finally block to discard and clear
	 * it after every run; bete adds each animal it spawns here.
	 */
	private static final List<Entity> CREES = new ArrayList<>();

	static void lancer(MinecraftServer serveur) {
		ServerLevel monde = serveur.getLevel(Strates.STRATE_1);
		if (monde == null) {
			monde = serveur.overworld();
		}
		// Placed 30 blocks below the build limit, so the floor and the four air layers above it
		// sit high in the level.
		BlockPos base = new BlockPos(-1280, monde.getMaxBuildHeight() - 30, -500);

		// Holds only the chunks whose setChunkForced call returned true, meaning this run changed
		// their state; chunks that were already forced are left forced at cleanup.
		Set<Long> forces = new HashSet<>();
		// dx covers -1..2 and dz covers -1..1, which gives 4×3 chunks: cx -81..-78 and cz -33..-31
		// around chunk (-80, -32).
		for (int dx = -1; dx <= 2; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				// The shift floors negative coordinates: -500 >> 4 is -32, while -500 / 16 would
				// give -31.
				int cx = (base.getX() >> 4) + dx;
				int cz = (base.getZ() >> 4) + dz;
				if (monde.setChunkForced(cx, cz, true)) {
					forces.add(ChunkPos.asLong(cx, cz));
				}
			}
		}
		try {
			// Floor and air run from x -4 to 24, which reaches past the far animal at +16; flag 2
			// sends the changes to clients without neighbour updates.
			for (int x = -4; x <= 24; x++) {
				for (int z = -4; z <= 4; z++) {
					monde.setBlock(base.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
					for (int y = 0; y < 4; y++) {
						monde.setBlock(base.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
					}
				}
			}
			Cornedrue bete = bete(monde, base);

			/* 14 PV, passive. */
			CommandesAtelier.verif(bete.getMaxHealth() == 14F
					&& FauneS8.CORNEDRUE.get().getCategory() == MobCategory.CREATURE
					&& bete.getTarget() == null,
					"cornedrue : 14 PV, creature (passive)");
			/* Elle n'apparait naturellement qu'en Strate 8. */
			CommandesAtelier.verif(
					!Cornedrue.peutApparaitre(FauneS8.CORNEDRUE.get(), monde, MobSpawnType.NATURAL, base, monde.getRandom())
							&& Cornedrue.peutApparaitre(FauneS8.CORNEDRUE.get(), monde, MobSpawnType.SPAWN_EGG, base, monde.getRandom()),
					"cornedrue : apparition naturelle seulement en strate 8");
			/* Implantable + butin. */
			TagKey<EntityType<?>> implantable = TagKey
					.create(Registries.ENTITY_TYPE,
							ResourceLocation.fromNamespaceAndPath("fentetia_hole", "implantable"));
			// A loot table id that has no table comes back as LootTable.EMPTY, so the inequality
			// checks that a real table is registered.
			CommandesAtelier.verif(FauneS8.CORNEDRUE.get().is(implantable)
					&& serveur.reloadableRegistries().getLootTable(
							FauneS8.CORNEDRUE.get().getDefaultLootTable()) != LootTable.EMPTY,
					"cornedrue : implantable, butin");

			/* Le troupeau : l'egaree rejoint la plus proche. */
			Cornedrue loin = bete(monde, base.offset(16, 0, 0));
			// The animals stand at 0, 3 and 16 blocks along x. The test expects loin, 13 blocks
			// from voisine and 16 from bete, to head for voisine, while voisine, 3 blocks from
			// bete, and a herd of one get null.
			Cornedrue voisine = bete(monde, base.offset(3, 0, 0));
			List<Cornedrue> troupeau = List.of(bete, voisine, loin);
			CommandesAtelier.verif(Cornedrue.egaree(loin, troupeau) == voisine
					&& Cornedrue.egaree(voisine, troupeau) == null
					&& Cornedrue.egaree(bete, List.of(bete)) == null,
					"troupeau : l'egaree vise la plus proche, les groupees restent");

			/* La traite : bouteille vide → lait de givre, une fois. */
			FakePlayer joueur = FakePlayerFactory.get(monde,
					new GameProfile(UUID.nameUUIDFromBytes("cornedrue".getBytes()), "[Cornedrue]"));
			// FakePlayerFactory caches players by level and profile, and the UUID comes from a
			// fixed name, so runs share the same player; its inventory and effects are cleared
			// first.
			joueur.getInventory().clearContent();
			joueur.removeAllEffects();
			// The stack holds two bottles so that, after one milking, exactly one bottle should
			// stay in hand.
			joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE, 2));

			// traites is a static counter that builds up across runs, so the checks compare
			// against the value before the call, not a fixed number.
			int traitesAvant = Cornedrue.traites;
			// interact is called directly with the fake player, as a right-click with the bottle
			// would do.
			bete.interact(joueur, InteractionHand.MAIN_HAND);
			CommandesAtelier.verif(Cornedrue.traites == traitesAvant + 1 && bete.tarie()
					&& joueur.getInventory().countItem(FauneS8.LAIT_GIVRE.get()) == 1
					&& joueur.getMainHandItem().is(Items.GLASS_BOTTLE)
					&& joueur.getMainHandItem().getCount() == 1,
					"traite : une fiole vide donne du lait de givre");
			/* Tarie : pas deux fois dans la foulée. */
			bete.interact(joueur, InteractionHand.MAIN_HAND);
			// The second interaction must leave both the counter and the milk count unchanged,
			// since the animal is now dry.
			CommandesAtelier.verif(Cornedrue.traites == traitesAvant + 1
					&& joueur.getInventory().countItem(FauneS8.LAIT_GIVRE.get()) == 1,
					"traite : tarie juste apres, rien de plus");

			/* Le lait : sang de givre et frisson, sans toucher au mal de remontee. */
			joueur.addEffect(new MobEffectInstance(Strate1.MAL_REMONTEE, 20 * 100, 1));
			// The frozen ticks are set beforehand so that the later check for zero proves the milk
			// thawed the player; mal de remontee is added at amplifier 1 for 2000 ticks.
			joueur.setTicksFrozen(200);
			ItemStack lait = new ItemStack(FauneS8.LAIT_GIVRE.get());
			// finishUsingItem applies the drinking result at once without a use animation; the
			// returned stack is checked later for the empty bottle.
			ItemStack videe = lait.finishUsingItem(monde, joueur);
			MobEffectInstance sang = joueur.getEffect(EffetsS6.SANG_GIVRE);
			MobEffectInstance lenteur = joueur.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
			// At 20 ticks per second, 20 * 180 is 3600 ticks, which is 3 minutes of sang de givre,
			// and slowness may last at most 100 ticks.
			CommandesAtelier.verif(sang != null && sang.getDuration() == 20 * 180
							&& lenteur != null && lenteur.getDuration() <= 20 * 5
							&& joueur.getTicksFrozen() == 0,
					"lait de givre : 3 min de sang de givre, frisson de quelques secondes");
			CommandesAtelier.verif(joueur.hasEffect(Strate1.MAL_REMONTEE)
							&& joueur.getEffect(Strate1.MAL_REMONTEE).getAmplifier() == 1,
					"lait de givre : ne touche pas au mal de remontee");
			// The check passes whether the bottle comes back as the returned stack or goes into
			// the inventory, where one bottle is already left from milking, hence at least 2.
			CommandesAtelier.verif(videe.is(Items.GLASS_BOTTLE)
							|| joueur.getInventory().countItem(Items.GLASS_BOTTLE) >= 2,
					"lait de givre : on recupere la fiole");
			/* Sang de givre : le gel ne prend plus. */
			joueur.setTicksFrozen(300);
			// One effect tick with amplifier 0 is run directly on a player set to 300 frozen
			// ticks.
			EffetsS6.SANG_GIVRE.value().applyEffectTick(joueur, 0);
			CommandesAtelier.verif(joueur.getTicksFrozen() == 0 && !joueur.isFullyFrozen(),
					"sang de givre : le gel ne prend plus");
			// These are removed so the warm-milk check cannot see effects left over from the cold
			// milk.
			joueur.removeEffect(EffetsS6.SANG_GIVRE);
			joueur.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);

			/* Le lait chaud : dégèle, régénère un peu, pas de frisson, pas de
			 * sang de givre, ne touche pas au mal. */
			joueur.setTicksFrozen(300);
			ItemStack chaud = new ItemStack(FauneS8.LAIT_GIVRE_CHAUD.get());
			chaud.finishUsingItem(monde, joueur);
			// Regeneration must be short (at most 100 ticks), and mal de remontee, added earlier,
			// must still be present.
			CommandesAtelier.verif(joueur.getTicksFrozen() == 0
							&& joueur.hasEffect(MobEffects.REGENERATION)
							&& joueur.getEffect(MobEffects.REGENERATION).getDuration() <= 20 * 5
							&& !joueur.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
							&& !joueur.hasEffect(EffetsS6.SANG_GIVRE)
							&& joueur.hasEffect(Strate1.MAL_REMONTEE),
					"lait chaud : degele, regenere un peu, pas de frisson, mal intact");
			/* Le lait de givre se réchauffe sur un feu de camp. */
			boolean sureLeFeu = serveur.getRecipeManager().getAllRecipesFor(RecipeType.CAMPFIRE_COOKING).stream()
					.anyMatch(r -> r.value().getResultItem(serveur.registryAccess()).is(FauneS8.LAIT_GIVRE_CHAUD.get())
							&& r.value().getIngredients().get(0).test(new ItemStack(FauneS8.LAIT_GIVRE.get())));
			// The matching recipe must output the warm milk and take cold milk as its first
			// ingredient.
			CommandesAtelier.verif(sureLeFeu, "lait de givre : se rechauffe sur un feu de camp");

			// The cached fake player is reset so the next run starts from an empty state.
			joueur.removeAllEffects();
			joueur.getInventory().clearContent();
		} finally {
			// Only chunks recorded in forces are released, so chunks that were already forced stay
			// forced.
			for (Long cle : forces) {
				long c = cle;
				monde.setChunkForced(ChunkPos.getX(c), ChunkPos.getZ(c), false);
			}
			// Clearing after discarding keeps the static list from carrying dead entities into the
			// next run.
			CREES.forEach(Entity::discard);
			CREES.clear();
		}
	}

	/**
	 * Creates a cornedrue, centres it on the block with yaw and pitch 0, adds it to the level and
	 * records it in CREES for cleanup.
	 */
	private static Cornedrue bete(ServerLevel monde, BlockPos pos) {
		Cornedrue bete = FauneS8.CORNEDRUE.get().create(monde);
		bete.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0F, 0F);
		monde.addFreshEntity(bete);
		CREES.add(bete);
		return bete;
	}
}
