/*
 * Holds deferred registrations under the "fentetia" namespace for the catalog mob's entity type
 * and its spawn eggs. Both registers take effect only once attached to the mod event bus. The
 * static block fills the egg map when the class loads, so eggs() always sees every egg.
 */
package com.fentetia.catalog;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Enregistrement du mob catalogue et de ses œufs. */
public final class CatalogMobRegistry {

	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "fentetia");

	public static final DeferredRegister<Item> SPAWN_EGGS =
			DeferredRegister.create(Registries.ITEM, "fentetia");

	/**
	 * The hitbox is 0.6 wide and 1.8 tall, and clients track the mob within 8 chunks.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<CatalogMobEntity>> CATALOG_MOB =
			ENTITY_TYPES.register("catalog_mob", () -> EntityType.Builder.of(CatalogMobEntity::new, MobCategory.CREATURE)
					.sized(0.6F, 1.8F)
					.clientTrackingRange(8)
					.build("catalog_mob"));

	/** Les œufs par nom, dans l'ordre d'enregistrement. */
	private static final Map<String, DeferredHolder<Item, CatalogMobSpawnEggItem>> EGGS = new LinkedHashMap<>();

	static {
		// This adds the one egg; the two numbers are its base and spot colours.
		egg("catalog_mob", 0x6B8E6B, 0xD9C89E);
	}

	private CatalogMobRegistry() {}

	/** Les œufs du catalogue, dans l'ordre d'enregistrement. */
	public static Collection<Map.Entry<String, DeferredHolder<Item, CatalogMobSpawnEggItem>>> eggs() {
		// Callers get a read-only view whose entries keep insertion order.
		return Collections.unmodifiableMap(EGGS).entrySet();
	}

	private static void egg(String name, int background, int highlight) {
		// The item is registered as name plus "_spawn_egg", for example "catalog_mob_spawn_egg".
		// Every egg spawns CATALOG_MOB, whatever its name.
		EGGS.put(name, SPAWN_EGGS.register(name + "_spawn_egg",
				() -> new CatalogMobSpawnEggItem(CATALOG_MOB, background, highlight, new Item.Properties())));
	}
}
