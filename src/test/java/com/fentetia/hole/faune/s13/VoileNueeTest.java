package com.fentetia.hole.faune.s13;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Le Voile de nuée : la fiole bue disperse le premier coup reçu ; l'écran de nuée fait perdre leur cible
 * aux mobs qui s'y trouvent et les empêche d'en prendre une.
 */
class VoileNueeTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    private static Zombie zombie(double x, double z) {
        Zombie zb = EntityType.ZOMBIE.create(monde);
        zb.setPos(x, 100, z);
        monde.addFreshEntity(zb);
        return zb;
    }

    @Test
    void laFioleDisperseLePremierCoupSeulement() {
        Zombie voile = zombie(2500.5, 2500.5);
        Zombie agresseur = zombie(2501.5, 2500.5);
        ItemStack fiole = new ItemStack(FauneS13.FIOLE_NUEE.get(), 2);
        fiole.getItem().finishUsingItem(fiole, monde, voile);
        assertTrue(VoileNuee.voile(voile));
        assertEquals(1, fiole.getCount());

        float pv = voile.getHealth();
        assertFalse(voile.hurt(monde.damageSources().mobAttack(agresseur), 3f));
        assertEquals(pv, voile.getHealth());
        assertFalse(VoileNuee.voile(voile));
        assertTrue(voile.hurt(monde.damageSources().mobAttack(agresseur), 3f));
        assertTrue(voile.getHealth() < pv);
    }

    @Test
    void lEcranFaitPerdreEtRefuseLesCibles() {
        Zombie chasseur = zombie(2600.5, 2600.5);
        Pig proie = EntityType.PIG.create(monde);
        proie.setPos(2602.5, 100, 2600.5);
        monde.addFreshEntity(proie);
        chasseur.setTarget(proie);
        assertSame(proie, chasseur.getTarget());

        VoileNuee.poser(monde, new Vec3(2601.5, 100, 2600.5));
        assertNull(chasseur.getTarget());
        chasseur.setTarget(proie);
        assertNull(chasseur.getTarget());
    }
}
