/*
 * Checks, on the shared test server's overworld, that eating a raw dangerous meat applies each of
 * its effects with its exact duration and that the cooked meat applies none, each eater being a
 * fresh villager from mangeur().
 */
package com.fentetia.faune.viande;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Les viandes de la faune : les crus dangereux donnent à coup sûr chacun de leurs effets, avec sa
 * durée ; une fois cuits, ils se mangent sans mal.
 */
class ViandesTest {

    /**
     * Set once before all tests; mangeur() and finishUsingItem both need it.
     */
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void lesCrusDangereuxDonnentTousLeursEffets() {
        Villager cru = mangeur();
        // finishUsingItem runs the end of eating at once, with no use time to wait through.
        new ItemStack(Viandes.AILE_TORPILLE_CRUE.get()).finishUsingItem(monde, cru);
        // Durations are in ticks: 400 is 20 seconds and 160 is 8 seconds at 20 ticks per second. A
        // missing effect makes getEffect return null, so the test then fails with an exception
        // rather than an assertion.
        assertEquals(400, cru.getEffect(MobEffects.WEAKNESS).getDuration());
        assertEquals(160, cru.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());

        // A second villager, so effects left by the raw meat cannot hide in the cooked check.
        Villager cuit = mangeur();
        new ItemStack(Viandes.AILE_TORPILLE.get()).finishUsingItem(monde, cuit);
        assertTrue(cuit.getActiveEffects().isEmpty());
    }

    private static Villager mangeur() {
        Villager villageois = EntityType.VILLAGER.create(monde);
        villageois.moveTo(4.5, 64, 4.5, 0f, 0f);
        // Added to the world so it is a live entity that can hold effects.
        monde.addFreshEntity(villageois);
        return villageois;
    }
}
