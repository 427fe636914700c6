/*
 * Runs an in-game test sequence for the pique-givre, its spines and the frost arrow, and reports
 * each check through CommandesAtelier.verif. It uses the same setup as the other atelier tests:
 * the STRATE_1 level or the overworld, 3×3 force-loaded chunks, and a cleared box with a stone
 * floor. A zombie with its AI turned off acts as the attacker, so hits on the creature can be
 * traced to the rolling, thorn and damage-halving checks. Later checks cover immobility and
 * unrolling driven by essaiTic, shedding a spine, and the frost arrow's tag, recipe and freezing.
 * The finally block un-forces the chunks it forced and discards the entities in CREES.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.faune.s8.FlecheGivre;
import com.fentetia.hole.faune.s8.PiqueGivre;
import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

/** Tests du pique-givre, de ses piquants et de la flèche de givre. */
final class TestsT143 {

	private TestsT143() {
	}

	/**
	 * Holds the creature and the zombie; the dropped spine is not listed here and is cleared
	 * separately through a box search.
	 */
	private static final List<Entity> CREES = new ArrayList<>();

	static void lancer(MinecraftServer serveur) {
		ServerLevel monde = serveur.getLevel(Strates.STRATE_1);
		if (monde == null) {
			monde = serveur.overworld();
		}
		BlockPos base = new BlockPos(-1340, monde.getMaxBuildHeight() - 30, -500);

		Set<Long> forces = new HashSet<>();
		// Chunk x -1340 >> 4 is -84 and chunk z -500 >> 4 is -32, so chunks -85..-83 by -33..-31
		// are forced, which covers the box from x -1344 to -1332.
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
					monde.setBlock(base.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
					for (int y = 0; y < 4; y++) {
						monde.setBlock(base.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
					}
				}
			}
			PiqueGivre bete = FauneS8.PIQUE.get().create(monde);
			// The +0.5 offsets place the creature in the centre of the base block.
			bete.moveTo(base.getX() + 0.5D, base.getY(), base.getZ() + 0.5D, 0F, 0F);
			monde.addFreshEntity(bete);
			CREES.add(bete);
			// roule() is expected to be false at first, so the later rolled state can only come
			// from the hit.
			CommandesAtelier.verif(bete.getMaxHealth() == 10F
							&& FauneS8.PIQUE.get().getCategory() == MobCategory.CREATURE
							&& !bete.roule(),
					"pique-givre : 10 PV, creature, deroule au depart");
			// Only refusal at this position is checked, in STRATE_1 or the overworld.
			CommandesAtelier.verif(!PiqueGivre.peutApparaitre(FauneS8.PIQUE.get(), monde,
							MobSpawnType.NATURAL, base, monde.getRandom()),
					"pique-givre : apparition naturelle seulement en strate 8");
			TagKey<EntityType<?>> implantable = TagKey
					.create(Registries.ENTITY_TYPE,
							ResourceLocation.fromNamespaceAndPath("fentetia_hole", "implantable"));
			CommandesAtelier.verif(FauneS8.PIQUE.get().is(implantable)
							&& serveur.reloadableRegistries().getLootTable(
									FauneS8.PIQUE.get().getDefaultLootTable()) != LootTable.EMPTY,
					"pique-givre : implantable, butin");
			/* La frappe : la boule, et l'agresseur qui sent le froid. */
			Zombie frappeur = EntityType.ZOMBIE.create(monde);
			// The zombie stands one block east of the creature, and with AI off it neither moves
			// nor attacks during the checks.
			frappeur.moveTo(base.getX() + 1.5D, base.getY(), base.getZ() + 0.5D, 0F, 0F);
			frappeur.setNoAi(true);
			monde.addFreshEntity(frappeur);
			CREES.add(frappeur);
			// Health and the static epines counter are captured before the hit, so the checks use
			// changes rather than absolute values.
			float pvFrappeur = frappeur.getHealth();
			int epinesAvant = PiqueGivre.epines;
			// mobAttack makes the zombie the attacker, so the spines have someone to hit back.
			bete.hurt(monde.damageSources().mobAttack(frappeur), 2F);
			// More than 140 frozen ticks, which is 7 seconds at 20 ticks per second.
			CommandesAtelier.verif(bete.roule()
							&& PiqueGivre.epines == epinesAvant + 1
							&& frappeur.getHealth() < pvFrappeur
							&& frappeur.getTicksFrozen() > 20 * 7,
					"pique-givre : frappe, il se roule et ses piquants blessent et gelent l'agresseur");
			/* En boule, il ne prend que la moitié des dégâts. */
			float pvAvant = bete.getHealth();
			// Without this reset the second hit would land inside the damage cooldown left by the
			// first and be cut down or ignored, which would spoil the halving check.
			bete.invulnerableTime = 0;
			bete.hurt(monde.damageSources().mobAttack(frappeur), 4F);
			// A 4-point hit should take exactly 2 health; the 0.01 tolerance absorbs float
			// rounding.
			CommandesAtelier.verif(Math.abs(pvAvant - bete.getHealth() - 2F) < 0.01F,
					"pique-givre : en boule, il ne prend que la moitie des degats");
			/* En boule, il ne va nulle part. */
			bete.getNavigation().moveTo(base.getX() + 6D, base.getY(), base.getZ(), 1D);
			// One tick after the path request, the navigation must have stopped and horizontal
			// speed must be zero.
			bete.essaiTic();
			CommandesAtelier.verif(!bete.getNavigation().isInProgress()
							&& bete.getDeltaMovement().horizontalDistanceSqr() == 0D,
					"pique-givre : en boule, il ne bouge plus");
			/* Le calme revenu, il se déroule. */
			for (int t = 0; t <= 100; t++) {
				bete.essaiTic();
			}
			CommandesAtelier.verif(!bete.roule(), "pique-givre : se deroule quand le calme revient");
			/* Il perd un piquant, qui tombe au sol. */
			int muesAvant = PiqueGivre.mues;
			// perdrePiquant returns the dropped item entity, which must exist, be alive and hold a
			// frost spine.
			ItemEntity rendu = bete.perdrePiquant();
			CommandesAtelier.verif(PiqueGivre.mues == muesAvant + 1
							&& rendu != null && rendu.isAlive()
							&& rendu.getItem().is(FauneS8.PIQUANT_GIVRE.get()),
					"pique-givre : perd un piquant au sol");
			// Removes item entities within 3 blocks of the base, such as the shed spine, because
			// CREES does not track them.
			monde.getEntitiesOfClass(ItemEntity.class, new AABB(base).inflate(3))
					.forEach(Entity::discard);
			/* La flèche de givre se tire à l'arc et se fabrique avec un piquant. */
			ItemStack flecheObjet = new ItemStack(FauneS8.FLECHE_GIVRE.get());
			// createArrow gets the zombie as shooter and a bow as the weapon, and must build a
			// FlecheGivre.
			CommandesAtelier.verif(flecheObjet.is(ItemTags.ARROWS)
							&& FauneS8.FLECHE_GIVRE.get().createArrow(monde, flecheObjet, frappeur, new ItemStack(Items.BOW))
									instanceof FlecheGivre,
					"fleche de givre : se tire a l'arc");
			// Searches every loaded recipe for one that outputs the frost arrow and has any
			// ingredient that accepts a frost spine.
			CommandesAtelier.verif(serveur.getRecipeManager().getRecipes().stream()
							.anyMatch(r -> r.value().getResultItem(serveur.registryAccess()).is(FauneS8.FLECHE_GIVRE.get())
									&& r.value().getIngredients().stream().anyMatch(i -> i.test(new ItemStack(FauneS8.PIQUANT_GIVRE.get())))),
					"fleche de givre : se fabrique avec un piquant de givre");
			/* Elle gèle et ralentit. */
			frappeur.setTicksFrozen(0);
			// Frozen ticks start from 0, so reaching the freeze threshold plus 100 can only come
			// from geler.
			FlecheGivre.geler(frappeur);
			CommandesAtelier.verif(frappeur.getTicksFrozen() >= frappeur.getTicksRequiredToFreeze() + 100
							&& frappeur.hasEffect(MobEffects.MOVEMENT_SLOWDOWN),
					"fleche de givre : gele et ralentit la cible");
		} finally {
			for (Long cle : forces) {
				long c = cle;
				monde.setChunkForced(ChunkPos.getX(c), ChunkPos.getZ(c), false);
			}
			CREES.forEach(Entity::discard);
			CREES.clear();
		}
	}
}
