/*
 * A spawn egg that receives its entity type as a supplier, so it can be built before the type
 * resolves. It adds nothing to DeferredSpawnEggItem.
 */
package com.fentetia.catalog;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

/** Œuf d'apparition du mob catalogue. */
public class CatalogMobSpawnEggItem extends DeferredSpawnEggItem {

	public CatalogMobSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int background, int highlight,
			Properties properties) {
		super(type, background, highlight, properties);
	}
}
