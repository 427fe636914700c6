/*
 * Checks the marine fauna registrations after the test server starts. It requires at least 21
 * entity types, all under the fauna namespace, each creatable in the overworld, and each living
 * one with default attributes and positive max health. It also checks that the fauna creative tab,
 * once built, shows exactly the registered items.
 */
package com.fentetia.faune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Les enregistrements de la faune marine au démarrage : chaque type d'entité sous
 * {@code fentetia_faune}, avec ses attributs pour les bêtes,
 * et l'onglet créatif qui montre tous ses objets.
 */
class FentetiaFauneTest {

    /**
     * Set once in demarrer before any test and shared by both tests.
     */
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void chaqueBeteEstEnregistreeAvecSesAttributs() {
        // At least 21 entity types must be registered.
        assertTrue(FentetiaFaune.ENTITES.getEntries().size() >= 21);
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> holder : FentetiaFaune.ENTITES.getEntries()) {
            EntityType<?> type = holder.get();
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            assertEquals(FauneMod.NS, id.getNamespace());
            // create gives null for a type that cannot be built in this level; the assertion
            // message names the id.
            Entity bete = type.create(monde);
            assertNotNull(bete, id.toString());
            // Only living entities need attributes and health; other entity types pass on creation
            // alone.
            if (bete instanceof LivingEntity vivant) {
                assertTrue(DefaultAttributes.hasSupplier(type), id + " sans attributs");
                assertTrue(vivant.getMaxHealth() > 0, id.toString());
            }
        }
    }

    @Test
    void lOngletDeLaFauneMontreChaqueObjet() {
        CreativeModeTab onglet = FentetiaFaune.ONGLET.get();
        // Builds the tab's contents with no feature flags and no operator permission, using the
        // overworld's registries.
        onglet.buildContents(new CreativeModeTab.ItemDisplayParameters(null, false, monde.registryAccess()));
        Set<Item> montres = new HashSet<>();
        // A Set collapses repeated stacks of the same item. Equal size plus every registered item
        // being contained therefore means the tab shows exactly the registered items.
        onglet.getDisplayItems().forEach(pile -> montres.add(pile.getItem()));
        assertEquals(FentetiaFaune.OBJETS.getEntries().size(), montres.size());
        for (DeferredHolder<Item, ? extends Item> objet : FentetiaFaune.OBJETS.getEntries()) {
            assertTrue(montres.contains(objet.get()), objet.getId().toString());
        }
    }
}
