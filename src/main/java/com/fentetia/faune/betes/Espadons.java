/*
 * Registers the swordfish entity type and its spawn egg through the shared deferred registers,
 * then adds two mod-bus listeners: one attaches the attribute set built by Espadon.attributs, the
 * other replaces the water spawn placement with a depth and column check. init must get the mod
 * event bus so these handlers run, and both handlers call TYPE.get(), so they rely on the entity
 * type already being registered.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.FentetiaFaune;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Enregistrement du gros poisson-épée.
 */
public final class Espadons {

	/**
	 * The hitbox is 1.8 wide and 1.15 tall, the eye sits at 0.62, a little above mid-height, and
	 * the client tracking range is counted in chunks.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<Espadon>> TYPE =
			FentetiaFaune.ENTITES.register("espadon", () -> EntityType.Builder
					.of(Espadon::new, MobCategory.WATER_CREATURE)
					.sized(1.8F, 1.15F)
					.eyeHeight(0.62F)
					.clientTrackingRange(10)
					.build("espadon"));

	public static final DeferredItem<DeferredSpawnEggItem> OEUF =
			FentetiaFaune.OBJETS.register("espadon_spawn_egg", () ->
					new DeferredSpawnEggItem(TYPE, 0xC9D4DC, 0x1E4C78, new Item.Properties()));

	private Espadons() {}

	public static void init(IEventBus bus) {
		bus.addListener(Espadons::attributs);
		bus.addListener(Espadons::apparitions);
	}

	public static void attributs(EntityAttributeCreationEvent evenement) {
		evenement.put(TYPE.get(), Espadon.attributs().build());
	}

	public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
		// trois blocs d'eau superposés, à plus de six blocs sous le niveau de la mer
		evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				Espadons::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
	}

	public static boolean peutApparaitre(EntityType<Espadon> type, LevelAccessor niveau,
	                                     MobSpawnType raison, BlockPos pos, RandomSource hasard) {
		// The spawn block and the one above it must both be water.
		if (!niveau.getFluidState(pos).is(FluidTags.WATER)
				|| !niveau.getFluidState(pos.above()).is(FluidTags.WATER)) return false;
		// The block below must be water too, making a three-block column. With a sea level of 63,
		// the spawn Y must be below 57, so 56 or lower.
		return pos.getY() < niveau.getSeaLevel() - 6
				&& niveau.getFluidState(pos.below()).is(FluidTags.WATER);
	}
}
