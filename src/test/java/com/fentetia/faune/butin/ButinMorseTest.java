package com.fentetia.faune.butin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fentetia.ServeurDeTest;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Le manteau de lard de morse, porté au torse : chutes et chocs contre un mur ne font plus que
 * 65 % de leurs dégâts ; le reste passe tel quel, et le manteau tenu en main ne protège pas.
 */
class ButinMorseTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void leManteauAmortitChutesEtChocs() {
        assertEquals(6.5f, perte(EquipmentSlot.CHEST, monde.damageSources().fall(), 10f), 1e-4);
        assertEquals(6.5f, perte(EquipmentSlot.CHEST, monde.damageSources().flyIntoWall(), 10f), 1e-4);
        assertEquals(10f, perte(EquipmentSlot.CHEST, monde.damageSources().magic(), 10f), 1e-4);
        assertEquals(10f, perte(EquipmentSlot.MAINHAND, monde.damageSources().fall(), 10f), 1e-4);
    }

    /** La vie perdue par un porteur du manteau à cette place, sous ce coup. */
    private static float perte(EquipmentSlot place, DamageSource source, float degats) {
        Villager porteur = EntityType.VILLAGER.create(monde);
        porteur.moveTo(0.5, 64, 0.5, 0f, 0f);
        monde.addFreshEntity(porteur);
        porteur.setItemSlot(place, new ItemStack(ButinMorse.MANTEAU.get()));
        float avant = porteur.getHealth();
        porteur.hurt(source, degats);
        return avant - porteur.getHealth();
    }
}
