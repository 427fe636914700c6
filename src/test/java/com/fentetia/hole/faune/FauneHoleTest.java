package com.fentetia.hole.faune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.hole.FentetiaHole;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La faune du Trou au démarrage : chaque bête de chaque strate est enregistrée avec ses attributs. */
class FauneHoleTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void chaqueBeteDuTrouEstEnregistreeAvecSesAttributs() {
        int betes = 0;
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> holder : FentetiaHole.ENTITES.getEntries()) {
            EntityType<?> type = holder.get();
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            assertEquals(holder.getId(), id);
            Entity bete = type.create(monde);
            assertNotNull(bete, id.toString());
            if (bete instanceof LivingEntity vivant && bete.getClass().getName().startsWith("com.fentetia.hole.faune.")) {
                assertTrue(id.getPath().startsWith("hole_"), id.toString());
                assertTrue(DefaultAttributes.hasSupplier(type), id + " sans attributs");
                assertTrue(vivant.getMaxHealth() > 0, id.toString());
                betes++;
            }
        }
        // Environ 140 types de la faune, des strates 1 à 14 et de l'Abysse.
        assertTrue(betes >= 120, "betes " + betes);
    }
}
