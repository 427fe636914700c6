/*
 * Registers the catalog mob's attributes, built by its entity class, against its registered entity
 * type during the attribute-creation event.
 */
package com.fentetia.catalog;

import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

/** Rejestracja atrybutów byta. */
public final class CatalogMobEvents {
	private CatalogMobEvents() {}

	public static void registerAttributes(EntityAttributeCreationEvent event) {
		event.put(CatalogMobRegistry.CATALOG_MOB.get(), CatalogMobEntity.createAttributes().build());
	}
}
