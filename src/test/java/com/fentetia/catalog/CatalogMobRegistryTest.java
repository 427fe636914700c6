package com.fentetia.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.fentetia.ServeurDeTest;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** Le mob catalogue et son œuf, enregistrés au démarrage du mod. */
class CatalogMobRegistryTest {

    @Test
    void leMobEtSonOeufSontEnregistresEtLeMobApparaitAvecSesAttributs() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        assertEquals(CatalogMobRegistry.CATALOG_MOB.get(),
                BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("fentetia", "catalog_mob")));
        assertInstanceOf(CatalogMobSpawnEggItem.class,
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("fentetia", "catalog_mob_spawn_egg")));

        CatalogMobEntity mob = CatalogMobRegistry.CATALOG_MOB.get().create(monde);
        monde.addFreshEntity(mob);
        assertEquals(20.0F, mob.getMaxHealth());
        assertEquals(20.0F, mob.getHealth());
    }
}
