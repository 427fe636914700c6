/*
 * Runs an in-game test sequence for the mousserelle, the frost-moss trail it lays and its slime,
 * and reports each check through CommandesAtelier.verif. The setup matches the other atelier
 * tests, except that the floor is GIVRINE, since the trail checks need that floor.
 * Mousserelle.trace is called directly on a position to check moss placement, flora growth and
 * refusal on cobblestone. A slime cycle of tondre, dryness and about a minute of essaiTic ticks
 * follows, then a sticky-piston recipe lookup. The finally block releases the forced chunks and
 * discards the creature.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.faune.s8.Mousserelle;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate8.Strate8;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;

/** Tests de la mousserelle, de sa trainée et de sa bave. */
final class TestsT144 {

	private TestsT144() {
	}

	private static final List<Entity> CREES = new ArrayList<>();

	static void lancer(MinecraftServer serveur) {
		ServerLevel monde = serveur.getLevel(Strates.STRATE_1);
		if (monde == null) {
			monde = serveur.overworld();
		}
		// Chunk x -1360 >> 4 is -85, so chunks -86..-84 by -33..-31 are forced, which covers the
		// box from x -1364 to -1352.
		BlockPos base = new BlockPos(-1360, monde.getMaxBuildHeight() - 30, -500);

		Set<Long> forces = new HashSet<>();
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				int cx = (base.getX() >> 4) + dx;
				int cz = (base.getZ() >> 4) + dz;
				if (monde.setChunkForced(cx, cz, true)) {
					forces.add(ChunkPos.asLong(cx, cz));
				}
			}
		}
		try {
			for (int x = -4; x <= 8; x++) {
				for (int z = -4; z <= 4; z++) {
					// A GIVRINE floor is used because the trail checks expect trace to turn the
					// block under etape into frost moss.
					monde.setBlock(base.offset(x, -1, z), Strate8.GIVRINE.get().defaultBlockState(), 2);
					for (int y = 0; y < 4; y++) {
						monde.setBlock(base.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
					}
				}
			}
			Mousserelle bete = FauneS8.MOUSSE.get().create(monde);
			bete.moveTo(base.getX() + 0.5D, base.getY(), base.getZ() + 0.5D, 0F, 0F);
			monde.addFreshEntity(bete);
			CREES.add(bete);
			CommandesAtelier.verif(bete.getMaxHealth() == 16F
							&& FauneS8.MOUSSE.get().getCategory() == MobCategory.CREATURE,
					"mousserelle : 16 PV, creature");
			CommandesAtelier.verif(!Mousserelle.peutApparaitre(FauneS8.MOUSSE.get(), monde,
							MobSpawnType.NATURAL, base, monde.getRandom()),
					"mousserelle : apparition naturelle seulement en strate 8");
			TagKey<EntityType<?>> implantable = TagKey
					.create(Registries.ENTITY_TYPE,
							ResourceLocation.fromNamespaceAndPath("fentetia_hole", "implantable"));
			CommandesAtelier.verif(FauneS8.MOUSSE.get().is(implantable)
							&& serveur.reloadableRegistries().getLootTable(
									FauneS8.MOUSSE.get().getDefaultLootTable()) != LootTable.EMPTY,
					"mousserelle : implantable, butin");
			/* Elle trace une trainee de mousse de givre. */
			BlockPos etape = base.offset(4, 0, 0);
			// With false as its last argument, trace is expected to succeed and leave MOUSSE under
			// etape, with no flora required.
			boolean poussee = Mousserelle.trace(monde, etape, monde.getRandom(), false);
			CommandesAtelier.verif(poussee && monde.getBlockState(etape.below()).is(Strate8.MOUSSE.get()),
					"mousserelle : laisse de la mousse de givre");
			/* Puis la flore pousse dessus, au bout de quelques essais. */
			boolean orne = false;
			// Flora growth is random, so trace is retried up to 20 times and the loop stops once a
			// call succeeds and the block at etape is no longer air.
			for (int essai = 0; essai < 20 && !orne; essai++) {
				orne = Mousserelle.trace(monde, etape, monde.getRandom(), true)
						&& !monde.getBlockState(etape).isAir();
			}
			CommandesAtelier.verif(orne, "mousserelle : la flore S8 pousse sur sa trainee");
			/* Pas de trace sur les autres blocs. */
			monde.setBlock(etape.offset(0, -1, 2), Blocks.COBBLESTONE.defaultBlockState(), 2);
			// Cobblestone goes under the floor two blocks south; trace is expected to return false
			// there.
			CommandesAtelier.verif(!Mousserelle.trace(monde, etape.offset(0, 0, 2), monde.getRandom(), true),
					"mousserelle : ne touche pas aux autres blocs");
			/* La bave : tondue elle est à sec, puis se recharge. */
			CommandesAtelier.verif(bete.aDeLaBave(), "mousserelle : a de la bave au depart");
			// tondre returns the dropped slime entity, and null once the creature is dry, which
			// the second call checks.
			ItemEntity bave = bete.tondre();
			CommandesAtelier.verif(bave != null && bave.getItem().is(FauneS8.BAVE_MOUSSERELLE.get())
							&& !bete.aDeLaBave() && bete.tondre() == null,
					"mousserelle : donne sa bave puis est a sec");
			// The inclusive loop runs 1201 ticks, just over a minute at 20 ticks per second, for
			// the slime to come back.
			for (int t = 0; t <= 20 * 60; t++) {
				bete.essaiTic();
			}
			CommandesAtelier.verif(bete.aDeLaBave(), "mousserelle : refait de la bave");
			// The slime entity is not in CREES, so it is discarded here after the null check.
			if (bave != null) {
				bave.discard();
			}
			/* La bave colle : elle entre dans le piston collant. */
			CommandesAtelier.verif(serveur.getRecipeManager().getRecipes().stream()
							.anyMatch(r -> r.value().getResultItem(serveur.registryAccess()).is(Items.STICKY_PISTON)
									&& r.value().getIngredients().stream().anyMatch(i -> i.test(new ItemStack(FauneS8.BAVE_MOUSSERELLE.get())))),
					"mousserelle : sa bave colle (piston collant)");
		} finally {
			// Only chunks that this run forced are released, and then the creature is discarded
			// and the list cleared.
			for (Long cle : forces) {
				long c = cle;
				monde.setChunkForced(ChunkPos.getX(c), ChunkPos.getZ(c), false);
			}
			CREES.forEach(Entity::discard);
			CREES.clear();
		}
	}
}
