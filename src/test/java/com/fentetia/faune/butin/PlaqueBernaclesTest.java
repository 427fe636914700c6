package com.fentetia.faune.butin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fentetia.ServeurDeTest;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * La plaque de bernacles de la baleine grise, portée au torse : qui frappe son porteur prend trois
 * points d'épines, même quand il la porte lui aussi.
 */
class PlaqueBernaclesTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void lAgresseurPrendLesEpinesUneSeuleFois() {
        Zombie porteur = plastronne(true);
        Zombie agresseur = plastronne(false);
        float avant = agresseur.getHealth();
        porteur.hurt(monde.damageSources().mobAttack(agresseur), 2f);
        assertEquals(avant - 3f, agresseur.getHealth(), 1e-4);

        // Deux porteurs qui se frappent : les épines ne se renvoient pas sans fin.
        Zombie autre = plastronne(true);
        float avantAutre = autre.getHealth();
        porteur.invulnerableTime = 0;
        porteur.hurt(monde.damageSources().mobAttack(autre), 2f);
        assertEquals(avantAutre - 3f, autre.getHealth(), 1e-4);
    }

    private static Zombie plastronne(boolean plaque) {
        Zombie zombie = EntityType.ZOMBIE.create(monde);
        zombie.moveTo(0.5, 64, 0.5, 0f, 0f);
        monde.addFreshEntity(zombie);
        if (plaque) zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ButinGrise.PLAQUE.get()));
        return zombie;
    }
}
